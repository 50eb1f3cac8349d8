// Host stand-in: the endpoints of urn:org:dorvitor:ext:system, told apart by identifier.
package org.dorvitor.layer1.endpoint;

import java.io.StringWriter;
import java.util.*;
import java.util.regex.*;

import org.dorvitor.container.Kernel;
import org.dorvitor.ext.system.representation.impl.*;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

import freemarker.template.*;

public class SystemEndpoint extends StandardAccessorImpl {
	private static final Pattern XRL_INCLUDE = Pattern.compile("<xrl:include>\\s*<xrl:identifier>(.*?)</xrl:identifier>\\s*</xrl:include>");

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception {
		Kernel kernel = aContext.getKernelContext().getKernel();
		INKFRequestReadOnly req = aContext.getThisRequest();
		aContext.createResponseFrom(switch ( req.getIdentifier() ) {
		case "active:moduleList" -> new DeployedModules(kernel);
		case "active:moduleListProtoMap" -> new ProtoMap(kernel);
		case "active:xrl2" -> xrl(aContext);
		case "active:freemarker" -> freemarker(aContext);
		case "active:documentationEntry" -> findDocs(kernel, "id", req.getArgumentValue("id")).getFirstNode("*");
		case "active:docRendererInner" -> ((IHDSNode)aContext.source("arg:docentry", IHDSNode.class)).getFirstValue("/doc/text");
		case "active:rawDocRenderer" -> rawDoc(kernel, (String)aContext.source("arg:docsrc", String.class));
		default -> search(kernel, (String)aContext.source("arg:operand", String.class));
		});
	}

	/** Replaces each include by the String sourced from its identifier. */
	private static String xrl(INKFRequestContext aContext) throws Exception {
		Matcher m = XRL_INCLUDE.matcher((String)aContext.source("arg:template", String.class));
		StringBuilder sb = new StringBuilder();
		while ( m.find() ) {
			m.appendReplacement(sb, Matcher.quoteReplacement((String)aContext.source(m.group(1).trim(), String.class)));
		}
		return m.appendTail(sb).toString();
	}

	/** The template is the operator; every other argument is in its data model. */
	private static String freemarker(INKFRequestContext aContext) throws Exception {
		INKFRequestReadOnly req = aContext.getThisRequest();
		Map<String,Object> model = new HashMap<String,Object>();
		for ( int i = 0; i < req.getArgumentCount(); i++ ) {
			model.put(req.getArgumentName(i), aContext.source("arg:" + req.getArgumentName(i)));
		}
		Template t = new Template("template", (String)aContext.source("arg:operator", String.class), new Configuration(Configuration.VERSION_2_3_34));
		StringWriter w = new StringWriter();
		t.process(model, w);
		return w.toString();
	}

	/** The deployed modules' doc entries whose aField is aValue, under an unnamed root. */
	private static IHDSNode findDocs(Kernel aKernel, String aField, String aValue) {
		HDSBuilder b = new HDSBuilder();
		for ( IHDSNode doc : aKernel.getDocs() ) {
			if ( aValue.equals(doc.getFirstValue("doc/" + aField)) ) {
				b.importChildren(doc);
			}
		}
		return b.getRoot();
	}

	/** Finds the entries whose eid is the quoted eid:"…". */
	private static IHDSNode search(Kernel aKernel, String aQuery) {
		HDSBuilder b = new HDSBuilder();
		b.pushNode("hits");
		for ( IHDSNode doc : findDocs(aKernel, "eid", aQuery.substring(5, aQuery.length()-1)).getChildren() ) {
			b.pushNode("hit");
			b.pushNode("field");
			b.addNode("name", "documentID");
			b.addNode("value", doc.getFirstValue("id"));
			b.popNode();
			b.popNode();
		}
		return b.getRoot();
	}

	/** Shows the name and description of the endpoint in {endpoint}ID{/endpoint}. */
	private static String rawDoc(Kernel aKernel, String aSource) throws Exception {
		DeployedModules modules = new DeployedModules(aKernel);
		IEndpointMeta meta = (IEndpointMeta)modules.metadataForHash(modules.hashForSpaceElement(aSource.replaceAll("\\{/?endpoint\\}", "")));
		return "<h3>" + meta.getName() + "</h3><p>" + meta.getDescription() + "</p>";
	}
}

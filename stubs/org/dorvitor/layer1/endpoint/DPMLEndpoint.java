// Host stand-in: active:dpml runs the subset of DPML that the module writes: literals and requests, evaluated when needed.
package org.dorvitor.layer1.endpoint;

import java.util.*;

import org.dorvitor.container.Resolution;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.ISpace;
import org.w3c.dom.*;

public class DPMLEndpoint extends StandardAccessorImpl {
	/** One run of a script; as a space it answers this:X with X's value, evaluated each time. */
	private static class Run implements ISpace {
		private final Map<String,Element> mAssignments = new HashMap<String,Element>();
		private final INKFRequestContext mContext;

		Run(Document aScript, INKFRequestContext aContext) {
			mContext = aContext;
			for ( Element e : XMLUtils.getChildren(aScript.getDocumentElement(), "*") ) {
				mAssignments.put(e.getAttribute("assignment"), e);
			}
		}

		@Override
		public Resolution resolve(NKFTransportContextImpl aContext) {
			String id = aContext.getRequestToResolve().getIdentifier();
			return id.startsWith("this:") ? new Resolution(this, (aId, aCtx) -> aCtx.createResponseFrom(evaluate(aId.substring(5))), id, null) : null;
		}

		Object evaluate(String aAssignment) throws Exception {
			Element e = mAssignments.get(aAssignment);
			String text = e.getTextContent();
			if ( e.getTagName().equals("literal") ) {
				String type = e.getAttribute("type");
				return switch ( type ) {
				case "string" -> text;
				case "boolean" -> Boolean.valueOf(text.trim());
				case "integer" -> Integer.valueOf(text.trim());
				case "long" -> Long.valueOf(text.trim());
				case "float" -> Float.valueOf(text.trim());
				case "double" -> Double.valueOf(text.trim());
				case "xml" -> mContext.transrept(text, Document.class);
				case "hds" -> mContext.transrept(text, IHDSNode.class);
				default -> text.isBlank() ? Class.forName(type).getConstructor().newInstance() : Class.forName(type).getConstructor(String.class).newInstance(text);
				};
			}
			String id = XMLUtils.getText(e, "identifier");
			if ( id.startsWith("this:") ) {
				id = String.valueOf(evaluate(id.substring(5)));
			}
			INKFRequestReadOnly in = mContext.getThisRequest();
			switch ( id ) {
			case "arg:verb":
				return switch ( in.getVerb() ) {
				case INKFRequestReadOnly.VERB_SOURCE -> "SOURCE";
				case INKFRequestReadOnly.VERB_SINK -> "SINK";
				case INKFRequestReadOnly.VERB_EXISTS -> "EXISTS";
				default -> "DELETE";
				};
			case "arg:primary":
				return in.getPrimaryAsResponse() == null ? null : in.getPrimaryAsResponse().getRepresentation();
			case "arg:arguments":
				HDSBuilder b = new HDSBuilder();
				b.pushNode("arguments");
				for ( int i = 0; i < in.getArgumentCount(); i++ ) {
					b.pushNode("argument");
					b.addNode("name", in.getArgumentName(i));
					b.addNode("value", in.getArgumentValue(i));
					b.popNode();
				}
				return b.getRoot();
			default:
				INKFRequest req = mContext.createRequest(id);
				req.injectRequestScope(this);
				for ( Element a : XMLUtils.getChildren(e, "argument") ) {
					String ref = a.getTextContent().trim();
					req.addArgument(a.getAttribute("name"), a.getAttribute("method").equals("value") ? String.valueOf(evaluate(ref.substring(5))) : ref);
				}
				return mContext.issueRequest(req);
			}
		}
	}

	/** The result is the assignment named by the response argument. */
	@Override
	public void onSource(INKFRequestContext aContext) throws Exception {
		Run run = new Run((Document)aContext.source("arg:operator", Document.class), aContext);
		aContext.createResponseFrom(run.evaluate(aContext.getThisRequest().getArgumentValue("response")));
	}
}

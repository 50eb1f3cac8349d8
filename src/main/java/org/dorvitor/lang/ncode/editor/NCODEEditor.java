/*
 * Serves the browser side of the nCoDE visual editor. A single accessor reads a "type" argument
 * and dispatches to handlers that render the editor page, load and save an instance's state,
 * supply palettes, validate grammars, arguments and values, render documentation, and issue
 * redirects. Instances are located through the deployed module list ("active:moduleList"), mostly
 * by hash. Most handlers issue further kernel requests (palette, freemarker, xrl2, documentation,
 * search) before building the response. Browser data arrives as JSON and is converted to and from
 * HDS trees with Utils.
 */
package org.dorvitor.lang.ncode.editor;

import java.util.Comparator;
import java.util.Set;

import org.json.JSONObject;
import org.dorvitor.container.IKernel;
import org.dorvitor.container.IMessages;
import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.ext.system.representation.impl.ProtoMap;
import org.dorvitor.lang.ncode.AvailablePalettesRepresentation;
import org.dorvitor.lang.ncode.EndpointMetaWrapper;
import org.dorvitor.lang.ncode.NCODEPrototype;
import org.dorvitor.lang.ncode.PaletteRepresentation;
import org.dorvitor.lang.ncode.Utils;
import org.dorvitor.layer0.bnf.GrammarParseException;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.IModuleMeta;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSPredicateFactory;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.PairList;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.impl.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NCODEEditor extends StandardAccessorImpl {
	
	public NCODEEditor() {
		// The class has no fields, and every handler works only from the request context it is
		// passed, so one instance can serve concurrent requests.
		declareThreadSafe();
	}

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception {
		// What entity holds depends on type: an instance hash for load, save and availablePalette;
		// a hash containing a slash for editor; and "moduleId/instanceName" for redirect.
		// validateGrammar and allInstances ignore it.
		String entity = aContext.getThisRequest().getArgumentValue("entity");
		String type = aContext.getThisRequest().getArgumentValue("type");
		// A type that matches none of these branches falls through without creating a response in
		// this method.
		if(type.equals("edit")) {
			onWrapper(aContext,entity);
		}else if(type.equals("editor")) {
			onTemplate(aContext,entity);
		}else if(type.equals("load")) {
			onLoad(aContext,entity);
		}else if(type.equals("save")) {
			onSave(aContext,entity);
		}else if(type.equals("palette")) {
			onPalette(aContext,entity);
		}else if(type.equals("validateGrammar")) {
			onValidateGrammar(aContext);
		}else if(type.equals("validateArguments")) {
			onValidateArguments(aContext,entity);
		}else if(type.equals("validateValue")) {
			onValidateValue(aContext,entity);
		}else if(type.equals("availablePalette")) {
			onAvailablePalette(aContext,entity);
		}else if(type.equals("doc")) {
			onDoc(aContext,entity);
		}else if(type.equals("allInstances")) {
			onAllInstances(aContext);
		}else if(type.equals("redirect")) {
			onRedirect(aContext,entity);
		}
	}
	
	private void throwNoInstanceException(INKFRequestContext aContext, String aEntity) throws Exception {
		// Always throws, with the entity as the only message argument, so callers never continue
		// past a failed lookup.
		throw aContext.createFormattedException("EX_NCODE_RUNTIME", "MSG_NCODE_NO_INSTANCE", null, null, new Object[] {aEntity});
	}
	
	/*
	 * Redirect from moduleID/instanceName to edit URL for that instance.
	 */
	public void onRedirect(INKFRequestContext aContext, String aEntity) throws Exception {
		// The split is made at the first slash, so an instance name may itself contain slashes. An
		// entity with no slash gives -1 here, and the substring call then throws.
		int i = aEntity.indexOf("/");
		String moduleId = aEntity.substring(0, i);
		String instanceId = aEntity.substring(i+1);
		IRepDeployedModules dm = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		// Selects space nodes at any depth under "spaces", but only within the module whose "id"
		// child equals moduleId.
		IHDSNodeList spaceNodes = dm.getHierarchy().getNodes("/modules/module").filter(HDSPredicateFactory.namedChildStringEquals("id", moduleId)).getNodes("spaces//space");
		for(IHDSNode spaceNode : spaceNodes) {
			String spaceHash = spaceNode.getFirstValue("hash").toString();
			ISpaceMeta spaceMeta = (ISpaceMeta)dm.metadataForHash(spaceHash);
			ISpaceElements els = spaceMeta.getElements();
			// Reuses i as the element index, since the split position is no longer needed. Only
			// NCODEPrototype elements whose toString equals the instance name match.
			for(i = 0; i < els.size(); i++) {
				IEndpoint ep = els.getPhysicalEndpoint(i);
				if(ep instanceof NCODEPrototype) {
					String name = ep.toString();
					if(name.equals(instanceId)) {
						String epHash = dm.hashForComponent(ep);
						String url = "/tools/ncode/edit/"+epHash;
						// Redirects to the edit URL of the first matching instance and stops. If
						// nothing matches, the loops end without creating any response.
						aContext.createResponseFrom("").setHeader("httpResponse:/redirect", url);
						return;
					}
				}
			}
		}
	}
	
	/*
	 * Redirect to the prototypeReferences view for all nCoDE components in the system.
	 */
	public void onAllInstances(INKFRequestContext aContext) throws Exception {
		ProtoMap protoMap = (ProtoMap)aContext.source("active:moduleListProtoMap", ProtoMap.class);
		// Looks up the hash that the module list assigns to the NCODEPrototype class, because the
		// prototype references view is addressed by that hash.
		String protoHash = protoMap.getPrototypeHashFor(NCODEPrototype.class);
		String url = "/tools/ae/view/prototypeReferences/"+protoHash;
		// This handler sinks the URL to the redirect resource, whereas onRedirect sets it as a
		// response header.
		aContext.sink("httpResponse:/redirect", url);
	}
	
	/*
	 * Process GET of documentation
	 * 
	 * This accessor recognises three types of GET request:
	 * 1. An nCoDE palette endpoint not found among the deployed space elements.  In this case the user supplies
	 *    an endpoint ID as request parameter "eid".  Note that this is not necessarily aEntity and may be a
	 *    different endpoint.  Its documentation is taken from the nCoDE palette.
	 * 2. A top level Doc space entry.  In this case the supplied parameter is "did".
	 * 3. A deployed endpoint, also using the "eid" approach.  Its documentation is looked up via the search
	 *    index; if none is found the raw endpoint documentation is rendered with a warning.
	 */
	public void onDoc(INKFRequestContext aContext, String aEntity) throws Exception {
		String endpointId = (String) aContext.source("httpRequest:/param/eid", String.class);
		if(endpointId != null) {
			IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
			// A null hash means eid is not a deployed space element, so the documentation can only
			// come from the palette.
			String epHash = modules.hashForSpaceElement(endpointId);
			if(epHash == null) {
				//try to get doc via nCoDE palette
				String docId=null;
				// Any failure here, whether the palette request or the item lookup, is swallowed
				// and leaves docId null, which produces the "No documentation found" response.
				try {
					INKFRequest req = aContext.createRequest("active:nCoDEPalette");
					req.addArgument("entity", aEntity);
					PaletteRepresentation rep = (PaletteRepresentation)aContext.issueRequest(req);
					PaletteRepresentation.IPaletteItem item = rep.getPaletteItem(endpointId, aContext);
					docId = item.getDocumentation(); 
				}catch (Exception e) {}
				if(docId == null) {
					String doc = "<div>No documentation found.</div>";
					aContext.createResponseFrom(doc);
				}else {
					//got doc ID, render as per item 2 above
					String doc = renderDoc(docId, aContext);
					String name = getDocTitle(docId, aContext);
					aContext.createResponseFrom(createDocResponse(name, doc, false, aContext));
				}
			}else {
				//deployed endpoint, get doc from the search index
				String name = "";
				INKFRequest searchReq = aContext.createRequest("active:nkseSearch");
				// The id is quoted so the eid field must match it as one term. The whitespace
				// analyzer splits only on whitespace, so ids containing colons or dots stay whole.
				searchReq.addArgumentByValue("operand", "eid:\""+endpointId+"\"");
				searchReq.addArgumentByValue("analyzer", "org.apache.lucene.analysis.WhitespaceAnalyzer");
				searchReq.setRepresentationClass(IHDSNode.class);
				IHDSNode searchResult = (IHDSNode) aContext.issueRequest(searchReq);
	
				String doc = null;
				if(searchResult != null) {
					IHDSNodeList fields = searchResult.getNodes("/hits/hit/field");
					// Among the hit fields, takes the value of the first one named "documentID".
					// With no hits this is null, and the raw-render fallback below is used.
					String documentID = (String)fields.filter(HDSPredicateFactory.namedChildStringEquals("name", "documentID")).getFirstValue("value");
					if(documentID != null) {
						doc = renderDoc(documentID, aContext);
						name = getDocTitle(documentID, aContext);
					}
				}
				//if no documentation format and display the raw doc space entry
				boolean warning = doc == null;
				if(warning) {
					// The raw renderer receives the endpoint id wrapped in {endpoint} tags rather
					// than a documentation entry id.
					String docsrc="{endpoint}"+endpointId+"{/endpoint}";
					searchReq = aContext.createRequest("active:rawDocRenderer");
					searchReq.addArgumentByValue("docsrc", docsrc);
					searchReq.setRepresentationClass(String.class);
					doc = (String) aContext.issueRequest(searchReq);
					// No documentation title exists on this path, so the name comes from the
					// endpoint's deployed metadata instead.
					IMetaRepresentation epMeta = modules.metadataForHash(epHash);
					name = epMeta.getName();
				}
				aContext.createResponseFrom(createDocResponse(name, doc, warning, aContext));
			}
		}else {
			// With no eid parameter, the did parameter is taken as the documentation entry id
			// directly.
			String docId = (String) aContext.source("httpRequest:/param/did", String.class);	
			String name = getDocTitle(docId, aContext);
			String doc = renderDoc(docId, aContext);
			aContext.createResponseFrom(createDocResponse(name, doc, false, aContext));
		}
	}
	
	/**
	 * Fetches the same documentation entry that renderDoc uses, but as HDS, and reads its
	 * /doc/title value.
	 */
	private String getDocTitle(String aDocId, INKFRequestContext aContext) throws Exception {
		INKFRequest req = aContext.createRequest("active:documentationEntry");
		req.addArgument("id", aDocId);
		req.setRepresentationClass(IHDSNode.class);
		IHDSNode docEntry = (IHDSNode) aContext.issueRequest(req);
		return (String) docEntry.getFirstValue("/doc/title");
	}
	
	private String createDocResponse(String aName, String aDoc, boolean aWarning, INKFRequestContext aContext) throws Exception {
		StringBuilder sb = new StringBuilder(512);
		// The name goes into the ep-name attribute of the wrapping div, and the rendered
		// documentation forms its body.
		sb.append("<div ep-name='");
		sb.append(aName);
		sb.append("'>");
		sb.append(aDoc);
		// The warning paragraph sits inside the same div, after any raw documentation, and links
		// to the search index rebuild panel.
		if(aWarning) {
			//if there is no documentation...
			sb.append("<p>No documentation found for this endpoint. ");
			sb.append("This may either be because no documentation exists or because the search index is out of date. ");
		    sb.append("Consider <a href='/panel/urn:org:dorvitor:nkse:control:panel:tools'>rebuilding the search index</a>.</p>");
		}
		sb.append("</div>");
		return sb.toString();
	}
	
	/**
	 * Rendering takes two requests. The entry is fetched in whatever representation it comes in,
	 * then passed by value to the inner renderer, which returns the HTML as a String.
	 */
	private String renderDoc(String aDocId, INKFRequestContext aContext) throws Exception {
		INKFRequest req = aContext.createRequest("active:documentationEntry");
		req.addArgument("id", aDocId);
		Object docentry = aContext.issueRequest(req);
		req = aContext.createRequest("active:docRendererInner");
		req.addArgumentByValue("docentry", docentry);
		req.setRepresentationClass(String.class);
		return (String) aContext.issueRequest(req);
	}
	
	public void onWrapper(INKFRequestContext aContext, String aEntity) throws Exception {
		// Wraps the editor content resource for this entity in the wrapper template through the
		// xrl2 engine.
		INKFRequest req = aContext.createRequest("active:xrl2");
		req.addArgument("template", "res:/org/dorvitor/lang/ncode/editor/wrapper.xml");
		req.addArgument("content", "res:/tools/ncode/editor/"+aEntity);
		INKFResponseReadOnly respIn = aContext.issueRequestForResponse(req);
		// Builds the response from the inner response and then forces the MIME type to text/html.
		INKFResponse respOut = aContext.createResponseFrom(respIn);
		respOut.setMimeType("text/html");
	}
	
	public void onTemplate(INKFRequestContext aContext, String aEntity) throws Exception {
		//first validate
		IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		// The lookup fails fast with the no-instance exception before the string is split.
		if(modules.metadataForHash(aEntity) == null) {
			throwNoInstanceException(aContext, aEntity);
		}
		// The text before the first slash is looked up again as module metadata, which supplies
		// the module identifier.
		int i = aEntity.indexOf("/");
		String spaceHash = aEntity.substring(0,i);
		IModuleMeta meta = (IModuleMeta)modules.metadataForHash(spaceHash);
		String moduleId = meta.getIdentifier();
		// Keeps the last two colon-separated segments of the module id, so
		// "urn:org:dorvitor:demo" becomes "dorvitor:demo". With one colon or none, the second
		// lastIndexOf returns -1 and the whole id is kept.
		i=moduleId.lastIndexOf(':');
		i=moduleId.lastIndexOf(':',i-1);
		moduleId=moduleId.substring(i+1);
		
		String template = (String)aContext.source("res:/org/dorvitor/lang/ncode/editor/template.xml", String.class);
		
		// Freemarker fills the template with the full entity id and the shortened module prefix.
		// For example, "urn:org:dorvitor:demo" gives idPrefix "dorvitor:demo:".
		INKFRequest req = aContext.createRequest("active:freemarker");
		req.addArgumentByValue("operator", template);
		req.addArgumentByValue("entityId", aEntity);
		req.addArgumentByValue("idPrefix", moduleId+":");
		
		template = (String)aContext.issueRequest(req);
		aContext.createResponseFrom(template);
	}
	
	public void onPalette(INKFRequestContext aContext, String aEntity) throws Exception {
		INKFRequest req = aContext.createRequest("active:nCoDEPalette");
		req.addArgument("entity", aEntity);
		// dynamicImports is optional. When present, its JSON is converted to HDS and the root's
		// first child node is passed to the palette request as imports.
		JSONObject json = (JSONObject)aContext.source("httpRequest:/param/dynamicImports", JSONObject.class);
		if(json != null) {
			req.addArgumentByValue("imports", Utils.JSONToHDS(json).getFirstNode("*"));
		}
		PaletteRepresentation rep = (PaletteRepresentation)aContext.issueRequest(req);
		// The palette is returned to the browser as the JSON text of its HDS form.
		IHDSNode hds = rep.getPaletteAsHDS();
		json = Utils.HDSToJSON(hds);
		aContext.createResponseFrom(json.toString());
	}
	
	public void onLoad(INKFRequestContext aContext, String aEntity) throws Exception {
		IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		// The hash must name an NCODEPrototype component. A null result throws the no-instance
		// exception, and a component of another type makes the cast fail.
		NCODEPrototype endpoint = (NCODEPrototype) modules.componentForHash(aEntity);
		if (endpoint == null) {
			throwNoInstanceException(aContext, aEntity);
		}
		// load may return HDS directly. Anything else is transrepted to HDS so the code below can
		// work on a single form.
		Object loaded = endpoint.load();
		IHDSNode hds;
		if(loaded instanceof IHDSNode) {
			hds = (IHDSNode)loaded;
		}else {
			hds = (IHDSNode)aContext.transrept(loaded,IHDSNode.class);
		}
		
		//cleanup, ensure initial args from grammar
		HDSBuilder b = new HDSBuilder();
		// Builds a new tree from the loaded children so initial arguments can be added to each
		// flow.
		b.importChildren(hds);
		// For every flow under /cde/flow__A, the flow's grammar is parsed and its initial
		// arguments are added as children of that flow.
		for(IHDSNode flow : b.getRoot().getNodes("/cde/flow__A/flow")) {
			String grammar = (String)flow.getFirstValue("grammar");
			try {
				// A grammar that fails to become a DOM or to parse skips only that flow. The stack
				// trace is printed and loading continues.
				Document grammarDoc = (Document)aContext.transrept(grammar, Document.class);
				
				IHDSNode args = getInitialArgsForGrammar(grammarDoc, aContext);
				b.setCursor(flow);
				b.importChildren(args);
			}catch (Exception e) {
				//grammar doesn't parse, skip this flow
				e.printStackTrace();
			}
		}
		// Moves the cursor to the root's first child, so operatorVerbs is added beside the flows
		// rather than at the root.
		b.setCursor(b.getRoot().getFirstNode("*"));
		b.addNode("operatorVerbs", endpoint.getOperatorVerbSupport());
		hds = b.getRoot();	
		
		JSONObject json = Utils.HDSToJSON(hds);
		INKFResponse resp = aContext.createResponseFrom(json.toString());
		resp.setMimeType("application/json");
	}
	
	public void onSave(INKFRequestContext aContext, String aEntity) throws Exception {
		JSONObject json = (JSONObject) aContext.source("httpRequest:/param/state", JSONObject.class);
		// The state is converted to HDS and serialised before the instance lookup, so bad state
		// fails before the no-instance check runs.
		IHDSNode hds = Utils.JSONToHDS(json);
		
		//TODO: validation here?
		
		IBinaryStreamRepresentation bs = (IBinaryStreamRepresentation)aContext.transrept(hds,IBinaryStreamRepresentation.class);
		
		IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		NCODEPrototype endpoint = (NCODEPrototype) modules.componentForHash(aEntity);
		if (endpoint == null) {
			throwNoInstanceException(aContext, aEntity);
		}
		
		// The instance is given the serialised bytes, and the reply is the literal "ok" once save
		// returns.
		endpoint.save(bs);
		aContext.createResponseFrom("ok");
	}
	
	
	public void onValidateGrammar(INKFRequestContext aContext) throws Exception {
		// The result always carries one "valid" node. It is empty on success, where it sits beside
		// the initial arguments, and holds an error message otherwise.
		HDSBuilder b = new HDSBuilder();
		try {
			// Only a failure to read the parameter as a Document reaches the outer catch, because
			// the inner catches take every exception from argument building.
			Document grammarDoc = (Document)aContext.source("httpRequest:/param/grammar", Document.class);
			
			try {
				IHDSNode args = getInitialArgsForGrammar(grammarDoc, aContext);
				b.importChildren(args);
				b.addNode("valid", "");
			}catch (GrammarParseException e) {
				// Each grammar error becomes "path: message " with a trailing space, so two errors
				// read "pathA: msgA pathB: msgB ".
				StringBuilder sb = new StringBuilder();
				PairList pl = e.getValidationErrors();
				for(int i = 0; i < pl.size(); i++) {
					Node loc = (Node)pl.getValue1(i);
					sb.append(XMLUtils.getPathFor(loc));
					sb.append(": ");
					String msg = (String)pl.getValue2(i);
					sb.append(msg);
					sb.append(" ");
				}
				b.addNode("valid", sb.toString());
			}catch (Exception e) {
				b.addNode("valid", e.getMessage());
			}
		}catch (Exception e) {
			b.addNode("valid", "Malformed XML");
		}
		JSONObject jsonResult = Utils.HDSToJSON(b.getRoot());
		INKFResponse resp = aContext.createResponseFrom(jsonResult.toString());
		// Expires the result at once, so each validation is recomputed rather than served from a
		// cache.
		resp.setExpiry(0);
	}
	

	/**
	 * Parses the grammar's root element into endpoint metadata, logging through the kernel logger.
	 * The metadata is wrapped with a null second argument and its initial arguments are returned.
	 * Parse failures propagate to the caller.
	 */
	private IHDSNode getInitialArgsForGrammar(Document aGrammar, INKFRequestContext aContext) throws Exception {
		IMessages messages = aContext.getKernelContext().getKernel().getLogger();
		EndpointMetaBuilder epm = new EndpointMetaBuilder();
		MetadataUtils.parseGrammar(aGrammar.getDocumentElement(), epm, messages);
		IEndpointMeta meta = epm.getMeta(messages);
		EndpointMetaWrapper emw = new EndpointMetaWrapper(meta, null, aContext);
		return emw.getInitialArgs();
	}
	
	
	@SuppressWarnings("unchecked")
	public void onValidateArguments(INKFRequestContext aContext, String aEntity) throws Exception {
		// The arguments JSON becomes HDS whose /t__A/t tasks may carry e, an endpoint id; p, a
		// prototype id; grammar; and i__A, their inputs.
		JSONObject arguments = (JSONObject) aContext.source("httpRequest:/param/arguments", JSONObject.class);
		IHDSNode n = Utils.JSONToHDS(arguments);
		
		INKFRequest req = aContext.createRequest("active:nCoDEPalette");
		req.addArgument("entity", aEntity);
		JSONObject json = (JSONObject)aContext.source("httpRequest:/param/dynamicImports", JSONObject.class);
		if(json != null) {
			req.addArgumentByValue("imports", Utils.JSONToHDS(json).getFirstNode("*"));
		}
		// The palette is fetched up front, even when every task has a grammar and the palette goes
		// unused.
		PaletteRepresentation rep = (PaletteRepresentation)aContext.issueRequest(req);
		
		HDSBuilder b = new HDSBuilder();
		// The result mirrors the input as a t__A list, with one t entry per task that was
		// validated.
		b.pushNode("t__A");
		for(IHDSNode task : n.getNodes("/t__A/t")) {
			String epId = (String)task.getFirstValue("e");
			String protoId = (String)task.getFirstValue("p");
			String grammarString = (String)task.getFirstValue("grammar");
			// A grammar takes precedence over a prototype id. A task with neither is left out of
			// the result.
			if(grammarString != null) {
				//the grammar implies that this is executable
				Document grammarDoc = (Document)aContext.transrept(grammarString, Document.class);
				IMessages messages = aContext.getKernelContext().getKernel().getLogger();
				EndpointMetaBuilder epm = new EndpointMetaBuilder();
				MetadataUtils.parseGrammar(grammarDoc.getDocumentElement(), epm, messages);
				IEndpointMeta meta = epm.getMeta(messages);
				// Follows the same parse steps as getInitialArgsForGrammar, but validates the
				// task's inputs against the metadata instead of deriving defaults.
				EndpointMetaWrapper emw = new EndpointMetaWrapper(meta, null, aContext);
				IHDSNode inputs = task.getFirstNode("i__A");
				IHDSNode v = emw.validateInputs(inputs, messages);
				b.pushNode("t");
				b.addNode("e", epId);
				b.importChildren(v);
				b.popNode();
			}else if(protoId != null) {
				//not executable - look up prototype
				IHDSNode inputs = task.getFirstNode("i__A");
				// Tasks without a grammar are validated by their palette item, and the result also
				// echoes the prototype id.
				IHDSNode v = rep.getPaletteItem(protoId, aContext).validateInputs(inputs, aContext);
				b.pushNode("t");
				b.addNode("p", protoId);
				b.addNode("e", epId);
				b.importChildren(v);
				b.popNode();
			}
		}
		JSONObject jsonResult = Utils.HDSToJSON(b.getRoot());
		INKFResponse resp = aContext.createResponseFrom(jsonResult.toString());
		resp.setExpiry(0);
	}
	
	
	@SuppressWarnings("unchecked")
	public void onValidateValue(INKFRequestContext aContext, String aEntity) throws Exception {
		String value = (String) aContext.source("httpRequest:/param/value", String.class);
		String id = (String) aContext.source("httpRequest:/param/id", String.class);
		INKFRequest req = aContext.createRequest("active:nCoDEPalette");
		req.addArgument("entity", aEntity);
		JSONObject json = (JSONObject)aContext.source("httpRequest:/param/dynamicImports", JSONObject.class);
		if(json != null) {
			req.addArgumentByValue("imports", Utils.JSONToHDS(json).getFirstNode("*"));
		}
		PaletteRepresentation rep = (PaletteRepresentation)aContext.issueRequest(req);
		// Validates the single value against the palette item with the given id, and returns the
		// item's HDS result as JSON.
		IHDSNode hds = rep.getPaletteItem(id, aContext).validateValue(value);
		
		JSONObject jsonResult = Utils.HDSToJSON(hds);
		aContext.createResponseFrom(jsonResult.toString());
	}
	
	@SuppressWarnings("unchecked")
	public void onAvailablePalette(INKFRequestContext aContext, String aEntity) throws Exception {
		IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		NCODEPrototype endpoint = (NCODEPrototype) modules.componentForHash(aEntity);
		if (endpoint == null) {
			throwNoInstanceException(aContext, aEntity);
		}
		// The spaces in this instance's scope are used below only to set the inScope flag of each
		// palette.
		Set<ISpace> spaces = endpoint.findSpacesInScope(aContext, modules);
		AvailablePalettesRepresentation availablePalettes = (AvailablePalettesRepresentation)
				aContext.source("active:availablePalettes", AvailablePalettesRepresentation.class);
		IHDSNodeList allPaletteSpaces = availablePalettes.getSpaces();
		HDSBuilder b = new HDSBuilder();
		IKernel k = aContext.getKernelContext().getKernel();
		// Every palette space known to active:availablePalettes is listed, whether or not it is in
		// scope.
		for (IHDSNode spaceNode:allPaletteSpaces) {		
			b.pushNode("palette");
			IIdentifier spaceId = new SimpleIdentifierImpl(spaceNode.getFirstValue("id").toString().trim());
			Version spaceVersion = new Version(spaceNode.getFirstValue("version").toString().trim());
			// The space is requested with its recorded version as both the lower and the upper
			// bound, so only that exact version resolves.
			ISpace space = k.getSpace(spaceId, spaceVersion, spaceVersion);
			String hash = modules.hashForComponent(space);
			IMetaRepresentation meta = modules.metadataForHash(hash);
			b.addNode("hash", hash);
			b.addNode("name", meta.getName());
			b.addNode("id", spaceId.toString());
			b.addNode("version", spaceVersion.toString());
			// inScope is true only when the kernel space resolved here is among the instance's
			// in-scope spaces.
			b.addNode("inScope", spaces.contains(space));
			b.popNode();
		}

		// The first builder only collects palette nodes for sorting. This second tree, holding the
		// dynamic-imports flag and the sorted palette__A list, is what gets returned.
		HDSBuilder b2 = new HDSBuilder();
		
		b2.addNode("supportsDynamicImports", endpoint.getDataFlowConfig(aContext).supportsDynamicImports());
		b2.pushNode("palette__A");
		// Sorts with String.compareTo, which is case sensitive, so "Zeta" sorts before "alpha".
		Comparator<IHDSNode> sorter = new Comparator<IHDSNode>() {
		    @Override
			public int compare(IHDSNode o1, IHDSNode o2) {
		    	String name1 = o1.getFirstValue("name").toString();
		    	String name2 = o2.getFirstValue("name").toString();
		    	return name1.compareTo(name2);
		    }
		};	
		for(IHDSNode n : b.getRoot().getNodes("/palette").sort(sorter)) b2.importNode(n);
		
		JSONObject jsonResult = Utils.HDSToJSON(b2.getRoot());
		aContext.createResponseFrom(jsonResult.toString());
	}
	
}

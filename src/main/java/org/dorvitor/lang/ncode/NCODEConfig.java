/*
 * Holds the parsed nCoDE configuration of one NCODEPrototype instance and serves its flows as
 * elements of that endpoint's space. The constructor indexes each flow node by id. When a dynamic
 * import identifier is configured, it also adds one element that answers SOURCE requests with a
 * config listing the imported spaces. Resolution matches requests against flow metadata first,
 * then against that extra element. onRequest sends the extra element to the prebuilt config and
 * every other id to onRegularRequest, which generates the DPML script once under a lock through
 * active:ToDPML in the prototype's space, then runs each request as active:dpml with the script
 * supplied from a value space.
 */
package org.dorvitor.lang.ncode;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.dorvitor.layer0.bnf.BNFGrammarFactory;
import org.dorvitor.layer0.bnf.IGrammarGroup;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.impl.NKFRequestImpl;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.urii.ValueSpace;
import org.dorvitor.layer0.util.PairList;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.module.standard.endpoint.ConfiguredEndpointImpl;
import org.dorvitor.request.IRequestResponseFields;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.ISpace;

public class NCODEConfig
implements ConfiguredEndpointImpl.IConfig {
	private static final PairList VALIDATION = new PairList(4);
	
	static {
		VALIDATION.put("/*[name()!='flows']"
			          ,"MSG_VHOST_V1");
		
		VALIDATION.put("/flows/*[name()!='flow']"
				      ,"MSG_VHOST_V2");
		
		VALIDATION.put("/flows/flow/*[name()!='id' and name()!='name' and name()!='desc' and name()!='grammar' and name()!='verbs']"
			          ,"MSG_VHOST_V3");
		
		VALIDATION.put("/flows/flow[not(id) or not(name) or not(grammar)]"
			          ,"MSG_VHOST_V4");
	}

	/**
	 * Guards the one-time generation of mDPMLScriptResponse and mProtoSpace, so concurrent first
	 * requests issue active:ToDPML only once.
	 */
	private final ReentrantLock mGenerateDPMLLock = new ReentrantLock();

	private final NCODEPrototype mEndpoint;
	private final Map<String,Flow> mFlowsById;
	/**
	 * Null until the first regular request; after that it is reused for every flow of this config.
	 */
	private INKFResponseReadOnly mDPMLScriptResponse;
	private ISpace mProtoSpace;
	private IHDSNode mConfig;

	private IIdentifier mDynamicImportConfigIdentifier;
	private IEndpointMeta mDynamicImportConfigMeta;
	private IHDSNode mDynamicImportConfigRep;

	public NCODEConfig(final IHDSNode aConfig, final NCODEPrototype aEndpoint,
	                   final INKFRequestContext aContext, final String aDynamicImportConfig ) throws Exception {
		mEndpoint = aEndpoint;
		mConfig  = aConfig;

		// Insertion order follows the flow nodes, which fixes the order of getElements and the
		// first-match order in getResolvedElement; a repeated id replaces the earlier flow but
		// keeps its original position.
		mFlowsById = new LinkedHashMap<String,Flow>();

		// parse all the flows
		for ( final IHDSNode flowNode : aConfig.getNodes("/cde/flow__A/flow") ) {
			final Flow flow = new Flow(flowNode, aContext);
			mFlowsById.put(flow.getId(), flow);
		}

		if ( aDynamicImportConfig != null ) {
			// Generated from the endpoint's space by Utils.generateUniqueEndpointIdentifier;
			// because getElementMeta and onRequest look up flows first or compare against this id,
			// a flow id equal to it would shadow it in getElementMeta.
			mDynamicImportConfigIdentifier = new SimpleIdentifierImpl(org.dorvitor.layer0.util.Utils.generateUniqueEndpointIdentifier(aEndpoint.getSpace(), aEndpoint, null));
	
			// the dynamic import config identifier is exposed as an extra element of this endpoint
			final EndpointMetaBuilder emb = new EndpointMetaBuilder();
	
			// the grammar is a plain text match on the configured identifier
			final IGrammarGroup g = BNFGrammarFactory.createGroup(null);
			BNFGrammarFactory.createText(g, aDynamicImportConfig);
			emb.setGrammarRoot(g);
			emb.setName("dynamicImportConfig");
			// SOURCE verb only
			emb.setVerbs(INKFRequestReadOnly.VERB_SOURCE);
	
			mDynamicImportConfigMeta = emb.getMeta(aContext.getKernelContext().getKernel().getLogger());
	
			// Each dynamicImport setting becomes a space node with its id as uri, and its version
			// only if present; with no settings the result is an empty config node.
			final IHDSNodeList imports = aConfig.getNodes("/cde/settings/dynamicImport__A/dynamicImport");
			final HDSBuilder b = new HDSBuilder();
			b.pushNode("config");
			for ( final IHDSNode importNode : imports ) {
				final String id = (String)importNode.getFirstValue("id");
				b.pushNode("space");
				b.addNode("uri", id);
				
				final String version = (String)importNode.getFirstValue("version");
				if ( version != null ) {
					b.addNode("version", version);				
				}
				
				b.popNode();
			}
			
			mDynamicImportConfigRep = b.getRoot();
		}
	}

	Map<String,Flow> getFlowsById() {
		return mFlowsById;
	}

	IHDSNode getRawConfig() {
		return mConfig;
	}

	@Override
	public boolean supportsDynamicImports() {
		return mDynamicImportConfigIdentifier != null;
	}

	@Override
	public IMetaRepresentation getElementMeta(final String aElementId) {
		IEndpointMeta meta = null;

		// Flow ids take precedence over the dynamic import element, and an unknown id returns
		// null.
		final Flow flow = mFlowsById.get(aElementId);
		if ( flow != null ) {
			meta = flow.getMeta();
		} else if ( mDynamicImportConfigIdentifier != null && aElementId.equals(mDynamicImportConfigIdentifier.toString()) ) {
			meta = mDynamicImportConfigMeta;
		}

		return meta;
	}

	@Override
	public ISpaceElements getElements(final INKFRequestContext aContext) throws Exception {
		// Each tuple holds the identifier, a null middle value and this endpoint; the extra slot
		// in the capacity is for the optional dynamic import element.
		final TupleList tl = new TupleList(3, mFlowsById.size()+1);
		for ( final Flow flow : mFlowsById.values() ) {
			tl.put(new Object[]{new SimpleIdentifierImpl(flow.getId()), null, mEndpoint});
		}

		if ( mDynamicImportConfigIdentifier != null ) {
			tl.put(new Object[]{mDynamicImportConfigIdentifier, null, mEndpoint});
		}
		return new SpaceElementsImpl(tl);
	}

	@Override
	public String getResolvedElement(final INKFResolutionContext aContext) throws Exception {
		String result = null;

		final INKFRequestReadOnly toResolve = aContext.getRequestToResolve();
		// The first flow whose metadata matches wins, in configuration order, and later matching
		// flows are not checked.
		for ( final Flow flow : mFlowsById.values() ) {
			final IEndpointMeta meta = flow.getMeta();
			if ( MetadataUtils.match(meta, toResolve, aContext) ) {
				result = flow.getId();
				break;
			}
		}

		if ( result == null ) {
			// see if the resolution is for the dynamic import config element
			if ( mDynamicImportConfigMeta != null ) {
				if ( MetadataUtils.match(mDynamicImportConfigMeta, toResolve, aContext) ) {
					result = mDynamicImportConfigIdentifier.toString();
				}
			}
		}

		return result;
	}

	@Override
	public ISpace[] getSpaces(final INKFRequestContext aContext) throws Exception {
		return ConfiguredEndpointImpl.NullConfig.NO_SPACES;
	}

	@Override
	public void onRequest(final String aElementId, final INKFRequestContext aContext) throws Exception {
		if ( mDynamicImportConfigIdentifier != null && aElementId.equals(mDynamicImportConfigIdentifier.toString()) ) {
			onDynamicImportConfig(aContext);
		} else {
			onRegularRequest(aElementId, aContext);
		}
	}

	public void onDynamicImportConfig(final INKFRequestContext aContext) throws Exception {
		aContext.createResponseFrom(mDynamicImportConfigRep);
	}

	public void onRegularRequest(final String aElementId, final INKFRequestContext aContext) throws Exception {
		// generate the DPML byte codes
		mGenerateDPMLLock.lock();
		try {
			// Lazy generation: the prototype space and this endpoint's entity hash are looked up
			// only on first use.
			if ( mDPMLScriptResponse == null ) {
				// collect the prototype information
				final Object[] oa = getSpaceForPrototypeInstance(aContext);
				mProtoSpace = (ISpace)oa[0];
				final String entity = (String)oa[1];

				// issue request
				final INKFRequest sreq = aContext.createRequest("active:ToDPML");
				// active:ToDPML is issued with the prototype's space in scope, and this config
				// object itself is passed by value as the config argument, alongside the entity
				// hash.
				sreq.injectRequestScope(mProtoSpace);
				
				sreq.addArgumentByValue("config", this);
				sreq.addArgumentByValue("entity", entity);
				
				mDPMLScriptResponse = aContext.issueRequestForResponse(sreq);
			}
		} finally {
			mGenerateDPMLLock.unlock();
		}

		// launch the flow DPML cloned from the source request
		final Flow flow = mFlowsById.get(aElementId);

		// aElementId must be a flow id here; any other id leaves flow null, and getMeta throws a
		// NullPointerException.
		final IEndpointMeta flowMeta = flow.getMeta();

		// copy verb, representation class, primary, headers and arguments of the incoming request
		final INKFRequestReadOnly reqIn = aContext.getThisRequest();

		final NKFRequestImpl req = (NKFRequestImpl) aContext.createRequest("active:dpml");
		req.injectRequestScope(mProtoSpace);
		req.setVerb(reqIn.getVerb());
		req.setRepresentationClass(reqIn.getRepresentationClass());
		final INKFResponseReadOnly primaryResponse = reqIn.getPrimaryAsResponse();
		if ( primaryResponse != null ) {
			req.addPrimaryArgumentFromResponse(primaryResponse);
		}

		final IRequestResponseFields headers = reqIn.getHeaders();
		// Headers are copied with their sticky flags, so the DPML request carries the same header
		// set as the incoming request.
		for ( int i = 0; i < headers.size(); i++ ) {
			req.setHeader(headers.getKey(i), headers.getValue(i), headers.isSticky(i));
		}
		for ( int i = 0; i < reqIn.getArgumentCount(); i++ ) {
			final String argName = reqIn.getArgumentName(i);
			final String argValue = reqIn.getArgumentValue(i);
			// The flow metadata decides for each argument whether the incoming value is passed as
			// a literal string or as an absolute identifier.
			if ( Utils.shouldConvertArgumentToString(flowMeta, argName) ) {
				req.addArgumentByValue(argName, argValue);
			} else {
				req.addArgumentAsAbsolute(argName, argValue);
			}
		}

		// setup the request into the DPML endpoint
		final ValueSpace valueSpace = new ValueSpace(1);

		final String scriptId = mEndpoint.getParameter("operator").toString();
		// The generated script is put in a one-entry value space under the endpoint's operator
		// parameter id, and the operator argument names that id, so it is found in the durable
		// scope added below.
		valueSpace.put(scriptId, mDPMLScriptResponse.getRepresentation(), null);
		req.addArgument("operator", scriptId);

		// point the response at the flow
		req.addArgumentAsAbsolute("response", aElementId);

		// get the dpml space directly from the kernel
		final ISpace dpmlSpace = aContext.getKernelContext().getKernel().getSpace(new SimpleIdentifierImpl("urn:org:dorvitor:lang:dpml"), null, null);
		// The DPML space is injected after the prototype space, and the value space holding the
		// script is added as durable scope.
		req.injectRequestScope(dpmlSpace);
		req.injectDurableRequestScope(valueSpace);
		req.setRepresentationClass(reqIn.getRepresentationClass());

		final INKFResponseReadOnly dpmlExecResponse = aContext.issueRequestForResponse(req);

		aContext.createResponseFrom(dpmlExecResponse);
	}

	NCODEPrototype getOwningEndpoint() {
		return mEndpoint;
	}

	/**
	 * Finds the space that deployed this endpoint's prototype class and this endpoint's own
	 * component hash, calling methods by reflection on the representations returned by
	 * active:moduleListProtoMap and active:moduleList in the system space; the result is a
	 * two-element array holding the space, then the entity string.
	 */
	private Object[] getSpaceForPrototypeInstance (final INKFRequestContext aContext) throws Exception {
		final IIdentifier spaceId = new SimpleIdentifierImpl("urn:org:dorvitor:ext:system");
		final ISpace runtimeSpace = aContext.getKernelContext().getKernel().getSpace(spaceId, null, null);

		INKFRequest mreq = aContext.createRequest("active:moduleListProtoMap");
		mreq.injectRequestScope(runtimeSpace);

		Object o = aContext.issueRequest(mreq);

		Class c = o.getClass();
		Method m = c.getMethod("getPrototypeHashFor", Class.class);

		final String protoHash = (String)m.invoke(o, mEndpoint.getClass());

		// The prototype hash is cut before its last slash, so a/b/c gives a/b, which is then
		// looked up as a component; a hash without a slash makes substring(0, -1) throw.
		final int i = protoHash.lastIndexOf('/');
		final String protoSpaceHash = protoHash.substring(0, i);

		mreq = aContext.createRequest("active:moduleList");
		mreq.injectRequestScope(runtimeSpace);
		o = aContext.issueRequest(mreq);

		c = o.getClass();
		m = c.getMethod("componentForHash", String.class);
		final ISpace space = (ISpace)m.invoke(o, protoSpaceHash);

		m = c.getMethod("hashForComponent", Object.class);
		final String entity = (String)m.invoke(o, mEndpoint);

		return new Object[]{space, entity};
	}
}

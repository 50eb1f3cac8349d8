/*
 * Endpoint prototype for an nCoDE instance: it builds its NCODEConfig from XML read from its
 * operator parameter, and offers load and save of that operator plus helpers for the editor.
 * postCommission must run first, because it creates the private request context that save, load,
 * getOperatorVerbSupport and findSpacesInScope all issue requests through. createConfig also
 * records the dynamicImportConfig parameter, which findSpacesInScope uses to skip the dynamic
 * import driven by this instance.
 */
package org.dorvitor.lang.ncode;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.dorvitor.container.IKernel;
import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.module.standard.endpoint.ConfiguredEndpointImpl;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.urii.IEndpoint;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.IResolution;
import org.dorvitor.urii.ISpace;

public class NCODEPrototype
extends ConfiguredEndpointImpl {
	/**
	 * Built in postCommission from the commissioning request scope, and null before that.
	 */
	private INKFRequestContext mContext;

	private String mDynamicImportConfig;

	public NCODEPrototype() {
		super();
		// Declared thread safe; NCODEConfig serialises its own one-time script generation with a
		// lock.
		declareThreadSafe();
	}

	@Override
	public void postCommission(final INKFRequestContext aContext) throws Exception {
		super.postCommission(aContext);

		// set up an own context for later requests outside of a request
		mContext = new NKFTransportContextImpl(getKernel(), getSpace(), this, getParameters(), aContext.getKernelContext().getRequestScope());
	}

	@Override
	public String toString() {
		String name = "nCoDE Instance";
		try {
			// Any failure reading the name parameter leaves the default name.
			name = (String) getParameter("name");
		} catch (final Exception e) {
			// leave the default name...
		}
		return name;
	}

	@Override
	public ISpace getSpace() {
		return super.getSpace();
	}

	@Override
	protected IConfig createConfig(final INKFRequestContext aContext) throws Exception {
		IHDSNode config;
		try {
			// Any failure to source or parse the operator, including a missing one, falls back to
			// an empty default config with no flows.
			final IReadableBinaryStreamRepresentation bs = (IReadableBinaryStreamRepresentation) aContext.source("param:operator", IReadableBinaryStreamRepresentation.class);
			config = HDSFactory.parseXML(bs.getInputStream());
		} catch (final Exception e) {
			// fallback to the default
			config = createDefaultConfig(aContext);
		}

		final IIdentifier dynamicImportConfig = (IIdentifier)getParameter("dynamicImportConfig");
		// Kept on the instance so findSpacesInScope can compare dynamic import endpoints against
		// it.
		mDynamicImportConfig = dynamicImportConfig != null ? dynamicImportConfig.toString() : null;
				
		return new NCODEConfig(config, this, aContext, mDynamicImportConfig);
	}

	private IHDSNode createDefaultConfig(final INKFRequestContext aContext) throws Exception {
		// The minimal config has a cde root with an empty flow__A list, so NCODEConfig finds no
		// flows in it.
		final HDSBuilder b = new HDSBuilder();
		b.pushNode("cde");
		b.pushNode("flow__A");
		b.popNode();
		return b.getRoot();
	}

	@Override
	protected void destroyConfig(final IConfig aConfig) throws Exception {
	}

	@Override
	public IKernel getKernel() {
		return super.getKernel();
	}

	public NCODEConfig getDataFlowConfig(final INKFRequestContext aContext) throws Exception {
		return (NCODEConfig) getConfig(aContext);
	}

	public void save(final IBinaryStreamRepresentation aState) throws Exception {
		mContext.sink("param:operator", aState);
	}

	public Object load() throws Exception {
		// Unlike createConfig, which falls back on any error, load falls back only when the
		// operator does not exist.
		if ( !mContext.exists("param:operator") ) {
			// no operator yet, hand out an empty default config
			return createDefaultConfig(mContext);
		}
		return mContext.source("param:operator");
	}

	public int getOperatorVerbSupport() throws Exception {
		// Stays -1 when the operator request does not resolve, has no endpoint identifier, or its
		// metadata is not endpoint metadata; otherwise it holds the supported verbs.
		int result = -1;

		final INKFRequest req = mContext.createRequest("param:operator");
		final IResolution resolution = mContext.getKernelContext().resolveRequest(req);
		if ( resolution != null ) {
			final IIdentifier resolvedEndpoint = resolution.getEndpointIdentifier();
			if ( resolvedEndpoint != null ) {
				final IMetaRepresentation m = mContext.meta(resolvedEndpoint.toString());
				if ( m instanceof IEndpointMeta ) {
					result = ((IEndpointMeta)m).getSupportedVerbs();
				}
			}
		}

		return result;
	}

	public Set<ISpace> findSpacesInScope(final INKFRequestContext aContext, final IRepDeployedModules aModules) throws Exception {
		// The identity map removes duplicate spaces by reference rather than by equals, and the
		// returned key set is a live view of this map.
		final Map<ISpace,ISpace> result = new IdentityHashMap<ISpace,ISpace>();
		// Walks from mContext's request scope, captured at commissioning rather than taken from
		// aContext, up through each parent.
		for ( IRequestScopeLevel scope = mContext.getKernelContext().getRequestScope(); scope != null; scope = scope.getParent() ) {
			final ISpace space = scope.getSpace();
			result.put(space,  space);

			final String spaceHash = aModules.hashForComponent(space);
			// A space without a module hash is added itself but contributes no delegated spaces.
			if ( spaceHash != null ) {
				final ISpaceMeta spaceMeta = (ISpaceMeta)aModules.metadataForHash(spaceHash);
				final ISpaceElements ise = spaceMeta.getElements();

				for ( int i = 0; i < ise.size(); i++ ) {
					// skip the dynamic import that uses this instance's own dynamic import config
					if ( mDynamicImportConfig != null ) {
						final IEndpoint ep = ise.getPhysicalEndpoint(i);
						// The endpoint type is checked by class name, and only an endpoint whose
						// config parameter equals this instance's dynamicImportConfig is skipped,
						// so the spaces it imports are left out.
						if ( ep.getClass().getName().equals("org.dorvitor.layer1.endpoint.DynamicImportEndpoint")) {
							final StandardEndpointImpl sep = (StandardEndpointImpl) ep;
							final String diConfigId = sep.getParameter("config").toString();
							if ( diConfigId.equals(mDynamicImportConfig) ) {
								continue;
							}
						}
					}
					// Only elements that delegate to another space add to the result.
					final ISpace delegatedSpace = ise.getDelegatedSpace(i);
					if ( delegatedSpace != null ) {
						result.put(delegatedSpace, delegatedSpace);
					}
				}
			}
		}

		return result.keySet();
	}
}

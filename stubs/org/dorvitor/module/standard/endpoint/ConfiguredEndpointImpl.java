// Host stand-in: an endpoint whose config, made from its parameters, adds elements and spaces to its space.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.container.Kernel;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.urii.*;

public abstract class ConfiguredEndpointImpl extends StandardEndpointImpl {
	public interface IConfig {
		boolean supportsDynamicImports();
		IMetaRepresentation getElementMeta(String aElementId);
		ISpaceElements getElements(INKFRequestContext aContext) throws Exception;
		/** The element that takes the request to resolve, or null. */
		String getResolvedElement(INKFResolutionContext aContext) throws Exception;
		ISpace[] getSpaces(INKFRequestContext aContext) throws Exception;
		void onRequest(String aElementId, INKFRequestContext aContext) throws Exception;
	}

	/** A config with no elements and no spaces. */
	public static class NullConfig implements IConfig {
		public static final ISpace[] NO_SPACES = new ISpace[0];

		@Override
		public boolean supportsDynamicImports() {
			return false;
		}

		@Override
		public IMetaRepresentation getElementMeta(String aElementId) {
			return null;
		}

		@Override
		public ISpaceElements getElements(INKFRequestContext aContext) {
			return new SpaceElementsImpl(new TupleList(3, 0));
		}

		@Override
		public String getResolvedElement(INKFResolutionContext aContext) {
			return null;
		}

		@Override
		public ISpace[] getSpaces(INKFRequestContext aContext) throws Exception {
			return NO_SPACES;
		}

		@Override
		public void onRequest(String aElementId, INKFRequestContext aContext) {
		}
	}

	private IConfig mConfig;
	private int mChanges;

	protected abstract IConfig createConfig(INKFRequestContext aContext) throws Exception;

	protected abstract void destroyConfig(IConfig aConfig) throws Exception;

	/** Made with this endpoint's own context, whoever asks; made afresh after any SINK or DELETE. */
	public synchronized IConfig getConfig(INKFRequestContext aContext) throws Exception {
		int changes = ((Kernel)getKernel()).getChanges();
		if ( mConfig != null && changes != mChanges ) {
			destroyConfig(mConfig);
			mConfig = null;
		}
		if ( mConfig == null ) {
			mChanges = changes;
			mConfig = createConfig(getCommissionContext());
		}
		return mConfig;
	}

	@Override
	public void onRequest(String aElementId, INKFRequestContext aContext) throws Exception {
		getConfig(aContext).onRequest(aElementId, aContext);
	}
}

// Host stand-in: an endpoint that answers SOURCE requests.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl extends StandardEndpointImpl {
	@Override
	public void onRequest(String aElementId, INKFRequestContext aContext) throws Exception {
		onSource(aContext);
	}

	public abstract void onSource(INKFRequestContext aContext) throws Exception;
}

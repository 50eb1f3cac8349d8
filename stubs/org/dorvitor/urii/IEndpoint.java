// Host stand-in: what the kernel hands a resolved request to.
package org.dorvitor.urii;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public interface IEndpoint {
	void onRequest(String aElementId, INKFRequestContext aContext) throws Exception;
}

// Host stand-in: a space resolves a request to one of its elements, or gives null.
package org.dorvitor.urii;

import org.dorvitor.container.Resolution;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;

public interface ISpace {
	Resolution resolve(NKFTransportContextImpl aContext) throws Exception;
}

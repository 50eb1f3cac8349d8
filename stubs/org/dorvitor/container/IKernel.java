// Host stand-in: the kernel.
package org.dorvitor.container;

import org.dorvitor.urii.*;
import org.dorvitor.urii.impl.Version;

public interface IKernel {
	IMessages getLogger();
	/** The deployed space with that identifier, and version when the bounds are given. */
	ISpace getSpace(IIdentifier aId, Version aMin, Version aMax);
}

// Host stand-in: the context of a resolution.
package org.dorvitor.layer0.nkf;

public interface INKFResolutionContext {
	INKFRequestReadOnly getRequestToResolve();
}

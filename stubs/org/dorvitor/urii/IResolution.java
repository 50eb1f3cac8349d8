// Host stand-in: where a request resolved to.
package org.dorvitor.urii;

public interface IResolution {
	IIdentifier getEndpointIdentifier();
}

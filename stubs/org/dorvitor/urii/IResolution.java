// Part of the host stand-in: where a request resolved to.
package org.dorvitor.urii;

public interface IResolution {
	IIdentifier getEndpointIdentifier();
}

// Host stand-in: the element a request resolved to, the space that holds it and its metadata.
package org.dorvitor.container;

import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.urii.*;

public record Resolution(ISpace space, IEndpoint endpoint, String elementId, IMetaRepresentation meta) implements IResolution {
	@Override
	public IIdentifier getEndpointIdentifier() {
		return elementId == null ? null : new SimpleIdentifierImpl(elementId);
	}
}

// Host stand-in: the elements of a space, in order.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.*;

public interface ISpaceElements {
	int size();
	IIdentifier getIdentifier(int aIndex);
	ISpace getDelegatedSpace(int aIndex);
	IEndpoint getPhysicalEndpoint(int aIndex);
}

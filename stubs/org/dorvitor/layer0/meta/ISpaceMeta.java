// Host stand-in: metadata of a space.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.IMetaRepresentation;

public interface ISpaceMeta extends IMetaRepresentation {
	ISpaceElements getElements() throws Exception;
}

// Host stand-in: metadata of a module.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.IMetaRepresentation;

public interface IModuleMeta extends IMetaRepresentation {
	String getIdentifier();
}

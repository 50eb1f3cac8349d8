// Host stand-in: a space with an identifier and a version.
package org.dorvitor.urii;

import org.dorvitor.urii.impl.Version;

public interface ISpaceWithIdentity extends ISpace {
	IIdentifier getIdentifier();
	Version getVersion();
}

// Host stand-in: metadata of a module, space or endpoint.
package org.dorvitor.urii;

public interface IMetaRepresentation {
	String getName();
}

// Host stand-in: an endpoint argument; one declared by an endpoint is sourced (REPRESENTATION).
package org.dorvitor.layer0.meta.impl;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;

public record SourcedArgumentMetaImpl(String getName, String getDescription, String getDefault, Class[] getRepresentationClasses, ArgumentType getArgumentType) implements IEndpointArgumentMeta {
	public SourcedArgumentMetaImpl(String aName, String aDescription, String aDefault, Class[] aClasses) {
		this(aName, aDescription, aDefault, aClasses, ArgumentType.REPRESENTATION);
	}
}

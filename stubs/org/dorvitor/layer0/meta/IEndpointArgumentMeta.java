// Host stand-in: an argument of an endpoint.
package org.dorvitor.layer0.meta;

public interface IEndpointArgumentMeta {
	enum ArgumentType { VALUE, REPRESENTATION }

	String getName();
	/** null when the argument is required */
	String getDefault();
	Class[] getRepresentationClasses();
	ArgumentType getArgumentType();
}

// Host stand-in: metadata of an endpoint.
package org.dorvitor.layer0.meta;

import java.util.List;

import org.dorvitor.urii.*;

public interface IEndpointMeta extends IMetaRepresentation {
	String getDescription();
	IIdentifier getIcon();
	Class[] getResponseClasses();
	int getSupportedVerbs();
	/** The grammar's arguments, then the declared ones. */
	List<IEndpointArgumentMeta> getArguments();
}

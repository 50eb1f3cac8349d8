// Host stand-in: a request as its handler sees it.
package org.dorvitor.layer0.nkf;

import org.dorvitor.request.IRequestResponseFields;

public interface INKFRequestReadOnly {
	int VERB_SOURCE = 1;
	int VERB_SINK = 2;
	int VERB_EXISTS = 4;
	int VERB_DELETE = 8;

	String getIdentifier();
	int getVerb();
	Class getRepresentationClass();
	INKFResponseReadOnly getPrimaryAsResponse();
	IRequestResponseFields getHeaders();
	int getArgumentCount();
	String getArgumentName(int aIndex);
	String getArgumentValue(int aIndex);
	String getArgumentValue(String aName);
	boolean argumentExists(String aName);
}

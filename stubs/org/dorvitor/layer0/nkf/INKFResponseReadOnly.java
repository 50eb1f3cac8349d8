// Host stand-in: a response.
package org.dorvitor.layer0.nkf;

public interface INKFResponseReadOnly {
	Object getRepresentation();
	String getMimeType();
	Object getHeader(String aName);
}

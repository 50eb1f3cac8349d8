// Host stand-in: a response being built.
package org.dorvitor.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly {
	void setMimeType(String aMimeType);
	void setExpiry(long aExpiry);
	void setHeader(String aName, Object aValue);
}

// Host stand-in: the headers of a request.
package org.dorvitor.request;

public interface IRequestResponseFields {
	int size();
	String getKey(int aIndex);
	Object getValue(int aIndex);
	boolean isSticky(int aIndex);
}

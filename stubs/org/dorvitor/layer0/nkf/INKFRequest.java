// Host stand-in: a request being built.
package org.dorvitor.layer0.nkf;

import org.dorvitor.urii.ISpace;

public interface INKFRequest extends INKFRequestReadOnly {
	void addArgument(String aName, String aIdentifier);
	void addArgumentAsAbsolute(String aName, String aIdentifier);
	/** Stores aValue under pbv:NAME in a value space on this request's scope. */
	void addArgumentByValue(String aName, Object aValue);
	void setRepresentationClass(Class aClass);
	void injectRequestScope(ISpace aSpace);
	void injectDurableRequestScope(ISpace aSpace);
}

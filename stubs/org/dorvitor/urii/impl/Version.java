// Host stand-in: a version, compared by its text.
package org.dorvitor.urii.impl;

public class Version {
	private final String mVersion;

	public Version(String aVersion) {
		mVersion = aVersion;
	}

	@Override
	public String toString() {
		return mVersion;
	}
}

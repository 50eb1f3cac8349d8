// Host stand-in: an identifier from its text.
package org.dorvitor.layer0.urii;

import org.dorvitor.urii.IIdentifier;

public class SimpleIdentifierImpl implements IIdentifier {
	private final String mIdentifier;

	public SimpleIdentifierImpl(String aIdentifier) {
		mIdentifier = aIdentifier;
	}

	@Override
	public String toString() {
		return mIdentifier;
	}
}

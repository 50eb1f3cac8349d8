// Host stand-in: a failed request.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception {
	public NKFException(String aId, String aMessage, Throwable aCause) {
		super(aId + ": " + aMessage, aCause);
	}
}

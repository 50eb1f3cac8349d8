// Host stand-in: a grammar that does not parse, with (node, message) pairs.
package org.dorvitor.layer0.bnf;

import org.dorvitor.layer0.util.PairList;

public class GrammarParseException extends Exception {
	private final PairList mErrors;

	public GrammarParseException(PairList aErrors) {
		super("grammar does not parse");
		mErrors = aErrors;
	}

	public PairList getValidationErrors() {
		return mErrors;
	}
}

/*
 * Drives active:ncodeWhile and active:ncodeUntil against counting test endpoints. Each pass of
 * test:do increments a shared counter and returns it. test:condition stays true while the counter
 * is below the wanted number of passes. The loop's result is the list of what each pass gave, and
 * the tolerant argument decides whether a failing pass goes into that list or is thrown.
 */
package org.dorvitor.lang.ncode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.dorvitor.container.Resolution;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.junit.jupiter.api.Test;

class LoopTest extends ExampleTest {
	/**
	 * JUnit 5 makes a new instance for each test method by default, so this counter starts at 0 in
	 * every test.
	 */
	int mPasses;

	/** test:condition is true for the first aPasses passes of test:do, which gives the pass number. */
	Object loop(String aLoop, int aPasses, String aDo, Boolean aTolerant) throws Exception {
		// Identifiers other than the two test ones, test:fails among them, get null here, so this
		// resolver supplies no endpoint for them.
		NKFTransportContextImpl ctx = context(aContext -> {
			String id = aContext.getRequestToResolve().getIdentifier();
			return !id.equals("test:condition") && !id.equals("test:do") ? null
					: new Resolution(null, (aId, aCtx) -> aCtx.createResponseFrom(aId.equals("test:do") ? ++mPasses : mPasses < aPasses), id, null);
		});
		INKFRequest req = ctx.createRequest(aLoop);
		// The condition and do arguments are passed as identifiers for the loop to request on each
		// pass; tolerant goes by value.
		req.addArgument("condition", "test:condition");
		req.addArgument("do", aDo);
		// A null aTolerant leaves the argument out altogether. The second assertion in
		// tolerantKeepsFailure shows that a loop without it throws on a failing pass.
		if ( aTolerant != null ) {
			req.addArgumentByValue("tolerant", aTolerant);
		}
		return ctx.issueRequest(req);
	}

	@Test
	void whileFalseAtOnce() throws Exception {
		// The condition 0 < 0 is false at once, so test:do never runs and the list is empty.
		assertEquals(List.of(), loop("active:ncodeWhile", 0, "test:do", null));
	}

	@Test
	void whileGivesEachPass() throws Exception {
		assertEquals(List.of(1, 2, 3), loop("active:ncodeWhile", 3, "test:do", null));
	}

	@Test
	void untilTrueGivesOne() throws Exception {
		assertEquals("[Hello]", body("/loop"));
	}

	@Test
	void tolerantKeepsFailure() throws Exception {
		// test:do is never issued, so the count stays 0 and the condition 0 < 9 is true after the
		// first pass, ending the until loop with one item: the exception, kept because tolerant is
		// true.
		assertInstanceOf(NKFException.class, ((List)loop("active:ncodeUntil", 9, "test:fails", true)).get(0));
		assertThrows(NKFException.class, () -> loop("active:ncodeUntil", 9, "test:fails", null));
	}
}

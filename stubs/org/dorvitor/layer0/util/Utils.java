// Host stand-in: identifier generation.
package org.dorvitor.layer0.util;

import java.util.concurrent.atomic.AtomicInteger;

import org.dorvitor.urii.*;

public class Utils {
	private static final AtomicInteger sCount = new AtomicInteger();

	public static String generateUniqueEndpointIdentifier(ISpace aSpace, IEndpoint aEndpoint, String aPrefix) {
		return "generated:endpoint:" + sCount.incrementAndGet();
	}
}

// Host stand-in: predicates on HDS nodes.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSPredicate;

public class HDSPredicateFactory {
	public static IHDSPredicate namedChildStringEquals(String aName, String aValue) {
		return aNode -> aValue.equals(aNode.getFirstValue(aName));
	}
}

// Host stand-in: a list of pairs.
package org.dorvitor.layer0.util;

public class PairList extends TupleList {
	public PairList(int aSize) {
		super(2, aSize);
	}

	public void put(Object aValue1, Object aValue2) {
		put(new Object[]{aValue1, aValue2});
	}

	public Object getValue1(int aIndex) {
		return get(aIndex, 0);
	}

	public Object getValue2(int aIndex) {
		return get(aIndex, 1);
	}
}

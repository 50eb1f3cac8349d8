// Host stand-in: ordered name and value pairs, names may repeat.
package org.dorvitor.layer0.util;

public class OrderedCheapMultiStringMap extends PairList {
	public OrderedCheapMultiStringMap(int aSize) {
		super(aSize);
	}
}

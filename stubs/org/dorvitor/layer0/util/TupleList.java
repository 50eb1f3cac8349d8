// Host stand-in: a list of fixed-width rows.
package org.dorvitor.layer0.util;

import java.util.ArrayList;

public class TupleList extends ArrayList<Object[]> {
	public TupleList(int aWidth, int aSize) {
		super(aSize);
	}

	public void put(Object[] aTuple) {
		add(aTuple);
	}

	public Object get(int aIndex, int aColumn) {
		Object[] tuple = get(aIndex);
		return aColumn < tuple.length ? tuple[aColumn] : null;
	}
}

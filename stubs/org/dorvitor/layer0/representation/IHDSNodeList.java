// Host stand-in: a list of HDS nodes.
package org.dorvitor.layer0.representation;

import java.util.Comparator;

public interface IHDSNodeList extends Iterable<IHDSNode> {
	IHDSNodeList filter(IHDSPredicate aPredicate);
	IHDSNodeList getNodes(String aPath);
	Object getFirstValue(String aPath);
	IHDSNodeList sort(Comparator<IHDSNode> aComparator);
}

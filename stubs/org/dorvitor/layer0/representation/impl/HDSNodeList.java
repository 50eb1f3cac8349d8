// Host stand-in: a list of HDS nodes.
package org.dorvitor.layer0.representation.impl;

import java.util.*;

import org.dorvitor.layer0.representation.*;

public class HDSNodeList implements IHDSNodeList {
	private final List<IHDSNode> mNodes;

	HDSNodeList(List<IHDSNode> aNodes) {
		mNodes = aNodes;
	}

	@Override
	public Iterator<IHDSNode> iterator() {
		return mNodes.iterator();
	}

	@Override
	public IHDSNodeList filter(IHDSPredicate aPredicate) {
		List<IHDSNode> result = new ArrayList<IHDSNode>(mNodes);
		result.removeIf(n -> !aPredicate.matches(n));
		return new HDSNodeList(result);
	}

	@Override
	public IHDSNodeList getNodes(String aPath) {
		List<IHDSNode> result = new ArrayList<IHDSNode>();
		for ( IHDSNode n : mNodes ) {
			n.getNodes(aPath).forEach(result::add);
		}
		return new HDSNodeList(result);
	}

	@Override
	public Object getFirstValue(String aPath) {
		for ( IHDSNode n : getNodes(aPath) ) {
			return n.getValue();
		}
		return null;
	}

	@Override
	public IHDSNodeList sort(Comparator<IHDSNode> aComparator) {
		List<IHDSNode> result = new ArrayList<IHDSNode>(mNodes);
		result.sort(aComparator);
		return new HDSNodeList(result);
	}
}

// Host stand-in: an HDS node and its path queries.
package org.dorvitor.layer0.representation.impl;

import java.util.*;

import org.dorvitor.layer0.representation.*;

public class HDSNode implements IHDSNode {
	private final String mName;
	private final Object mValue;
	HDSNode mParent;
	List<IHDSNode> mChildren = new ArrayList<IHDSNode>();

	HDSNode(String aName, Object aValue, HDSNode aParent) {
		mName = aName;
		mValue = aValue;
		mParent = aParent;
		if ( aParent != null ) {
			aParent.mChildren.add(this);
		}
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public Object getValue() {
		return mValue;
	}

	@Override
	public List<IHDSNode> getChildren() {
		return mChildren;
	}

	@Override
	public IHDSNodeList getNodes(String aPath) {
		HDSNode start = this;
		while ( aPath.startsWith("/") && start.mParent != null ) {
			start = start.mParent;
		}
		List<IHDSNode> result = new ArrayList<IHDSNode>();
		select(start, (aPath.startsWith("/") ? aPath.substring(1) : aPath).split("/"), 0, result);
		return new HDSNodeList(result);
	}

	private static void select(IHDSNode aNode, String[] aSteps, int aStep, List<IHDSNode> aResult) {
		if ( aStep == aSteps.length ) {
			aResult.add(aNode);
		} else if ( aSteps[aStep].isEmpty() ) {
			// "//": this node and every node below it
			select(aNode, aSteps, aStep+1, aResult);
			for ( IHDSNode child : aNode.getChildren() ) {
				select(child, aSteps, aStep, aResult);
			}
		} else {
			for ( IHDSNode child : aNode.getChildren() ) {
				if ( aSteps[aStep].equals("*") || aSteps[aStep].equals(child.getName()) ) {
					select(child, aSteps, aStep+1, aResult);
				}
			}
		}
	}

	@Override
	public IHDSNode getFirstNode(String aPath) {
		for ( IHDSNode n : getNodes(aPath) ) {
			return n;
		}
		return null;
	}

	@Override
	public Object getFirstValue(String aPath) {
		IHDSNode n = getFirstNode(aPath);
		return n == null ? null : n.getValue();
	}
}

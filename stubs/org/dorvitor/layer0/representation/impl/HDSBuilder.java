// Host stand-in: builds an HDS tree under an unnamed root, at a cursor.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSNode;

public class HDSBuilder {
	private final HDSNode mRoot = new HDSNode(null, null, null);
	private HDSNode mCursor = mRoot;

	public void pushNode(String aName) {
		mCursor = new HDSNode(aName, null, mCursor);
	}

	public void popNode() {
		mCursor = mCursor.mParent;
	}

	public void addNode(String aName, Object aValue) {
		new HDSNode(aName, aValue, mCursor);
	}

	/** Copies aNode and all below it under the cursor. */
	public void importNode(IHDSNode aNode) {
		mCursor = new HDSNode(aNode.getName(), aNode.getValue(), mCursor);
		importChildren(aNode);
		popNode();
	}

	public void importChildren(IHDSNode aNode) {
		for ( IHDSNode child : aNode.getChildren() ) {
			importNode(child);
		}
	}

	public void setCursor(IHDSNode aNode) {
		mCursor = (HDSNode)aNode;
	}

	public IHDSNode getRoot() {
		return mRoot;
	}
}

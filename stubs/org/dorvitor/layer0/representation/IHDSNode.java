// Host stand-in: a node of a hierarchical data structure (HDS): a name, a value and ordered children.
package org.dorvitor.layer0.representation;

import java.util.List;

public interface IHDSNode {
	String getName();
	Object getValue();
	List<IHDSNode> getChildren();
	/** Paths: /a/b from the root, a/b from this node, * any child, // any depth. */
	IHDSNodeList getNodes(String aPath);
	IHDSNode getFirstNode(String aPath);
	Object getFirstValue(String aPath);
}

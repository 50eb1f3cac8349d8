// Host stand-in: a test on an HDS node.
package org.dorvitor.layer0.representation;

public interface IHDSPredicate {
	boolean matches(IHDSNode aNode);
}

package org.dorvitor.lang.ncode.editor;

import org.dorvitor.layer0.representation.IHDSNode;

/**
 * Checks the value of a literal: a node valid, empty when the value is accepted, else saying why not.
 */
public interface IValueValidator {
	/**
	 * This one node is shared by every validator; "" means the value is accepted.
	 */
	IHDSNode VALID = ValueValidatorFactory.result("");

	IHDSNode validate(String aValue);
}

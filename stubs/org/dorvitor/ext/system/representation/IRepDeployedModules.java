// Host stand-in: the deployed modules and their hashes: module M, space M/S, element M/S/E.
package org.dorvitor.ext.system.representation;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.urii.IMetaRepresentation;

public interface IRepDeployedModules {
	/** /modules/module/{id,version,hash,spaces/space/{id,version,hash,palette}} */
	IHDSNode getHierarchy();
	String hashForSpaceElement(String aId) throws Exception;
	IMetaRepresentation metadataForHash(String aHash) throws Exception;
	Object componentForHash(String aHash) throws Exception;
	String hashForComponent(Object aComponent) throws Exception;
}

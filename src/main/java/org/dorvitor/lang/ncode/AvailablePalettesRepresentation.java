/*
 * Narrows the deployed module hierarchy to the spaces that have a palette value. It can also add
 * each such space's logical endpoints to a PaletteRepresentation, under the group key that the
 * space names. The filter runs once, at construction; populatePalette reads element metadata again
 * through the module list it is given.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;

/**
 * The deployed spaces that declare a palette group: their hierarchy nodes {id,version,hash,palette}.
 */
public class AvailablePalettesRepresentation {
	private final IHDSNodeList mSpaces;

	public AvailablePalettesRepresentation(final IRepDeployedModules aModules) {
		// A space node with no palette child is dropped, so the list is empty when no space
		// declares one.
		mSpaces = aModules.getHierarchy().getNodes("/modules/module/spaces/space").filter(n -> n.getFirstValue("palette") != null);
	}

	public IHDSNodeList getSpaces() {
		return mSpaces;
	}

	/** Adds the endpoints of each of aSpaces to the palette group that its space declares. */
	public void populatePalette(final PaletteRepresentation aPalette, final IHDSNodeList aSpaces, final IRepDeployedModules aModules,
			final INKFRequestContext aContext) throws Exception {
		for ( final IHDSNode space : aSpaces ) {
			final ISpaceElements se = ((ISpaceMeta)aModules.metadataForHash((String)space.getFirstValue("hash"))).getElements();
			for ( int i = 0; i < se.size(); i++ ) {
				// Only elements with both a physical endpoint and an identifier become items, and
				// each item receives its element index i.
				if ( se.getPhysicalEndpoint(i) != null && se.getIdentifier(i) != null ) {
					final LogicalEndpointPaletteItem item = new LogicalEndpointPaletteItem(se.getIdentifier(i).toString(), null, i, aModules, aContext);
					// When no group has this palette key, addEndpoint places the item in no group.
					aPalette.addEndpoint((String)space.getFirstValue("palette"), item, aContext);
				}
			}
		}
	}
}

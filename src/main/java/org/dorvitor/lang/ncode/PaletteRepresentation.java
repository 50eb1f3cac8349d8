/*
 * Holds palette groups and the items added to them, and answers lookups by palette id and the HDS
 * form that the editor reads. Groups are kept sorted by order as they are added. Items stay in
 * insertion order inside a group and are sorted only when serialized. An item reaches a group only
 * through addEndpoint with that group's key.
 */
package org.dorvitor.lang.ncode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;

/**
 * The editor's palette: groups in their order, each with its items sorted by their order.
 */
public class PaletteRepresentation {
	/**
	 * The contract of each palette entry: getPaletteId is the key for lookups, getOrder places the
	 * entry within its group, and serializeTo writes its own endpoint node.
	 */
	public interface IPaletteItem {
		int getOrder();
		String getEndpointId();
		String getPaletteId();
		void serializeTo(HDSBuilder b);
		IHDSNode validateInputs(IHDSNode aInputs, INKFRequestContext aContext) throws Exception;
		IBinaryStreamRepresentation getIcon(INKFRequestContext aContext) throws Exception;
		IHDSNode validateValue(String aValue);
		OrderedCheapMultiStringMap getHardWiredInputs();
		IEndpointArgumentMeta.ArgumentType getInputType(String aInputName);
		String getDocumentation();
	}

	private record Group(String key, String name, String desc, int order, List<IPaletteItem> items) {
	}

	private final List<Group> mGroups = new ArrayList<Group>();

	public void addGroup(final String aKey, final String aName, final String aDesc, final int aOrder) {
		mGroups.add(new Group(aKey, aName, aDesc, aOrder, new ArrayList<IPaletteItem>()));
		// List.sort is stable, so groups with equal order keep the order in which they were added.
		mGroups.sort(Comparator.comparingInt(Group::order));
	}

	public void addEndpoint(final String aGroupKey, final IPaletteItem aItem, final INKFRequestContext aContext) {
		for ( final Group g : mGroups ) {
			// An item goes into every group with a matching key, and into none when no key
			// matches.
			if ( g.key().equals(aGroupKey) ) {
				g.items().add(aItem);
			}
		}
	}

	/** The item with that palette id, or null. */
	public IPaletteItem getPaletteItem(final String aPaletteId, final INKFRequestContext aContext) {
		for ( final Group g : mGroups ) {
			for ( final IPaletteItem item : g.items() ) {
				// If two items share an id, the first one in group order is returned.
				if ( item.getPaletteId().equals(aPaletteId) ) {
					return item;
				}
			}
		}
		return null;
	}

	/** group__A/group/{key,name,desc,endpoint__A} */
	public IHDSNode getPaletteAsHDS() {
		final HDSBuilder b = new HDSBuilder();
		b.pushNode("group__A");
		for ( final Group g : mGroups ) {
			b.pushNode("group");
			b.addNode("key", g.key());
			b.addNode("name", g.name());
			b.addNode("desc", g.desc());
			b.pushNode("endpoint__A");
			// Sorting a copy leaves each group's stored list in insertion order; items with equal
			// order keep their insertion order.
			final List<IPaletteItem> items = new ArrayList<IPaletteItem>(g.items());
			items.sort(Comparator.comparingInt(IPaletteItem::getOrder));
			for ( final IPaletteItem item : items ) {
				item.serializeTo(b);
			}
			b.popNode();
			b.popNode();
		}
		return b.getRoot();
	}
}

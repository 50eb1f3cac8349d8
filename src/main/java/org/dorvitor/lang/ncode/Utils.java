package org.dorvitor.lang.ncode;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON and HDS: a key is a node and an object its children; a key x__A holds an array whose items
 * are nodes named x. Scalars keep their type.
 */
public class Utils {
	public static IHDSNode JSONToHDS(final JSONObject aJSON) {
		final HDSBuilder b = new HDSBuilder();
		addObject(b, aJSON);
		return b.getRoot();
	}

	private static void addObject(final HDSBuilder aBuilder, final JSONObject aJSON) {
		for ( final String key : aJSON.keySet() ) {
			final Object value = aJSON.get(key);
			// A key ending in __A whose value is not an array is taken as an ordinary key.
			if ( key.endsWith("__A") && value instanceof JSONArray ) {
				aBuilder.pushNode(key);
				for ( final Object item : (JSONArray)value ) {
					// length()-3 drops "__A", so the items of t__A become nodes named t.
					addValue(aBuilder, key.substring(0, key.length()-3), item);
				}
				aBuilder.popNode();
			} else {
				addValue(aBuilder, key, value);
			}
		}
	}

	private static void addValue(final HDSBuilder aBuilder, final String aName, final Object aValue) {
		if ( aValue instanceof JSONObject ) {
			aBuilder.pushNode(aName);
			addObject(aBuilder, (JSONObject)aValue);
			aBuilder.popNode();
		} else {
			// JSONObject.NULL becomes a null value, and toJSONValue turns it back into
			// JSONObject.NULL.
			aBuilder.addNode(aName, aValue == JSONObject.NULL ? null : aValue);
		}
	}

	/** The children of aNode as a JSON object. */
	public static JSONObject HDSToJSON(final IHDSNode aNode) {
		final JSONObject json = new JSONObject();
		for ( final IHDSNode child : aNode.getChildren() ) {
			// The __A key is kept as it is, and its items are written without their node names, so
			// {"t__A":[{…}]} goes through HDS and back unchanged.
			if ( child.getName().endsWith("__A") ) {
				final JSONArray items = new JSONArray();
				for ( final IHDSNode item : child.getChildren() ) {
					items.put(toJSONValue(item));
				}
				json.put(child.getName(), items);
			} else {
				// Two children with one name and no __A container keep only the last, since put
				// replaces.
				json.put(child.getName(), toJSONValue(child));
			}
		}
		return json;
	}

	private static Object toJSONValue(final IHDSNode aNode) {
		// A node with children becomes an object, so any value of its own is lost.
		if ( !aNode.getChildren().isEmpty() ) {
			return HDSToJSON(aNode);
		}
		return aNode.getValue() == null ? JSONObject.NULL : aNode.getValue();
	}

	/** True for an argument that the flow's grammar captures as text (VALUE). */
	public static boolean shouldConvertArgumentToString(final IEndpointMeta aMeta, final String aArgName) {
		// An argument the grammar does not name is never converted.
		final IEndpointArgumentMeta arg = MetadataUtils.getEndpointIdentifierPart(aMeta, aArgName);
		return arg != null && arg.getArgumentType() == IEndpointArgumentMeta.ArgumentType.VALUE;
	}
}

// Host stand-in: HDS from and to XML: an element is a node, the text of a leaf element its String value.
package org.dorvitor.layer0.representation.impl;

import java.io.InputStream;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.util.XMLUtils;
import org.w3c.dom.*;

public class HDSFactory {
	public static IHDSNode parseXML(InputStream aStream) throws Exception {
		return fromDOM(XMLUtils.parse(aStream).getDocumentElement());
	}

	public static IHDSNode fromDOM(Element aElement) {
		HDSBuilder b = new HDSBuilder();
		add(b, aElement);
		return b.getRoot();
	}

	private static void add(HDSBuilder aBuilder, Element aElement) {
		if ( aElement.getElementsByTagName("*").getLength() == 0 ) {
			aBuilder.addNode(aElement.getTagName(), aElement.hasChildNodes() ? aElement.getTextContent() : null);
		} else {
			aBuilder.pushNode(aElement.getTagName());
			for ( Node n = aElement.getFirstChild(); n != null; n = n.getNextSibling() ) {
				if ( n instanceof Element ) {
					add(aBuilder, (Element)n);
				}
			}
			aBuilder.popNode();
		}
	}

	public static String toXML(IHDSNode aNode) {
		StringBuilder sb = new StringBuilder();
		if ( aNode.getName() != null ) {
			sb.append('<').append(aNode.getName()).append('>');
		}
		if ( aNode.getValue() != null ) {
			sb.append(aNode.getValue().toString().replace("&", "&amp;").replace("<", "&lt;"));
		}
		for ( IHDSNode child : aNode.getChildren() ) {
			sb.append(toXML(child));
		}
		if ( aNode.getName() != null ) {
			sb.append("</").append(aNode.getName()).append('>');
		}
		return sb.toString();
	}
}

// Host stand-in: DOM parsing, writing and node paths.
package org.dorvitor.layer0.util;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.*;

public class XMLUtils {
	public static Document parse(InputStream aStream) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(aStream);
	}

	public static Document parse(String aXML) throws Exception {
		return parse(new ByteArrayInputStream(aXML.getBytes(StandardCharsets.UTF_8)));
	}

	public static String toXML(Node aNode) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(aNode), new StreamResult(w));
		return w.toString();
	}

	/** The child elements of aParent named aName. */
	public static List<Element> getChildren(Node aParent, String aName) {
		List<Element> result = new ArrayList<Element>();
		for ( Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling() ) {
			if ( n instanceof Element && (aName.equals("*") || n.getNodeName().equals(aName)) ) {
				result.add((Element)n);
			}
		}
		return result;
	}

	/** The text of aParent's first child element named aName, or null. */
	public static String getText(Node aParent, String aName) {
		List<Element> l = getChildren(aParent, aName);
		return l.isEmpty() ? null : l.get(0).getTextContent().trim();
	}

	public static String getPathFor(Node aNode) {
		return aNode instanceof Element ? getPathFor(aNode.getParentNode()) + "/" + aNode.getNodeName() : "";
	}
}

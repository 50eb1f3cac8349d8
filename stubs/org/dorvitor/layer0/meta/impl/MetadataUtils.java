// Host stand-in: grammar parsing and matching.
package org.dorvitor.layer0.meta.impl;

import java.util.regex.*;

import org.dorvitor.container.IMessages;
import org.dorvitor.layer0.bnf.*;
import org.dorvitor.layer0.meta.*;
import org.dorvitor.layer0.meta.IEndpointArgumentMeta.ArgumentType;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.nkf.impl.NKFRequestImpl;
import org.dorvitor.layer0.util.*;
import org.w3c.dom.*;

public class MetadataUtils {
	/**
	 * Text and <group name="N"><regex>R</regex></group> make one regular expression, each group an
	 * argument of type VALUE; or <active><identifier>I</identifier><argument name="N"/>…</active>.
	 */
	public static void parseGrammar(Element aGrammar, EndpointMetaBuilder aBuilder, IMessages aMessages) throws GrammarParseException {
		IGrammarGroup g = BNFGrammarFactory.createGroup(null);
		PairList errors = new PairList(1);
		if ( !aGrammar.getTagName().equals("grammar") ) {
			errors.put(aGrammar, "a grammar must be a grammar element");
		}
		for ( Node n = aGrammar.getFirstChild(); n != null; n = n.getNextSibling() ) {
			if ( !(n instanceof Element) ) {
				BNFGrammarFactory.createText(g, n.getTextContent().trim());
			} else if ( n.getNodeName().equals("group") && XMLUtils.getText(n, "regex") != null ) {
				String name = ((Element)n).getAttribute("name");
				g.getRegex().append("(?<").append(name).append('>').append(XMLUtils.getText(n, "regex")).append(')');
				g.getArguments().add(new SourcedArgumentMetaImpl(name, null, null, new Class[]{String.class}, ArgumentType.VALUE));
			} else if ( n.getNodeName().equals("active") && XMLUtils.getText(n, "identifier") != null ) {
				BNFGrammarFactory.createText(g, XMLUtils.getText(n, "identifier"));
				for ( Element a : XMLUtils.getChildren(n, "argument") ) {
					g.getArguments().add(new SourcedArgumentMetaImpl(a.getAttribute("name"), null, null, null));
				}
			} else {
				errors.put(n, "unexpected element or missing regex or identifier");
			}
		}
		try {
			Pattern.compile(g.getRegex().toString());
		} catch (PatternSyntaxException e) {
			errors.put(aGrammar, e.getDescription());
		}
		if ( errors.size() > 0 ) {
			throw new GrammarParseException(errors);
		}
		aBuilder.setGrammarRoot(g);
	}

	/** On a match, each group's text becomes the request's argument of that name. */
	public static boolean match(IEndpointMeta aMeta, INKFRequestReadOnly aRequest, INKFResolutionContext aContext) {
		EndpointMetaBuilder meta = (EndpointMetaBuilder)aMeta;
		Matcher m = meta.getPattern() == null ? null : meta.getPattern().matcher(aRequest.getIdentifier());
		if ( m == null || !m.matches() ) {
			return false;
		}
		for ( IEndpointArgumentMeta a : meta.getGrammarArguments() ) {
			if ( a.getArgumentType() == ArgumentType.VALUE ) {
				((NKFRequestImpl)aRequest).setArgument(a.getName(), m.group(a.getName()));
			}
		}
		return true;
	}

	/** The grammar argument named aName, or null. */
	public static IEndpointArgumentMeta getEndpointIdentifierPart(IEndpointMeta aMeta, String aName) {
		for ( IEndpointArgumentMeta a : ((EndpointMetaBuilder)aMeta).getGrammarArguments() ) {
			if ( a.getName().equals(aName) ) {
				return a;
			}
		}
		return null;
	}
}

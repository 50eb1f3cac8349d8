// Host stand-in: builds grammars.
package org.dorvitor.layer0.bnf;

import java.util.*;
import java.util.regex.Pattern;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;

public class BNFGrammarFactory {
	private record Group(StringBuilder getRegex, List<IEndpointArgumentMeta> getArguments) implements IGrammarGroup {
	}

	public static IGrammarGroup createGroup(IGrammarGroup aParent) {
		return new Group(new StringBuilder(), new ArrayList<IEndpointArgumentMeta>());
	}

	public static void createText(IGrammarGroup aGroup, String aText) {
		aGroup.getRegex().append(Pattern.quote(aText));
	}
}

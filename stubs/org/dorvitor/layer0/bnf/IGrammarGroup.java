// Host stand-in: a grammar: a regular expression on the identifier and the arguments it declares.
package org.dorvitor.layer0.bnf;

import java.util.List;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;

public interface IGrammarGroup {
	StringBuilder getRegex();
	List<IEndpointArgumentMeta> getArguments();
}

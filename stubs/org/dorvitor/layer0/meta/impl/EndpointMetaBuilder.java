// Host stand-in: collects an endpoint's metadata; the built metadata is the builder itself.
package org.dorvitor.layer0.meta.impl;

import java.util.*;
import java.util.regex.Pattern;

import org.dorvitor.container.IMessages;
import org.dorvitor.layer0.bnf.IGrammarGroup;
import org.dorvitor.layer0.meta.*;
import org.dorvitor.urii.IIdentifier;

public class EndpointMetaBuilder implements IEndpointMeta {
	private IGrammarGroup mGrammar;
	private Pattern mPattern;
	private String mName;
	private String mDescription;
	private int mVerbs;
	private Class[] mResponseClasses;
	private final List<IEndpointArgumentMeta> mDeclared = new ArrayList<IEndpointArgumentMeta>();

	public void setGrammarRoot(IGrammarGroup aGrammar) {
		mGrammar = aGrammar;
		mPattern = Pattern.compile(aGrammar.getRegex().toString());
	}

	public void setName(String aName) {
		mName = aName;
	}

	public void setDescription(String aDescription) {
		mDescription = aDescription;
	}

	public void setVerbs(int aVerbs) {
		mVerbs = aVerbs;
	}

	public void setResponseClasses(Class[] aClasses) {
		mResponseClasses = aClasses;
	}

	public void addArgument(IEndpointArgumentMeta aArgument) {
		mDeclared.add(aArgument);
	}

	public IEndpointMeta getMeta(IMessages aMessages) {
		return this;
	}

	Pattern getPattern() {
		return mPattern;
	}

	List<IEndpointArgumentMeta> getGrammarArguments() {
		return mGrammar == null ? List.of() : mGrammar.getArguments();
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getDescription() {
		return mDescription;
	}

	@Override
	public IIdentifier getIcon() {
		return null;
	}

	@Override
	public Class[] getResponseClasses() {
		return mResponseClasses;
	}

	@Override
	public int getSupportedVerbs() {
		return mVerbs;
	}

	@Override
	public List<IEndpointArgumentMeta> getArguments() {
		List<IEndpointArgumentMeta> result = new ArrayList<IEndpointArgumentMeta>(getGrammarArguments());
		result.addAll(mDeclared);
		return result;
	}
}

// Host stand-in: a request: identifier, verb, representation class, arguments, primary, headers and scope.
package org.dorvitor.layer0.nkf.impl;

import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.urii.ValueSpace;
import org.dorvitor.layer0.util.*;
import org.dorvitor.request.*;
import org.dorvitor.urii.ISpace;

public class NKFRequestImpl implements INKFRequest {
	private static class Headers extends TupleList implements IRequestResponseFields {
		Headers() {
			super(3, 0);
		}

		@Override
		public String getKey(int aIndex) {
			return (String)get(aIndex, 0);
		}

		@Override
		public Object getValue(int aIndex) {
			return get(aIndex, 1);
		}

		@Override
		public boolean isSticky(int aIndex) {
			return (Boolean)get(aIndex, 2);
		}
	}

	private String mIdentifier;
	private int mVerb = VERB_SOURCE;
	private Class mRepresentationClass;
	private Object mPrimary;
	private IRequestScopeLevel mScope;
	private ValueSpace mValues;
	private final PairList mArguments = new PairList(4);
	private final Headers mHeaders = new Headers();

	NKFRequestImpl(String aIdentifier, IRequestScopeLevel aScope) {
		mIdentifier = aIdentifier;
		mScope = aScope;
	}

	@Override
	public String getIdentifier() {
		return mIdentifier;
	}

	void setIdentifier(String aIdentifier, IRequestScopeLevel aScope) {
		mIdentifier = aIdentifier;
		mScope = aScope;
	}

	public IRequestScopeLevel getScope() {
		return mScope;
	}

	@Override
	public int getVerb() {
		return mVerb;
	}

	public void setVerb(int aVerb) {
		mVerb = aVerb;
	}

	@Override
	public Class getRepresentationClass() {
		return mRepresentationClass;
	}

	@Override
	public void setRepresentationClass(Class aClass) {
		mRepresentationClass = aClass;
	}

	public Object getPrimary() {
		return mPrimary;
	}

	public void setPrimary(Object aPrimary) {
		mPrimary = aPrimary;
	}

	@Override
	public INKFResponseReadOnly getPrimaryAsResponse() {
		return mPrimary == null ? null : new NKFResponseImpl(mPrimary);
	}

	public void addPrimaryArgumentFromResponse(INKFResponseReadOnly aResponse) {
		mPrimary = aResponse.getRepresentation();
	}

	@Override
	public IRequestResponseFields getHeaders() {
		return mHeaders;
	}

	public void setHeader(String aName, Object aValue, boolean aSticky) {
		mHeaders.put(new Object[]{aName, aValue, aSticky});
	}

	@Override
	public int getArgumentCount() {
		return mArguments.size();
	}

	@Override
	public String getArgumentName(int aIndex) {
		return (String)mArguments.getValue1(aIndex);
	}

	@Override
	public String getArgumentValue(int aIndex) {
		return (String)mArguments.getValue2(aIndex);
	}

	@Override
	public String getArgumentValue(String aName) {
		for ( int i = 0; i < mArguments.size(); i++ ) {
			if ( aName.equals(mArguments.getValue1(i)) ) {
				return getArgumentValue(i);
			}
		}
		return null;
	}

	@Override
	public boolean argumentExists(String aName) {
		return getArgumentValue(aName) != null;
	}

	@Override
	public void addArgument(String aName, String aIdentifier) {
		mArguments.put(aName, aIdentifier);
	}

	@Override
	public void addArgumentAsAbsolute(String aName, String aIdentifier) {
		addArgument(aName, aIdentifier);
	}

	/** A grammar group's captured text replaces an argument of the same name. */
	public void setArgument(String aName, String aValue) {
		mArguments.removeIf(a -> a[0].equals(aName));
		addArgument(aName, aValue);
	}

	@Override
	public void addArgumentByValue(String aName, Object aValue) {
		if ( mValues == null ) {
			mValues = new ValueSpace(1);
			injectRequestScope(mValues);
		}
		mValues.put("pbv:" + aName, aValue, null);
		addArgument(aName, "pbv:" + aName);
	}

	@Override
	public void injectRequestScope(ISpace aSpace) {
		mScope = new RequestScopeLevel(aSpace, mScope);
	}

	@Override
	public void injectDurableRequestScope(ISpace aSpace) {
		injectRequestScope(aSpace);
	}
}

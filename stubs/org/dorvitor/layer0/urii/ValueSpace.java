// Host stand-in: a space that answers the values it holds by identifier.
package org.dorvitor.layer0.urii;

import java.util.*;

import org.dorvitor.container.Resolution;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.urii.ISpace;

public class ValueSpace implements ISpace {
	private final Map<String,Object> mValues;

	public ValueSpace(int aSize) {
		mValues = new HashMap<String,Object>(aSize);
	}

	public void put(String aIdentifier, Object aValue, Object aMeta) {
		mValues.put(aIdentifier, aValue);
	}

	@Override
	public Resolution resolve(NKFTransportContextImpl aContext) {
		String id = aContext.getRequestToResolve().getIdentifier();
		return mValues.containsKey(id) ? new Resolution(this, (aId, aCtx) -> aCtx.createResponseFrom(mValues.get(aId)), id, null) : null;
	}
}

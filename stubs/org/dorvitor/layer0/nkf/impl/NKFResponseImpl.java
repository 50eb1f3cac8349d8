// Host stand-in: a response.
package org.dorvitor.layer0.nkf.impl;

import java.util.*;

import org.dorvitor.layer0.nkf.INKFResponse;

public class NKFResponseImpl implements INKFResponse {
	Object mRepresentation;
	private String mMimeType;
	private final Map<String,Object> mHeaders = new HashMap<String,Object>();

	public NKFResponseImpl(Object aRepresentation) {
		mRepresentation = aRepresentation;
	}

	@Override
	public Object getRepresentation() {
		return mRepresentation;
	}

	@Override
	public String getMimeType() {
		return mMimeType;
	}

	@Override
	public Object getHeader(String aName) {
		return mHeaders.get(aName);
	}

	@Override
	public void setMimeType(String aMimeType) {
		mMimeType = aMimeType;
	}

	@Override
	public void setExpiry(long aExpiry) {
		// nothing is cached here
	}

	@Override
	public void setHeader(String aName, Object aValue) {
		mHeaders.put(aName, aValue);
	}
}

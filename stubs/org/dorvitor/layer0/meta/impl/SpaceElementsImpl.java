// Host stand-in: space elements as rows {identifier, delegated space, physical endpoint, metadata}.
package org.dorvitor.layer0.meta.impl;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.urii.*;

public class SpaceElementsImpl implements ISpaceElements {
	private final TupleList mElements;

	public SpaceElementsImpl(TupleList aElements) {
		mElements = aElements;
	}

	@Override
	public int size() {
		return mElements.size();
	}

	@Override
	public IIdentifier getIdentifier(int aIndex) {
		return (IIdentifier)mElements.get(aIndex, 0);
	}

	@Override
	public ISpace getDelegatedSpace(int aIndex) {
		return (ISpace)mElements.get(aIndex, 1);
	}

	@Override
	public IEndpoint getPhysicalEndpoint(int aIndex) {
		return (IEndpoint)mElements.get(aIndex, 2);
	}

	public IMetaRepresentation getMeta(int aIndex) {
		return (IMetaRepresentation)mElements.get(aIndex, 3);
	}
}

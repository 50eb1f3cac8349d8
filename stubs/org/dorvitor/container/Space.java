// Host stand-in: a space: its elements in order, each an import, an endpoint or a prototype declaration.
package org.dorvitor.container;

import java.util.*;

import org.dorvitor.layer0.meta.*;
import org.dorvitor.layer0.meta.impl.*;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.module.standard.endpoint.ConfiguredEndpointImpl;
import org.dorvitor.module.standard.endpoint.ConfiguredEndpointImpl.IConfig;
import org.dorvitor.urii.*;
import org.dorvitor.urii.impl.Version;

public class Space implements ISpaceWithIdentity, ISpaceMeta {
	private record Element(String id, ISpace delegated, IEndpoint endpoint, IEndpointMeta meta) {
	}

	/** The physical endpoint of an import element; its requests go to the imported space. */
	private static final IEndpoint IMPORT = (aId, aContext) -> {};

	private final String mId;
	private final Version mVersion;
	private final String mName;
	private final String mPalette;
	private final List<Element> mElements = new ArrayList<Element>();

	public Space(String aId, String aVersion, String aName, String aPalette) {
		mId = aId;
		mVersion = new Version(aVersion);
		mName = aName;
		mPalette = aPalette;
	}

	public void add(String aId, ISpace aDelegated, IEndpoint aEndpoint, IEndpointMeta aMeta) {
		mElements.add(new Element(aId, aDelegated, aDelegated != null ? IMPORT : aEndpoint, aMeta));
	}

	@Override
	public IIdentifier getIdentifier() {
		return new SimpleIdentifierImpl(mId);
	}

	@Override
	public Version getVersion() {
		return mVersion;
	}

	@Override
	public String getName() {
		return mName;
	}

	public String getPalette() {
		return mPalette;
	}

	/** A configured endpoint adds a row for each of its config's elements and spaces. */
	@Override
	public ISpaceElements getElements() throws Exception {
		TupleList tl = new TupleList(4, mElements.size());
		for ( Element e : mElements ) {
			tl.put(new Object[]{e.id() == null ? null : new SimpleIdentifierImpl(e.id()), e.delegated(), e.endpoint(), e.meta()});
			if ( e.endpoint() instanceof ConfiguredEndpointImpl ) {
				IConfig config = ((ConfiguredEndpointImpl)e.endpoint()).getConfig(null);
				ISpaceElements se = config.getElements(null);
				for ( int i = 0; i < se.size(); i++ ) {
					tl.put(new Object[]{se.getIdentifier(i), null, e.endpoint(), config.getElementMeta(se.getIdentifier(i).toString())});
				}
				for ( ISpace s : config.getSpaces(null) ) {
					tl.put(new Object[]{null, s, e.endpoint(), null});
				}
			}
		}
		return new SpaceElementsImpl(tl);
	}

	@Override
	public Resolution resolve(NKFTransportContextImpl aContext) throws Exception {
		String id = aContext.getRequestToResolve().getIdentifier();
		for ( Element e : mElements ) {
			Resolution r = null;
			if ( e.delegated() != null ) {
				r = e.delegated().resolve(aContext);
			} else if ( e.endpoint() == null ) {
				continue;
			} else if ( id.equals(e.id()) || e.meta() != null && MetadataUtils.match(e.meta(), aContext.getRequestToResolve(), aContext) ) {
				r = new Resolution(this, e.endpoint(), e.id(), e.meta());
			} else if ( e.endpoint() instanceof ConfiguredEndpointImpl ) {
				r = resolveConfigured((ConfiguredEndpointImpl)e.endpoint(), id, aContext);
			}
			if ( r != null ) {
				return r;
			}
		}
		return null;
	}

	private Resolution resolveConfigured(ConfiguredEndpointImpl aEndpoint, String aId, NKFTransportContextImpl aContext) throws Exception {
		IConfig config = aEndpoint.getConfig(aContext);
		ISpaceElements se = config.getElements(aContext);
		String element = null;
		for ( int i = 0; i < se.size(); i++ ) {
			if ( aId.equals(se.getIdentifier(i).toString()) ) {
				element = aId;
			}
		}
		if ( element == null ) {
			element = config.getResolvedElement(aContext);
		}
		if ( element != null ) {
			return new Resolution(this, aEndpoint, element, config.getElementMeta(element));
		}
		for ( ISpace s : config.getSpaces(aContext) ) {
			Resolution r = s.resolve(aContext);
			if ( r != null ) {
				return r;
			}
		}
		return null;
	}
}

// Host stand-in: deploys modules from their declarations, holds their spaces, messages and docs, transrepts.
package org.dorvitor.container;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.*;

import org.dorvitor.layer0.meta.impl.*;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.layer0.representation.*;
import org.dorvitor.layer0.representation.impl.*;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.RequestScopeLevel;
import org.dorvitor.urii.*;
import org.dorvitor.urii.impl.Version;
import org.json.JSONObject;
import org.w3c.dom.*;

public class Kernel implements IKernel, IMessages {
	/** Serves res:/PATH from the classpath to the module spaces. */
	private static final ISpace RESOURCES = aContext -> {
		String id = aContext.getRequestToResolve().getIdentifier();
		URL url = id.startsWith("res:/") ? Kernel.class.getResource(id.substring(4)) : null;
		return url == null ? null : new Resolution(null, (aId, aCtx) -> aCtx.createResponseFrom(new ByteArrayRepresentation(url.openStream().readAllBytes())), id, null);
	};

	private final List<Module> mModules = new ArrayList<Module>();
	private final Map<String,String> mMessages = new HashMap<String,String>();
	private final Map<String,Class> mPrototypes = new LinkedHashMap<String,Class>();
	private final List<IHDSNode> mDocs = new ArrayList<IHDSNode>();
	private volatile int mChanges;

	public List<Module> getModules() {
		return mModules;
	}

	public Map<String,Class> getPrototypes() {
		return mPrototypes;
	}

	public List<IHDSNode> getDocs() {
		return mDocs;
	}

	/** Counts SINK and DELETE requests, so that configured endpoints make their config afresh. */
	public int getChanges() {
		return mChanges;
	}

	public void changed() {
		mChanges++;
	}

	@Override
	public IMessages getLogger() {
		return this;
	}

	@Override
	public String format(String aKey, Object[] aArguments) {
		return MessageFormat.format(mMessages.getOrDefault(aKey, aKey), aArguments);
	}

	@Override
	public ISpace getSpace(IIdentifier aId, Version aMin, Version aMax) {
		for ( Module m : mModules ) {
			for ( Space s : m.spaces() ) {
				if ( s.getIdentifier().toString().equals(aId.toString()) && (aMin == null || s.getVersion().toString().equals(aMin.toString())) ) {
					return s;
				}
			}
		}
		return null;
	}

	public void commission(Space aSpace, String aId, StandardEndpointImpl aEndpoint, Map<String,Object> aParameters, EndpointMetaBuilder aMeta) throws Exception {
		aEndpoint.postCommission(new NKFTransportContextImpl(this, aSpace, aEndpoint, aParameters, new RequestScopeLevel(aSpace, null)));
		aSpace.add(aId, null, aEndpoint, aMeta);
	}

	/** Deploys a module declaration; a relative file: parameter is taken from aFolder. */
	public void deploy(URL aModule, File aFolder) throws Exception {
		Element root = XMLUtils.parse(aModule.openStream()).getDocumentElement();
		String version = XMLUtils.getText(root, "version");
		List<Space> spaces = new ArrayList<Space>();
		for ( Element s : XMLUtils.getChildren(root, "space") ) {
			Space space = new Space(XMLUtils.getText(s, "id"), version, XMLUtils.getText(s, "name"), XMLUtils.getText(s, "palette"));
			spaces.add(space);
			space.add(null, RESOURCES, null, null);
			for ( Element i : XMLUtils.getChildren(s, "import") ) {
				space.add(null, getSpace(new SimpleIdentifierImpl(i.getTextContent().trim()), null, null), null, null);
			}
			for ( Element a : XMLUtils.getChildren(s, "accessor") ) {
				StandardEndpointImpl ep = (StandardEndpointImpl)Class.forName(XMLUtils.getText(a, "class")).getConstructor().newInstance();
				EndpointMetaBuilder meta = ep.getMetaBuilder();
				MetadataUtils.parseGrammar(XMLUtils.getChildren(a, "grammar").get(0), meta, this);
				meta.setName(XMLUtils.getText(a, "name"));
				meta.setDescription(XMLUtils.getText(a, "description"));
				meta.setVerbs(INKFRequestReadOnly.VERB_SOURCE);
				commission(space, XMLUtils.getText(a, "id"), ep, new HashMap<String,Object>(), meta);
			}
			for ( Element p : XMLUtils.getChildren(s, "prototype") ) {
				mPrototypes.put(XMLUtils.getText(p, "id"), Class.forName(XMLUtils.getText(p, "class")));
				space.add(XMLUtils.getText(p, "id"), null, null, null);
			}
			for ( Element e : XMLUtils.getChildren(s, "endpoint") ) {
				String proto = XMLUtils.getText(e, "prototype");
				Class c = proto != null ? mPrototypes.get(proto) : Class.forName(XMLUtils.getText(e, "class"));
				Map<String,Object> params = new HashMap<String,Object>();
				for ( Element p : XMLUtils.getChildren(e, "*") ) {
					String text = p.getTextContent().trim();
					if ( text.startsWith("file:") && !text.startsWith("file:/") ) {
						text = new File(aFolder, text.substring(5)).toURI().toString();
					}
					params.put(p.getTagName(), text.matches("[a-zA-Z][\\w+.-]*:.*") ? new SimpleIdentifierImpl(text) : text);
				}
				StandardEndpointImpl ep = (StandardEndpointImpl)c.getConstructor().newInstance();
				commission(space, XMLUtils.getText(e, "id"), ep, params, ep.getMetaBuilder());
				ep.getMetaBuilder().setName(ep.toString());
			}
		}
		mModules.add(new Module(XMLUtils.getText(root, "id"), version, XMLUtils.getText(root, "name"), spaces));
		for ( Element d : XMLUtils.getChildren(root, "doc") ) {
			mDocs.add(HDSFactory.fromDOM(d));
		}
		for ( Element m : XMLUtils.getChildren(root, "message") ) {
			mMessages.put(XMLUtils.getText(m, "key"), XMLUtils.getText(m, "text"));
		}
	}

	/** Converts only what the module asks for: bytes or String to String, Document, IHDSNode or JSONObject; IHDSNode to bytes; Document to String. */
	public Object transrept(Object aRepresentation, Class aClass) throws NKFException {
		if ( aRepresentation == null || aClass == null || aClass.isInstance(aRepresentation) ) {
			return aRepresentation;
		}
		try {
			if ( aRepresentation instanceof IHDSNode && aClass.isAssignableFrom(ByteArrayRepresentation.class) ) {
				return new ByteArrayRepresentation(HDSFactory.toXML((IHDSNode)aRepresentation).getBytes(StandardCharsets.UTF_8));
			}
			String s = aRepresentation instanceof String ? (String)aRepresentation
					: aRepresentation instanceof Document ? XMLUtils.toXML((Document)aRepresentation)
					: new String(((IReadableBinaryStreamRepresentation)aRepresentation).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if ( aClass == String.class ) {
				return s;
			} else if ( aClass == Document.class ) {
				return XMLUtils.parse(s);
			} else if ( aClass == IHDSNode.class ) {
				return HDSFactory.fromDOM(XMLUtils.parse(s).getDocumentElement());
			} else if ( aClass == JSONObject.class ) {
				return new JSONObject(s);
			}
		} catch (Exception e) {
			throw new NKFException("Transreption Failure", aRepresentation.getClass().getName() + " to " + aClass.getName() + ": " + e.getMessage(), e);
		}
		throw new NKFException("Transreption Failure", aRepresentation.getClass().getName() + " to " + aClass.getName(), null);
	}
}

// Host stand-in: the deployed modules and their hashes.
package org.dorvitor.ext.system.representation.impl;

import java.util.List;

import org.dorvitor.container.Kernel;
import org.dorvitor.container.Module;
import org.dorvitor.container.Space;
import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.urii.IMetaRepresentation;

public class DeployedModules implements IRepDeployedModules {
	private final List<Module> mModules;

	public DeployedModules(Kernel aKernel) {
		mModules = aKernel.getModules();
	}

	@Override
	public IHDSNode getHierarchy() {
		HDSBuilder b = new HDSBuilder();
		b.pushNode("modules");
		for ( int m = 0; m < mModules.size(); m++ ) {
			Module module = mModules.get(m);
			b.pushNode("module");
			b.addNode("id", module.getIdentifier());
			b.addNode("version", module.version());
			b.addNode("hash", "" + m);
			b.pushNode("spaces");
			for ( int s = 0; s < module.spaces().size(); s++ ) {
				Space space = module.spaces().get(s);
				b.pushNode("space");
				b.addNode("id", space.getIdentifier().toString());
				b.addNode("version", space.getVersion().toString());
				b.addNode("hash", m + "/" + s);
				if ( space.getPalette() != null ) {
					b.addNode("palette", space.getPalette());
				}
				b.popNode();
			}
			b.popNode();
			b.popNode();
		}
		return b.getRoot();
	}

	/** The hash of aComponent (a space or physical endpoint), or of the element identified by aId. */
	private String find(Object aComponent, String aId) throws Exception {
		for ( int m = 0; m < mModules.size(); m++ ) {
			List<Space> spaces = mModules.get(m).spaces();
			for ( int s = 0; s < spaces.size(); s++ ) {
				if ( spaces.get(s) == aComponent ) {
					return m + "/" + s;
				}
				SpaceElementsImpl se = (SpaceElementsImpl)spaces.get(s).getElements();
				for ( int e = 0; e < se.size(); e++ ) {
					if ( aComponent != null && se.getPhysicalEndpoint(e) == aComponent
							|| aId != null && se.getIdentifier(e) != null && aId.equals(se.getIdentifier(e).toString()) ) {
						return m + "/" + s + "/" + e;
					}
				}
			}
		}
		return null;
	}

	@Override
	public String hashForSpaceElement(String aId) throws Exception {
		return find(null, aId);
	}

	@Override
	public String hashForComponent(Object aComponent) throws Exception {
		return find(aComponent, null);
	}

	/** {component, metadata} for a hash, or null when it names nothing. */
	private Object[] lookup(String aHash) throws Exception {
		try {
			String[] parts = aHash.split("/");
			Module module = mModules.get(Integer.parseInt(parts[0]));
			if ( parts.length == 1 ) {
				return new Object[]{null, module};
			}
			Space space = module.spaces().get(Integer.parseInt(parts[1]));
			if ( parts.length == 2 ) {
				return new Object[]{space, space};
			}
			SpaceElementsImpl se = (SpaceElementsImpl)space.getElements();
			int e = Integer.parseInt(parts[2]);
			return new Object[]{se.getPhysicalEndpoint(e), se.getMeta(e)};
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public IMetaRepresentation metadataForHash(String aHash) throws Exception {
		Object[] found = lookup(aHash);
		return found == null ? null : (IMetaRepresentation)found[1];
	}

	@Override
	public Object componentForHash(String aHash) throws Exception {
		Object[] found = lookup(aHash);
		return found == null ? null : found[0];
	}
}

// Host stand-in: finds the declaration element of a prototype.
package org.dorvitor.ext.system.representation.impl;

import java.util.Map;

import org.dorvitor.container.Kernel;

public class ProtoMap {
	private final Kernel mKernel;

	public ProtoMap(Kernel aKernel) {
		mKernel = aKernel;
	}

	public String getPrototypeHashFor(Class aClass) throws Exception {
		for ( Map.Entry<String,Class> e : mKernel.getPrototypes().entrySet() ) {
			if ( e.getValue() == aClass ) {
				return new DeployedModules(mKernel).hashForSpaceElement(e.getKey());
			}
		}
		return null;
	}
}

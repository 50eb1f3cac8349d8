/*
 * Answers a source request with the deployed spaces that declare a palette group. It sources the
 * module list from active:moduleList and hands it to an AvailablePalettesRepresentation, which
 * does the filtering.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.ext.system.representation.IRepDeployedModules;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * active:availablePalettes: the deployed spaces that declare a palette group.
 */
public class AvailablePalettesAccessor extends StandardAccessorImpl {
	public AvailablePalettesAccessor() {
		declareThreadSafe();
		declareSourceRepresentation(AvailablePalettesRepresentation.class);
	}

	@Override
	public void onSource(final INKFRequestContext aContext) throws Exception {
		final IRepDeployedModules modules = (IRepDeployedModules)aContext.source("active:moduleList", IRepDeployedModules.class);
		aContext.createResponseFrom(new AvailablePalettesRepresentation(modules));
	}
}

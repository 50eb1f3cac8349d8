// Host stand-in: imports the spaces that its config identifier lists: config/space/{uri,version}.
package org.dorvitor.layer1.endpoint;

import java.util.*;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.module.standard.endpoint.ConfiguredEndpointImpl;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.impl.Version;

public class DynamicImportEndpoint extends ConfiguredEndpointImpl {
	@Override
	protected IConfig createConfig(INKFRequestContext aContext) throws Exception {
		List<ISpace> spaces = new ArrayList<ISpace>();
		for ( IHDSNode s : ((IHDSNode)aContext.source("param:config", IHDSNode.class)).getNodes("/config/space") ) {
			Version version = s.getFirstValue("version") == null ? null : new Version((String)s.getFirstValue("version"));
			ISpace space = getKernel().getSpace(new SimpleIdentifierImpl((String)s.getFirstValue("uri")), version, version);
			if ( space != null ) {
				spaces.add(space);
			}
		}
		return new NullConfig() {
			@Override
			public ISpace[] getSpaces(INKFRequestContext aContext) {
				return spaces.toArray(NO_SPACES);
			}
		};
	}

	@Override
	protected void destroyConfig(IConfig aConfig) {
	}
}

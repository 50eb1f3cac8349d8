// Host stand-in: a deployed module.
package org.dorvitor.container;

import java.util.List;

import org.dorvitor.layer0.meta.IModuleMeta;

public record Module(String getIdentifier, String version, String getName, List<Space> spaces) implements IModuleMeta {
}

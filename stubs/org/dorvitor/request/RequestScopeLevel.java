// Host stand-in: a scope level.
package org.dorvitor.request;

import org.dorvitor.urii.ISpace;

public record RequestScopeLevel(ISpace getSpace, IRequestScopeLevel getParent) implements IRequestScopeLevel {
}

// Host stand-in: the deployed modules' messages.
package org.dorvitor.container;

public interface IMessages {
	String format(String aKey, Object[] aArguments);
}

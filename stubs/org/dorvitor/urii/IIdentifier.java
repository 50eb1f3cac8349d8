// Host stand-in: an identifier; its text is its toString.
package org.dorvitor.urii;

public interface IIdentifier {
}

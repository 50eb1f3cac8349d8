// Host stand-in: a representation made of bytes.
package org.dorvitor.layer0.representation;

public interface IBinaryStreamRepresentation {
}

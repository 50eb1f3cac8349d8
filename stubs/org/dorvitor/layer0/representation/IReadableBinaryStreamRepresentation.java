// Host stand-in: bytes that can be read.
package org.dorvitor.layer0.representation;

import java.io.InputStream;

public interface IReadableBinaryStreamRepresentation extends IBinaryStreamRepresentation {
	InputStream getInputStream();
}

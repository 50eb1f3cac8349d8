// Host stand-in: bytes held in memory.
package org.dorvitor.layer0.representation.impl;

import java.io.*;

import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;

public class ByteArrayRepresentation implements IReadableBinaryStreamRepresentation {
	private final byte[] mBytes;

	public ByteArrayRepresentation(byte[] aBytes) {
		mBytes = aBytes;
	}

	@Override
	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBytes);
	}
}

package org.dorvitor.lang.ncode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.dorvitor.container.Host;

/** The host booted with a copy of examples/ in a folder; the flows instance is ENTITY. */
class Example {
	static final String ENTITY = "2/0/2";

	final Host mHost;

	Example(Path aFolder) throws Exception {
		for ( String f : new String[]{"app.xml", "flows.xml"} ) {
			Files.copy(Path.of("examples", f), aFolder.resolve(f));
		}
		mHost = new Host(aFolder.resolve("app.xml").toString());
	}

	/** aParams: name, value, … */
	Host.Reply get(String aPath, String... aParams) {
		Map<String,String> params = new HashMap<String,String>();
		for ( int i = 0; i < aParams.length; i += 2 ) {
			params.put(aParams[i], aParams[i+1]);
		}
		return mHost.request(aPath, params);
	}

	String body(String aPath, String... aParams) {
		return get(aPath, aParams).body();
	}
}

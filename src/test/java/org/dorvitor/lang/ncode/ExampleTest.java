package org.dorvitor.lang.ncode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorvitor.container.Host;
import org.dorvitor.container.Kernel;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.request.RequestScopeLevel;
import org.dorvitor.urii.ISpace;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Tests on the host booted with a copy of examples/ in mFolder; the flows instance is ENTITY. */
abstract class ExampleTest {
	static final String ENTITY = "2/0/2";

	@TempDir
	Path mFolder;
	Host mHost;

	@BeforeEach
	void boot() throws Exception {
		mHost = boot(mFolder);
	}

	/** Boots with a copy of examples/ in aFolder, then aModules from there. */
	static Host boot(Path aFolder, String... aModules) throws Exception {
		// The files are copied, so tests that save or delete flows.xml leave examples/ untouched.
		for ( String f : new String[]{"app.xml", "flows.xml"} ) {
			Files.copy(Path.of("examples", f), aFolder.resolve(f));
		}
		List<String> modules = new ArrayList<String>(List.of("app.xml"));
		modules.addAll(List.of(aModules));
		// Each module path is resolved in aFolder, so app.xml and any extra module come from the
		// copy.
		modules.replaceAll(m -> aFolder.resolve(m).toString());
		return new Host(modules.toArray(new String[0]));
	}

	/** aParams: name, value, … */
	Host.Reply get(String aPath, String... aParams) {
		Map<String,String> params = new HashMap<String,String>();
		// The parameters come in pairs, so an odd count throws; for a repeated name the last value
		// wins.
		for ( int i = 0; i < aParams.length; i += 2 ) {
			params.put(aParams[i], aParams[i+1]);
		}
		return mHost.request(aPath, params);
	}

	String body(String aPath, String... aParams) {
		return get(aPath, aParams).body();
	}

	/** A context whose requests go to aSpace, then the example's space. */
	NKFTransportContextImpl context(ISpace aSpace) {
		Kernel k = mHost.getKernel();
		ISpace app = k.getSpace(new SimpleIdentifierImpl("urn:org:dorvitor:example"), null, null);
		// Requests are resolved in aSpace first, then in the example's space.
		return new NKFTransportContextImpl(k, null, null, null, new RequestScopeLevel(aSpace, new RequestScopeLevel(app, null)));
	}

	/** The values of aKey in the objects of aArray. */
	static List<Object> pluck(JSONArray aArray, String aKey) {
		List<Object> result = new ArrayList<Object>();
		for ( Object o : aArray ) {
			// opt gives null for a missing key, so each result keeps the position of its object.
			result.add(((JSONObject)o).opt(aKey));
		}
		return result;
	}
}

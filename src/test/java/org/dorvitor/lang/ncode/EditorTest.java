package org.dorvitor.lang.ncode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest {
	@TempDir
	Path mFolder;
	Example mExample;

	@BeforeEach
	void boot() throws Exception {
		mExample = new Example(mFolder);
	}

	@Test
	void validateGrammar() {
		JSONObject json = new JSONObject(mExample.body("/tools/ncode/validateGrammar/", "grammar", "<grammar>res:/x/<group name=\"a\"><regex>.*</regex></group></grammar>"));
		assertEquals("", json.get("valid"));
		assertEquals("a", json.getJSONArray("i__A").getJSONObject(0).get("n"));
		assertEquals("VALUE", json.getJSONArray("i__A").getJSONObject(0).get("t"));
		assertEquals("{\"valid\":\"Malformed XML\"}", mExample.body("/tools/ncode/validateGrammar/", "grammar", "res:/x"));
		json = new JSONObject(mExample.body("/tools/ncode/validateGrammar/", "grammar", "<grammar>res:/<foo/></grammar>"));
		assertEquals("/grammar/foo: unexpected element or missing regex or identifier", json.getString("valid").trim());
	}
}

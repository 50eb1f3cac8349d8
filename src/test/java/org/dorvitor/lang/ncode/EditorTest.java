/*
 * Exercises the nCoDE editor's HTTP tools on the booted example host for the ENTITY instance,
 * reading each reply as JSON, as text, or as status and headers. The tests cover grammar checks,
 * the palette and available palettes, value and argument validation, documentation lookup, loading
 * and saving flows, the editor pages, redirects and an unknown entity. Each test starts from a
 * fresh copy of the examples, so a save or a deleted file does not affect other tests.
 */
package org.dorvitor.lang.ncode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.dorvitor.container.Host;
import org.dorvitor.lang.ncode.editor.IValueValidator;
import org.dorvitor.lang.ncode.editor.ValueValidatorFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorTest extends ExampleTest {
	/**
	 * Requests /tools/ncode/TYPE/ENTITY and parses the body as a JSON object; aParams are passed
	 * as name, value pairs.
	 */
	JSONObject json(String aType, String... aParams) {
		return new JSONObject(body("/tools/ncode/" + aType + "/" + ENTITY, aParams));
	}

	@Test
	void validateGrammar() {
		JSONObject json = new JSONObject(body("/tools/ncode/validateGrammar/", "grammar", "<grammar>res:/x/<group name=\"a\"><regex>.*</regex></group></grammar>"));
		assertEquals("", json.get("valid"));
		// The single group named a in the grammar becomes the single expected input.
		assertEquals(List.of("a"), pluck(json.getJSONArray("i__A"), "n"));
		assertEquals("{\"valid\":\"Malformed XML\"}", body("/tools/ncode/validateGrammar/", "grammar", "res:/x"));
		json = new JSONObject(body("/tools/ncode/validateGrammar/", "grammar", "<grammar>res:/<foo/></grammar>"));
		// trim allows for trailing whitespace after the reported message.
		assertEquals("/grammar/foo: unexpected element or missing regex or identifier", json.getString("valid").trim());
	}

	@Test
	void palette() {
		JSONArray groups = json("palette").getJSONArray("group__A");
		// The expected key order is the order in which the palette serializes its groups.
		assertEquals(List.of("literals", "core", "io", "other", "exp"), pluck(groups, "key"));
		JSONArray core = groups.getJSONObject(1).getJSONArray("endpoint__A");
		assertEquals(List.of("While", "String To Identifier", "Until"), pluck(core, "name"));
		assertEquals(List.of("condition", "do", "tolerant"), pluck(core.getJSONObject(0).getJSONArray("i__A"), "n"));
		assertEquals(List.of("Response", "arg: arguments", "arg:verb", "arg:primary", "echo", "greet", "deref", "loop", "dynamicImportConfig"),
				pluck(groups.getJSONObject(2).getJSONArray("endpoint__A"), "name"));
		JSONArray literals = groups.getJSONObject(0).getJSONArray("endpoint__A");
		// Positions 5, 6, 7 and 10 of the literals group are checked for the class that each
		// literal outputs.
		assertEquals(List.of("java.lang.Long", "java.lang.Float", "java.lang.Double", "java.lang.Object"), List.of(literals.query("/5/output/response/s"),
				literals.query("/6/output/response/s"), literals.query("/7/output/response/s"), literals.query("/10/output/response/s")));
		// With an empty dynamicImport list, only String To Identifier remains in the core group,
		// so While and Until come from the dynamic imports.
		core = json("palette", "dynamicImports", "{\"dynamicImport__A\":[]}").getJSONArray("group__A").getJSONObject(1).getJSONArray("endpoint__A");
		assertEquals(List.of("String To Identifier"), pluck(core, "name"));
	}

	@Test
	void availablePalette() {
		JSONObject json = json("availablePalette");
		assertEquals(true, json.get("supportsDynamicImports"));
		JSONObject p = json.getJSONArray("palette__A").getJSONObject(0);
		// The first available palette is the builtin accessors space: its hash, name, id and
		// version are checked, and it is not in scope.
		assertEquals(List.of("1/1", "nCoDE Builtin Accessors", "urn:org:dorvitor:lang:ncode:builtin", "1.0.0", false),
				List.of(p.get("hash"), p.get("name"), p.get("id"), p.get("version"), p.get("inScope")));
	}

	@Test
	void validateValue() {
		assertEquals("", json("validateValue", "id", "df:literal:integer", "value", "12").get("valid"));
		assertNotEquals("", json("validateValue", "id", "df:literal:integer", "value", "1.5").get("valid"));
	}

	@Test
	void validatorsReject() {
		ValueValidatorFactory f = ValueValidatorFactory.getInstance();
		// Validators and values pair by index; the POJO validator appears twice, once for a root
		// that is not literal and once for a class that does not exist.
		IValueValidator[] validators = {f.mURIValidation, f.mBooleanValidation, f.mFloatValidation, f.mXMLValidation, f.mHDSValidation, f.mPOJOValidation, f.mPOJOValidation};
		String[] values = {"x", "yes", "one", "<a>", "<a>", "<x/>", "<literal type='no.Such'/>"};
		for ( int i = 0; i < values.length; i++ ) {
			assertNotEquals("", validators[i].validate(values[i]).getFirstValue("valid"), values[i]);
		}
	}

	@Test
	void validateArguments() {
		String tasks = "{\"t__A\":[{\"e\":\"1\",\"grammar\":\"<grammar>res:/x/<group name='a'><regex>.*</regex></group></grammar>\"},"
				+ "{\"e\":\"2\",\"p\":\"active:ncodeWhile\",\"i__A\":[{\"n\":\"do\"}]},{\"e\":\"3\",\"p\":\"df:response\",\"i__A\":[{\"n\":\"response\"}]}]}";
		// There is one valid value per task, in task order: task 1 lacks its grammar group a, task
		// 2 sets do but not condition, and the response task has its input.
		assertEquals(List.of("Missing input: a.", "Missing input: condition.", ""), pluck(json("validateArguments", "arguments", tasks).getJSONArray("t__A"), "valid"));
	}

	@Test
	void doc(@TempDir Path aOther) throws Exception {
		String doc = "/tools/ncode/doc/" + ENTITY;
		assertTrue(body(doc, "eid", "df:literal:string").startsWith("<div ep-name='Literals'>A literal"));
		assertTrue(body(doc, "did", "doc:lang:ncode:ui:comments").startsWith("<div ep-name='Comments'>A comment"));
		assertTrue(body(doc, "eid", "active:ncodeWhile").matches("<div ep-name='While'><h3>While</h3>.*No documentation found.*"));
		Files.writeString(aOther.resolve("docs.xml"), "<module><id>urn:test</id><doc><id>doc:test</id><title>Loops</title><text>How loops run</text><eid>active:ncodeWhile</eid></doc></module>");
		// Booting a second host with docs.xml replaces mHost, and that module's doc entry for
		// active:ncodeWhile then supplies the title and text.
		mHost = boot(aOther, "docs.xml");
		assertEquals("<div ep-name='Loops'>How loops run</div>", body(doc, "eid", "active:ncodeWhile"));
	}

	@Test
	void load() throws Exception {
		Host.Reply reply = get("/tools/ncode/load/" + ENTITY);
		assertEquals("application/json", reply.headers().get("Content-Type"));
		JSONObject cde = new JSONObject(reply.body()).getJSONObject("cde");
		assertEquals(15, cde.get("operatorVerbs"));
		assertEquals(List.of("text"), pluck(cde.getJSONArray("flow__A").getJSONObject(0).getJSONArray("i__A"), "n"));
		// Without flows.xml, load still answers with an empty flow list and the same
		// operatorVerbs.
		Files.delete(mFolder.resolve("flows.xml"));
		assertTrue(json("load").similar(new JSONObject("{\"cde\":{\"flow__A\":[],\"operatorVerbs\":15}}")));
	}

	@Test
	void save() throws Exception {
		assertEquals("ok", body("/tools/ncode/save/" + ENTITY, "state", "{\"cde\":{\"flow__A\":[]}}"));
		// The saved state is written to flows.xml as XML, with the empty flow__A array as an empty
		// element, and loading it back yields no flows.
		assertEquals("<cde><flow__A></flow__A></cde>", Files.readString(mFolder.resolve("flows.xml")));
		assertEquals(0, json("load").getJSONObject("cde").getJSONArray("flow__A").length());
	}

	@Test
	void editorAndEdit() {
		// The editor page shows the instance entity and the prefix for new flow ids.
		assertTrue(body("/tools/ncode/editor/" + ENTITY).contains("<h1>nCoDE instance 2/0/2</h1>\n<p>New flow ids start with dorvitor:example:</p>"));
		Host.Reply reply = get("/tools/ncode/edit/" + ENTITY);
		assertEquals("text/html", reply.headers().get("Content-Type"));
		assertTrue(reply.body().matches("(?s)<html>.*<body>\n<div>\n<h1>nCoDE instance 2/0/2</h1>.*"));
	}

	@Test
	void redirects() {
		// The flows resource of the example module redirects to the editor for ENTITY.
		assertEquals(List.of(302, "/tools/ncode/edit/" + ENTITY), reply("/tools/ncode/redirect/urn:org:dorvitor:example/flows"));
		assertEquals(List.of(302, "/tools/ae/view/prototypeReferences/1/0/6"), reply("/tools/ncode/allInstances/"));
	}

	/**
	 * Returns the status and Location header together, so that a redirect can be compared in one
	 * assertion.
	 */
	List<Object> reply(String aPath) {
		Host.Reply reply = get(aPath);
		return List.of(reply.status(), reply.headers().get("Location"));
	}

	@Test
	void unknownEntity() {
		Host.Reply reply = get("/tools/ncode/load/9/9");
		// An entity that no instance has gives a 500 reply whose body is the runtime error text.
		assertEquals(List.of(500, "EX_NCODE_RUNTIME: No nCoDE instance has the entity \"9/9\""), List.of(reply.status(), reply.body()));
	}
}

/*
 * Checks the deployed example flows end to end: paths give the expected bodies, the dynamic-import
 * config lists only the builtin space, a saved flow state changes what a flow returns, an unknown
 * path fails with status 500, and active:ToDPML turns one task of each kind into the expected DPML
 * sequence.
 */
package org.dorvitor.lang.ncode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.dorvitor.ext.system.representation.impl.DeployedModules;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FlowTest extends ExampleTest {
	@Test
	void flows() {
		// The flow gives back the path segment after /echo/, so World in the path comes back as
		// the body World.
		assertEquals("World", body("/echo/World"));
		assertEquals("Hello", body("/greet"));
		assertEquals("Hello", body("/deref"));
	}

	@Test
	void dynamicImportConfig() {
		// Only one space is expected, the builtin one at version 1.0.0, so any further dynamic
		// import in the example fails this exact comparison.
		assertEquals("<config><space><uri>urn:org:dorvitor:lang:ncode:builtin</uri><version>1.0.0</version></space></config>", body("/dorvitor/example/dynamicImports"));
	}

	@Test
	void savedFlowRuns() {
		// Every quoted "Hello" in the loaded state becomes "Hi" by plain text replacement, with no
		// parsing, so the test only means something while the state holds the greeting as a quoted
		// string.
		String state = body("/tools/ncode/load/" + ENTITY).replace("\"Hello\"", "\"Hi\"");
		assertEquals("ok", body("/tools/ncode/save/" + ENTITY, "state", state));
		// The next request after the save already gives Hi, with nothing redeployed in between.
		assertEquals("Hi", body("/greet"));
	}

	@Test
	void unknownRequest() {
		assertEquals(500, get("/nothing").status());
	}

	@Test
	void dpmlOfEachTaskKind() throws Exception {
		// In each task, e names it, p gives its kind and v its literal value; each i__A entry
		// links input n to the task named by l. For example, the d task links its operand to s,
		// which becomes this:f:s in the DPML below.
		String tasks = "[{e:s,p:'df:literal:string',v:'a<b'},{e:i,p:'df:literal:absolute-identifier',v:'res:/x'},"
				+ "{e:o,p:'df:literal:pojo',v:\"<literal type='java.lang.Object'/>\"},{e:a,p:'df:arg:verb'},{e:c,p:'df:comment',v:x},"
				+ "{e:d,p:'df:dereference',i__A:[{n:operand,l:s}]},{e:f,p:f,i__A:[{n:x,l:s}]},"
				+ "{e:w,p:'active:ncodeWhile',i__A:[{n:condition,l:a},{n:do,l:f}]},{e:r,p:'df:response',i__A:[{n:response,l:w}]}]";
		String state = "{cde:{settings:{dynamicImport__A:[{id:'urn:org:dorvitor:lang:ncode:builtin'}]},flow__A:[{id:f,name:f,"
				+ "grammar:\"<grammar>res:/f/<group name='x'><regex>.*</regex></group></grammar>\",t__A:" + tasks + "}]}}";
		// org.json reads the relaxed notation (unquoted keys, single-quoted strings) and toString
		// writes strict JSON, which is what gets saved.
		body("/tools/ncode/save/" + ENTITY, "state", new JSONObject(state).toString());
		NKFTransportContextImpl ctx = context(aContext -> null);
		INKFRequest req = ctx.createRequest("active:ToDPML");
		// The component that ENTITY hashes to must be an NCODEPrototype, or this cast throws; its
		// data-flow config becomes the config argument.
		req.addArgumentByValue("config", ((NCODEPrototype)new DeployedModules(ctx.getKernel()).componentForHash(ENTITY)).getDataFlowConfig(ctx));
		req.addArgumentByValue("entity", ENTITY);
		// Each task is assigned f:<task id> and a<b is escaped as a&lt;b. The comment task c and
		// the response task r produce no element of their own. Because r takes its response from
		// w, w is assigned to the flow f itself, not to f:w.
		assertEquals("<sequence><literal assignment=\"f:s\" type=\"string\">a&lt;b</literal>"
				+ "<request assignment=\"f:i\"><identifier>res:/x</identifier></request>"
				+ "<literal assignment=\"f:o\" type='java.lang.Object'/>"
				+ "<request assignment=\"f:a\"><identifier>arg:verb</identifier></request>"
				+ "<request assignment=\"f:d\"><identifier>this:f:s</identifier></request>"
				+ "<request assignment=\"f:f\"><identifier>f</identifier><argument name=\"x\" method=\"value\">this:f:s</argument></request>"
				+ "<request assignment=\"f\"><identifier>active:ncodeWhile</identifier><argument name=\"condition\">this:f:a</argument>"
				+ "<argument name=\"do\">this:f:f</argument></request></sequence>", ctx.issueRequest(req));
	}
}

/*
 * Turns the flows of an nCoDE instance into one DPML sequence. It sources the config, asks
 * active:nCoDEPalette for the entity's palette, then walks each flow's tasks in order and appends
 * one element per task. Literals become literal elements, and argument and identifier tasks become
 * requests. A dereference requests its operand's assignment. Any other task is looked up in the
 * palette and written as a request with its linked and hard-wired arguments. Comment and response
 * tasks write nothing of their own.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSPredicateFactory;
import org.dorvitor.layer0.util.OrderedCheapMultiStringMap;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * active:ToDPML: writes one DPML script for all flows of an nCoDE instance (arguments config and
 * entity). The task linked into df:response is assigned the flow id, any other task FLOWID:e; an
 * input refers to the task it is linked from as this:ASSIGNMENT.
 */
public class ToDPMLAccessor extends StandardAccessorImpl {
	public ToDPMLAccessor() {
		declareThreadSafe();
		declareSourceRepresentation(String.class);
	}

	@Override
	public void onSource(final INKFRequestContext aContext) throws Exception {
		final NCODEConfig config = (NCODEConfig)aContext.source("arg:config");
		final INKFRequest req = aContext.createRequest("active:nCoDEPalette");
		req.addArgument("entity", (String)aContext.source("arg:entity"));
		final PaletteRepresentation palette = (PaletteRepresentation)aContext.issueRequest(req);

		final StringBuilder sb = new StringBuilder("<sequence>");
		for ( final IHDSNode flow : config.getRawConfig().getNodes("/cde/flow__A/flow") ) {
			for ( final IHDSNode task : flow.getNodes("t__A/t") ) {
				final String p = (String)task.getFirstValue("p");
				final String v = (String)task.getFirstValue("v");
				final String a = escape(assignment(flow, (String)task.getFirstValue("e")));
				// This check comes before the general df:literal: branch, because a pojo value is
				// already a literal element and only needs its assignment attribute.
				if ( p.equals("df:literal:pojo") ) {
					// the value is the literal element itself
					sb.append(v.replaceFirst("<literal", "<literal assignment=\"" + a + "\""));
				} else if ( p.equals("df:literal:absolute-identifier") ) {
					// Checked before the df:literal: prefix, so an identifier literal becomes a
					// request for that identifier rather than a literal.
					sb.append(request(a, escape(v))).append("</request>");
				} else if ( p.startsWith("df:literal:") ) {
					// substring(11) drops the df:literal: prefix. For example, in flow f1 whose
					// response links task 1, a task with p df:literal:integer and v 12 gives
					// <literal assignment="f1" type="integer">12</literal>.
					sb.append("<literal assignment=\"").append(a).append("\" type=\"").append(p.substring(11)).append("\">").append(escape(v)).append("</literal>");
				} else if ( p.startsWith("df:arg:") ) {
					// substring(3) keeps the arg: part, so df:arg:verb requests arg:verb.
					sb.append(request(a, p.substring(3))).append("</request>");
				} else if ( p.equals("df:dereference") ) {
					// The link of the input named operand names the task whose result is
					// dereferenced.
					final String operand = (String)task.getNodes("i__A/i").filter(HDSPredicateFactory.namedChildStringEquals("n", "operand")).getFirstValue("l");
					sb.append(request(a, "this:" + escape(assignment(flow, operand)))).append("</request>");
				} else if ( !p.equals("df:comment") && !p.equals("df:response") ) {
					final PaletteRepresentation.IPaletteItem item = palette.getPaletteItem(p, aContext);
					sb.append(request(a, escape(item.getEndpointId())));
					for ( final IHDSNode input : task.getNodes("i__A/i") ) {
						final String name = (String)input.getFirstValue("n");
						final String linked = (String)input.getFirstValue("l");
						// Inputs with no link are left out, so the request carries only wired
						// arguments.
						if ( linked != null ) {
							sb.append("<argument name=\"").append(escape(name)).append('"');
							// An input that the item types as VALUE also gets method="value".
							if ( item.getInputType(name) == IEndpointArgumentMeta.ArgumentType.VALUE ) {
								sb.append(" method=\"value\"");
							}
							sb.append(">this:").append(escape(assignment(flow, linked))).append("</argument>");
						}
					}
					// Hard-wired inputs follow the linked ones, as arguments with escaped literal
					// text.
					final OrderedCheapMultiStringMap hardWired = item.getHardWiredInputs();
					for ( int i = 0; hardWired != null && i < hardWired.size(); i++ ) {
						sb.append("<argument name=\"").append(escape((String)hardWired.getValue1(i))).append("\">").append(escape((String)hardWired.getValue2(i))).append("</argument>");
					}
					sb.append("</request>");
				}
			}
		}
		aContext.createResponseFrom(sb.append("</sequence>").toString());
	}

	/** The flow id for the task linked into df:response, else FLOWID:TASK. */
	private static String assignment(final IHDSNode aFlow, final String aTask) {
		final String flowId = (String)aFlow.getFirstValue("id");
		// Searches the inputs of every df:response task in the flow for a link to aTask.
		final boolean isResponse = aFlow.getNodes("t__A/t").filter(HDSPredicateFactory.namedChildStringEquals("p", "df:response"))
				.getNodes("i__A/i").filter(HDSPredicateFactory.namedChildStringEquals("l", aTask)).iterator().hasNext();
		return isResponse ? flowId : flowId + ":" + aTask;
	}

	private static String request(final String aAssignment, final String aIdentifier) {
		return "<request assignment=\"" + aAssignment + "\"><identifier>" + aIdentifier + "</identifier>";
	}

	private static String escape(final String aText) {
		// The ampersand is replaced first, so the entities added after it are not escaped twice.
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}

/*
 * Builds endpoint metadata for one flow node of an nCoDE document. The flow's grammar is converted
 * to a DOM and parsed into the builder, then the name, description and verbs are set before the
 * metadata is built. Problems are reported to the kernel logger.
 */
package org.dorvitor.lang.ncode;

import org.dorvitor.container.IMessages;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.w3c.dom.Document;

/**
 * One flow of an nCoDE document. Its grammar, parsed to endpoint metadata, decides which requests it
 * takes.
 */
public class Flow {
	private final String mId;
	private final IEndpointMeta mMeta;

	public Flow(final IHDSNode aFlow, final INKFRequestContext aContext) throws Exception {
		mId = (String)aFlow.getFirstValue("id");
		final IMessages messages = aContext.getKernelContext().getKernel().getLogger();
		final EndpointMetaBuilder emb = new EndpointMetaBuilder();
		// The grammar value may arrive in any form the context can transrept to a DOM Document.
		final Document grammar = (Document)aContext.transrept(aFlow.getFirstValue("grammar"), Document.class);
		MetadataUtils.parseGrammar(grammar.getDocumentElement(), emb, messages);
		emb.setName((String)aFlow.getFirstValue("name"));
		emb.setDescription((String)aFlow.getFirstValue("desc"));
		// SOURCE when the flow names no verbs
		final Object verbs = aFlow.getFirstValue("verbs");
		// A verbs value that is present must be an integer string, else parseInt throws and no
		// Flow is built.
		emb.setVerbs(verbs == null ? 1 : Integer.parseInt(verbs.toString()));
		mMeta = emb.getMeta(messages);
	}

	public String getId() {
		return mId;
	}

	public IEndpointMeta getMeta() {
		return mMeta;
	}
}

// Host stand-in: file:PATH, with the verbs SOURCE (bytes), SINK, EXISTS and DELETE.
package org.dorvitor.layer1.endpoint;

import java.net.URI;
import java.nio.file.*;

import org.dorvitor.layer0.bnf.*;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.impl.NKFRequestImpl;
import org.dorvitor.layer0.representation.*;
import org.dorvitor.layer0.representation.impl.ByteArrayRepresentation;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;

public class FileEndpoint extends StandardEndpointImpl {
	public FileEndpoint() {
		IGrammarGroup g = BNFGrammarFactory.createGroup(null);
		g.getRegex().append("file:.*");
		getMetaBuilder().setGrammarRoot(g);
		getMetaBuilder().setName("File");
		getMetaBuilder().setVerbs(NKFRequestImpl.VERB_SOURCE | NKFRequestImpl.VERB_SINK | NKFRequestImpl.VERB_EXISTS | NKFRequestImpl.VERB_DELETE);
	}

	@Override
	public void onRequest(String aElementId, INKFRequestContext aContext) throws Exception {
		NKFRequestImpl req = (NKFRequestImpl)aContext.getThisRequest();
		Path path = Path.of(URI.create(req.getIdentifier()));
		switch ( req.getVerb() ) {
		case NKFRequestImpl.VERB_SOURCE -> aContext.createResponseFrom(new ByteArrayRepresentation(Files.readAllBytes(path)));
		case NKFRequestImpl.VERB_SINK -> Files.write(path, ((IReadableBinaryStreamRepresentation)aContext.transrept(req.getPrimary(), IBinaryStreamRepresentation.class)).getInputStream().readAllBytes());
		case NKFRequestImpl.VERB_EXISTS -> aContext.createResponseFrom(Files.exists(path));
		default -> aContext.createResponseFrom(Files.deleteIfExists(path));
		}
	}
}

// Host stand-in: deploys the system spaces, module.xml and app modules, and serves HTTP: path P is a SOURCE request for res:P.
package org.dorvitor.container;

import java.io.File;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.impl.*;
import org.dorvitor.layer0.representation.*;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.layer1.endpoint.*;
import org.dorvitor.request.RequestScopeLevel;
import org.dorvitor.urii.ISpace;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

public class Host {
	public record Reply(int status, Map<String,String> headers, String body) {
	}

	private final Kernel mKernel = new Kernel();
	/** Imports every deployed space. */
	private final Space mFront = new Space("urn:org:dorvitor:host:http", "1.0.0", "HTTP", null);

	public Host(String... aAppModules) throws Exception {
		Space system = new Space("urn:org:dorvitor:ext:system", "1.0.0", "System", null);
		Space dpml = new Space("urn:org:dorvitor:lang:dpml", "1.0.0", "DPML", null);
		mKernel.getModules().add(new Module("urn:org:dorvitor:ext:system", "1.0.0", "System", List.of(system, dpml)));
		SystemEndpoint se = new SystemEndpoint();
		for ( String id : new String[]{"active:moduleList", "active:moduleListProtoMap", "active:xrl2", "active:freemarker",
				"active:documentationEntry", "active:docRendererInner", "active:rawDocRenderer", "active:nkseSearch"} ) {
			mKernel.commission(system, id, se, null, null);
		}
		FileEndpoint file = new FileEndpoint();
		mKernel.commission(system, "file:", file, null, file.getMetaBuilder());
		mKernel.commission(dpml, "active:dpml", new DPMLEndpoint(), null, null);
		mKernel.deploy(Host.class.getResource("/module.xml"), null);
		for ( String m : aAppModules ) {
			File f = new File(m).getAbsoluteFile();
			mKernel.deploy(f.toURI().toURL(), f.getParentFile());
		}
		for ( Module m : mKernel.getModules() ) {
			for ( Space s : m.spaces() ) {
				mFront.add(null, s, null, null);
			}
		}
	}

	public Kernel getKernel() {
		return mKernel;
	}

	/** Serves path aPath with the request parameters aParams: status, headers and body. */
	public Reply request(String aPath, Map<String,String> aParams) {
		String[] redirect = new String[1];
		ISpace http = aContext -> {
			String id = aContext.getRequestToResolve().getIdentifier();
			return !id.startsWith("httpRequest:/param/") && !id.equals("httpResponse:/redirect") ? null : new Resolution(null, (aId, aCtx) -> {
				if ( aId.equals("httpResponse:/redirect") ) {
					redirect[0] = (String)((NKFRequestImpl)aCtx.getThisRequest()).getPrimary();
				} else {
					aCtx.createResponseFrom(aParams.get(aId.substring(19)));
				}
			}, id, null);
		};
		NKFTransportContextImpl context = new NKFTransportContextImpl(mKernel, mFront, null, null, new RequestScopeLevel(mFront, new RequestScopeLevel(http, null)));
		try {
			INKFResponseReadOnly resp = context.issueRequestForResponse(context.createRequest("res:" + aPath));
			if ( redirect[0] == null ) {
				redirect[0] = (String)resp.getHeader("httpResponse:/redirect");
			}
			if ( redirect[0] != null ) {
				return new Reply(302, Map.of("Location", redirect[0]), "");
			}
			Object rep = resp.getRepresentation();
			String body = rep instanceof IHDSNode ? HDSFactory.toXML((IHDSNode)rep)
					: rep instanceof Document || rep instanceof IReadableBinaryStreamRepresentation ? (String)mKernel.transrept(rep, String.class)
					: String.valueOf(rep);
			return new Reply(200, Map.of("Content-Type", resp.getMimeType() != null ? resp.getMimeType() : "text/plain"), body);
		} catch (Exception e) {
			return new Reply(500, Map.of("Content-Type", "text/plain"), String.valueOf(e.getMessage()));
		}
	}

	private static void parseForm(String aForm, Map<String,String> aParams) {
		for ( String pair : aForm.split("&") ) {
			String[] nv = pair.split("=", 2);
			if ( !nv[0].isEmpty() ) {
				aParams.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), nv.length < 2 ? "" : URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
			}
		}
	}

	/** Host PORT APP.xml… */
	public static void main(String[] aArgs) throws Exception {
		Host host = new Host(Arrays.copyOfRange(aArgs, 1, aArgs.length));
		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(aArgs[0])), 0);
		server.createContext("/", exchange -> {
			Map<String,String> params = new HashMap<String,String>();
			parseForm(Objects.toString(exchange.getRequestURI().getRawQuery(), ""), params);
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			Reply reply = host.request(exchange.getRequestURI().getPath(), params);
			reply.headers().forEach(exchange.getResponseHeaders()::set);
			byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("nCoDE host on port " + aArgs[0]);
	}
}

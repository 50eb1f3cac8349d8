// Host stand-in: the context of an endpoint: its kernel, space, parameters and scope, and the request it handles.
package org.dorvitor.layer0.nkf.impl;

import java.util.Map;

import org.dorvitor.container.*;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.*;
import org.dorvitor.urii.*;

public class NKFTransportContextImpl implements INKFRequestContext, INKFResolutionContext {
	private final Kernel mKernel;
	private final ISpace mSpace;
	private final Map<String,Object> mParameters;
	private final IRequestScopeLevel mScope;
	private NKFRequestImpl mThisRequest;
	private NKFResponseImpl mResponse;

	public NKFTransportContextImpl(IKernel aKernel, ISpace aSpace, IEndpoint aEndpoint, Map<String,Object> aParameters, IRequestScopeLevel aScope) {
		mKernel = (Kernel)aKernel;
		mSpace = aSpace;
		mParameters = aParameters;
		mScope = aScope;
	}

	public Kernel getKernel() {
		return mKernel;
	}

	public ISpace getSpace() {
		return mSpace;
	}

	public Map<String,Object> getParameters() {
		return mParameters;
	}

	public IRequestScopeLevel getRequestScope() {
		return mScope;
	}

	@Override
	public INKFRequestReadOnly getThisRequest() {
		return mThisRequest;
	}

	@Override
	public INKFRequestReadOnly getRequestToResolve() {
		return mThisRequest;
	}

	@Override
	public NKFTransportContextImpl getKernelContext() {
		return this;
	}

	@Override
	public INKFRequest createRequest(String aIdentifier) {
		return new NKFRequestImpl(aIdentifier, mScope);
	}

	/** arg:NAME is this request's argument, requested in its scope; param:NAME the endpoint's parameter. */
	public Resolution resolveRequest(INKFRequest aRequest) throws Exception {
		NKFRequestImpl req = (NKFRequestImpl)aRequest;
		String id = req.getIdentifier();
		if ( id.startsWith("arg:") ) {
			req.setIdentifier(mThisRequest.getArgumentValue(id.substring(4)), mThisRequest.getScope());
		} else if ( id.startsWith("param:") ) {
			req.setIdentifier(String.valueOf(mParameters.get(id.substring(6))), req.getScope());
		}
		NKFTransportContextImpl resolution = new NKFTransportContextImpl(mKernel, null, null, null, null);
		resolution.mThisRequest = req;
		for ( IRequestScopeLevel level = req.getScope(); level != null; level = level.getParent() ) {
			Resolution r = level.getSpace().resolve(resolution);
			if ( r != null ) {
				return r;
			}
		}
		return null;
	}

	@Override
	public INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException {
		NKFRequestImpl req = (NKFRequestImpl)aRequest;
		try {
			Resolution r = resolveRequest(req);
			if ( r == null ) {
				throw new NKFException("Request Resolution Failure", req.getIdentifier(), null);
			}
			NKFTransportContextImpl ctx = new NKFTransportContextImpl(mKernel, r.space(), r.endpoint(),
					r.endpoint() instanceof StandardEndpointImpl ? ((StandardEndpointImpl)r.endpoint()).getParameters() : null,
					new RequestScopeLevel(r.space(), req.getScope()));
			ctx.mThisRequest = req;
			r.endpoint().onRequest(r.elementId(), ctx);
			if ( req.getVerb() == INKFRequestReadOnly.VERB_SINK || req.getVerb() == INKFRequestReadOnly.VERB_DELETE ) {
				mKernel.changed();
			}
			NKFResponseImpl resp = ctx.mResponse != null ? ctx.mResponse : new NKFResponseImpl(null);
			resp.mRepresentation = transrept(resp.mRepresentation, req.getRepresentationClass());
			return resp;
		} catch (NKFException e) {
			throw e;
		} catch (Exception e) {
			throw new NKFException("Request Failure", req.getIdentifier() + ": " + e, e);
		}
	}

	@Override
	public Object issueRequest(INKFRequest aRequest) throws NKFException {
		return issueRequestForResponse(aRequest).getRepresentation();
	}

	private Object issue(String aIdentifier, int aVerb, Class aClass, Object aPrimary) throws NKFException {
		NKFRequestImpl req = new NKFRequestImpl(aIdentifier, mScope);
		req.setVerb(aVerb);
		req.setRepresentationClass(aClass);
		req.setPrimary(aPrimary);
		return issueRequest(req);
	}

	@Override
	public Object source(String aIdentifier) throws NKFException {
		return source(aIdentifier, null);
	}

	@Override
	public Object source(String aIdentifier, Class aClass) throws NKFException {
		return issue(aIdentifier, INKFRequestReadOnly.VERB_SOURCE, aClass, null);
	}

	@Override
	public void sink(String aIdentifier, Object aRepresentation) throws NKFException {
		issue(aIdentifier, INKFRequestReadOnly.VERB_SINK, null, aRepresentation);
	}

	@Override
	public boolean exists(String aIdentifier) throws NKFException {
		return (Boolean)issue(aIdentifier, INKFRequestReadOnly.VERB_EXISTS, Boolean.class, null);
	}

	@Override
	public IMetaRepresentation meta(String aIdentifier) throws NKFException {
		try {
			Resolution r = resolveRequest(createRequest(aIdentifier));
			return r == null ? null : r.meta();
		} catch (Exception e) {
			throw new NKFException("Request Failure", aIdentifier, e);
		}
	}

	@Override
	public Object transrept(Object aRepresentation, Class aClass) throws NKFException {
		return mKernel.transrept(aRepresentation, aClass);
	}

	@Override
	public INKFResponse createResponseFrom(Object aResponse) {
		if ( aResponse instanceof INKFResponseReadOnly ) {
			mResponse = new NKFResponseImpl(((INKFResponseReadOnly)aResponse).getRepresentation());
			mResponse.setMimeType(((INKFResponseReadOnly)aResponse).getMimeType());
		} else {
			mResponse = new NKFResponseImpl(aResponse);
		}
		return mResponse;
	}

	@Override
	public NKFException createFormattedException(String aId, String aMessageKey, String aLocation, Throwable aCause, Object[] aArguments) {
		return new NKFException(aId, mKernel.format(aMessageKey, aArguments), aCause);
	}
}

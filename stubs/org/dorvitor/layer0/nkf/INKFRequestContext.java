// Host stand-in: what an endpoint works with while it handles a request.
package org.dorvitor.layer0.nkf;

import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.urii.IMetaRepresentation;

public interface INKFRequestContext {
	INKFRequestReadOnly getThisRequest();
	NKFTransportContextImpl getKernelContext();
	INKFRequest createRequest(String aIdentifier);
	Object issueRequest(INKFRequest aRequest) throws NKFException;
	INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException;
	Object source(String aIdentifier) throws NKFException;
	Object source(String aIdentifier, Class aClass) throws NKFException;
	void sink(String aIdentifier, Object aRepresentation) throws NKFException;
	boolean exists(String aIdentifier) throws NKFException;
	IMetaRepresentation meta(String aIdentifier) throws NKFException;
	Object transrept(Object aRepresentation, Class aClass) throws NKFException;
	/** aResponse may be another response, whose representation and MIME type are taken. */
	INKFResponse createResponseFrom(Object aResponse);
	NKFException createFormattedException(String aId, String aMessageKey, String aLocation, Throwable aCause, Object[] aArguments);
}

// Host stand-in: an endpoint with parameters, declared arguments and representation, commissioned into a space.
package org.dorvitor.module.standard.endpoint;

import java.util.Map;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.meta.IEndpointArgumentMeta;
import org.dorvitor.layer0.meta.impl.EndpointMetaBuilder;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.impl.NKFTransportContextImpl;
import org.dorvitor.urii.*;

public abstract class StandardEndpointImpl implements IEndpoint {
	private final EndpointMetaBuilder mMeta = new EndpointMetaBuilder();
	private NKFTransportContextImpl mCommissionContext;

	/** aContext is the endpoint's own: its parameters, space and commissioning scope. */
	public void postCommission(INKFRequestContext aContext) throws Exception {
		mCommissionContext = (NKFTransportContextImpl)aContext;
	}

	protected NKFTransportContextImpl getCommissionContext() {
		return mCommissionContext;
	}

	protected void declareThreadSafe() {
		// every endpoint may be called from any thread here
	}

	protected void declareArgument(IEndpointArgumentMeta aArgument) {
		mMeta.addArgument(aArgument);
	}

	protected void declareSourceRepresentation(Class aClass) {
		mMeta.setResponseClasses(new Class[]{aClass});
	}

	public EndpointMetaBuilder getMetaBuilder() {
		return mMeta;
	}

	public Object getParameter(String aName) {
		return getParameters().get(aName);
	}

	public Map<String,Object> getParameters() {
		return mCommissionContext.getParameters();
	}

	public IKernel getKernel() {
		return mCommissionContext.getKernel();
	}

	public ISpace getSpace() {
		return mCommissionContext.getSpace();
	}
}

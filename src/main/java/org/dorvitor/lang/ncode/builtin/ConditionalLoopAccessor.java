/*
 * Runs an ncode loop that issues the "do" argument request repeatedly and re-evaluates the Boolean
 * "condition" argument after each run. Requests whose identifier starts with active:ncodeWhile
 * test the condition first and loop while it is true. Any other identifier runs the body at least
 * once and loops until the condition becomes true. The collected representations, with caught
 * exceptions in their place in tolerant mode, are returned as an unmodifiable list.
 */
package org.dorvitor.lang.ncode.builtin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dorvitor.layer0.meta.impl.SourcedArgumentMetaImpl;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class ConditionalLoopAccessor extends StandardAccessorImpl
	{
	public ConditionalLoopAccessor()
		{
		declareThreadSafe();
		declareArgument(new SourcedArgumentMetaImpl("condition", "condition to control the loop", null, new Class[] { Boolean.class }));
		declareArgument(new SourcedArgumentMetaImpl("do", "service to call for each iteration", null, null));
		declareArgument(new SourcedArgumentMetaImpl("tolerant", "true if we should ignore failed do's", "false", new Class[] { Boolean.class }));
		declareSourceRepresentation(Iterable.class);
		}
	
	@Override
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		INKFRequestReadOnly thisReq = aContext.getThisRequest();
		// Because of the short-circuit, arg:tolerant is sourced only when it was passed; when it
		// is absent, failures propagate.
		boolean tolerant = thisReq.argumentExists("tolerant") && (Boolean)aContext.source("arg:tolerant",Boolean.class);
		
		boolean testBefore = false;
		if (thisReq.getIdentifier().startsWith("active:ncodeWhile"))
			{
			testBefore = true;
			}
		
		Boolean condition;
		if (testBefore)
			{
			INKFRequest conditionReq = aContext.createRequest("arg:condition");
			conditionReq.setRepresentationClass(Boolean.class);
			INKFResponseReadOnly conditionResp = aContext.issueRequestForResponse(conditionReq);
			condition = (Boolean)conditionResp.getRepresentation();
			}
		else
			{
			condition = Boolean.FALSE;
			}
		
		List responseList = new ArrayList();
		// Loops while the condition equals testBefore. In while mode with conditions true, true,
		// false, do runs twice. In the other mode the condition starts FALSE so do always runs,
		// and results false then true also give two runs.
		while (condition == testBefore)
			{
			INKFRequest doReq = aContext.createRequest("arg:do"); 
			Object respIn; 
	      try
				{
				respIn = aContext.issueRequestForResponse(doReq);
				}
			catch (NKFException e)
				{
				if (tolerant)
					{
					// The exception itself is stored in place of the response, so the list still
					// holds one entry per iteration.
					respIn = e;
					}
				else
					{
					throw e;
					}
				}
			responseList.add(respIn);
			INKFRequest conditionReq = aContext.createRequest("arg:condition");
			conditionReq.setRepresentationClass(Boolean.class);
			INKFResponseReadOnly conditionResp = aContext.issueRequestForResponse(conditionReq);
			condition = (Boolean)conditionResp.getRepresentation();
			}
				
      ArrayList representationList = new ArrayList(responseList.size());
      Iterator iter = responseList.iterator();
      while (iter.hasNext())
      	{
        	Object resp = iter.next();
         Object rep;
			// Stored exceptions pass through unchanged, so callers may find NKFException objects
			// among the representations.
			if (resp instanceof INKFResponseReadOnly)
         	{
            rep = ((INKFResponseReadOnly)resp).getRepresentation();
         	}
         else
         	{
            rep = resp;
         	}
         representationList.add(rep);
      	}
      aContext.createResponseFrom(Collections.unmodifiableList(representationList));
		}
	}

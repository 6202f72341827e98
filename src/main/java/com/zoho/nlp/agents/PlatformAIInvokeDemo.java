/*
 * Implements PlatformAIInvoker with every method throwing UnsupportedOperationException. Any
 * caller handed this instance fails on its first call, whether invoking a model, reading or
 * writing session context, or running an agent.
 */
package com.zoho.nlp.agents;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;

public class PlatformAIInvokeDemo implements PlatformAIInvoker {

	@Override
	public String invokePlatformAI(String Query, String Prompt,  Long dbId, Object reqContext,  ModelDetails modelDetails ) throws Exception {
		       throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void setContextInRedis(String sessionId, String contextText, Object reqContext) {
		       throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getContextInRedis(Object reqContext, String sessionId) {
		       throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String invokeZLabsAgent(String input, String orgId, Long dbId, Object context, ModelDetails modelDetails, String agentId, String agentName) {
			      throw new UnsupportedOperationException("Not supported yet.");
	}
}

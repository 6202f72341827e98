package com.zoho.nlp.agents;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;

/**
 * Calls to the platform AI and to a named agent, plus storage of per-session context text. Each
 * implementation decides how these are carried out.
 */
public interface PlatformAIInvoker
{
    /**
     *
     * @param systemPrompt
     * @param userMessage
     * @param dbID 
     * @param reqContext
     * @param modelDetails
     * @return
     * @throws Exception
     */
    String invokePlatformAI(String systemPrompt, String userMessage, Long dbID, Object reqContext, ModelDetails modelDetails) throws Exception;
    /**
     *
     * @param clientId
     * @param orgId
     * @param context
     * @throws Exception
     */
    public void setContextInRedis(String clientId, String orgId, Object context) throws Exception;
    /**
     *
     * @param reqContext
     * @return
     * @throws Exception
     */
    String getContextInRedis(Object reqContext, String clientId) throws Exception;
    /**
     *
     * @param input
     * @param orgId
     * @param dbId 
     * @param reqContext
     * @param modelDetails
     * @param agentId
     * @return
     */
    String invokeZLabsAgent(String input, String orgId, Long dbId, Object reqContext, ModelDetails modelDetails, String agentId, String agentName);
}

/*
 * Defines the shared flow of an LLM call, which subclasses complete through the abstract config
 * and response hooks. Both public process overloads feed one private process, which asks
 * isOpenAIEnabled, calls getLLMResponse only when it returns true, and keeps the result in
 * responseJson unless it carries errorType. Each step is recorded on the InsightsTracer between a
 * start and an end action under one method name. getSystemVsUserChat turns a query into the
 * role/content message array that subclasses send to the model.
 */
package com.zoho.nlp.insights.llm;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-call state lives in instance fields, so one instance should serve one call at a time.
 * responseJson is cleared at the start of each call.
 */
public abstract class OpenAiEngine implements LLMEngine {

    private static final Logger LOGGER = Logger.getLogger(OpenAiEngine.class.getName());

    protected Boolean isOpenAIEnabled = true;
    protected Boolean isError = false;
    protected String output;
    protected JSONObject responseJson;
    protected String title;

    public abstract Boolean isOpenAIEnabled(Object serviceContext, Long dbId);

    public abstract InsightsOpenAiConfig getLLMConfig(Object serviceContext, Long dbId);

    public abstract InsightsOpenAiConfig getLLMConfig(int i, Object serviceContext, Long dbId);

    public abstract JSONObject getLLMResponse(String query, String dataModel, Long objId, String userQueries,
                                              Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput);


    /**
     * Entry point for an object id: userQueries is passed on as null.
     */
    public JSONObject process(String query, String dataModel, Long objId, Language detectedLanguage,
                              Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput,
                              InsightsTracer insightTracer) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        return process(query, dataModel, objId, null, detectedLanguage, serviceContext,
                dbDetails, needTabularOutput, insightTracer);
    }

    /**
     * Entry point for user queries: objId is passed on as null. A literal null third argument
     * matches both overloads, so Java rejects it as ambiguous.
     */
    public JSONObject process(String query, String dataModel, String userQueries, Language detectedLanguage,
                              Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput,
                              InsightsTracer insightTracer)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        return process(query, dataModel, null, userQueries, detectedLanguage, serviceContext,
                dbDetails, needTabularOutput, insightTracer);
    }

    private JSONObject process(String query, String dataModel, Long objId, String userQueries, Language detectedLanguage,
                              Object serviceContext, DBDetails dbDetails, Boolean needTabularOutput,
                              InsightsTracer insightTracer)
            throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        String methodName = "Get LLM Output";

        // Resetting first means a disabled, null or errorType call returns null rather than the
        // result of an earlier call on this instance.
        responseJson = null;
        // dbDetails must not be null. This check runs before the trace section opens and outside
        // the try block.
        isOpenAIEnabled = isOpenAIEnabled(serviceContext, (Long) dbDetails.getDbId());

        insightTracer.startMethodAction(methodName, new StringTrace(""));
        insightTracer.addMessageAction(methodName,
                new StringTrace(String.format("isOpenAIEnabled : %s", isOpenAIEnabled)));

        // The Boolean is unboxed here, so a null from isOpenAIEnabled throws NullPointerException.
        if (isOpenAIEnabled) {
            insightTracer.addMessageAction(methodName, new StringTrace("Proceeding with OpenAI"));
            try {
                JSONObject llmOutput = getLLMResponse(query, dataModel, objId, userQueries, serviceContext, dbDetails, needTabularOutput);
                if (llmOutput != null) {
                    insightTracer.addMessageAction(methodName,
                            new StringTrace(String.format("OpenAI output : %s", llmOutput)));
                    // Only results without errorType replace responseJson. On a null or errorType
                    // result, the method returns null.
                    if(!llmOutput.has("errorType")) {
                        responseJson = llmOutput;
                    }
                } else {
                    insightTracer.addMessageAction(methodName, new StringTrace("OpenAI output is null"));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred in LLM", e);
                throw new RuntimeException(e);
            }

        } else {
            // getLLMResponse is not called, and the method returns null.
            LOGGER.log(Level.WARNING, "OpenAI key or FeatureId is not enabled");
        }
        insightTracer.endMethodAction(methodName, new StringTrace(""));
        return responseJson;
    }

    /**
     * Builds the message array for the model: a non-null input gives one user entry, for example
     * "hi" becomes [{"role":"user","content":"hi"}], and null gives an empty array. No assistant
     * entries can appear, because the output array passed on is always empty.
     */
    protected JSONArray getSystemVsUserChat(String userInput) {
        JSONArray systemVsUserChat = new JSONArray();
        String[] userInputTokensArr = new String[0];
        String[] gptOutputTokensArr = new String[0];
        ArrayList<String> userInputTokens = new ArrayList<>();
        ArrayList<String> gptOutputTokens = new ArrayList<>();

        if (userInput != null) {
            userInputTokensArr = new String[]{userInput};
        }

        populateSystemVsUserChat(systemVsUserChat, userInputTokensArr, gptOutputTokensArr);
        return systemVsUserChat;
    }


    /**
     * Adds user entry i, then assistant entry i when one exists. Each assistant string must parse
     * as a JSON object, or JSONException is thrown. Outputs holding errorType are left out of the
     * chat.
     */
    private void populateSystemVsUserChat(JSONArray systemVsUserChat, String[] userInputTokensArr, String[] gptOutputTokensArr) {

        for (int i = 0; i < userInputTokensArr.length; i++) {
            JSONObject userInput = new JSONObject();
            userInput.put("role", "user");
            userInput.put("content", userInputTokensArr[i]);
            systemVsUserChat.put(userInput);

            // Allows fewer assistant outputs than user inputs. Later user entries then get no
            // reply.
            if (i < gptOutputTokensArr.length) {
                JSONObject systemOutput = new JSONObject();
                JSONObject gptOutput = new JSONObject(gptOutputTokensArr[i]);
                if(!gptOutput.has("errorType")) {
                    systemOutput.put("role", "assistant");
                    systemOutput.put("content", gptOutput);
                    systemVsUserChat.put(systemOutput);
                }
            }
        }
    }
}

package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the skills that a language model answers (SQL query, formula). Each turn the user's
 * input is kept on the CHATGPT_USER_INPUT entity and the model's replies on CHATGPT_SYSTEM_OUTPUT,
 * so the model sees the conversation so far. The model's reply is JSON: its output ("output" or
 * "query"), "title", "formula_type", or "errorType" and "errorMsg" when it failed.
 */
public abstract class ChatGPTSkillEngine extends ConversationSkillProcessor {

    private static final Logger LOGGER = Logger.getLogger(ChatGPTSkillEngine.class.getName());

    protected JSONObject chatGPTJson = new JSONObject();
    protected String output;
    protected String title;
    protected String formulaType;

    /**
     * Asks the model and returns {"output": reply}, the reply being the model's JSON as text or a
     * message when the model gave nothing.
     */
    public abstract JSONObject getChatGPTResponse(Object serviceContext, DBDetails dbDetails, String modelPrompt, SkillConfiguration skillConfigurations);

    /**
     * The UI components of the turn's answer.
     */
    public abstract JSONArray getOutputComponentJson(String[] missingEntitiesArr, Object serviceContext, DBDetails dbDetails);

    @Override
    public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfiguration) {
        String userInput = NLPUtil.getUserQuery(sentence);
        QDCommonEntity userInputEntity = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.CHATGPT_USER_INPUT);
        if (userInputEntity == null) {
            userInputEntity = ConvUtil.createAndGetQDCommonEntity(queryDetails, AskZiaOpenAIConstants.CHATGPT_USER_INPUT, null);
            queryDetails.addEntityInfo(userInputEntity);
        }
        List<String> userInputs = userInputEntity.getTokens() != null ? new ArrayList<>(Arrays.asList(userInputEntity.getTokens())) : new ArrayList<>();
        userInputs.add(userInput != null ? userInput : sentence);
        userInputEntity.setTokens(userInputs.toArray(new String[userInputs.size()]), Boolean.TRUE);

        JSONObject gptResponse = getChatGPTResponse(serviceContext, dbDetails, null, skillConfiguration);
        String gptOutput = gptResponse != null ? gptResponse.optString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OUTPUT, null) : null;
        try {
            chatGPTJson = gptOutput != null ? new JSONObject(gptOutput) : new JSONObject();
        } catch (Exception e) {
            // A reply that is not JSON is the answer itself.
            chatGPTJson = new JSONObject();
        }
        if (chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OUTPUT)) {
            output = chatGPTJson.get(AskZiaOpenAIConstants.OPENAI_JSON_KEY_OUTPUT).toString();
        } else if (chatGPTJson.has(AskZiaOpenAIConstants.OPENAI_JSON_KEY_QUERY)) {
            output = chatGPTJson.get(AskZiaOpenAIConstants.OPENAI_JSON_KEY_QUERY).toString();
        } else {
            output = gptOutput;
        }
        title = chatGPTJson.optString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_TITLE, null);
        formulaType = chatGPTJson.optString(AskZiaOpenAIConstants.OPENAI_JSON_KEY_FORMULA_TYPE, null);
        NLPTracer.addMessageAction("ChatGPTSkillEngine.processSkill", new StringTrace("Model output : " + gptOutput));
    }

    @Override
    public JSONObject getClientOutput(SkillObjectHolder skillObjectHolder, ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails, String[] missingEntitiesArr, Object serviceContext, DBDetails dbDetails) {
        return new JSONObject().put("componentDetails", getOutputComponentJson(missingEntitiesArr, serviceContext, dbDetails));
    }

    /**
     * The conversation for the model, oldest first: each user input followed by the model's reply
     * to it, as role/content messages, the last ZA_ZIA_OPENAI_CONVERSATION_LIMIT inputs only. A
     * reply that carries errorType is left out.
     */
    protected JSONArray getSystemVsUserChat() {
        JSONArray systemVsUserChat = new JSONArray();
        QDCommonEntity userInputEntity = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.CHATGPT_USER_INPUT);
        QDCommonEntity gptOutputEntity = ConvUtil.getCommonEntityByType(queryDetails, AskZiaOpenAIConstants.CHATGPT_SYSTEM_OUTPUT);
        String[] userInputs = userInputEntity != null && userInputEntity.getTokens() != null ? userInputEntity.getTokens() : new String[0];
        String[] gptOutputs = gptOutputEntity != null && gptOutputEntity.getTokens() != null ? gptOutputEntity.getTokens() : new String[0];
        int start = Math.max(0, userInputs.length - NLPUtil.getOpenAIConversationLimit());
        for (int i = start; i < userInputs.length; i++) {
            systemVsUserChat.put(new JSONObject().put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ROLE, AskZiaOpenAIConstants.OPENAI_ROLE_USER)
                    .put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_CONTENT, userInputs[i]));
            if (i < gptOutputs.length && !gptOutputs[i].contains("\"" + AskZiaOpenAIConstants.OPENAI_JSON_KEY_ERROR_TYPE + "\"")) {
                systemVsUserChat.put(new JSONObject().put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_ROLE, AskZiaOpenAIConstants.OPENAI_ROLE_ASSISTANT)
                        .put(AskZiaOpenAIConstants.OPENAI_JSON_KEY_CONTENT, gptOutputs[i]));
            }
        }
        return systemVsUserChat;
    }

    /**
     * The ids of the tables the user named (TABLE_NAME entities), most recently named first; null
     * when the query names none.
     */
    protected Long[] getTableIdArr() {
        HashMap<Long, ArrayList<QDCommonEntity>> timeVsQDInfoMap = ConvUtil.getModifiedTimeVsQDInfoForEntityType(queryDetails, AskZiaOpenAIConstants.FORM_TABLE_NAME);
        if (timeVsQDInfoMap.isEmpty()) {
            return null;
        }
        List<Long> modifiedTimes = new ArrayList<>(timeVsQDInfoMap.keySet());
        Collections.sort(modifiedTimes, Collections.reverseOrder());
        List<Long> tableIds = new ArrayList<>();
        for (Long modifiedTime : modifiedTimes) {
            for (QDCommonEntity commonEntity : timeVsQDInfoMap.get(modifiedTime)) {
                MetaDataInfo[] metaDataInfoArr = commonEntity != null ? commonEntity.getMetaDataInformation() : null;
                if (metaDataInfoArr != null && metaDataInfoArr.length > 0 && metaDataInfoArr[0] != null
                        && metaDataInfoArr[0].getTableID() != null && !tableIds.contains(metaDataInfoArr[0].getTableID())) {
                    tableIds.add(metaDataInfoArr[0].getTableID());
                }
            }
        }
        return tableIds.toArray(new Long[tableIds.size()]);
    }

    /**
     * What the answer was made from, sent beside it: the table ids, and the model's input when
     * the model's input is to be shown in the response.
     */
    protected String getAdditionalInfo(Long[] tableIdsArr, String chatGPTInput) {
        try {
            JSONObject additionalInfo = new JSONObject();
            additionalInfo.put("tableIds", new JSONArray(tableIdsArr != null ? tableIdsArr : new Long[0]));
            if (RAZUtil.showOpenAIInputInOutput()) {
                additionalInfo.put("input", chatGPTInput);
            }
            return additionalInfo.toString();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while building additional info", e);
            return null;
        }
    }
}

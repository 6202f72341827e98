package com.zoho.nlp.conversation;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one conversation turn over the input string nlpStr. Subclasses decide whether it is
 * chit-chat or a conversation query, and build the response and follow-up details.
 */
public abstract class NLPConversation {

    protected String nlpStr;
    protected OngoingChat chat;
    protected ConversationHistory conversation;
    protected NLPException exception;
    protected ASJSONHandlerInterface aSJSONHandler;
    protected NLPEngine nlpEngine;
    protected Object serviceContext;
    protected Language language;
    protected Boolean isChitChat;

    public NLPConversation(String nlpStr) {
        this(null, nlpStr);
    }

    public NLPConversation(String nlpStr, Language language) {
        this(null, nlpStr, language);
    }

    /**
     * A null third argument resolves to the more specific Language overload, not the Object one.
     * So this constructor and the String-only one leave language null.
     */
    public NLPConversation(NLPEngine nlpEngine, String nlpStr) {
        this(nlpEngine, nlpStr, null);
    }

    public NLPConversation(NLPEngine nlpEngine, String nlpStr, Language language) {
        this(nlpEngine, nlpStr, null, language);
    }

    /**
     * Only this constructor defaults the language to English when none is given.
     */
    public NLPConversation(NLPEngine nlpEngine, String nlpStr, Object serviceContext) {
        this(nlpEngine, nlpStr, serviceContext, com.zoho.nlp.machinetranslation.langdetect.Language.ENGLISH);
    }

    public NLPConversation(NLPEngine nlpEngine, String nlpStr, Object serviceContext, Language language) {
        this.nlpStr = nlpStr;
        this.nlpEngine = nlpEngine;
        this.serviceContext = serviceContext;
        this.language = language;
    }

    public void setASJSONHandler(ASJSONHandlerInterface aSJSONHandlerInterface) {
        aSJSONHandler = aSJSONHandlerInterface;
    }

    public OngoingChat getOngoingChat() {
        return chat;
    }

    public ConversationHistory getConversationHistory() {
        return conversation;
    }

    public void setException(NLPException nLPException) {
        exception = nLPException;
    }

    public NLPException getNLPException() {
        return exception;
    }

    /**
     * The history of this turn, which the skill engine builds from the current query details.
     */
    public void setConversationHistory(ConversationHistory conversationHistory) {
        conversation = conversationHistory;
    }

    /**
     * The tokens of the current query once its follow-up details are built, else null (callers
     * then split the user query).
     */
    public abstract String[] getCurrentQueryTokens();

    /**
     * The skill type the conversation's own flow gives the query, shown beside the classifier's in
     * the trace; null before it has classified the query.
     */
    public abstract String getOldConvOutput();

    /**
     * The reply of a chat (chit-chat, FAQ, exception) to the sentence, for the given skill type.
     */
    public abstract JSONObject getConversationResponse(OngoingChat chat, String skillType, String sentence, Map<String, Object> userPropertiesMap, Object response);

    public JSONObject getConversationResponse(OngoingChat chat, String skillType, String sentence) {
        return getConversationResponse(chat, skillType, sentence, null, null);
    }

    /**
     * A plain one-message reply, e.g. an error message.
     */
    public JSONObject getConversationResponse(String output) {
        return getConversationResponse(output, null, Boolean.FALSE, null);
    }

    public abstract boolean isChitChat(Language language);

    public abstract boolean isConversationQuery();


    public abstract JSONObject getConversationResponse();

    /**
     * One interpretation showing defaultResponse as it is; isSimpleResponse marks a reply that is
     * complete in itself (a message, not a query to run).
     */
    public static ConvInterpretation getConvInterpretation(String defaultResponse, boolean isSimpleResponse) {
        ConvInterpretation interpretation = new ConvInterpretation();
        interpretation.setDefaultResponse(defaultResponse);
        interpretation.setIsSimpleResponse(isSimpleResponse);
        return interpretation;
    }

    /**
     * The text reply, HTML-encoded.
     */
    public JSONObject getConversationResponse(String output, String additionalInfo, Boolean clearConversation, Map<String, Object> outputAdditionalParams) {
        return getConversationResponse(output, additionalInfo, clearConversation, outputAdditionalParams, Boolean.TRUE);
    }

    /**
     * A reply of one message: output (HTML-encoded when encodeOutput is true) in a block, the
     * user's question as input, and the history marked cleared when clearConversation is true.
     * additionalInfo (under "additionalInfo") and every entry of outputAdditionalParams, such as
     * "openAISkill" or "errorType", are added to the top level of the reply.
     */
    public JSONObject getConversationResponse(String output, String additionalInfo, Boolean clearConversation, Map<String, Object> outputAdditionalParams, Boolean encodeOutput) {
        String text = Boolean.TRUE.equals(encodeOutput) ? com.adventnet.iam.xss.IAMEncoder.encodeHTML(output) : output;
        ConvInterpretation interpretation = getConvInterpretation("<div style=\"line-height: 20px;margin: 0;\">" + text + "</div>", true);
        if (Boolean.TRUE.equals(clearConversation)) {
            interpretation.setIsConvHistoryCleared(Boolean.TRUE);
        }
        List<ConvInterpretation> interpretations = new ArrayList<>();
        interpretations.add(interpretation);
        ConvResponse response = new ConvResponse();
        response.setInput(nlpStr != null ? NLPUtil.getUserQuery(nlpStr) : null);
        response.setConvInterpretations(interpretations);
        JSONObject convResponse = (JSONObject) SerializationUtils.toJSON(response, ConvSerializer.getMapper());
        if (additionalInfo != null) {
            convResponse.put("additionalInfo", additionalInfo);
        }
        if (outputAdditionalParams != null) {
            outputAdditionalParams.forEach(convResponse::put);
        }
        return convResponse;
    }

    /**
     * A card reply: textResponse as the message, and the choices of listResponse (under
     * "listResponse") for the form entity formEntity (under "formEntity") whose value the user
     * picks next, e.g. one of several views that matched a name.
     */
    public JSONObject getConversationResponse(String[] listResponse, String textResponse, String formEntity, Boolean clearConversation,
            Map<String, Object> outputAdditionalParams, Boolean encodeOutput) {
        JSONObject convResponse = getConversationResponse(textResponse, null, clearConversation, outputAdditionalParams, encodeOutput);
        convResponse.put("listResponse", new JSONArray(listResponse));
        convResponse.put("formEntity", formEntity);
        return convResponse;
    }

    public abstract QueryDetails getFollowUpQueryDetails(QueryDetails followUpDetails, DBDetails dbDetails);

    /**
     * The form the interpretation engine calls, with the previous details, the auto-suggest
     * details and the skill configuration. A conversation that reads its previous query from the
     * request itself ignores them and takes the form above.
     */
    public QueryDetails getFollowUpQueryDetails(QueryDetails followUpDetails, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails,
            DBDetails dbDetails, SkillConfiguration skillConfiguration) {
        return getFollowUpQueryDetails(followUpDetails, dbDetails);
    }

    public abstract JSONObject updateCurrentConversationDetails(NLPQuery[] querys, ASJSONHandlerInterface aSJSONHandler);

    public static boolean hasUserSelectPayload(String query, String key) {
        return hasPayload(query, key, PayloadType.USER_SELECT);
    }

    public static boolean hasSetContextPayload(String query, String key) {
        return hasPayload(query, key, PayloadType.SET_CONTEXT);
    }

    /**
     * True when the request is a JSON object whose key holds a client payload of the given type,
     * e.g. {"output":{"type":"setContext",...}}.
     */
    private static boolean hasPayload(String query, String key, PayloadType payloadType) {
        if (query == null) {
            return false;
        }
        try {
            JSONObject payload = new JSONObject(query).optJSONObject(key);
            return payload != null && NLPUtil.getPayloadType(payload.optString("type", null)) == payloadType;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * True when the request is a JSON object holding the key, e.g. "initConv" on the request that
     * opens a conversation. Plain text is never such a request.
     */
    public static boolean hasKey(String query, String key) {
        if (query == null) {
            return false;
        }
        try {
            return new JSONObject(query).has(key);
        } catch (JSONException e) {
            return false;
        }
    }
}

package com.zoho.nlp.conversation;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.NLPEngine;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;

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

    public abstract boolean isChitChat(Language language);

    public abstract boolean isConversationQuery();


    public abstract JSONObject getConversationResponse();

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

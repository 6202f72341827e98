/*
 * Chit-chat skill processor: it picks a canned OngoingChat for the sentence and passes it, with
 * the skill type from the inherited queryDetails, to the inherited nlpConversation to build the
 * JSON response. loadOngoingChat reads shared conversation state (a pending NLP exception, the
 * current query tokens, the action status in the history) and the inherited skillInfoHolder's
 * default response, then classifies the tokens with ConvTypeFinder. The skill needs no entities,
 * so getMissingEntities is empty, validation always passes and processSkill does nothing.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.conversation.ActionStatus;
import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.model.ConvTypeFinder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ChitChatSkillEngine extends ConversationSkillProcessor {

    private static final Logger LOGGER = Logger.getLogger(ChitChatSkillEngine.class.getName());

    @Override
    public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {
    }

    @Override
    public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) throws Exception {
        // Wall-clock milliseconds are taken around the whole call and passed to the tracer's end
        // action. If loadOngoingChat returns null, that null is still handed to
        // getConversationResponse.
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("Chitchat getConvResponse", new StringTrace("Input sentence : " + sentence), Boolean.TRUE);
        OngoingChat chat = loadOngoingChat(sentence, language);
        JSONObject convResp = nlpConversation.getConversationResponse(chat, queryDetails.getSkillType(), sentence, userPropertiesMap, response);
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("Chitchat getConvResponse", new StringTrace("Process ended"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return convResp;
    }

    @Override
    public String[] getMissingEntities() {
        // A zero-length array rather than null: this skill reports no missing entities.
        return new String[0];
    }

    @Override
    public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) {
        // Always TRUE, whatever the sentence or missing entity.
        return Boolean.TRUE;
    }

    /**
     * The order of checks matters. An initial-conversation marker wins first, then any pending NLP
     * exception, then classification. The ALL_REMOVED override comes last and applies only on the
     * classification path. A language with no FAQ chat leaves the chat null, still open to the
     * ALL_REMOVED override. Any exception is logged and turns into a null return.
     */
    public OngoingChat loadOngoingChat(String sentence, Language language) {
        NLPTracer.startMethodAction("loadOngoingChat", new StringTrace("Input Sentence : " + sentence), Boolean.TRUE);
        NLPConversation conversation = nlpConversation;
        OngoingChat chat = null;
        try {
            // Initial Conversation
            if (NLPConversation.hasKey(sentence, "initConv")) {
                chat = ChitChatAPI.getChat("HELLO_USER", language);
                return chat;
            }
            // if any exception has been set, then raise it.
            if (conversation.getNLPException() != null) {
                chat = ChitChatAPI.getChat("EXCEPTION", language);
                if (chat != null) {
                    chat.setException(conversation.getNLPException());
                }
                return chat;
            }
            String userQuery = NLPUtil.getUserQuery(sentence);
            // Token source order: tokens already stored on the conversation, else the extracted
            // user query split on single spaces, else an empty array when that query is null.
            String[] tokens = (conversation.getCurrentQueryTokens() != null) ? conversation.getCurrentQueryTokens() : ((userQuery != null) ? userQuery.split(" ") : new String[0]);
            ConvTypeFinder docCategorizer = new ConvTypeFinder(tokens, language);
            ActionStatus cas = conversation.getConversationHistory().getActionStatus();
            // Only the ALL_REMOVED action status sets this; a null or any other status leaves it
            // false.
            Boolean isZeroEntitiesPresent = (cas != null && (cas == ActionStatus.ALL_REMOVED));
            // Identify Chat Message. And For FAQ, proceed with further process 
            //identify if its a chitchat query
            Boolean isChitChat = docCategorizer.isChitChat();
            chat = docCategorizer.getOngoingChat();
            // Not chit-chat: a configured default response becomes a single-response CHIT_CHAT
            // chat over the same tokens. Without one, the language's FAQ chat is used, and it is
            // given the tokens when it exists.
            if (!isChitChat) {
                if (skillInfoHolder != null && skillInfoHolder.getDefaultResponse() != null) {
                    chat = new OngoingChat(tokens, null, "CHIT_CHAT", new String[]{skillInfoHolder.getDefaultResponse()}, false, null, false);
                } else {
                    chat = ChitChatAPI.getChat("FAQ", language);
                    if (chat != null) {
                        chat.setChatTokens(tokens);
                    }
                }
            } else {
                // A classified chit-chat with fewer than five responses is swapped for the default
                // response when one is configured. For example, 3 responses gives the default,
                // while 5 responses or a null response array keeps the classified chat.
                if (chat.getResponses() != null && chat.getResponses().length < 5 && skillInfoHolder != null && skillInfoHolder.getDefaultResponse() != null) {
                    chat = new OngoingChat(tokens, null, "CHIT_CHAT", new String[]{skillInfoHolder.getDefaultResponse()}, false, null, false);
                }
            }
            // Replaces whatever the two branches chose, including a default-response chat.
            chat = (isZeroEntitiesPresent) ? ChitChatAPI.getChat("ALL_REMOVED", language) : chat;
            return chat;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Some unexpected exception occurred in loading chit chat ongoing chat", e);
            return null;
        } finally {
            // Runs on every exit, including the early returns and the catch. On the catch path it
            // traces the type of the last assigned chat even though null is returned.
            NLPTracer.endMethodAction("loadOngoingChat", new StringTrace("Output : " + (chat != null && chat.getChatType() != null ? chat.getChatType() : "None")));
        }
    }
}

/*
 * Answers a sentence through the FAQ chitchat flow. getConversationResponse wraps
 * getFAQConversationResponse in a timed trace. That method builds an OngoingChat from the query
 * tokens, picks a response builder by whether the conversation holds an NLP exception, and hands
 * the chat to nlpConversation to build the final JSON. The missing-entity and validation hooks
 * report nothing missing and always accept.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.conversation.chitchat.ChitChatAPI;
import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.chitchat.response.HelpSearchResBuilder;
import com.zoho.nlp.raz.conversation.chitchat.response.ExceptionResBuilder;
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

public class FAQSkillEngine extends ConversationSkillProcessor
{
    private static final Logger LOGGER = Logger.getLogger(FAQSkillEngine.class.getName());
    
    @Override
    public void processSkill(String sentence, Language language, Object serviceContext,
            DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response,
            SkillConfiguration skillConfigurations)
    {
        
    }

    @Override
    public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
            DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object resp) throws Exception
    {
        // The start and end millisecond readings go to endMethodAction with
        // TimeNotation.MILLI_SECOND, so the trace records how long the FAQ lookup alone took.
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("FAQ getConvResponse",new StringTrace("Input sentence : "+sentence),Boolean.TRUE);
        JSONObject convResp =  getFAQConversationResponse(sentence, language, userPropertiesMap, resp);
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("FAQ getConvResponse",new StringTrace("Process ended"),startTime,endTime,TimeNotation.MILLI_SECOND,Boolean.TRUE);
        return convResp;
    }

    @Override
    public String[] getMissingEntities()
    {
        return new String[] {};
    }

    @Override
    public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language,
            Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
            SkillConfiguration skillConfigurations, Object response)
    {
        return Boolean.TRUE;
    }
    
    /**
     * The serviceContext and dbDetails are not used on this path. Any failure inside is logged at
     * SEVERE and rethrown as an IllegalStateException wrapping the cause, so callers get an
     * unchecked exception.
     */
    public JSONObject getFAQConversationResponse(String sentence, Language language, Map<String, Object> userPropertiesMap, Object resp)
    {
        try
        {
        	String userInput = NLPUtil.getUserQuery(sentence);
            // Tokens already stored on nlpConversation take priority. Otherwise the cleaned user
            // query is split on single spaces, so "reset my password" gives three tokens, and a
            // null query gives an empty array so setChatTokens never receives null.
            String[] tokens = nlpConversation.getCurrentQueryTokens() != null ? nlpConversation.getCurrentQueryTokens() : (userInput != null ? userInput.split(" ") : new String[]{}); 
            OngoingChat chat = ChitChatAPI.getChat("FAQ", language);
            chat.setChatTokens(tokens);

            // A recorded NLP exception switches the chat to the exception response builder, and
            // otherwise the help-search builder is used. Either builder is set by its fully
            // qualified class name.
            if (nlpConversation.getNLPException() != null)
            {
                String exceptionRespBuilder = ExceptionResBuilder.class.getCanonicalName();
                if (exceptionRespBuilder != null) 
                {
                    chat.setResponseBuilder(exceptionRespBuilder.trim());
                }
            }
            else
            {
                String helpSearchRespBuilder = HelpSearchResBuilder.class.getCanonicalName();
                if (helpSearchRespBuilder != null)
                {
                    chat.setResponseBuilder(helpSearchRespBuilder.trim());
                }
            }
            NLPTracer.addMessageAction("FAQ getConvResponse",new StringTrace("FAQ Engine Resp Builder : "+chat.getResponseBuilder()));
            // Final JSON construction is left to nlpConversation, which receives the configured
            // chat, the skill type from queryDetails and the original sentence rather than the
            // cleaned query.
            return nlpConversation.getConversationResponse(chat, queryDetails.getSkillType(), sentence, userPropertiesMap, resp);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred in getting FAQ conversation response", e);
            throw new IllegalStateException("Exception occurred in getting FAQ conversation response", e);
        }
    }

}

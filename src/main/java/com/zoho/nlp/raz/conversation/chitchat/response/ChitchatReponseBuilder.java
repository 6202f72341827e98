/*
 * Turns an ongoing chat's stored response into chitchat interpretations, filling "${KEY}"
 * placeholders with values. getInterpretations calls getUpdatedResponse, which calls
 * updateAllDynamicValues; that method collects each placeholder as a Span typed with its key and
 * asks getValueForKeys for one value per span, in order. The base getValueForKeys returns no
 * values, so placeholders stay untouched unless an override supplies them. Conversation history,
 * service context, display name and language are only stored here for overrides to read;
 * ongoingChat must be set before any interpretation is built.
 */
package com.zoho.nlp.raz.conversation.chitchat.response;

import com.zoho.nlp.conversation.chitchat.OngoingChat;
import com.zoho.nlp.conversation.data.ConversationHistory;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.chitchat.ZiaDetails;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

public class ChitchatReponseBuilder {

    protected OngoingChat ongoingChat;
    protected ZiaDetails ziaDetails;
    private ConversationHistory conversationHistory;
    protected Object serviceContext;
    protected Language language = Language.ENGLISH;

    public ChitchatReponseBuilder() {
    }

    public ChitchatReponseBuilder(OngoingChat ongoingChat) {
        this.ongoingChat = ongoingChat;
    }

    public OngoingChat getOngoingChat() {
        return ongoingChat;
    }

    /**
     * Gives at most one interpretation, marked as chitchat; when the filled response is null or
     * empty, the list is empty.
     */
    public List<ConvInterpretation> getInterpretations() {
        List<ConvInterpretation> interpretations = new ArrayList();
        ConvInterpretation interpretation = new ConvInterpretation();
        interpretation.setIsChitchat(Boolean.TRUE);
        String res = getUpdatedResponse();
        if (res != null && res.length() > 0) {
            interpretation.setDefaultResponse(res);
            interpretations.add(interpretation);
        }
        return interpretations;
    }

    public String getUpdatedResponse() {
        return updateAllDynamicValues(ongoingChat);
    }

    public ConversationHistory getConversationHistory() {
        return this.conversationHistory;
    }

    public Object getServiceContext() {
        return this.serviceContext;
    }

    public Language getQueryLanguage() {
        return this.language;
    }

    public void setOngoingChat(OngoingChat ongoingChat) {
        this.ongoingChat = ongoingChat;
    }

    public void setConversationHistory(ConversationHistory conversationHistory) {
        this.conversationHistory = conversationHistory;
    }

    public void setServiceContext(Object serviceContext) {
        this.serviceContext = serviceContext;
    }

    public void setZiaDetails(ZiaDetails ziaDetails) {
        this.ziaDetails = ziaDetails;
    }

    public void setQueryLanguage(Language language) {
        this.language = language;
    }

    /**
     * For "Hi ${X}!" the match runs from index 3 to 7, so the key is the substring from 5 to 6,
     * "X", and the result is "Hi " plus the value for X plus "!".
     */
    protected String updateAllDynamicValues(OngoingChat oc) {
        String defResponse = oc.getResponse();

        // e.g. the ongoing chat response may be "Hi ${USER_FIRSTNAME}, welcome to Zoho Analytics."
        Pattern p = Pattern.compile("\\$\\{(\\w|_)*\\}");
        Matcher m = p.matcher(defResponse);
        List<Span> keySpans = new ArrayList();
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            String s = defResponse.substring(start + 2, end - 1);
            keySpans.add(new Span(start, end, s));
        }
        // The array handed over is in match order, so value i must belong to span i.
        String[] updatedValues = getValueForKeys(keySpans.toArray(new Span[keySpans.size()]));
        StringBuilder response = new StringBuilder();
        //Lets say keySpans -> [{"USER_FIRSTNAME",8,21}, {"USER_FULLNAME",26,39}]
        int prevEnd = 0;
        int defResLen = defResponse.length();
        int i = 0;
        // placeholders are only replaced when a value exists for every key
        if (updatedValues.length == keySpans.size()) {
            for (Span sp : keySpans) {
                // Text between the previous placeholder's end and this one's start is copied; a
                // placeholder at index 0 has no prefix.
                String prefix = sp.getStart() - 1 >= 0 ? defResponse.substring(prevEnd, sp.getStart()) : "";

                prevEnd = sp.getEnd();
                response.append(prefix).append(updatedValues[i++]);
            }
        }

        // Appends whatever follows the last replaced placeholder, or the entire response when
        // nothing was replaced.
        if (prevEnd < defResLen) {
            response.append(defResponse.substring(prevEnd));
        }
        return response.toString();
    }

    /**
     * Returns no values, which leaves every placeholder in place; an override must return exactly
     * one value per span, read from each span's type, for replacement to happen.
     */
    protected String[] getValueForKeys(Span[] properties) {
        return new String[0];
    }
}

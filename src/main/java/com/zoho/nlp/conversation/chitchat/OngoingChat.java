/*
 * A chit-chat entry applied to a live query, adding the query tokens, OpenNLP entity spans, a
 * match probability and an exception slot to the inherited type and replies. ChitChatAPI.getChat
 * builds one from a configured Chat and sets its probability.
 */
package com.zoho.nlp.conversation.chitchat;

import com.zoho.nlp.exception.NLPException;

import opennlp.tools.util.Span;

public class OngoingChat extends Chat {

    private String[] chatTokens;
    private Span[] entities;
    private Double probability;
    private NLPException nLPException;

    public OngoingChat() {
        // No tokens, entities, type, replies or response builder; resetHistory is false.
        this(null, null, null, null, null, false);
    }

    public OngoingChat(String[] chatTokens, Span[] entities, String chatType, String[] responses, boolean errorType, String responseBuilder, Boolean resetHistory) {
        this(chatTokens, entities, chatType, responses, responseBuilder, resetHistory);
        setErrorType(errorType);
    }

    public OngoingChat(String[] chatTokens, Span[] entities, String chatType, String[] responses, String responseBuilder, Boolean resetHistory) {
        super(chatType, responses, responseBuilder, resetHistory);
        this.chatTokens = chatTokens;
        this.entities = entities;
        // Starts at 0, so a chat whose probability is never set reports 0; ChitChatAPI.getChat
        // sets 1 unless given another value.
        this.probability = 0d;
    }

    public String[] getChatTokens() {
        return chatTokens;
    }

    public void setChatTokens(String[] chatTokens) {
        this.chatTokens = chatTokens;
    }

    public Span[] getEntities() {
        return entities;
    }

    public void setEntities(Span[] entities) {
        this.entities = entities;
    }

    public Double getProbability() {
        return probability;
    }

    public void setProbability(Double probability) {
        this.probability = probability;
    }

    public void setException(NLPException nLPException) {
        this.nLPException = nLPException;
    }

    public NLPException getException() {
        return nLPException;
    }

}

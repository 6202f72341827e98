/*
 * Holds one chat type with the responses that may answer it, a response builder name, an error
 * flag and a reset-history flag. JAXB fills the private fields directly, so the no-argument
 * constructor only sets defaults. getResponse then draws one stored response at random on each
 * call.
 */
package com.zoho.nlp.conversation.chitchat;

import java.util.Random;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Pairs a chat type with its candidate responses. Equality and hashing depend only on the chat
 * type. Bound to XML through its fields: responses are read from a "responses" wrapper of
 * "response" elements, and resetHistory is an attribute.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Chat {

    private String chatType;
    @XmlElement(name = "response")
    @XmlElementWrapper(name = "responses")
    private String[] responses;
    private String response;
    private String responseBuilder;
    private boolean errorType;
    @XmlAttribute
    private Boolean resetHistory;

    public Chat() {
        // Needed by JAXB for unmarshalling; leaves every field null except errorType and
        // resetHistory, which start false.
        this(null,null,false,null,false);
    }

    public Chat(String chatType,String[] responses,boolean errorType,String responseBuilder,Boolean resetHistory) {
        this.chatType = chatType;
        this.responses = responses;
        this.responseBuilder = responseBuilder;
        this.resetHistory = resetHistory;
        this.errorType = errorType;
    }

    public Chat(String chatType, String[] responses, String responseBuilder, Boolean resetHistory) {
        // Shorthand for a non-error chat: errorType is fixed to false.
        this(chatType, responses, false, responseBuilder, resetHistory);
    }

    public String getChatType() {
        return chatType;
    }
    
    public String getResponse(){
        Random r =  new Random();
        // A new Random on each call picks an index in 0..length-1, so with three responses each
        // one comes back about a third of the time; an empty array makes nextInt throw
        // IllegalArgumentException and a null array throws NullPointerException.
        return responses[r.nextInt(responses.length)];
    }
    
    public String[] getResponses(){
        return responses;
    }
    
    public String getResponseBuilder(){
        return responseBuilder;
    }

    public Boolean getResetHistory() {
        return resetHistory;
    }

    public void setResetHistory(Boolean resetHistory) {
        this.resetHistory =resetHistory;
    }

    public void setChatType(String chatType){
        this.chatType = chatType;
    }

    public void setResponseBuilder(String responseBuilder){
        this.responseBuilder = responseBuilder;
    }

    public void setResponses(String[] responses){
        this.responses = responses;
    }

    public void setErrorType(boolean errorType) {
        this.errorType = errorType;
    }

    public boolean getErrorType() {
        return errorType;
    }

    @Override
    public boolean equals( Object obj ) {
        boolean result = false;
        if ( obj instanceof Chat ) {
            Chat chat = ( Chat ) obj;
            // Chat types are compared ignoring case. A null chat type on either object is never
            // equal.
            result = ( this.getChatType() != null && chat.getChatType() != null && chat.getChatType().toLowerCase().equals( this.getChatType().toLowerCase() ) );
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Lowercases before hashing so hashes agree with the case-insensitive equals, e.g. "Bye"
        // and "BYE" both give 17*7 plus the hash of "bye"; a null chat type hashes to 119.
        hash = 17 * hash + ( this.getChatType() != null ? this.getChatType().toLowerCase().hashCode() : 0 );
        return hash;
    }

    @Override
    public Object clone() {
        Chat other = null;
        try {
            // The copy shares the same responses array, so changing an element through one Chat
            // shows in the other.
            other = new Chat( chatType , responses , errorType , responseBuilder , resetHistory );
        } catch ( Exception e ){}
        return other;
    }
}

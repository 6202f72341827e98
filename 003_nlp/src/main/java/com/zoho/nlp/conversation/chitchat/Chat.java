/*
 * A chat type and its canned replies, bound from XML through JAXB field access, with the replies
 * wrapped in a responses element and resetHistory read as an attribute. Equality and hashing look
 * only at the chat type, ignoring case, so a list lookup with a Chat carrying just a type finds
 * the configured entry. getResponse returns one reply picked at random.
 */
package com.zoho.nlp.conversation.chitchat;

import java.util.Random;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Chat {

    private String chatType;
    @XmlElement(name = "response")
    @XmlElementWrapper(name = "responses")
    private String[] responses;
    private String responseBuilder;
    @XmlAttribute
    private Boolean resetHistory;
    private String response;

    public Chat() {
        // JAXB needs this no-argument constructor; every field stays null except resetHistory,
        // which starts false until the XML sets it.
        this(null, null, null, false);
    }

    public Chat(String chatType, String[] responses, String responseBuilder, Boolean resetHistory) {
        this.chatType = chatType;
        this.responses = responses;
        this.responseBuilder = responseBuilder;
        this.resetHistory = resetHistory;
    }

    public String getChatType() {
        return chatType;
    }

    public String getResponse() {
        // A new Random is made on each call; a null responses array throws NullPointerException,
        // and an empty one makes nextInt(0) throw IllegalArgumentException.
        Random r = new Random();
        return responses[r.nextInt(responses.length)];
    }

    public String[] getResponses() {
        return responses;
    }

    public String getResponseBuilder() {
        return responseBuilder;
    }

    public Boolean getResetHistory() {
        return resetHistory;
    }

    public void setResetHistory(Boolean resetHistory) {
        this.resetHistory = resetHistory;
    }

    
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof Chat) {
            Chat chat = (Chat) obj;
            // Case-insensitive, so "Greeting" equals "greeting"; a null type on either side is
            // never equal, even to another null type.
            result = getChatType() != null && chat.getChatType() != null && chat.getChatType().toLowerCase().equals(getChatType().toLowerCase());
        }
        return result;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Hashes the lowercased type to stay consistent with equals; a null type gives 17 * 7 =
        // 119.
        hash = 17 * hash + (this.getChatType() != null ? this.getChatType().toLowerCase().hashCode() : 0);
        return hash;
    }

    @Override
    public Object clone() {
        Chat other = null;
        try {
            // The copy shares the same responses array.
            other = new Chat(this.chatType, this.responses, this.responseBuilder, this.resetHistory);
        } catch (Exception e) {
        }
        return other;
    }
}

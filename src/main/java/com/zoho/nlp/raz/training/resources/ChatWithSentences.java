/*
 * Adds a list of sample sentences to a chitchat Chat so that the training XML can carry example
 * sentences with each chat, each sentence optionally flagged as a false positive.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.conversation.chitchat.Chat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

public class ChatWithSentences extends Chat{
    
    /**
     * Reads as <sentences><sentence falsePositive="true">text</sentence>...</sentences>; the
     * falsePositive attribute may be left out.
     */
    @XmlElementWrapper(name = "sentences")
    @XmlElement(name = "sentence")
    private ChatSentence[] sentences;
    
    /**
     * JAXB needs this no-argument constructor to create instances while parsing.
     */
    public ChatWithSentences() {
        this(null, null, null);
    }
    
    public ChatWithSentences(String chatType, String[] responses, ChatSentence[] sentences) {
        super(chatType, responses, null, null);
        this.sentences = sentences;
    }

    public ChatWithSentences(String chatType, String[] responses, boolean errorType, String responseBuilder, Boolean resetHistory, ChatSentence[] sentences) {
        super(chatType, responses, errorType, responseBuilder, resetHistory);
        this.sentences = sentences;
    }

    /**
     * Returns a new empty array when there are no sentences, so callers can loop without a null
     * check.
     */
    public ChatSentence[] getSentences() {
        if (sentences != null) {
            return sentences;
        }
        return new ChatSentence[0];
    }
    
    /**
     * Maps one sentence element: the falsePositive attribute and the element's text as the
     * sentence.
     */
    @XmlRootElement(name = "sentence")
    @XmlAccessorType(XmlAccessType.FIELD)
    static class ChatSentence{
        @XmlAttribute
        private Boolean falsePositive;
        
        @XmlValue 
        String sentence;

        ChatSentence() {
        }

        ChatSentence(Boolean falsePositive, String sentence) {
            this.falsePositive = falsePositive;
            this.sentence = sentence;
        }

        public String getSentence() {
            return sentence;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        /**
         * A missing attribute reads as false.
         */
        public Boolean getFalsePositive() {
            if(falsePositive == null){
                return false;
            }
            return falsePositive;
        }

        public void setFalsePositive(Boolean falsePositive) {
            this.falsePositive = falsePositive;
        }

    }
}

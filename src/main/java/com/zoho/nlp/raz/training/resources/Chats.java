/*
 * Root of the chats-with-sentences XML, holding the array of chats that the conversation loader
 * reads.
 */
package com.zoho.nlp.raz.training.resources;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

//XML mapper class for conversation responses with sample sentences
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Chats {

    /**
     * Each repeated <chat> element becomes one entry; with none, getChats returns null.
     */
    @XmlElement(name = "chat")
    private ChatWithSentences[] chats;

    public Chats() {
    }

    public Chats(ChatWithSentences[] chats) {
        this.chats = chats;
    }

    public ChatWithSentences[] getChats() {
        return chats;
    }

    public void setChats(ChatWithSentences[] chats) {
        this.chats = chats;
    }

}

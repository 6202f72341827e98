package com.zoho.nlp.conversation.chitchat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML root of the chit-chat responses file: one chat element per chat type, with its responses
 * and no sample sentences.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Chats {

    /**
     * Null when the document has no chat elements.
     */
    @XmlElement(name = "chat")
    private Chat[] chats;

    public Chat[] getChats() {
        return chats;
    }

    public void setChats(Chat[] chats) {
        this.chats = chats;
    }
}

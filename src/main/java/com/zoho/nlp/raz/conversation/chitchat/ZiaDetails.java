/*
 * Holds a single display name, passed in once through the constructor and only read afterwards.
 */
package com.zoho.nlp.raz.conversation.chitchat;

public class ZiaDetails {

    String name;

    public ZiaDetails(String name) {
        this.name = name;
    }

    public String getZiaName() {
        return name;
    }
}

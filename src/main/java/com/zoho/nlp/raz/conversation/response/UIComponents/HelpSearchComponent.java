package com.zoho.nlp.raz.conversation.response.UIComponents;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.raz.conversation.chitchat.ChitChatConstants;
import com.zoho.nlp.raz.conversation.response.ConvUIComponent;

/**
 * Tells the client to show the help articles that the search URL returns.
 */
public class HelpSearchComponent extends ConvUIComponent {

    @JsonProperty
    private String url;

    public HelpSearchComponent(String url) {
        super(ChitChatConstants.UI_COMPONENTS_ACTION_HELP_SEARCH);
        this.url = url;
    }
}

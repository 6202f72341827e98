/*
 * Holds the settings object as a plain map, so that Jackson writes it under the settings key
 * beside the action type that the superclass keeps.
 */
package com.zoho.nlp.raz.conversation.response.UIComponents;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.raz.conversation.chitchat.ChitChatConstants;
import com.zoho.nlp.raz.conversation.response.ConvUIComponent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Tells the client to open the settings that the chat names, e.g. {"type":"add_tbl_synonym"}.
 */
public class ZiaSettingsUIComponent extends ConvUIComponent {

    @JsonProperty(ChitChatConstants.UI_COMPONENTS_ACTION_ZIA_SETTINGS_KEY)
    private Map<String, Object> settings;

    public ZiaSettingsUIComponent() {
        super(ChitChatConstants.UI_COMPONENTS_ACTION_ZIA_SETTINGS);
    }

    public void setSettings(JSONObject settings) {
        // toMap turns the JSON into nested maps and lists that Jackson can write; a null argument
        // throws here, and before this call the field stays null.
        this.settings = settings.toMap();
    }
}

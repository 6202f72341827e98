/*
 * Holds the data for a help-commands UI component: an explanation text, a commands string and two
 * lists of suggestion and sample entries, each with a plain getter and setter.
 */
package com.zoho.nlp.raz.conversation.response.UIComponents;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.raz.conversation.response.ConvUIComponent;

import java.util.List;

public class HelpCommandsUIComponent extends ConvUIComponent {
    @JsonProperty
    private String helpExpl;
    @JsonProperty
    private List<Object> querysuggestion;
    @JsonProperty
    private String commands;
    @JsonProperty
    private List<Object> helpSamples;

    public HelpCommandsUIComponent( ) {
        super("ZIAHelpCommands");
    }

    public String getHelpExpl() {
        return helpExpl;
    }

    public void setHelpExpl(String value) {
        this.helpExpl = value;
    }

    public List<Object> getQuerysuggestion() {
        return querysuggestion;
    }

    public void setQuerysuggestion(List<Object> value) {
        this.querysuggestion = value;
    }

    public String getCommands() {
        return commands;
    }

    public void setCommands(String value) {
        this.commands = value;
    }

    public List<Object> getHelpSamples() {
        return helpSamples;
    }

    public void setHelpSamples(List<Object> value) {
        this.helpSamples = value;
    }
}

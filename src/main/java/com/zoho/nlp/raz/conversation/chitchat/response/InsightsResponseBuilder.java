package com.zoho.nlp.raz.conversation.chitchat.response;

import com.zoho.nlp.raz.conversation.chitchat.ChitChatConstants;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvUIComponent;

import java.util.List;

/**
 * Reply of the insights skill: the chat's response (shown when the client cannot give insights)
 * with a UI component that asks the client to show the insights of the current question.
 */
public class InsightsResponseBuilder extends ChitchatReponseBuilder {

    @Override
    public List<ConvInterpretation> getInterpretations() {
        List<ConvInterpretation> interpretations = super.getInterpretations();
        for (ConvInterpretation interpretation : interpretations) {
            interpretation.setUiComponent(new ConvUIComponent(ChitChatConstants.UI_COMPONENTS_ACTION_INSIGHTS));
            interpretation.setTriggerUI(Boolean.TRUE);
        }
        return interpretations;
    }
}

/*
 * Builds a chitchat interpretation from the exception recorded on the ongoing chat, choosing a
 * fixed message by the exception's numeric error code. It does not use the parent's placeholder
 * filling.
 */
package com.zoho.nlp.raz.conversation.chitchat.response;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;

import java.util.ArrayList;
import java.util.List;

public class ExceptionResBuilder extends ChitchatReponseBuilder {
    
    @Override
    public List<ConvInterpretation> getInterpretations() {
        List<ConvInterpretation> interpretations = new ArrayList();
        // No recorded exception means an empty list.
        NLPException nLPException = this.getOngoingChat().getException();
        if (nLPException != null) {
            ConvInterpretation convInterpretation = new ConvInterpretation();
            // Codes 301, 302 and 303 each set the chitchat flag and a limit-exceeded message; e.g.
            // code 302 yields the character-count message.
            switch (nLPException.getErrorNumCode()) {
                case 301:
                    convInterpretation.setIsChitchat(Boolean.TRUE);
                    convInterpretation.setDefaultResponse("Number of columns in a chart limit has been exceeded. Try new query");
                    break;
                case 302:
                    convInterpretation.setIsChitchat(Boolean.TRUE);
                    convInterpretation.setDefaultResponse("Character count limit in a query has been exceeded");
                    break;
                case 303:
                    convInterpretation.setIsChitchat(Boolean.TRUE);
                    convInterpretation.setDefaultResponse("Word count limit in a query has been exceeded");
                    break;
            }
            // An interpretation is added for any code, so codes outside 301 to 303 still give one
            // entry, on which neither setter was called.
            interpretations.add(convInterpretation);
        }
        return interpretations;
    }
}

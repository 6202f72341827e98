/*
 * Sends a transformed query to a language-model service, with a token, a secret, the org, the user
 * and the model details. One call extracts query details and the other interprets the query. Both
 * return the result as a String and may throw any Exception.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.conversation.skills.configurations.ModelDetails;

public interface LLMServiceHandler {
    
    String extractQueryDetails(
            String transformedQuery,
            String token,
            String dbAuthCERSecret,
            Long orgID,
            Object userDetails,
            ModelDetails modelDetails
    ) throws Exception;
    
    String interpretQuery(
            String transformedQuery,
            String token,
            String dbAuthCERSecret,
            Long orgID,
            Object userDetails,
            ModelDetails modelDetails
    ) throws Exception;
}

/*
 * Extends the chitchat response builder so each interpretation it returns carries a help-search
 * component whose URL searches for the current chat's tokens. The URL starts as a web-search
 * endpoint and is replaced when the build is detected as ME cloud, ME on-premise or ZA on-premise.
 * These are checked in that order, so the first match wins.
 */
package com.zoho.nlp.conversation.chitchat.response;

import com.zoho.nlp.raz.conversation.chitchat.response.ChitchatReponseBuilder;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.UIComponents.HelpSearchComponent;
import com.zoho.nlp.util.NLPUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Response builder for help search
 */

public class HelpSearchResBuilder extends ChitchatReponseBuilder {
    
    /**
     * Attaches a help search UI component to each interpretation
     * @return
     */

    @Override
    public List<ConvInterpretation> getInterpretations()
    {
        // The list from the parent builder is updated in place and returned, so the same
        // interpretation objects reach the caller.
        List<ConvInterpretation> interpretations = super.getInterpretations();
        for(ConvInterpretation interpretation : interpretations)
        {
            try {
                String serverUrl =  "https://search.zoho.com";
                String serviceName = "analytics";
                String resourceUrl = "websearch";
                // Default URL; tokens are joined by single spaces and form-encoded in UTF-8, so
                // ["top", "sales"] becomes query=top+sales.
                String helpSearchUrl = serverUrl+"/"+resourceUrl + "?query="+ URLEncoder.encode(String.join(" ", getOngoingChat().getChatTokens()), "UTF-8") +"&service_name="+serviceName+"&type=4&summarize_count=3&no_of_results=3";

                if(NLPUtil.isMECloudAnalyticsPlus())// for ME cloud
                {
                    // The criteria JSON is itself URL-encoded; only page_type differs from the
                    // on-premise branch ("cloudhelp" here, "help" there).
                    String criteria= "[{\"f\":\"service_name\",\"v\":[\"analytics-plus\"]},{\"f\":\"page_type\",\"v\":[\"cloudhelp\"]}]";
                    serverUrl =  "https://search.zoho.com";
                    resourceUrl = "restapi/sitesearch/beta/SITE_ID_PLACEHOLDER/hybridsearch";
                    helpSearchUrl = serverUrl+"/"+resourceUrl + "?q="+URLEncoder.encode(String.join(" ", getOngoingChat().getChatTokens()), "UTF-8") +"&no_of_results=2&snippet=true&summary=true&start=0&typo_tolerance=true&stemming=true&starts_with=true&language=en&tag=analytics-plus&criteria="+URLEncoder.encode(criteria, "UTF-8");
                }

                else if(NLPUtil.isMEOnPremiseBuild()) {// for ME on premise
                    String criteria= "[{\"f\":\"service_name\",\"v\":[\"analytics-plus\"]},{\"f\":\"page_type\",\"v\":[\"help\"]}]";
                    serverUrl =  "https://search.zoho.com";
                    resourceUrl = "restapi/sitesearch/beta/SITE_ID_PLACEHOLDER/hybridsearch";
                    helpSearchUrl = serverUrl+"/"+resourceUrl + "?q="+URLEncoder.encode(String.join(" ", getOngoingChat().getChatTokens()), "UTF-8") +"&no_of_results=2&snippet=true&summary=true&start=0&typo_tolerance=true&stemming=true&starts_with=true&language=en&tag=analytics-plus&criteria="+URLEncoder.encode(criteria, "UTF-8");
                }

                else if(NLPUtil.isZAOnPremiseBuild()) // for ZA OP
                {
                    serverUrl =  "https://search.zoho.com";
                    // Same endpoint and parameters as the default; only the service name changes.
                    serviceName = "analytics_op";
                    resourceUrl = "websearch";
                    helpSearchUrl = serverUrl+"/"+resourceUrl + "?query="+ URLEncoder.encode(String.join(" ", getOngoingChat().getChatTokens()), "UTF-8") +"&service_name="+serviceName+"&type=4&summarize_count=3&no_of_results=3";
                }
                // Only reached when the URL was built without an exception.
                interpretation.setUiComponent(new HelpSearchComponent(helpSearchUrl));
                interpretation.setTriggerUI(Boolean.TRUE);
            } catch (Exception ex) {
                // A failure skips only this interpretation, which gets no help component; the loop
                // goes on to the next one.
                Logger.getLogger(HelpSearchResBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return interpretations;
    }
}

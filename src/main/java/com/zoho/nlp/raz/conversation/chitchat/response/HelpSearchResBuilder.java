/*
 * Extends the parent's chitchat interpretation with a help-search UI component. The chat tokens
 * become the query of a website search URL, whose host and parameters depend on
 * NLPUtil.isMECloudAnalyticsPlus(), and each interpretation is then flagged to trigger that UI.
 */
package com.zoho.nlp.raz.conversation.chitchat.response;

import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.UIComponents.HelpSearchComponent;
import com.zoho.nlp.util.NLPUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HelpSearchResBuilder extends ChitchatReponseBuilder {
    
    @Override
    public List<ConvInterpretation> getInterpretations() {
        // The parent returns either one interpretation or none, so with an empty filled response
        // no URL is built.
        List<ConvInterpretation> interpretations = super.getInterpretations();
        for (ConvInterpretation interpretation : interpretations) {
            try {

                String domain="https://search.zohocdn.com";
                String serviceName="analytics";
                String siteName="zoho";
                // A null tag selects the search_type filter below; a non-null tag replaces it.
                String tags=null;
                // When NLPUtil.isMECloudAnalyticsPlus() holds, another domain, service and site
                // are used, and results are filtered by tags instead of search_type.
                if (NLPUtil.isMECloudAnalyticsPlus()) {
                    domain="https://search.zoho.com";
                    serviceName="analytics-plus";
                    siteName="manageengine";
                    tags="cloudhelp";
                }

                // Tokens are joined by spaces and URL-encoded as UTF-8, e.g. {"sales","chart"}
                // becomes "sales+chart"; the query always asks for two results starting at 0.
                String url = domain+"/websitesearch?query="
                        + URLEncoder.encode(String.join(" ", this.getOngoingChat().getChatTokens()), "UTF-8")
                        + "&start=0&service_name="+serviceName+"&site_name="+siteName +"&no_of_results=2";
                        
                if(tags!=null){
                    url=url+ "&tags="+tags;
                }
                else{                   
                    url=url+ "&search_type=help";
                }
                
                interpretation.setUiComponent(new HelpSearchComponent(url));
                interpretation.setTriggerUI(Boolean.TRUE);
            } catch (Exception ex) {
                Logger.getLogger(HelpSearchResBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
        return interpretations;
    }
    
}

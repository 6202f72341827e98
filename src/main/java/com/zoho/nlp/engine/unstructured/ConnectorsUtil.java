package com.zoho.nlp.engine.unstructured;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.core.DateCriteriaVariablesHolder;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connector words in the language of the current query, so that text joined by the engine reads
 * as the user's own language to the translators.
 */
public class ConnectorsUtil {

    private static final Logger LOGGER = Logger.getLogger(ConnectorsUtil.class.getName());

    /**
     * The query language's word for the English connector "and", taken from the criteria
     * variables of that language. English queries, other connectors, and a language without
     * variables or without the word keep the connector as given.
     */
    public static String getLanguageSpecificConnector(String connector) {
        Language language = NLPUtil.getQueryLanguage();
        if (language == null || language == Language.ENGLISH || !"and".equals(connector)) {
            return connector;
        }
        try {
            DateCriteriaVariablesHolder variablesHolder = DateCriteriaVariablesHolder.getInstance(NLPUtil.getServiceName(), language, false);
            if (variablesHolder != null && variablesHolder.getAnd() != null && !variablesHolder.getAnd().trim().isEmpty()) {
                return variablesHolder.getAnd().trim();
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to find the connector " + connector + " for " + language, e);
        }
        return connector;
    }
}

/*
 * Reads the query's language from the "sl" field of a JSON object input, maps that string with
 * Language.toLanguage and logs the choice. English is the default. It is kept when the field is
 * absent and when parsing or conversion throws, since every exception is caught and logged.
 */
package com.zoho.nlp.raz.machinetranslation.langdetect;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.machinetranslation.langdetect.LanguageDetectionInterface;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class JSONLanguageDetection implements LanguageDetectionInterface {
    
    private final String selectedLanguage = "sl";
    private static final Logger LOGGER = Logger.getLogger(JSONLanguageDetection.class.getName());

    @Override
    public Language detectLanguage(String inputQuery) {
        Language language = Language.ENGLISH;
        try {
            JSONObject nlpJson = new JSONObject(inputQuery);
            if (nlpJson.has(this.selectedLanguage)) {
                language =  Language.toLanguage(nlpJson.getString(this.selectedLanguage));
                String loggerInfo = "Language Set : " + language.toString();
                LOGGER.log(Level.INFO, loggerInfo);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while detecting language", e);
        }
        return language;
    }
}

/*
 * Checks how TranslationModelUtil turns a property name into a file path for a service and
 * language. The lookup key is the service and language code joined by an underscore, for example
 * "RAZ_EN". A property prefixed with that key is preferred over the plain property, and services
 * without one fall back to it. The returned paths match canonical paths under "home".
 */
package com.zoho.nlp.translation.model;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.TranslationEngine;

import java.io.File;

import org.junit.Test;

public class TranslationModelUtilTest {

    @Test
    public void theServiceLanguagePropertyWinsOverThePlainOne() throws Exception {
        TranslationEngine.loadTranslationModels("home", new TranslationEngine.TranslationType[0]);
        String plain = new File("home", "conf/translation/numericcriteria/EN_variables.xml").getCanonicalPath();
        assertEquals("RAZ_EN", TranslationModelUtil.getServiceLanguageKey("RAZ", Language.ENGLISH));
        // With no RAZ_EN entry, the plain property gives the English numeric XML.
        assertEquals(plain, TranslationModelUtil.getPathForProperty("NUMERIC_VARIABLES_HOLDER_FILE_PATH", "RAZ", Language.ENGLISH));

        // The engine's property map is static and shared, so this extra entry is removed in the
        // finally block before any other test reads it.
        TranslationEngine.translationPropertiesMap.put("RAZ_ES_NUMERIC_VARIABLES_HOLDER_FILE_PATH", "conf/translation/numericcriteria/ES_variables.xml");
        try {
            assertEquals(new File("home", "conf/translation/numericcriteria/ES_variables.xml").getCanonicalPath(),
                    TranslationModelUtil.getPathForProperty("NUMERIC_VARIABLES_HOLDER_FILE_PATH", "RAZ", Language.SPANISH));
            // "SDP" has no SDP_ES entry, so it gets the plain path even for Spanish. The plain
            // property therefore points at the English file whatever the language.
            assertEquals(plain, TranslationModelUtil.getPathForProperty("NUMERIC_VARIABLES_HOLDER_FILE_PATH", "SDP", Language.SPANISH));
        } finally {
            TranslationEngine.translationPropertiesMap.remove("RAZ_ES_NUMERIC_VARIABLES_HOLDER_FILE_PATH");
        }
    }
}

/*
 * Checks that loading a dictionary type from a file for a second service leaves the dictionary of
 * the first service in place.
 */
package com.zoho.nlp.dictionary;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import org.junit.Test;

public class DictionaryHandlerTest {

    /**
     * The shipped phrase synonyms file, used for both loads.
     */
    private static final String PHRASE_SYNONYMS = "home/conf/nlp/dictionary/phrase_synonyms.xml";

    /**
     * Loading a dictionary by file for a second service keeps the one loaded for the first.
     */
    @Test
    public void loadingByFileKeepsTheOtherServicesOfTheType() throws Exception {
        // DictionaryType is given as a lambda; the property name it returns is not set anywhere in
        // the test.
        DictionaryType type = () -> "NO_SUCH_FILE_PATH_PROPERTY";
        SynonymDictionary first = DictionaryHandler.loadDictionary(type, "first", Language.ENGLISH, PHRASE_SYNONYMS);
        // Same type, same language and same file, but a different service name.
        DictionaryHandler.loadDictionary(type, "second", Language.ENGLISH, PHRASE_SYNONYMS);

        assertNotNull(first.getRegexNameFinder());
        // assertSame: the lookup for "first" must still return the finder from the first load, not
        // one from the second load.
        assertSame(first.getRegexNameFinder(), DictionaryHandler.getRegexNameFinder(type, "first", Language.ENGLISH));
    }
}

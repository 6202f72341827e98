/*
 * Loads the English word list file into a Trie and checks a whole word, a word with an extra
 * letter, and a prefix. The second test loads the list by its plain path first and then asks for
 * the service "OTHER" with the flag off; a trie holding the list's words must still come back.
 */
package com.zoho.nlp.matchfinder.englishdict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.LookupStatus;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.treedatastructure.trie.Trie;

import org.junit.Test;

public class EnglishDictUtilTest {

    /**
     * The path is relative, so the tests must run from the directory that holds "home".
     */
    private static final String WORDS_FILE = "home/conf/nlp/dictionary/english_dictionary_words.txt";

    @Test
    public void dictionaryWordsMatchAndOtherWordsDoNot() throws Exception {
        Trie trie = EnglishDictUtil.getEnglishDictTrie(new FileLoaderProperties(WORDS_FILE, true), "RAZ", Language.ENGLISH);
        assertNotNull(trie);
        assertEquals(LookupStatus.MATCH, trie.contains("amount"));
        assertEquals(LookupStatus.MIS_MATCH, trie.contains("amountz"));
        // A proper prefix reports STARTS_WITH, not MATCH.
        assertEquals(LookupStatus.STARTS_WITH, trie.contains("amou"));
    }

    @Test
    public void serviceWithoutItsOwnDictionaryGetsThePlainPathOne() throws Exception {
        // Loads the list by its plain path before the lookup below asks for it.
        EnglishDictUtil.loadEnglishDictTrie(WORDS_FILE);
        Trie trie = EnglishDictUtil.getEnglishDictTrie(new FileLoaderProperties(WORDS_FILE, false), "OTHER", Language.ENGLISH);
        assertNotNull(trie);
        assertEquals(LookupStatus.MATCH, trie.contains("category"));
    }
}

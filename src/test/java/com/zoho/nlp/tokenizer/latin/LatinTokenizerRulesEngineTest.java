/*
 * Runs the Latin tokenizer rules engines on the small model that TokenizerTest trains, reusing its
 * class hooks so the model is loaded before the tests and reset after them. One test gives
 * out-of-order, duplicate and overlapping dictionary spans; the other gives none.
 */
package com.zoho.nlp.tokenizer.latin;

import static org.junit.Assert.assertArrayEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.tokenizer.MultiLanguageTokenizerRulesEngine;
import com.zoho.nlp.tokenizer.TokenizerTest;

import opennlp.tools.util.Span;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LatinTokenizerRulesEngineTest {

    @BeforeClass
    public static void trainModel() throws Exception {
        TokenizerTest.trainModel();
    }

    @AfterClass
    public static void dropModel() {
        TokenizerTest.dropModel();
    }

    @Test
    public void dictionarySpansAreTakenInOrderOnceEachAndApart() {
        // The matcher reports "west" before "new york?", "new york?" twice and "york? west" over
        // it: "new york?" stays a whole phrase, so the model does not split its "?".
        String sentence = "sales of new york? west";
        // Spans count tokens with an exclusive end. (2,4) is "new york?", given twice with
        // different types. (3,5) overlaps it, and (4,5) "west" comes first.
        Span[] dictSpans = {new Span(4, 5, "dimension"), new Span(2, 4, "criteria"), new Span(2, 4, "dimension"), new Span(3, 5, "criteria")};
        String[] tokens = new MultiLanguageTokenizerRulesEngine(sentence, dictSpans, Language.ENGLISH).tokenize("RAZ");
        assertArrayEquals(new String[]{"sales", "of", "new", "york?", "west"}, tokens);
    }

    @Test
    public void noDictionarySpansLeavesTheSplittingToTheModel() {
        // With null spans the model alone decides, and it splits "?" off because the training
        // samples did.
        String[] tokens = new LatinTokenizerRulesEngine("sales by region?", null, Language.ENGLISH).tokenize("RAZ");
        assertArrayEquals(new String[]{"sales", "by", "region", "?"}, tokens);
    }
}

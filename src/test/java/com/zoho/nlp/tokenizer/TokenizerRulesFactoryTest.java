package com.zoho.nlp.tokenizer;

import static org.junit.Assert.assertArrayEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.translation.TranslationEngine;

import opennlp.tools.util.Span;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenizerRulesFactoryTest {

    @BeforeClass
    public static void loadModels() throws Exception {
        TranslationEngine.loadTranslationModels("home");
        NLPResourceManager.getNLPResource().loadModels("home", Boolean.TRUE);
        // Other tests leave a model of their own; the home model (TOKENIZER_MODEL) loads on demand.
        TokenizerModelHandler.reloadModels();
    }

    private static String[] tokenize(String query) {
        return TokenizerRulesFactory.getInstance(Language.ENGLISH, "RAZ", query, new Span[0]).tokenize("RAZ");
    }

    /**
     * The rules named by TOKENIZER_CLASS, with the home tokenizer model, split an operator and a
     * comma out of the words they join.
     */
    @Test
    public void theConfiguredRulesSplitOperatorsAndCommas() {
        assertArrayEquals(new String[]{"sales", ">", "500"}, tokenize("sales>500"));
        assertArrayEquals(new String[]{"east", ",", "west"}, tokenize("east,west"));
    }
}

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
        assertArrayEquals(new String[]{"profit", ">", "300"}, tokenize("profit>300"));
        assertArrayEquals(new String[]{"qty", "!=", "7", "by", "city"}, tokenize("qty!=7 by city"));
        assertArrayEquals(new String[]{"vendas", "<=", "15", ";", "norte", ",", "sul"}, tokenize("vendas<=15;norte,sul"));
        assertArrayEquals(new String[]{"sales", "above", "1,200"}, tokenize("sales above 1,200"));
        assertArrayEquals(new String[]{"units", "in", "2011", ",", "2021", "by", "zone"}, tokenize("units in 2011, 2021 by zone"));
        // A decimal after a symbol stays whole, with its multiplier or percent sign.
        assertArrayEquals(new String[]{"cost", ">", "1.5"}, tokenize("cost>1.5"));
        assertArrayEquals(new String[]{"charges", ">=", "2.25k", "by", "ward"}, tokenize("charges>=2.25k by ward"));
    }

    /**
     * French rules split an elided word from the next ("d'hôtels", "l’hôtel"), but not inside a
     * dictionary span (the value "l'escale") nor in English.
     */
    @Test
    public void frenchRulesSplitAnElidedWord() {
        assertArrayEquals(new String[]{"combien", "d'", "hôtels"}, TokenizerRulesFactory.getInstance(Language.FRENCH, "RAZ", "combien d'hôtels", new Span[0]).tokenize("RAZ"));
        assertArrayEquals(new String[]{"ventes", "de", "l’", "hôtel", "aujourd'hui"}, TokenizerRulesFactory.getInstance(Language.FRENCH, "RAZ", "ventes de l’hôtel aujourd'hui", new Span[0]).tokenize("RAZ"));
        assertArrayEquals(new String[]{"ventes", "pour", "l'escale"}, TokenizerRulesFactory.getInstance(Language.FRENCH, "RAZ", "ventes pour l'escale", new Span[]{new Span(2, 3)}).tokenize("RAZ"));
        assertArrayEquals(new String[]{"combien", "d'hôtels"}, tokenize("combien d'hôtels"));
    }
}

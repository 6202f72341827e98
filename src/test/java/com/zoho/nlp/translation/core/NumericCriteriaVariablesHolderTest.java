package com.zoho.nlp.translation.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.TranslationEngine;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

public class NumericCriteriaVariablesHolderTest {

    @After
    public void reset() {
        NumericCriteriaVariablesHolder.resetVariablesHolder();
    }

    @Test
    public void loadsTheXMLTheTranslationPropertyNames() throws Exception {
        TranslationEngine.loadTranslationModels("home", new TranslationEngine.TranslationType[0]);
        NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance("RAZ", Language.ENGLISH, false);
        assertEquals(",", holder.getThousandSeparator());
        assertEquals(".", holder.getDecimalSeparator());
        // Comma-separated entries are split and lower-cased.
        assertArrayEquals(new String[]{"greater than", "more than", "above", "over", "exceeding"}, holder.getGreaterThan());
        assertEquals("zero", holder.getZero());
    }

    @Test
    public void aHolderIsKeptPerServiceAndLanguage() throws Exception {
        NumericCriteriaVariablesHolder.loadVariables("home/conf/translation/numericcriteria/EN_variables.xml", "TEST", Language.ENGLISH);
        assertEquals(",", NumericCriteriaVariablesHolder.getInstance("TEST", Language.ENGLISH, false).getThousandSeparator());
    }

    @Test(expected = IOException.class)
    public void aMissingFileThrows() throws Exception {
        NumericCriteriaVariablesHolder.loadVariables("home/conf/translation/numericcriteria/XX_variables.xml", "TEST", Language.FRENCH);
    }
}

/*
 * Checks how numeric-criteria holders are filled and kept per service and language. A holder can
 * come from the engine's model loading of the "home" folder or from a direct XML path. Its
 * separators, comparison phrases and zero word are then read back. A test also checks that unit
 * words named in a service's XML are dropped when a number condition is translated, and that a
 * missing XML raises an IOException.
 */
package com.zoho.nlp.translation.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.TranslationEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NumericCriteriaVariablesHolderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holders are looked up through static methods, so whatever one test loads stays for the next
     * unless it is cleared here.
     */
    @After
    public void reset() {
        NumericCriteriaVariablesHolder.resetVariablesHolder();
    }

    @Test
    public void loadsTheXMLTheTranslationPropertyNames() throws Exception {
        // With no translation types given, the holder for "RAZ" in English must still be found
        // after loading from "home".
        TranslationEngine.loadTranslationModels("home", new TranslationEngine.TranslationType[0]);
        NumericCriteriaVariablesHolder holder = NumericCriteriaVariablesHolder.getInstance("RAZ", Language.ENGLISH, false);
        assertEquals(",", holder.getThousandSeparator());
        assertEquals(".", holder.getDecimalSeparator());
        // Comma-separated entries are split and lower-cased.
        assertArrayEquals(new String[]{"greater than", "more than", "higher than", "above", "over", "exceeding", "or more", "or higher", "or greater"}, holder.getGreaterThan());
        assertEquals("zero", holder.getZero());
    }

    @Test
    public void aHolderIsKeptPerServiceAndLanguage() throws Exception {
        NumericCriteriaVariablesHolder.loadVariables("home/conf/translation/numericcriteria/EN_variables.xml", "TEST", Language.ENGLISH);
        assertEquals(",", NumericCriteriaVariablesHolder.getInstance("TEST", Language.ENGLISH, false).getThousandSeparator());
    }

    /**
     * A number's unit is one the service's variables name ("40 pts"), not only "%".
     */
    @Test
    public void numbersDropTheUnitsOfTheServiceVariables() throws Exception {
        File xml = folder.newFile("XX_variables.xml");
        // A minimal XML with only the separators, one phrase for each comparison and two
        // comma-separated suffix units, "pct" and "pts".
        Files.writeString(xml.toPath(), "<numericCriteriaVariablesHolder><thousandSeparator>,</thousandSeparator><decimalSeparator>.</decimalSeparator>"
                + "<greaterThan>above</greaterThan><lesserThan>below</lesserThan><suffixUnits>pct,pts</suffixUnits></numericCriteriaVariablesHolder>");
        // The engine models are loaded first and the TEST variables afterwards, so the translation
        // below uses this XML for "TEST" in English.
        TranslationEngine.loadTranslationModels("home");
        NumericCriteriaVariablesHolder.loadVariables(xml.getPath(), "TEST", Language.ENGLISH);
        // "above 40 pts" keeps the comparison and the number and drops the "pts" unit, and the
        // number prints as a double: "ABOVE 40.0".
        assertEquals("ABOVE 40.0", String.valueOf(new TranslationEngine().translate("above 40 pts", TranslationEngine.TranslationType.NUMERIC_CRITERIA, "TEST", Language.ENGLISH).getCriteria()));
    }

    @Test(expected = IOException.class)
    public void aMissingFileThrows() throws Exception {
        // No French XX_variables.xml exists under that folder, so the load fails with an
        // IOException.
        NumericCriteriaVariablesHolder.loadVariables("home/conf/translation/numericcriteria/XX_variables.xml", "TEST", Language.FRENCH);
    }
}

/*
 * Loads a date-variables XML under the service "TEST" and English, then reads the holder back with
 * the same service and language. It checks the month names, the connectors and the "between" word
 * taken from that file.
 */
package com.zoho.nlp.translation.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import org.junit.Test;

public class DateCriteriaVariablesHolderTest {

    @Test
    public void loadsTheDateVariablesOfAServiceAndLanguage() throws Exception {
        DateCriteriaVariablesHolder.loadVariables("home/conf/translation/MultiLanguageVariables/datecriteria/EN_variables.xml", "TEST", Language.ENGLISH);
        DateCriteriaVariablesHolder holder = DateCriteriaVariablesHolder.getInstance("TEST", Language.ENGLISH, false);
        assertEquals("january", holder.getMonth()[0]);
        // The month array holds twelve names in calendar order, so index 0 is january.
        assertEquals(12, holder.getMonth().length);
        // The connectors start with the comma itself.
        assertArrayEquals(new String[]{",", "and", "or"}, holder.getConnectors());
        assertEquals("between", holder.getBetween());
    }
}

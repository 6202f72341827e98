/*
 * Checks the machine translation helpers: the ordered list of supported languages, resolving a
 * language from a code or a name with English as the fallback, joining the tokens under a span,
 * and stripping a number string down to its digits.
 */
package com.zoho.nlp.machinetranslation.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import org.junit.Test;

import opennlp.tools.util.Span;

public class MachineTranslationUtilTest {

    @Test
    public void supportedLanguagesLeaveOutOther() {
        // The order is asserted too, and any other Language value is left out of the array.
        assertArrayEquals(new Language[] { Language.ENGLISH, Language.SPANISH, Language.FRENCH, Language.PORTUGUESE },
                MachineTranslationUtil.getSupportedLanguages());
    }

    @Test
    public void languageCodesResolveAndUnknownFallsBackToEnglish() {
        // A code with a region suffix ("pt_br") and a full name ("French") both resolve; an
        // unresolved "xx" yields English, not null.
        assertEquals(Language.PORTUGUESE, MachineTranslationUtil.getLanguageEnum("pt_br"));
        assertEquals(Language.FRENCH, MachineTranslationUtil.getLanguageEnum("French"));
        assertEquals(Language.ENGLISH, MachineTranslationUtil.getLanguageEnum("xx"));
    }

    @Test
    public void tokenValueJoinsTheSpanEndExclusive() {
        // Span (1,3) covers tokens 1 and 2 only, joined by a single space.
        assertEquals("b c", MachineTranslationUtil.getTokenVal(new Span(1, 3), new String[] { "a", "b", "c" }));
        // Both the currency sign and the thousands separator are removed.
        assertEquals("1000", MachineTranslationUtil.getRawString("$1,000"));
    }
}

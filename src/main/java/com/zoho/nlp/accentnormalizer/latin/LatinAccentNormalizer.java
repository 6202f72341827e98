/*
 * Strips accents and case from a word. The whole input is one keyword token, passed first through
 * NFKC case folding limited to Greek and Latin characters and then through ICU folding. For
 * example, "Café" becomes "cafe". The original word is returned when folding yields nothing or
 * reading fails.
 */
package com.zoho.nlp.accentnormalizer.latin;

import com.ibm.icu.text.FilteredNormalizer2;
import com.ibm.icu.text.Normalizer2;
import com.ibm.icu.text.UnicodeSet;
import com.zoho.nlp.accentnormalizer.AccentNormalizerInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.core.KeywordTokenizer;
import org.apache.lucene.analysis.icu.ICUFoldingFilter;
import org.apache.lucene.analysis.icu.ICUNormalizer2Filter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.util.AttributeFactory;

public abstract class LatinAccentNormalizer implements AccentNormalizerInterface
{
    @Override
    public String normalize(String word)
    {
        String normalizedString = null;
        try
        {
            // Emits the entire input as one token; 256 is only the initial term buffer size.
            KeywordTokenizer src = new KeywordTokenizer(AttributeFactory.DEFAULT_ATTRIBUTE_FACTORY, 256);
            src.setReader(new StringReader(word));
            UnicodeSet unicodeSet = new UnicodeSet();
            unicodeSet.applyPattern("[[:Greek:][:Latin:]]");
            // Restricting the set means characters outside Greek and Latin skip this step, though
            // ICU folding later still applies to them.
            Normalizer2 normalizeFilter = new FilteredNormalizer2(Normalizer2.getInstance(null, "nfkc_cf", Normalizer2.Mode.COMPOSE), unicodeSet);
            try (TokenStream tok = new ICUFoldingFilter(new ICUNormalizer2Filter(src, normalizeFilter)))
            {
                tok.reset();
                // The return value is ignored. For empty input no token is produced, the term
                // stays empty, and the check below returns the word.
                tok.incrementToken();
                normalizedString = tok.getAttribute(CharTermAttribute.class).toString();
                tok.end();
            }

            if (normalizedString == null || normalizedString.isEmpty())
            {
                return word;
            }
        }
        catch (IOException ex)
        {
            Logger.getLogger(LatinAccentNormalizer.class.getName()).log(Level.SEVERE, null, ex);
            return word;
        }
        return normalizedString;
    }
}

package com.zoho.nlp.accentnormalizer.english;

import com.zoho.nlp.accentnormalizer.AccentNormalizerInterface;

import java.text.Normalizer;

/**
 * Default normalizer: drops the diacritical marks of letters and keeps their case, so "Café
 * Zürich" becomes "Cafe Zurich". Letters without a decomposed form, such as "ø", stay as they are.
 */
public class EnglishAccentNormalizer implements AccentNormalizerInterface
{
    @Override
    public String normalize(String word)
    {
        if (word == null)
        {
            return null;
        }
        return Normalizer.normalize(word, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}

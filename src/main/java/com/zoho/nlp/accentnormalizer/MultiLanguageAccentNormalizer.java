/*
 * Concrete, instantiable form of the Latin normalizer, with its behaviour unchanged.
 */
package com.zoho.nlp.accentnormalizer;

import com.zoho.nlp.accentnormalizer.latin.LatinAccentNormalizer;

public class MultiLanguageAccentNormalizer extends LatinAccentNormalizer
{

    @Override
    public String normalize(String word)
    {
        return super.normalize(word);
    }

}

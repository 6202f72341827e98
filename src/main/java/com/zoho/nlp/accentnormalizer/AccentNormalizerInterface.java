package com.zoho.nlp.accentnormalizer;

/**
 * Folds the accented letters of a word to their plain form for matching.
 */
public interface AccentNormalizerInterface
{
    String normalize(String word);
}

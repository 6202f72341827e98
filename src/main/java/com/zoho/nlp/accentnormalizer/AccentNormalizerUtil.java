package com.zoho.nlp.accentnormalizer;

import com.zoho.nlp.machinetranslation.langdetect.Language;

public class AccentNormalizerUtil
{
    /**
     * To run diffrent language based AccentNormalizer based in configuration
     *
     * @param word
     * @return
     */

    public static String normalizeAccents(String word)
    {
        // The normalizer is resolved again on every call, so per-word use repeats the class
        // lookup.
        AccentNormalizerInterface normalizer = AccentNormalizerFactory.getInstanceForNormalizer();

        return normalizer.normalize(word);
    }

    /**
     * To run diffrent language based AccentNormalizer based in configuration for
     * array of Words
     *
     * @param words
     * @return
     */

    public static String[] normalizeAccents(String[] words)
    {
        // Output keeps the input's order and length. An empty array gives an empty array.
        String[] outputTokens = new String[words.length];

        for (int i = 0; i < words.length; i++)
        {
            outputTokens[i] = normalizeAccents(words[i]);
        }
        return outputTokens;
    }

    /**
     * To run the AccentNormalizer configured for the given language and service
     *
     * @param word
     * @param language
     * @param serviceName
     * @return
     */

    public static String normalizeAccents(String word, Language language, String serviceName)
    {
        // Uses the given language and service instead of the request's own.
        AccentNormalizerInterface normalizer = AccentNormalizerFactory.getInstanceForNormalizer(language, serviceName);

        return normalizer.normalize(word);
    }

}

/*
 * Chooses the accent normalizer for a language and service. The class name comes from
 * configuration under the "ACCENT_NORMALIZER_CLASS" key, and each call creates a new instance of
 * it by reflection. When the name is absent or cannot be instantiated, an EnglishAccentNormalizer
 * is returned instead, so callers always get a usable normalizer.
 */
package com.zoho.nlp.accentnormalizer;

import com.zoho.nlp.accentnormalizer.english.EnglishAccentNormalizer;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccentNormalizerFactory
{
    private static final Logger LOGGER = Logger.getLogger(AccentNormalizerFactory.class.getName());

    /**
     * Takes the language from the current query context.
     */
    public static AccentNormalizerInterface getInstanceForNormalizer()
    {
        return getInstanceForNormalizer(NLPUtil.getQueryLanguage());
    }

    public static AccentNormalizerInterface getInstanceForNormalizer(Language language)
    {
        String accentNormalizerImplClass = NLPUtil.getImplClassWithServiceName("ACCENT_NORMALIZER_CLASS", language, NLPUtil.getServiceName());
        return getClass(accentNormalizerImplClass);
    }

    public static AccentNormalizerInterface getInstanceForNormalizer(Language language, String serviceName)
    {
        String accentNormalizerImplClass = NLPUtil.getImplClassWithServiceName("ACCENT_NORMALIZER_CLASS", language, serviceName);
        return getClass(accentNormalizerImplClass);
    }

    public static AccentNormalizerInterface getClass(String accentNormalizerImplClass)
    {
        if (accentNormalizerImplClass != null)
        {
            try
            {
                // Needs a public no-argument constructor on the configured class.
                return (AccentNormalizerInterface) Class.forName(accentNormalizerImplClass).newInstance();
            }
            catch (ClassNotFoundException | IllegalAccessException | InstantiationException e)
            {
                LOGGER.log(Level.SEVERE, "Exception thrown in class AccentNormalizerFactory ", e);
            }
        }

        // Reached both when no class name is configured and when instantiation failed, so this
        // warning also follows the severe log above.
        LOGGER.log(Level.WARNING, "AccentNormalizerImplClass is Null");

        return new EnglishAccentNormalizer();
    }
}

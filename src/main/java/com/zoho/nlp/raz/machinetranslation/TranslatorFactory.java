/*
 * Builds translators by reflection from class names read through NLPUtil.getImplClass under the
 * keys TRANSLATOR_IMPL_CLASS and REVERSE_TRANSLATOR_IMPL_CLASS. A direct translator class gets the
 * spans, tokens and language when it has a public (Span[], String[], Language) constructor.
 * Otherwise it gets only the language, through a public (Language) constructor. A reverse
 * translator class needs a (Language, TranslatorType) constructor. Each factory method returns
 * null when no class is configured or reflection fails, and logs the failure; callers then leave
 * the query or token untranslated.
 */
package com.zoho.nlp.raz.machinetranslation;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.TranslatorType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.machinetranslation.reverse.ReverseTranslator;
import com.zoho.nlp.util.NLPUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class TranslatorFactory
{
    private static final Logger LOGGER = Logger.getLogger(TranslatorFactory.class.getName());
    
    public static DirectTranslator getInstanceForDirectTranslator(Span[] ner,String[] tokens,Language language) throws NLPException {
        
        String translatorImplClass = NLPUtil.getImplClass( "TRANSLATOR_IMPL_CLASS" );
        if(translatorImplClass!= null)
        {
            try {
                Class<?> clazz = Class.forName(translatorImplClass);
                // The three-argument form is checked first, so a class with both constructors
                // receives the spans and tokens.
                if(hasConstructor(clazz, Span[].class, String[].class, Language.class))
                {
                    Constructor<?> constructor = clazz.getConstructor(Span[].class, String[].class, Language.class);
                    // An exception thrown inside the constructor arrives as
                    // InvocationTargetException, which is logged rather than rethrown, so the
                    // method yields null.
                    return (DirectTranslator) constructor.newInstance(ner, tokens, language);
                }
                else if (hasConstructor(clazz, Language.class)) {
                    Constructor<?> constructor = clazz.getConstructor(Language.class);
                    return (DirectTranslator) constructor.newInstance(language);
                }
            }
            catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e)
            {
                LOGGER.log(Level.SEVERE, "Exception thrown in class " + TranslatorFactory.class.getSimpleName() + ": DirectTranslator", e);
            }
        }
        // Also reached when the class has neither constructor.
        return null;
    }

    private static boolean hasConstructor(Class<?> clazz, Class<?>... parameterTypes) {
        try {
            // getConstructor sees only public constructors, so a non-public one counts as absent.
            clazz.getConstructor(parameterTypes);
            return true;
        }
        catch (NoSuchMethodException e) {
            return false;
        }
    }
    
    public static ReverseTranslator getInstanceForReverseTranslator(Language language, TranslatorType type)throws NLPException{
        
        String reverseTranslatorImplClass = NLPUtil.getImplClass( "REVERSE_TRANSLATOR_IMPL_CLASS" );
        if(reverseTranslatorImplClass!= null){
            try {
                Class<?> clazz = Class.forName(reverseTranslatorImplClass);
                // Unlike the direct path, a missing constructor here raises NoSuchMethodException,
                // which is logged and gives null.
                Constructor<?> constructor = clazz.getConstructor(Language.class, TranslatorType.class);
                return (ReverseTranslator) constructor.newInstance(language,type);
            }
            catch (ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e)
            {
                LOGGER.log(Level.SEVERE, "Exception thrown in class " + TranslatorFactory.class.getSimpleName() + " : ReverseTranslator", e);
            }
        }
        return null;
    }
}

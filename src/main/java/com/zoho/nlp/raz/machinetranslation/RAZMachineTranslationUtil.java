/*
 * Helpers for translating one entity and for stepping through token and span arrays.
 * getTranslatedEntity first accent-folds, trims and lowercases the token. It then asks the
 * configured direct translator for that token, passing a one-element token array and the span as
 * its only span. It returns the translator's answer, null included. If no translator is
 * configured, or an NLPException is raised, it returns the preprocessed token instead.
 */
package com.zoho.nlp.raz.machinetranslation;

import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.helper.MachineTranslationUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class RAZMachineTranslationUtil
{
    public static String getTranslatedEntity(String token,Span span,Language language)
    {
        String serviceName = NLPUtil.getServiceName();
        token = preProcessToken(token, language, serviceName);

        try
        {
            Span ner[] = {span};
            String[] tokens = {token};
            DirectTranslator tr = TranslatorFactory.getInstanceForDirectTranslator(ner,tokens,language);
            if(tr == null)
                return token;
            return tr.translate(token, span);
        }
        catch(NLPException ex)
        {
            Logger.getLogger(MachineTranslationUtil.class.getName()).log(Level.SEVERE, null, ex);
        }
        return token;
    }
    
    private static String preProcessToken(String token, Language language, String serviceName)
    {
        NLPCoreAPI nlpCoreImpl = NLPCoreFactory.getNLPCoreImpl();
        token = nlpCoreImpl.normalizeAccents(token, language, serviceName);
        token = token.trim().toLowerCase();
        return token;
    }


        
   public static String getNextToken(int index,String[] tokens)
   {
       // Returns null only for the last index; any index beyond it fails with
       // ArrayIndexOutOfBoundsException.
       if(index==(tokens.length-1))
            return null;
        return tokens[index + 1];
   }
   
   public static Span getNextSpan(Span currSpan,Span[] nerSpans)
   {
       for(int i=0;i<nerSpans.length;i++)
       {
           Span span=nerSpans[i];
           // Spans are matched by end offset alone, so the first span sharing that end wins. The
           // span after it is returned, or null when it is the last span or nothing matches.
           if(span.getEnd()==currSpan.getEnd())
           {
               if(i==nerSpans.length-1)
                   return null;
               return nerSpans[i+1];
           }
       }
       return null;
   }
   
}

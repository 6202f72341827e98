/*
 * Creates an LLMServiceHandler by reflection. It picks a class name from a configuration property
 * based on which implementation was requested, and builds it with its no-argument constructor. The
 * two overloads map an extractor choice and an interpreter choice to the same properties. Any
 * failure is logged and gives null, so callers must handle a null handler.
 */
package com.zoho.nlp.raz.complexqueries1;

import com.zoho.nlp.raz.complexqueries1.extraction.ExtractorImplementation;
import com.zoho.nlp.raz.complexqueries1.interpretation.InterpreterImplementation;
import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LLMServiceHandlerFactory {
    
    private static final Logger LOGGER = Logger.getLogger(LLMServiceHandlerFactory.class.getName());
    
    /**
     * LLM_OPENAI and LLM_QWEN each read their own property. NATIVE_ENGINE falls to default, keeps
     * className null and returns null, as does a null argument. A new instance is built on each
     * call; nothing is cached.
     */
    public static LLMServiceHandler getLLMServiceHandler(ExtractorImplementation extractorImplementation) {
        if (extractorImplementation != null) {
            try {
                String className = null;
                switch (extractorImplementation) {
                    case LLM_OPENAI: {
                        className = NLPUtil.getPropertyValue("RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS");
                        break;
                    }
                    case LLM_QWEN: {
                        className = NLPUtil.getPropertyValue("RAZ_COMPLEX_QUERY_QWEN_HANDLER_CLASS");
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (className == null) {
                    return null;
                }
                // The loaded class must be public, have an accessible no-argument constructor and
                // implement LLMServiceHandler. Otherwise the resulting exception, including a
                // ClassCastException, is caught below and null is returned.
                return (LLMServiceHandler) Class.forName(className).newInstance();
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while instantiating LLM Service Handler", e);
            }
        }
        return null;
    }
    
    /**
     * Same mapping as the extractor overload: only LLM_OPENAI and LLM_QWEN resolve a class name.
     * Any other constant, or null, returns null.
     */
    public static LLMServiceHandler getLLMServiceHandler(InterpreterImplementation interpreterImplementation) {
        if (interpreterImplementation != null) {
            try {
                String className = null;
                switch (interpreterImplementation) {
                    case LLM_OPENAI: {
                        className = NLPUtil.getPropertyValue("RAZ_COMPLEX_QUERY_OPENAI_HANDLER_CLASS");
                        break;
                    }
                    case LLM_QWEN: {
                        className = NLPUtil.getPropertyValue("RAZ_COMPLEX_QUERY_QWEN_HANDLER_CLASS");
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (className == null) {
                    return null;
                }
                return (LLMServiceHandler) Class.forName(className).newInstance();
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception occurred while instantiating LLM Service Handler", e);
            }
        }
        return null;
    }
}

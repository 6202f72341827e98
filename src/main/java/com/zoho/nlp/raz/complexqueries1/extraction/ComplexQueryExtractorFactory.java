/*
 * Maps an ExtractorImplementation to a new extractor on each call. LLM_OPENAI and LLM_QWEN get
 * their own LLM extractors, and everything else uses the native one.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

import com.zoho.nlp.raz.complexqueries1.extraction.core.ComplexQueryNativeExtractor;
import com.zoho.nlp.raz.complexqueries1.extraction.llm.ComplexQueryOpenAIExtractor;
import com.zoho.nlp.raz.complexqueries1.extraction.llm.ComplexQueryQwenExtractor;

public class ComplexQueryExtractorFactory {
    
    /**
     * Both NATIVE_ENGINE and a null argument go to the default native extractor, so this method
     * never returns null.
     */
    public static ComplexQueryExtractor getComplexQueryExtractor(ExtractorImplementation extractorImplementation) {
        if (extractorImplementation == ExtractorImplementation.LLM_OPENAI) {
            return new ComplexQueryOpenAIExtractor();
        }
        else if (extractorImplementation == ExtractorImplementation.LLM_QWEN) {
            return new ComplexQueryQwenExtractor();
        }
        return getDefaultImplementation();
    }
    
    private static ComplexQueryExtractor getDefaultImplementation() {
        return new ComplexQueryNativeExtractor();
    }
}

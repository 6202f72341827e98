/*
 * The three ways to extract or interpret a complex query.
 */
package com.zoho.nlp.raz.complexqueries1.extraction;

public enum ExtractorImplementation {
    
    LLM_OPENAI, LLM_QWEN, NATIVE_ENGINE;
}

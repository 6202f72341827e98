/*
 * Selects which interpreter ComplexQueryInterpreterFactory constructs.
 */
package com.zoho.nlp.raz.complexqueries1.interpretation;

public enum InterpreterImplementation {
    LLM_OPENAI,
    LLM_QWEN,
    NATIVE_ENGINE; 
}

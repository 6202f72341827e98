/*
 * Abstract base with no members; concrete subclasses supply the interface's extraction method.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.llm;

import com.zoho.nlp.raz.complexqueries1.extraction.ComplexQueryExtractor;

public abstract class ComplexQueryLLMExtractor implements ComplexQueryExtractor {
}

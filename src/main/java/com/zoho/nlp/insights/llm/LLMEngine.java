/*
 * Declares an empty interface with no methods in this package.
 */
package com.zoho.nlp.insights.llm;

public interface LLMEngine  {
}

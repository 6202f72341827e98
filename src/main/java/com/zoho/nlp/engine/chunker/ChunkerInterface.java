/*
 * Common contract: tokens and their NER spans in, chunk spans out.
 */
package com.zoho.nlp.engine.chunker;

import opennlp.tools.util.Span;

public interface ChunkerInterface {

    Span[] chunk(String[] tokens, Span[] nerTags) throws Exception;

}

package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.chunker.ChunkerProp;

import opennlp.tools.util.Span;

/**
 * Groups the entities of a query into chunk spans, with the chunker models of the ChunkerProp.
 */
public interface Chunker {

	Span[] chunk(ChunkerProp chunkerProp);
}

package com.zoho.nlp.translation;

import com.zoho.nlp.engine.chunker.ChunkerUtil;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

/**
 * Groups the entities of a criteria with the given chunker model; the NER spans stand in for the
 * part-of-speech tags, as the translation chunkers were trained.
 */
public class ChunkerImpl {

    public Span[] chunk(String[] tokens, Span[] namedEntitySpans, ChunkerModel chunkerModel) {
        String[] posTags = ChunkerUtil.getPOSTagsForChunker(tokens, namedEntitySpans);
        ChunkerME chunker = new ChunkerME(chunkerModel);
        Span[] groupSpans = chunker.chunkAsSpans(tokens, posTags);
        ChunkerUtil.populateSpanWithProb(groupSpans, chunker.probs());
        return groupSpans;
    }
}

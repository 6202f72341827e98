/*
 * Chunks tokens with the default chunker model, feeding it per-token tags built from the NER spans
 * in place of POS tags. Each span is then replaced with one carrying its average token
 * probability, and trace actions wrap the chunking.
 */
package com.zoho.nlp.engine.chunker;

import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.Arrays;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

public class ChunkerImpl implements ChunkerInterface
{


    @Override
    public Span[] chunk(String[] tokens, Span[] nerTags) throws Exception
    {
        ChunkerModel chunkerModel = ModelHandler.getChunkerModel();
        String posTags[] = ChunkerUtil.getPOSTagsForChunker(tokens, nerTags);
        NLPTracer.startMethodAction("Chunker.chunk",new StringTrace(Arrays.toString(tokens) +" | "+Arrays.toString(posTags) ));
        ChunkerME groupChunker = new ChunkerME(chunkerModel);
        Span[] groupSpans = groupChunker.chunkAsSpans(tokens, posTags);
        // probs() belongs to the last chunkAsSpans call on this ChunkerME.
        double[] probabilities = groupChunker.probs();
        ChunkerUtil.populateSpanWithProb(groupSpans, probabilities);
        NLPTracer.endMethodAction("Chunker.chunk",new StringTrace(Arrays.toString(groupSpans)));

        return groupSpans;
    }

    }

/*
 * Combines the default and explicit chunkers, which both run on the same tokens and NER spans.
 * Each NER span takes the explicit chunker's group label when that chunker returned it, and
 * otherwise the default chunker's label for an identical range. Ranges are compared as "start_end"
 * strings and parsed back into spans at the end.
 */
package com.zoho.nlp.engine.chunker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

public class ChunkerHybridImpl implements ChunkerInterface {

    @Override
    public Span[] chunk(String[] tokens, Span[] nerSpans) throws Exception {

        ChunkerImpl chunkerImpl = new ChunkerImpl();
        Span[] defaultChunkerSpans = chunkerImpl.chunk(tokens, nerSpans);

        ChunkerExplicitImpl chunkerExplicitImpl = new ChunkerExplicitImpl();
        Span[] explicitChunkerSpans = chunkerExplicitImpl.chunk(tokens, nerSpans);

        Span[] hybridChunkerSpans = getHybridChunkerSpans(defaultChunkerSpans, explicitChunkerSpans, nerSpans);
        return hybridChunkerSpans;
    }

    private Span[] getHybridChunkerSpans(Span[] defaultChunkerSpans, Span[] explicitChunkerSpans, Span[] nerSpans) {

        // nerSpanStartEnd ends up holding only the NER ranges the explicit chunker left
        // unlabelled, and nerWiseGroup maps each range to its chosen label.
        Set<String> nerSpanStartEnd = new HashSet<>();
        Map<String, String> nerWiseGroup = new HashMap<>();
        ArrayList<Span> hybridChunkerSpans = new ArrayList<>();

        for (Span nerSpan : nerSpans) {
            String spanStartEnd = getNERStartAndEnd(nerSpan);
            nerSpanStartEnd.add(spanStartEnd);
        }

        for (Span explicitChunkerSpan : explicitChunkerSpans) {
            String spanStartEnd = getNERStartAndEnd(explicitChunkerSpan);
            String chunkerType = explicitChunkerSpan.getType();
            nerWiseGroup.put(spanStartEnd, chunkerType);
            nerSpanStartEnd.remove(spanStartEnd);
        }

        // Spans not grouped by the explicit chunker fall back to the default chunker's group
        for (Span defaultChunkerSpan : defaultChunkerSpans) {
            String spanStartEnd = getNERStartAndEnd(defaultChunkerSpan);
            String chunkerType = defaultChunkerSpan.getType();
            // Default spans whose range matches no such NER range are dropped: NER (0,2),(3,4),
            // explicit (0,2,"group1") and default (3,4,"X"),(5,6,"Y") yield (0,2,"group1") and
            // (3,4,"X").
            if (nerSpanStartEnd.contains(spanStartEnd)) {
                nerWiseGroup.put(spanStartEnd, chunkerType);
            }
        }

        // The result follows HashMap iteration, so span order is unspecified.
        Iterator<Map.Entry<String, String>> iterator = nerWiseGroup.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String,String> entry = iterator.next();
            String spanStartEnd = entry.getKey();
            String spanType = entry.getValue();
            String[] startEndTokens = spanStartEnd.split("_");
            int spanStart = Integer.parseInt(startEndTokens[0]);
            int spanEnd = Integer.parseInt(startEndTokens[1]);
            Span hybridChunkerSpan = new Span(spanStart, spanEnd, spanType);
            hybridChunkerSpans.add(hybridChunkerSpan);
        }

        return hybridChunkerSpans.toArray(new Span[hybridChunkerSpans.size()]);
    }

    private String getNERStartAndEnd(Span nerSpan) {
        // The underscore separator is what the later split("_") relies on.
        return nerSpan.getStart() + "_" + nerSpan.getEnd();
    }

}

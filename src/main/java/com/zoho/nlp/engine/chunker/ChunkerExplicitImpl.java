/*
 * Chunks tokens with the explicit chunker model after collapsing each NER span into one refined
 * token. The "token_tag" strings and the refined-to-original index map from
 * getRefinedTokensWithType are split into model tokens and tags in chunk. The model's spans are
 * widened back to original indexes through the same map. getRefinedGroupSpans then labels the NER
 * spans inside each chunk with that chunk's number, and averaged probabilities are attached last.
 */
package com.zoho.nlp.engine.chunker;

import com.zoho.nlp.ModelHandler;

import java.util.ArrayList;
import java.util.HashMap;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.util.Span;

public class ChunkerExplicitImpl implements ChunkerInterface {

    // Builds "token_tag" entries, collapsing each NER span into one refined token, and records
    // which original token indexes each refined token covers.
    private String[] getRefinedTokensWithType(String[] tokens, Span[] nerTags, HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex) {

        ArrayList<String> tokenWithTypeList = new ArrayList<>();
        // start is the first original index not yet emitted and tokensCount is the next refined
        // index; since start only moves forward, the NER spans are expected to be sorted and
        // non-overlapping.
        int start = 0, tokensCount = 0;
        for (Span nerTag : nerTags) {
            int spanStart = nerTag.getStart();
            int spanEnd = nerTag.getEnd();
            String spanType = nerTag.getType();

            for (int j = start; j < spanStart; j++) {
                tokenWithTypeList.add(tokens[j] + "_other");
                ArrayList<Integer> tempList = new ArrayList<>();
                tempList.add(j);
                refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
                tokensCount++;
            }

            // A "group" span keeps its joined text as both token and tag, and any other span
            // becomes its type twice, e.g. a "date" span over "next week" gives "date_date".
            if (spanType.equals("group")) {
                String spanValue = getSpanValue(spanStart, spanEnd, tokens);
                tokenWithTypeList.add(spanValue + "_" + spanValue);
            } else {
                String currToken = "";
                for (int j = spanStart; j < spanEnd; j++) {
                    currToken = currToken + tokens[j] + " ";
                }
                currToken = currToken.trim();
                // A span reading "how many" turns type "q" into "q-many_q-many".
                if (currToken.equals("how many") || currToken.equals("how much")) {
                    spanType = spanType + "-many";
                }
                tokenWithTypeList.add(spanType + "_" + spanType);
            }
            ArrayList<Integer> tempList = new ArrayList<>();
            for (int j = spanStart; j < spanEnd; j++) {
                tempList.add(j);
            }

            // For tokens [show, how, many, deals] and span (1,3), this puts 1:[1,2], and with the
            // surrounding loops the map becomes {0:[0], 1:[1,2], 2:[3]}.
            refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
            tokensCount++;
            start = spanEnd;
        }
        for (int j = start; j < tokens.length; j++) {
            tokenWithTypeList.add(tokens[j] + "_other");
            ArrayList<Integer> tempList = new ArrayList<>();
            tempList.add(j);
            refinedTokenIndexVsOrgTokenIndex.put(tokensCount, tempList);
            tokensCount++;
        }
        return tokenWithTypeList.toArray(new String[tokenWithTypeList.size()]);
    }

    // A span entry repeats the same text on both sides of the separator; any other entry ends in "_other".
    private int getTokenTagSeparator(String tokenWithType, ArrayList<Integer> orgIndexes, Span[] nerTags) {
        // An empty list comes only from a span whose end is not past its start, so it counts as a
        // span entry, and the short-circuit below skips get(0) for it.
        boolean isSpanEntry = orgIndexes.isEmpty();
        for (Span nerTag : nerTags) {
            if (!isSpanEntry && nerTag.contains(orgIndexes.get(0))) {
                isSpanEntry = true;
            }
        }
        // Halving relies on equal halves: "a_b_a_b" has length 7 and splits at 3, which keeps an
        // underscore inside group text, while "foo_bar_other" splits at its last underscore.
        return isSpanEntry ? tokenWithType.length() / 2 : tokenWithType.lastIndexOf("_");
    }

    private String getSpanValue(int startSpan, int endSpan, String[] tokens) {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int i = startSpan; i < endSpan; i++) {
            stringBuilder.append(tokens[i]).append(" ");
        }
        return stringBuilder.toString().trim();
    }

    private Span[] getRefinedChunkSpans(Span[] explicitChunkSpans, HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex) {
        Span[] refinedSpans = new Span[explicitChunkSpans.length];
        for (int i = 0; i < explicitChunkSpans.length; i++) {
            int spanStart = explicitChunkSpans[i].getStart();
            int spanEnd = explicitChunkSpans[i].getEnd();
            String spanType = explicitChunkSpans[i].getType();
            // With map {1:[1,2], 2:[3]}, refined chunk (1,3) becomes original span (1,4): the
            // first index of refined 1, and one past the last index of refined 2.
            ArrayList<Integer> targetStartSpanList = refinedTokenIndexVsOrgTokenIndex.get(spanStart);
            ArrayList<Integer> targetEndSpanList = refinedTokenIndexVsOrgTokenIndex.get(spanEnd -1);
            refinedSpans[i] = new Span(targetStartSpanList.get(0), targetEndSpanList.get(targetEndSpanList.size()-1)+1, spanType);
        }
        return refinedSpans;
    }

    @Override
    public Span[] chunk(String[] tokens, Span[] nerTags) throws Exception {
        ChunkerModel chunkerModel = ModelHandler.getExplicitChunkerModel();
        HashMap<Integer, ArrayList<Integer>> refinedTokenIndexVsOrgTokenIndex = new HashMap<>();
        String[] tokenWithType = getRefinedTokensWithType(tokens, nerTags, refinedTokenIndexVsOrgTokenIndex);

        ArrayList<String> refinedTokenList = new ArrayList<>();
        ArrayList<String> refinedPosList = new ArrayList<>();
        for (int i = 0; i < tokenWithType.length; i++) {
            // Each entry is "token_tag"; it is divided at the separator between token and tag.
            int separator = getTokenTagSeparator(tokenWithType[i], refinedTokenIndexVsOrgTokenIndex.get(i), nerTags);
            refinedTokenList.add(tokenWithType[i].substring(0, separator));
            refinedPosList.add(tokenWithType[i].substring(separator + 1));

        }

        String[] posTags = refinedPosList.toArray(new String[refinedTokenList.size()]);
        tokens = refinedTokenList.toArray(new String[refinedTokenList.size()]);
        ChunkerME explicitChunker = new ChunkerME(chunkerModel);
        // The model sees the refined sequence, so these spans use refined indexes until they are
        // mapped back.
        Span[] explicitChunkSpans = explicitChunker.chunkAsSpans(tokens, posTags);
        explicitChunkSpans = getRefinedChunkSpans(explicitChunkSpans, refinedTokenIndexVsOrgTokenIndex);
        explicitChunkSpans = getRefinedGroupSpans(explicitChunkSpans, nerTags);
        // probs() reports the last sequence decoded by this ChunkerME, so it must follow
        // chunkAsSpans.
        double[] probabilities = explicitChunker.probs();
        ChunkerUtil.populateSpanWithProb(explicitChunkSpans, probabilities);
        return explicitChunkSpans;
    }

    /**
     * Chunks (0,4) and (5,7) with NER spans (1,3,"date") and (5,6,"user") give (1,3,"group1") and
     * (5,6,"group2"); NER spans outside every chunk are dropped.
     */
    private Span[] getRefinedGroupSpans(Span[] explicitChunkSpans, Span[] nerSpans) {
        ArrayList<Span> refinedGroupSpan = new ArrayList<>();
        for (int i = 0; i < explicitChunkSpans.length; i++) {
            getRestictedNERSpansForTheGroup(explicitChunkSpans[i], nerSpans, refinedGroupSpan, i + 1);
        }
        return refinedGroupSpan.toArray(new Span[refinedGroupSpan.size()]);
    }

    private void getRestictedNERSpansForTheGroup(Span groupSpan, Span[] nerSpans, ArrayList<Span> groupSpanList, int groupNo) {
        int groupStart = groupSpan.getStart();
        int groupEnd = groupSpan.getEnd();
        for (int i = 0; i < nerSpans.length; i++) {
            Span span = nerSpans[i];
            int nerStart = span.getStart();
            int nerEnd = span.getEnd();
            String nerType = span.getType();
            // Only NER spans lying wholly inside the chunk and not typed "group" are relabelled.
            if (nerStart >= groupStart && nerEnd <= groupEnd && !nerType.equals("group")) {
                groupSpanList.add(new Span(span.getStart(), span.getEnd(), "group" + groupNo));
            }
        }
    }
}

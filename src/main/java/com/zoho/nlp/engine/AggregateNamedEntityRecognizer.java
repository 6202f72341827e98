/*
 * Produces the final entity spans for a tokenized query by merging spans from statistical name
 * finders with dictionary and autosuggest spans. The main find overload can first rewrite the
 * tokens through a separator that inserts connector words between adjacent dictionary matches. It
 * then moves the input spans onto the rewritten positions, runs the name finder, removes conflicts
 * and interprets tags twice, and maps the result back, restarting without separation whenever a
 * position mapping fails. Conflict removal wraps each span in an Annotation tagged with its
 * source, sorts them and sweeps them with a stack, choosing which of two equal, partly overlapping
 * or nested spans to drop. The dictionary and autosuggest spans are put in a thread-local holder
 * while recognition runs, and autosuggest spans are rewritten to probability 1.0 first.
 */
package com.zoho.nlp.engine;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.OpenNLPDictionaryHolder;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.engine.unstructured.RefineSentenceInterface;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.ner.NERAdditionalInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.resource.models.NLPNERModel;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.threadlocal.NLPThreadLocalConstants;
import com.zoho.nlp.threadlocal.RAZThreadLocal;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.Span;

import org.json.JSONException;

/**
 * Combines the dictionary spans, autosuggest spans and OpenNLP NER spans into one set of spans.
 * Conflicts considered are spans with the same start and end index, intersecting spans
 * and spans subsuming one another.
 */
public class AggregateNamedEntityRecognizer {

    private static final Logger LOGGER = Logger.getLogger(AggregateNamedEntityRecognizer.class.getName());

    /**
     * The implementation whose steps the NLPCoreAPI form of find runs; null for the older forms.
     */
    private NLPCoreAPI nlpCoreAPI;

    public AggregateNamedEntityRecognizer() {
    }

    public AggregateNamedEntityRecognizer(NLPCoreAPI nlpCoreAPI) {
        this.nlpCoreAPI = nlpCoreAPI;
    }

    public NLPCoreAPI getNLPCoreAPI() {
        return nlpCoreAPI;
    }

    /**
     * The NLPCoreAPI form: every loaded NER model of the current service and language tags the
     * tokens (keyed by model index), the implementation merges them, resolves their conflicts with
     * the dictionary and autosuggest spans, interprets the tags and resolves confusions. As in the
     * older form, conflicts and interpretation run twice, and autosuggest spans get probability
     * 1.0 so that they win every conflict. A failing model is logged and skipped.
     */
    public Span[] find(String[] tokens, Span[] dictSpans, Span[] autosuggestSpanArr, NERAdditionalInformation additionalInformation) {
        // Start time used only for the trace record written when the method returns.
        Long startTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("AggregateNamedEntityRecognizer.find", new StringTrace("Original Tokens : " + Arrays.toString(tokens)), Boolean.TRUE);
        // Autosuggest spans are copied with probability 1.0 before they go into the holder, so the
        // holder and both conflict passes receive the raised value.
        if (autosuggestSpanArr != null) {
            autosuggestSpanArr = updateAutoSuggestSpanArrProbability(autosuggestSpanArr);
        }
        // The dictionary features of the NER models read the current dictionary and autosuggest
        // spans from the thread-local holder; the prediction-mode default is put back at the end.
        Boolean usePartialDictMatches = additionalInformation == null ? null : additionalInformation.usePartialDictMatches();
        NLPThreadLocal.setAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_DICTIONARYHOLDER,
                new DictionaryHolder(dictSpans, autosuggestSpanArr, usePartialDictMatches, null, null, null));
        // Declared outside the try because the exit trace logs the raw model spans as well as the
        // output.
        Span[] nerSpanArr;
        Span[] outputSpanArr;
        try {
            // Filled in the iteration order of the map returned by getNERModel. A null model map
            // leaves it empty, and a model that throws leaves no entry for its index.
            Map<Integer, Span[]> modelIndexVsNERSpans = new LinkedHashMap<>();
            Map<Integer, NLPNERModel> nerModels = ModelHandler.getNERModel();
            if (nerModels != null) {
                for (Map.Entry<Integer, NLPNERModel> nerModel : nerModels.entrySet()) {
                    try {
                        modelIndexVsNERSpans.put(nerModel.getKey(), nerModel.getValue().getNERSpans(tokens));
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception occured while finding NER ", e);
                    }
                }
            }
            // The combined model spans are computed once and handed unchanged to every later step,
            // so each step compares against the raw model output rather than against earlier
            // results.
            nerSpanArr = nlpCoreAPI.getNERSpans(modelIndexVsNERSpans);
            // First pass: model spans against the dictionary and autosuggest spans as given.
            Span[] conflictsRemovedSpanArr = nlpCoreAPI.resolveNERConflicts(nerSpanArr, dictSpans, autosuggestSpanArr, additionalInformation);
            outputSpanArr = nlpCoreAPI.interpretNERTags(tokens, conflictsRemovedSpanArr, dictSpans, nerSpanArr, additionalInformation);
            // Second pass: the interpreted spans take the dictionary slot, so spans introduced by
            // interpretation are checked again against the raw model spans and the autosuggest
            // spans.
            outputSpanArr = nlpCoreAPI.resolveNERConflicts(nerSpanArr, outputSpanArr, autosuggestSpanArr, additionalInformation);
            outputSpanArr = nlpCoreAPI.interpretNERTags(tokens, outputSpanArr, dictSpans, nerSpanArr, additionalInformation);
            // Confusion resolution runs last, after both interpretation passes.
            outputSpanArr = nlpCoreAPI.resolveConfusions(tokens, outputSpanArr, nerSpanArr, additionalInformation);
            // Sorted in Span's natural order by position, so callers receive the spans left to
            // right.
            Arrays.sort(outputSpanArr);
        } finally {
            // Runs even when a step throws, so a later call on this thread does not see this
            // call's spans. An empty holder is stored; the key itself is not removed.
            NLPThreadLocal.setAttribute(NLPThreadLocalConstants.THREADLOCAL_KEY_DICTIONARYHOLDER, new DictionaryHolder());
        }
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("AggregateNamedEntityRecognizer.find", new StringTrace("Output : " + Arrays.toString(outputSpanArr) + " NER Span Arr : " + Arrays.toString(nerSpanArr) + " Dictionary Span Arr : " + Arrays.toString(dictSpans) + " Autosuggest Span Arr : " + Arrays.toString(autosuggestSpanArr)), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        return outputSpanArr;
    }

    /**
     * Delegates to the overload without database and cluster details; the dictionaries are not used.
     *
     * @param tokenNameFinderModel The OpenNLP NER model
     * @param dictionaries The list of OpenNLP Dictionary
     * @param tokens The tokens to be NERed
     * @return the found spans
     * @throws JSONException
     * @throws Exception
     */
    @Deprecated
    public Span[] find(TokenNameFinderModel tokenNameFinderModel, List<OpenNLPDictionaryHolder> dictionaries, String[] tokens, Boolean doSeparating) throws JSONException, Exception {
        return this.find(tokenNameFinderModel, tokens, null, null, null, doSeparating);
    }
    
    @Deprecated
    public Span[] find(TokenNameFinderModel tokenNameFinderModel, String[] tokens, Long zdbID, Long clusterID, HttpServletRequest request, Boolean doSeparating) throws JSONException, Exception {
        return this.find(tokenNameFinderModel, tokens, new Span[0], new Span[0], new Span[0], zdbID, clusterID, request, doSeparating);
    }
    
    /**
     * Same as the fuller overload with partial dictionary matching turned off.
     */
    public Span[] find(TokenNameFinderModel tokenNameFinderModel, String[] originalTokens, Span[] dictSpanArr, Span[] autosuggestSpanArr, Span[] connectorSpans, Long zdbID, Long clusterID, HttpServletRequest request, Boolean doSeparating) throws JSONException, Exception {
        return this.find(tokenNameFinderModel, originalTokens, dictSpanArr, autosuggestSpanArr, false, connectorSpans, zdbID, clusterID, request, doSeparating);
    }

    /**
     * Drops null spans and every span whose start and end repeat an earlier span's, keeping the
     * first in array order whatever its type. For example, [0,2) dimension followed by [0,2)
     * measure keeps only the dimension span. The set and the list grow together, so the sized
     * array is filled exactly.
     */
    private Span[] mergeDimMeaSpans(Span[] spans) {
        
        // Remove the duplicate spans
        Set<Pair<Integer, Integer>> startEndIndexPairSet = new HashSet<>();
        List<Span> refinedSpans = new ArrayList<>();
        
        for (Span span: spans) {
            
            if (span != null) {
                Pair<Integer, Integer> startEndIndex = new Pair<>(span.getStart(), span.getEnd());
                if (!startEndIndexPairSet.contains(startEndIndex)) {
                    refinedSpans.add(span);
                    startEndIndexPairSet.add(startEndIndex);
                }
            }
        }
        return refinedSpans.toArray(new Span[startEndIndexPairSet.size()]);
    }

    /**
     * With doSeparating set, the dictionary and connector spans are resolved into one set, passed
     * to the separator implementation, and the input spans are re-indexed onto the tokens it
     * returns. Recognition then runs on those tokens and the output is mapped back. Any failed
     * mapping restarts the whole call with doSeparating false. Recognition itself runs one OpenNLP
     * name finder, removes conflicts, interprets tags, removes conflicts again and interprets
     * again.
     */
    public Span[] find(TokenNameFinderModel tokenNameFinderModel, String[] originalTokens, Span[] dictSpans, Span[] autosuggestSpanArr, Boolean usePartialDictMatches, Span[] connectorSpans, Long zdbID, Long clusterID, HttpServletRequest request, Boolean doSeparating) throws JSONException, Exception {
        
        Pair<String[], BidirectionalMap<Integer, Integer>> refinedTokenVSActualTokenIndexMapPair = null;
        BidirectionalMap<Integer, Integer> refinedTokenVSActualTokenIndexMap = null;
        // Copies of the inputs. The separator branch overwrites the parameters with their
        // rewritten forms, and the last fallback must restart from these originals.
        String[] actualTokens = originalTokens;
        Span[] actualDictSpans = dictSpans;
        Span[] actualAutosuggestSpanArr = autosuggestSpanArr;
        
        if (doSeparating) {
            
            Long startSeperatorTime = System.currentTimeMillis();
            
            Span[] targetDictSpansForSeperator = dictSpans;
            // For partial matching, the separator works from a fresh dictionary lookup over the
            // tokens, seeded with the date spans and the database and cluster ids, instead of the
            // spans passed in.
            if (Objects.equals(usePartialDictMatches, Boolean.TRUE)) {
                
                Span[] dateNERSpanArr = RAZUtil.getDateDictSpans(originalTokens, request);
                targetDictSpansForSeperator = RAZUtil.getDictSpans(originalTokens, dateNERSpanArr, zdbID, clusterID, request, Boolean.FALSE);
            }
            
            // Confusions among the separator's spans are resolved with the custom-dictionary
            // rules, whatever usePartialDictMatches says.
            ResolveConfusions doSeparatingResolveConfusionsImpl = new ResolveConfusionsForCustomDictionaryFeature();
            NERInterpretation nerInterPretation = new NERInterpretation(doSeparatingResolveConfusionsImpl);
            
            List<Span> targetDictSpans = new ArrayList<>();
            
            // Repeated positions are dropped before the connector spans are appended, so connector
            // spans are never deduplicated against dictionary spans.
            targetDictSpansForSeperator = mergeDimMeaSpans(targetDictSpansForSeperator);
            
            targetDictSpans.addAll(Arrays.asList(targetDictSpansForSeperator));
            targetDictSpans.addAll(Arrays.asList(connectorSpans)); 
            
            // Connector spans take part in confusion resolution alongside the dictionary spans and
            // are then stripped, so only dictionary spans reach the separator.
            Span[] resolvedConflitDictSpans = nerInterPretation.resolveConfusions(originalTokens, targetDictSpans.toArray(new Span[targetDictSpans.size()]));
            resolvedConflitDictSpans = removeConnectorSpans(resolvedConflitDictSpans);
            
            targetDictSpansForSeperator = resolvedConflitDictSpans;
            
            NLPTracer.startMethodAction("Seperator.start", new StringTrace(""), Boolean.TRUE);
            RefineSentenceInterface redefinitionImpl = RAZUtil.getRedefineSentenceImpl();
            // The first element is the rewritten token array. The code below treats the map's keys
            // as rewritten indexes and its values as original indexes; an inserted word has no
            // original index.
            refinedTokenVSActualTokenIndexMapPair = redefinitionImpl.getPreProcessedTokensAndStructuredPreProcessedTokensIndexMapPair(targetDictSpansForSeperator, originalTokens, zdbID, clusterID, request);
            String[] refinedTokens = refinedTokenVSActualTokenIndexMapPair.getFirst();
            refinedTokenVSActualTokenIndexMap = refinedTokenVSActualTokenIndexMapPair.getSecond();

            // Both span arrays are moved onto rewritten positions. A position missing from the
            // map, or a null array that makes the loop throw, yields null and leads to the
            // fallback below.
            Span[] refinedDictSpans = getRefinedSpans(dictSpans, refinedTokenVSActualTokenIndexMap);
            Span[] refinedAutoSpans = getRefinedSpans(autosuggestSpanArr, refinedTokenVSActualTokenIndexMap);
            
            if (refinedDictSpans == null || refinedAutoSpans == null || refinedTokenVSActualTokenIndexMap == null || refinedTokens == null) {
                // Falls back to an unseparated run on the original inputs, which are still
                // unchanged at this point.
                return this.find(tokenNameFinderModel, originalTokens, dictSpans, autosuggestSpanArr, usePartialDictMatches, connectorSpans, zdbID, clusterID, request, false);
            }
            
            // From here the parameters hold the rewritten view, while actualTokens,
            // actualDictSpans and actualAutosuggestSpanArr keep the originals for the final
            // fallback.
            originalTokens = refinedTokens;
            dictSpans = refinedDictSpans;
            autosuggestSpanArr = refinedAutoSpans;
            
            NLPTracer.endMethodAction("Separator", new StringTrace("Refined Tokens " + Arrays.toString(originalTokens) + " RefinedDictSpans " + Arrays.toString(dictSpans) + " RefinedAutoSuggestSpans " + Arrays.toString(autosuggestSpanArr)), false, startSeperatorTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
        
        Long aggregateNamedEntityRecognizerStartTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("AggregateNamedEntityRecognizer.find", new StringTrace("Original Tokens : " + Arrays.toString(originalTokens)), Boolean.TRUE);
        
        // Raised to 1.0 after the separator step, so the rewritten autosuggest positions are the
        // ones that get the new probability.
        if (autosuggestSpanArr != null) {
            autosuggestSpanArr = updateAutoSuggestSpanArrProbability(autosuggestSpanArr);
        }
        
        // Carries the spans together with the database id, cluster id and request, so code reading
        // the holder during recognition can use them.
        DictionaryHolder dictionaryHolder = new DictionaryHolder(dictSpans, autosuggestSpanArr, usePartialDictMatches, zdbID, clusterID, request);
        RAZThreadLocal.setDictionaryHolder(dictionaryHolder);
        
        /* OpenNLP NER */
        Span[] nerSpanArr = new Span[0];
        NLPTracer.startMethodAction("OpenNLP NER", new StringTrace(""), Boolean.TRUE);
        Long startOpenNLPTime = System.currentTimeMillis();
        try {
            // Without a model, the name finder adds no spans and the rest runs on dictionary and
            // autosuggest spans alone. A model that throws is logged and likewise adds none.
            if (tokenNameFinderModel != null) {
                NameFinderME nameFinder = new NameFinderME(tokenNameFinderModel);
                nerSpanArr = nameFinder.find(originalTokens);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding NER ", e);
        }
        Long endOpenNLPTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("OpenNLP NER", new StringTrace(""), startOpenNLPTime, endOpenNLPTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);

        Span[] conflictsRemovedSpanArr = this.removeConflicts(nerSpanArr, dictSpans, autosuggestSpanArr);
        
        /* NER Interpretation */
        ResolveConfusions resolveConfusionsImpl;
        // Picks the confusion rules that NERInterpretation applies: partial-match rules or
        // custom-dictionary rules.
        if (usePartialDictMatches) {
            resolveConfusionsImpl = new ResolveConfusionsForPartialMatch();
        }
        else {
            resolveConfusionsImpl = new ResolveConfusionsForCustomDictionaryFeature();
        }
        
        NERInterpretation interpretation = new NERInterpretation(resolveConfusionsImpl);
        Span[] outputSpanArr = interpretation.interpretNERTags(originalTokens, conflictsRemovedSpanArr, dictSpans, nerSpanArr);
        // Second conflict pass with the interpreted spans in the dictionary slot, followed by a
        // second interpretation.
        outputSpanArr = removeConflicts(nerSpanArr, outputSpanArr, autosuggestSpanArr);
        // Do again once
        outputSpanArr = interpretation.interpretNERTags(originalTokens, outputSpanArr, dictSpans, nerSpanArr);
        
        // Sorted by position before any mapping back to original tokens.
        Arrays.sort(outputSpanArr);
        RAZThreadLocal.removeDictionaryHolder();
        Long aggregateNamedEntityRecognizerEndTime = System.currentTimeMillis();
        
        NLPTracer.endMethodAction("AggregateNamedEntityRecognizer.find", new StringTrace("Output : " + Arrays.toString(outputSpanArr) + "\n" + "NER Span Arr : " + Arrays.toString(nerSpanArr) +"    Dictionary Span Arr after Merge : " + Arrays.toString(dictSpans) + "   Autosuggest Span Arr : " + Arrays.toString(autosuggestSpanArr) +"   Merged Span Arr : " + Arrays.toString(conflictsRemovedSpanArr) + " and time taken is=" + ((aggregateNamedEntityRecognizerEndTime) - (aggregateNamedEntityRecognizerStartTime)) + "ms"), aggregateNamedEntityRecognizerStartTime, aggregateNamedEntityRecognizerEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
        
        if (doSeparating) {
            
            Long startSeperatorTime = System.currentTimeMillis();
            NLPTracer.startMethodAction("Seperator.end", new StringTrace(""), Boolean.TRUE);
            
            // Reruns without separation using the current parameters, which by now hold the
            // rewritten tokens and spans.
            if (refinedTokenVSActualTokenIndexMap == null) {
                return this.find(tokenNameFinderModel, originalTokens, dictSpans, autosuggestSpanArr, usePartialDictMatches, connectorSpans, zdbID, clusterID, request, false);
            }
            
            // Turns each output span's rewritten start and last token back into original indexes.
            Span[] refinedOutputSpans = getActualSpans(outputSpanArr, refinedTokenVSActualTokenIndexMap);
            
            // A span that touches an inserted word has no original position. The whole result is
            // then discarded and recognition reruns without separation on the untouched inputs.
            if (refinedOutputSpans == null) {
                return this.find(tokenNameFinderModel, actualTokens, actualDictSpans, actualAutosuggestSpanArr, usePartialDictMatches, connectorSpans, zdbID, clusterID, request, false);
            }
            
            outputSpanArr = refinedOutputSpans;
            NLPTracer.endMethodAction("Seperator.end", new StringTrace("RefinedOutputSpans " + Arrays.toString(outputSpanArr)), false, startSeperatorTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
        }
        
        return outputSpanArr;
    }
    
    /**
     * Keeps, in order, every span whose type is not exactly "connector".
     */
    private Span[] removeConnectorSpans(Span[] targetSpans) {
        
        List<Span> refinedTargetSpans = new ArrayList<>();
        for (Span targetSpan: targetSpans) {
            if (!targetSpan.getType().equals("connector")) {
                refinedTargetSpans.add(targetSpan);
            }
        }
        
        return refinedTargetSpans.toArray(new Span[refinedTargetSpans.size()]);
    }
    
    /**
     * Maps spans from rewritten positions back to original positions by looking up the start and
     * the last covered token (end - 1), then adding one back to the end. Example: with 2->1 and
     * 3->2 in the map, rewritten [2,4) becomes original [1,3). If either lookup gives null, as for
     * an inserted comma, or anything throws, the method returns null instead of a partial array.
     */
    private Span[] getActualSpans(Span[] orgSpans, BidirectionalMap<Integer, Integer> actualTokenIndexVSRefinedTokenIndex) {
        
        try {
            
            List<Span> actualSpans = new ArrayList<>();

            for (Span orgSpan: orgSpans) {

                // For the span indexing has included connector token in the query (refined tokens), getting the actual token index
                Integer actualSpanStartIndex = actualTokenIndexVSRefinedTokenIndex.getVal(orgSpan.getStart());
                Integer actualSpanEndIndex = actualTokenIndexVSRefinedTokenIndex.getVal(orgSpan.getEnd() - 1);

                if (actualSpanStartIndex == null || actualSpanEndIndex == null) {
                    return null; // Connector tokens are mapped to null as they are not part of the actual tokens
                }

                actualSpans.add(new Span(actualSpanStartIndex, actualSpanEndIndex + 1, orgSpan.getType(), orgSpan.getProb()));
            }

            return actualSpans.toArray(new Span[actualSpans.size()]);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while generating the actual spans", e);
            return null;
        }
    }
    
    /**
     * The reverse of getActualSpans: looks up the original start and last token by value to find
     * their rewritten indexes. Example: with 3->2 and 4->3 in the map, original [2,4) becomes
     * rewritten [3,5). An index with no entry, or any exception, makes the whole result null.
     */
    private Span[] getRefinedSpans(Span[] orgSpans, BidirectionalMap<Integer, Integer> actualTokenIndexVSRefinedTokenIndex) {
        
        try {
            
            List<Span> refinedSpans = new ArrayList<>();

            for (Span orgSpan: orgSpans) {

                // For the span indexing has included connector token in the query (refined tokens), getting the refined token index
                Integer refinedSpanStartIndex = actualTokenIndexVSRefinedTokenIndex.getKey(orgSpan.getStart());
                Integer refinedSpanEndIndex = actualTokenIndexVSRefinedTokenIndex.getKey(orgSpan.getEnd() - 1);

                if (refinedSpanStartIndex == null || refinedSpanEndIndex == null) {
                    return null; 
                }

                refinedSpans.add(new Span(refinedSpanStartIndex, refinedSpanEndIndex + 1, orgSpan.getType(), orgSpan.getProb()));
            }

            return refinedSpans.toArray(new Span[refinedSpans.size()]);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while generating the refined spans", e);
            return null;
        }
    }


    /**
     * This method gets the input as dictionary spans and returns a pair containing
     * First element: The refined and updated tokens
     * Second element: The generated mapping of refined token index vs original token index (inserted tokens are mapped to null)
     * @param dictSpanArr The dictionary spans extracted
     * @param preProcessedTokens The original tokens
     * @param dbID The database ID
     * @param clusterID The cluster ID identifying the respective cluster
     * @param request The HttpServletRequest
     * @return Generates a pair which contains the refined token and mapped tokens index vs new token index bidirectional map
     */
    @Deprecated
    public Pair<String[], BidirectionalMap<Integer, Integer>> getPreProcessedTokensAndStructuredPreProcessedTokensIndexMapPair(Span [] dictSpanArr, String[] preProcessedTokens, Long dbID, Long clusterID, HttpServletRequest request)
    {
        // Keys are rewritten token indexes and values are original indexes, or null for inserted
        // words. On an exception, the tokens stay empty and the map keeps whatever was added so
        // far.
        BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokenIndexMap = new BidirectionalMap<>(); // Refined token index vs original token index map
        String[] structuredQueryTokens = new String[0];
        
        try {
            
            // Spans sharing one position with another span are already removed here, so only
            // unambiguous positions can cause insertions.
            Map<Pair<Integer, Integer>, List<Span>> startEndIndexSpansMap = getStartEndIndexSpans(dictSpanArr);
            StringBuilder stringBuilder = new StringBuilder("");

            // Index-to-token lookup used when copying plain tokens between spans.
            Map<Integer, String> tokensMap = new HashMap<>();
            for (int i = 0; i < preProcessedTokens.length; i++){
                tokensMap.put(i, preProcessedTokens[i]);
            }

            // start is the first original index not yet copied into the output.
            Integer start = 0, end = null;

            // Pairs follow the map's insertion order, which is the order of the input array. A
            // pair counts as neighbours in the query only through the index comparison below.
            List<Pair<Integer, Integer>> startEndIndexPairs = new ArrayList<>(startEndIndexSpansMap.keySet());
            int structuredTokensIndexCounter = 0;

            // Walks consecutive pairs, so the last span is never a first element, and its tokens
            // come out through the remaining-tokens loop. Example: tokens [sales, profit, by,
            // region] with measure spans [0,1), [1,2) and dimension [3,4). The first pair touches
            // and both are columns, so if no dictionary span covers [0,2) of "sales profit",
            // "sales ," is written and index 1 maps to null. Result: sales , profit by region,
            // with 0->0, 1->null, 2->1, 3->2, 4->3.
            for (int i = 0; i < (startEndIndexPairs.size() - 1); i++)
            {

                Pair<Integer, Integer> firstStartEndIndexPair = startEndIndexPairs.get(i);
                Pair<Integer, Integer> secondStartEndIndexPair = startEndIndexPairs.get(i+1);
                end = firstStartEndIndexPair.getFirst();

                List<Span> firstSpanList = startEndIndexSpansMap.get(firstStartEndIndexPair);
                List<Span> secondSpanList = startEndIndexSpansMap.get(secondStartEndIndexPair);

                // Copies plain tokens lying between the previous span's end and this span's start,
                // each getting the next rewritten index.
                for (int intermediate = start; intermediate <  end; intermediate++){
                    
                    structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter, intermediate);
                    structuredTokensIndexCounter++;
                    
                    stringBuilder.append(tokensMap.get(intermediate)).append(" ");
                }

                Integer firstSpanStartIndex = firstStartEndIndexPair.getFirst(), firstSpanEndIndex = firstStartEndIndexPair.getSecond(), secondSpanStartIndex = secondStartEndIndexPair.getFirst(), secondSpanEndIndex = secondStartEndIndexPair.getSecond();
                
                // The span's text joined from its tokens. Its tokens are then mapped one to one,
                // so the text must split back into the same number of tokens for the map to line
                // up.
                String firstSpanToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex, firstSpanEndIndex - 1, preProcessedTokens);
                structuredTokensIndexCounter = updateStructuredTokenVSPreProcessedTokensIndexMap(structuredTokenVSPreProcessedTokenIndexMap, firstSpanStartIndex, firstSpanEndIndex, structuredTokensIndexCounter);
                
                // An inserted word is considered only when the second span starts exactly where
                // the first ends.
                if (Objects.equals(firstSpanEndIndex, secondSpanStartIndex)) {
                    if (areFirstSecondSpansAreColumnEntities(firstSpanList, secondSpanList)) {

                        String targetToken = RAZUtil.getTokenUsingStartAndEndIndex(firstSpanStartIndex, secondSpanEndIndex - 1, preProcessedTokens);

                        // Looks the joined text of both spans up in the dictionary again, to see
                        // whether it is one known name.
                        DBMetaDictSpan dbMetaDictSpan = DataModelAPI.getDictionarySpans(RAZUtil.splitByWhiteSpace(targetToken), false, true, dbID, clusterID, request);
                        
                        // Positions within the joined text: from 0 to the total token count of
                        // both spans. For example, spans [3,4) and [4,6) give [0,3).
                        Integer refinedStartIndex = 0, refinedEndIndex = secondSpanEndIndex - firstSpanStartIndex;
                        // A comma goes between the two columns only when no dictionary span covers
                        // the joined text exactly.
                        if (!isFullMatch(dbMetaDictSpan, refinedStartIndex, refinedEndIndex)) {
                            stringBuilder.append(firstSpanToken).append(" , ");
                            structuredTokensIndexCounter = updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap, structuredTokensIndexCounter);
                        }
                        else {
                            stringBuilder.append(firstSpanToken).append(" ");
                        }

                    }
                    else if (areFirstSecondSpansAreCriteria(firstSpanList, secondSpanList)) {
                        // Two adjacent criteria-like spans are separated by an inserted comma.
                        stringBuilder.append(firstSpanToken).append(" , ");
                        structuredTokensIndexCounter = updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap, structuredTokensIndexCounter);
                    }
                    else if(isTargetEntityPresent(secondSpanList, "datecriteria")) {
                        // Before a date criteria, the inserted word is "in". It takes a
                        // null-mapped index just as a comma does.
                        stringBuilder.append(firstSpanToken).append(" in ");
                        structuredTokensIndexCounter = updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap, structuredTokensIndexCounter);
                    }
                    else if (isTargetEntityPresent(secondSpanList, "datefunction")) {
                        stringBuilder.append(firstSpanToken).append(" , ");
                        structuredTokensIndexCounter = updateStructuredTokenVSPreProcessedTokensIndexMapForComma(structuredTokenVSPreProcessedTokenIndexMap, structuredTokensIndexCounter);
                    }
                    else {
                        stringBuilder.append(firstSpanToken).append(" ");
                    }
                }
                else {
                    stringBuilder.append(firstSpanToken).append(" ");
                }

                // Advances past the first span. Tokens between it and the next span are copied on
                // the next iteration.
                start = firstStartEndIndexPair.getSecond();
            }

            // For remaining tokens
            for (int intermediate = start; intermediate <  preProcessedTokens.length; intermediate++) {
                
                structuredTokenVSPreProcessedTokenIndexMap.put(structuredTokensIndexCounter, intermediate);
                structuredTokensIndexCounter++;
                
                stringBuilder.append(tokensMap.get(intermediate)).append(" ");
                
            }

            // Splitting the joined text gives the rewritten tokens. Each inserted word stands
            // alone between spaces, so it becomes its own token.
            structuredQueryTokens = RAZUtil.splitByWhiteSpace(stringBuilder.toString().trim());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the refined base query", e);
        }
        
        Pair<String[], BidirectionalMap<Integer, Integer>> preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair = new Pair<>(structuredQueryTokens, structuredTokenVSPreProcessedTokenIndexMap);
        
        return preProcessedTokensAndStructuredPreProcessedTokensIndexMapPair;
    }
    
    /**
     * Maps each original index in [startIndex, endIndex) to the next rewritten index and returns
     * the advanced counter. For example, counter 2 with [5,7) maps 2->5 and 3->6, then returns 4.
     */
    @Deprecated
    private Integer updateStructuredTokenVSPreProcessedTokensIndexMap(BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokensIndexMap, Integer startIndex, Integer endIndex, Integer structuredQueryCounter) {
        for (int i = startIndex; i < endIndex; i++) {
            structuredTokenVSPreProcessedTokensIndexMap.put(structuredQueryCounter, i);
            structuredQueryCounter++;
        }
        return structuredQueryCounter;
    }
    
    /**
     * Reserves one rewritten index, mapped to null, for an inserted word with no original token,
     * and returns the counter plus one.
     */
    @Deprecated
    private Integer updateStructuredTokenVSPreProcessedTokensIndexMapForComma(BidirectionalMap<Integer, Integer> structuredTokenVSPreProcessedTokensIndexMap, Integer structuredQueryCounter) {
        structuredTokenVSPreProcessedTokensIndexMap.put(structuredQueryCounter, null); // Here, [,] token has index null, because it is not part of original query, hence structuredQueryCounter has index as null
        structuredQueryCounter++;
        return structuredQueryCounter;
    }

    /**
     * True only when each list holds at least one span of type criteria, datecriteria or
     * numericcriteria.
     */
    @Deprecated
    private Boolean areFirstSecondSpansAreCriteria(List<Span> firstSpanList, List<Span> secondSpanList) {

        Boolean firstSpanCriteriaEntity = isCriteriaEntity(firstSpanList);
        Boolean secondSpanCriteriaEntity = isCriteriaEntity(secondSpanList);

        if (firstSpanCriteriaEntity && secondSpanCriteriaEntity) {
            return true;
        }

        return false;
    }

    /**
     * True only when each list holds at least one dimension or measure span.
     */
    @Deprecated
    private Boolean areFirstSecondSpansAreColumnEntities(List<Span> firstSpanList, List<Span> secondSpanList) {

        Boolean firstSpanColumnEntity = isColumnEntity(firstSpanList);
        Boolean secondSpanColumnEntity = isColumnEntity(secondSpanList);

        if (firstSpanColumnEntity && secondSpanColumnEntity) {
            return true;
        }

        return false;
    }

    /**
     * Matches the three criteria types by exact, case-sensitive string comparison; an empty list
     * gives false.
     */
    @Deprecated
    private Boolean isCriteriaEntity(List<Span> spanList) {

        for (Span span: spanList) {

            String spanType = span.getType();
            if (spanType.equals("criteria") || spanType.equals("datecriteria") || spanType.equals("numericcriteria")) {

                return true;
            }
        }

        return false;
    }

    /**
     * A column here is only dimension or measure; criteriaKey does not count, unlike in
     * isColumnSpan.
     */
    @Deprecated
    private Boolean isColumnEntity(List<Span> spanList) {

        for (Span span: spanList) {

            String spanType = span.getType();
            if (spanType.equals("dimension") || spanType.equals("measure")) {

                return true;
            }
        }

        return false;
    }
    
    /**
     * Exact, case-sensitive type match against any span in the list.
     */
    @Deprecated
    private Boolean isTargetEntityPresent(List<Span> spanList, String targetEntity) {

        for (Span span: spanList) {

            String spanType = span.getType();
            if (spanType.equals(targetEntity)) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * True when any category span of the lookup covers exactly [startIndex, endIndex) of the
     * joined text. The Integer bounds are unboxed for the int comparison.
     */
    @Deprecated
    private Boolean isFullMatch(DBMetaDictSpan dbMetaDictSpan, Integer startIndex, Integer endIndex) {

        DBMetaDictSpanCategory[] dbMetaDictSpanCategories = dbMetaDictSpan.getDictSpanCategories();
        
        for (DBMetaDictSpanCategory dbMetaDictSpanCategory: dbMetaDictSpanCategories) {
            
            Span span = dbMetaDictSpanCategory.getSpan();
            if (span.getStart() == startIndex && span.getEnd() == endIndex) {
                return true;
            }
        }

        return false;
    }

    /**
     * To get the dictionary spans in a map format for easy usage, the dictionary spans not combined here
     * @param dictSpanArr The dictionary spans
     * @return the spans grouped by start and end index, without positions matched by more than one span
     */
    @Deprecated
    private Map<Pair<Integer, Integer>, List<Span>> getStartEndIndexSpans(Span[] dictSpanArr) {

        // Insertion-ordered, so the caller walks positions in the order the spans were given.
        Map<Pair<Integer, Integer>, List<Span>> startEndIndexSpansMap = new LinkedHashMap<>();
        Set<Pair<Integer, Integer>> ambiguousIndeces = new HashSet<>();

        for (Span dictSpan: dictSpanArr) {

            Pair<Integer, Integer> startEndIndexPair = new Pair<>(dictSpan.getStart(), dictSpan.getEnd());

            if (startEndIndexSpansMap.containsKey(startEndIndexPair)) {
                // A second span at the same start and end marks the position as ambiguous. The
                // span is still collected until the clean-up below.
                ambiguousIndeces.add(startEndIndexPair);
                startEndIndexSpansMap.get(startEndIndexPair).add(dictSpan);
            }
            else {
                List<Span> spanList = new ArrayList<>();
                spanList.add(dictSpan);
                startEndIndexSpansMap.put(startEndIndexPair, spanList);
            }
        }

        // remove all ambiguous dict spans
        for (Pair<Integer, Integer> ambiguousIndex: ambiguousIndeces) {
            // Every ambiguous position is dropped entirely. For example, [0,1) dimension and [0,1)
            // measure both disappear, and their tokens are later copied as plain tokens.
            if (startEndIndexSpansMap.containsKey(ambiguousIndex)) {
                startEndIndexSpansMap.remove(ambiguousIndex);
            }
        }
        
        return startEndIndexSpansMap;
    }
    
    
    /**
     * Matches dictionaries on the morphed tokens, resolves those matches against the earlier NER
     * spans using the original tokens, then drops every result at a position an earlier NER span
     * holds. What remains is only the new dictionary-derived spans. Any exception is logged and
     * yields an empty array.
     */
    @Deprecated
    public Span[] findDictionaryMatches(String[] originalTokensArr, String[] morphedTokensArr, Span[] oldNERSpanArr, Boolean useStemmer, Boolean canBePreProcessed, Boolean usePartialDictMatches, Long zdbID, Long clusterID, HttpServletRequest request){
        NERDictionaryMatcher dictionaryMatcher = new NERDictionaryMatcher();
        MergeSpansInterface mergeSpanImpl = new AggregateNERMergeSpansImpl();
        ResolveConfusions resolveConfusionsImpl = new ResolveConfusionsForPartialMatch();
        
        try {
            Span[] dictSpanArr = dictionaryMatcher.getDictionaryMatches(morphedTokensArr, useStemmer, mergeSpanImpl, usePartialDictMatches, zdbID, clusterID, request, canBePreProcessed);

            // The earlier NER spans are mixed in so that confusion resolution weighs the new
            // matches against them.
            ArrayList<Span> confusionsSpanArr = new ArrayList<>(Arrays.asList(dictSpanArr));
            confusionsSpanArr.addAll(Arrays.asList(oldNERSpanArr));

            Collections.sort(confusionsSpanArr);
            
            Span[] outputDictionarySpanArr = resolveConfusionsImpl.resolveNERConfusions(originalTokensArr, confusionsSpanArr.toArray(new Span[confusionsSpanArr.size()]));
            outputDictionarySpanArr = getRemovedSpanArr(outputDictionarySpanArr, oldNERSpanArr); // Span array which satisfies the confusion classes will be returned back after removing old NER Span Arr

            return outputDictionarySpanArr;
        } catch (Exception ex) {
            Logger.getLogger(AggregateNamedEntityRecognizer.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Reached only after an exception.
        return new Span[0];
    }

    /**
     * Wraps each span with its own probability and the given source, in array order. The array
     * must not be null; the array form of removeConflicts checks that before calling.
     */
    public List<Annotation> SpanToAnnotation(Span[] nerSpans, AnnotationType annotationType) {

        List<Annotation> annotationsArr = new ArrayList<>();
        for (Span span : nerSpans) {
            annotationsArr.add(new Annotation(span, span.getProb(), annotationType));
        }

        return annotationsArr;
    }

    /**
     * Unwraps the spans in list order, so the order set by conflict removal is kept.
     */
    public Span[] annotationToSpanArr(List<Annotation> annotationsArr) {
        
        ArrayList<Span> spanArr = new ArrayList<>();
        for (Annotation annotation : annotationsArr) {
            spanArr.add(annotation.getSpan());
        }

        return spanArr.toArray(new Span[spanArr.size()]);
    }

    /**
     * Null inputs are skipped. Annotations are added as NER, then dictionary, then autosuggest,
     * but the list form sorts them before the sweep.
     */
    public Span[] removeConflicts(Span[] nerSpanArr, Span[] dictSpanArr, Span[] autoSuggestSpanArr) {

        ArrayList<Annotation> allAnnotations = new ArrayList<>();

        if (nerSpanArr != null) {
            allAnnotations.addAll(SpanToAnnotation(nerSpanArr, AnnotationType.NER));
        }

        if (dictSpanArr != null) {
            allAnnotations.addAll(SpanToAnnotation(dictSpanArr, AnnotationType.DICTIONARY));
        }

        if (autoSuggestSpanArr != null) {
            allAnnotations.addAll(SpanToAnnotation(autoSuggestSpanArr, AnnotationType.AUTOSUGGEST));
        }
        
        // Removes conflicting annotations from the list in place; whatever remains becomes the
        // output.
        removeConflicts(allAnnotations);
        Span[] conflictsRemovedSpanArr = annotationToSpanArr(allAnnotations);

        return conflictsRemovedSpanArr;
    }
       
    
    /**
     * This method is used to merge different NER taggers like DictionaryMatcher
     * NER, OpenNLP NER, morphedDictionaryNER, Autosuggest tagger etc., its used
     * to merge span start from 0 to n and combine conflicts such that there
     * wont be two intersected/subset spans together in the output Span arr
     *
     * @param allAnnotations the annotations, sorted by this method; conflicting
     * annotations are removed from it in place
     */
    public void removeConflicts(List<Annotation> allAnnotations) {
        
        // With fewer than two annotations there is nothing to compare, and the list is left as
        // given.
        if (allAnnotations.size() < 2) {
            return;
        }
        // Each annotation is compared only with annotations kept on the stack, so the result
        // depends on the order this sort produces.
        Collections.sort(allAnnotations);

        // Kept annotations that later ones are compared with. One found disjoint from the current
        // annotation is popped from the stack but stays in allAnnotations.
        List<Annotation> stack = new ArrayList<>();
        stack.add(allAnnotations.get(0));

        for (int ai = 1; ai < allAnnotations.size(); ai++) {
            
            Annotation currentAnnotation = allAnnotations.get(ai);
            Span currentSpan = currentAnnotation.getSpan();
            AnnotationType currentAnnotationType = currentAnnotation.getType();
            String currentSpanType = currentSpan.getType();
            double currentAnnotationProbability = currentAnnotation.getProb();
            boolean addAnnotationToStack = Boolean.TRUE;

            // Walks the stack from the most recently kept entry downwards and stops as soon as the
            // current annotation is dropped.
            for (int ki = stack.size() - 1; ki >= 0; ki--) {
                
                Boolean removeCurrentAnnotation = Boolean.FALSE;
                Boolean removePreviousAnnotation = Boolean.FALSE;
                
                Annotation previousAnnotation = stack.get(ki);
                Span previousSpan = previousAnnotation.getSpan();
                AnnotationType previousAnnotationType = previousAnnotation.getType();
                String previousSpanType = previousSpan.getType();
                double previousAnnotationProbability = previousAnnotation.getProb();

                // Same start and end. With the same type, NER loses first (a previous NER is
                // dropped even when the current is NER too), then autosuggest wins, and between
                // two other annotations the earlier one stays.
                if (areSpanEqual(previousSpan, currentSpan)) {
                    
                    // This boolean is used to specify whether it should show 
                    // both criteria and dimension/measure
                    Boolean isReplacable = areReplacableAnnotations(previousAnnotation, currentAnnotation);

                    if (previousSpanType.equals(currentSpanType)) {
                        if (previousAnnotationType == AnnotationType.NER) {
                            removePreviousAnnotation = Boolean.TRUE;
                        } else if (currentAnnotationType == AnnotationType.NER) {
                            removeCurrentAnnotation = Boolean.TRUE;
                        } else if (previousAnnotationType == AnnotationType.AUTOSUGGEST) {
                            removeCurrentAnnotation = Boolean.TRUE;
                        } else if (currentAnnotationType == AnnotationType.AUTOSUGGEST) {
                            removePreviousAnnotation = Boolean.TRUE;
                        } else {
                            removeCurrentAnnotation = Boolean.TRUE;
                        }
                    } else {
                        // Two dictionary matches of different types at one position are both kept.
                        // The loop stops and the current annotation joins the stack without
                        // meeting older stack entries.
                        if (previousAnnotationType == AnnotationType.DICTIONARY && currentAnnotationType == AnnotationType.DICTIONARY) {
                            break;
                        } else if (previousAnnotationType == AnnotationType.AUTOSUGGEST) {
                            removeCurrentAnnotation = Boolean.TRUE;
                        } else if (currentAnnotationType == AnnotationType.AUTOSUGGEST) {
                            removePreviousAnnotation = Boolean.TRUE;
                        } else {
                            
                            // Looks one ahead. If another dictionary match shares the current
                            // dictionary span's position, the previous annotation is dropped, so
                            // both dictionary alternatives can reach the keep-both branch above.
                            Boolean hasMoreThanOneDictMatch = Boolean.FALSE;
                            if (allAnnotations.size() > ai + 1) {
                                Annotation nextAnnotation = allAnnotations.get(ai + 1);
                                Span nextSpan = nextAnnotation.getSpan();
                                if (areSpanEqual(currentSpan, nextSpan)
                                        && currentAnnotation.getType() == AnnotationType.DICTIONARY
                                        && nextAnnotation.getType() == AnnotationType.DICTIONARY) {
                                    hasMoreThanOneDictMatch = Boolean.TRUE;
                                }
                            }
                            
                            if (hasMoreThanOneDictMatch) {
                                removePreviousAnnotation = Boolean.TRUE;
                            } else if (previousAnnotationProbability > currentAnnotationProbability
                                    || previousSpanType.equals("criteriaKey")
                                    && !currentSpanType.equals("criteria")) {
                                // The previous annotation stays when it is strictly more probable,
                                // or when it is a criteriaKey and the current is not criteria,
                                // since && binds tighter than ||. For example, a previous
                                // criteriaKey at 0.4 against a current dimension at 0.9 keeps the
                                // criteriaKey.
                                removeCurrentAnnotation = Boolean.TRUE;
                            } else if (previousAnnotationType == AnnotationType.DICTIONARY && isReplacable) {
                                // Otherwise a replaceable dictionary annotation is preferred. With
                                // neither side replaceable, the previous is dropped, so equal
                                // probabilities favour the current annotation.
                                removeCurrentAnnotation = Boolean.TRUE;
                            } else if (currentAnnotationType == AnnotationType.DICTIONARY && isReplacable) {
                                removePreviousAnnotation = Boolean.TRUE;
                            } else {
                                removePreviousAnnotation = Boolean.TRUE;
                            }

                        }
                    }

                } else if (spanIntersect(previousSpan, currentSpan)) {
                    
                    // Strict partial overlap. The autosuggest flags are set first, and the
                    // probability check then sets one more flag; removeCurrentAnnotation is tested
                    // first, so the current annotation goes when both are set. A previous
                    // autosuggest therefore always wins, and a current one at 1.0 wins unless the
                    // previous probability exceeds 1.0. Otherwise the more probable span stays,
                    // and ties drop the previous.
                    if (previousAnnotationType == AnnotationType.AUTOSUGGEST) {
                        removeCurrentAnnotation = Boolean.TRUE;
                    } else if (currentAnnotationType == AnnotationType.AUTOSUGGEST) {
                        removePreviousAnnotation = Boolean.TRUE;
                    }
                    
                    if (previousAnnotationProbability > currentAnnotationProbability) {
                        removeCurrentAnnotation = Boolean.TRUE;
                    } else {
                        removePreviousAnnotation = Boolean.TRUE;
                    }

                } else if (spanSubsume(previousSpan, currentSpan)) {
                    
                    // The previous span contains the current one. If the annotations from the
                    // current one onward rebuild the previous span exactly, or autosuggest pieces
                    // were spliced in, the wider previous annotation goes; otherwise the inner
                    // current one does.
                    if (hasExactDictionaryReplacement(previousAnnotation, allAnnotations, ai)) {
                        removePreviousAnnotation = Boolean.TRUE;
                    } else {
                        removeCurrentAnnotation = Boolean.TRUE;
                    }

                } else if (spanSubsume(currentSpan, previousSpan)) {
                    
                    // The current span contains the previous one. The same test on the previous
                    // annotation now drops the wider current annotation when positive and the
                    // previous one when negative.
                    if (hasExactDictionaryReplacement(previousAnnotation, allAnnotations, ai)) {
                        removeCurrentAnnotation = Boolean.TRUE;
                    } else {
                        removePreviousAnnotation = Boolean.TRUE;
                    }
                } else {
                    // Disjoint spans: popped from the stack only, so the annotation stays in
                    // allAnnotations and in the output.
                    stack.remove(ki);
                }

                if (!removeCurrentAnnotation) {
                    
                    if (removePreviousAnnotation) {
                        // Removing the previous annotation shifts the current one down by one, and
                        // ai-- keeps ai pointing at it. Older stack entries are still compared on
                        // the next round of the inner loop.
                        allAnnotations.remove((stack.remove(ki)));
                        ai--;
                        removeCurrentAnnotation = false;
                        removePreviousAnnotation = false;
                    }
                } else {
                    // After the current annotation is removed, ai-- makes the outer loop's
                    // increment land on the annotation that moved into its slot.
                    allAnnotations.remove(ai);
                    ai--;
                    addAnnotationToStack = false;
                    removeCurrentAnnotation = false;
                    removePreviousAnnotation = false;
                    break;
                }
            }
            // Only an annotation that survived every comparison becomes a candidate for later
            // conflicts.
            if (addAnnotationToStack) {
                stack.add(currentAnnotation);
            }
        }
    }
    
    /**
     * Only differing entity types can be replaceable. Two column types, or any "other" side, are
     * never replaceable. The numericcriteria and topbottom check looks at prev when prev is NER,
     * and at curr only when prev is not NER: a ranking tag of the model ("lowest" in "lowest city
     * by quantity") then beats the dictionary's function on the same word when at least as likely.
     */
    private Boolean areReplacableAnnotations(Annotation prev, Annotation curr) {
        
        Span prevSpan = prev.getSpan();
        Span currSpan = curr.getSpan();
        
        String prevSpanType = prevSpan.getType();
        String currSpanType = currSpan.getType();

        
        // For same span type cannot be replaceable
        if (prevSpanType.equals(currSpanType)) {
            return Boolean.FALSE;
        }		
        
        // For colum span cannot be replaceable for different column type
        if (isColumnSpan(prevSpan) && isColumnSpan(currSpan)) {
            return Boolean.FALSE;
        }
        else if (prev.getSpan().getType().equals("other") || curr.getSpan().getType().equals("other")) {
            return Boolean.FALSE;
        }

        else if (prev.getType() == AnnotationType.NER) {
            if (isIrreplacableSpan(prevSpan)) {
                return Boolean.FALSE;
            }
        }
        
        else if (curr.getType() == AnnotationType.NER) {
            if (isIrreplacableSpan(currSpan)) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }
    
    /**
     * Counts criteriaKey as a column alongside measure and dimension, so two different column
     * types are never replaceable by each other.
     */
    private Boolean isColumnSpan(Span span) {
        String spanType = span.getType();
        
        if (spanType.equals("measure") || spanType.equals("dimension") || spanType.equals("criteriaKey")) {
            return Boolean.TRUE;
        }
        
        return Boolean.FALSE;
    }
        
    /**
     * Also used by hasExactDictionaryReplacement to exempt such NER spans from being rebuilt from
     * dictionary pieces.
     */
    private Boolean isIrreplacableSpan(Span span) {
        
        String type = span.getType();
        if (type.equals("numericcriteria") || type.equals("topbottom")) {
            return Boolean.TRUE;
        }
        
        return Boolean.FALSE;
    }

    /**
     * Tests whether the annotations from index onward rebuild the previous span exactly, and may
     * add or relabel annotations in allAnnotations. Only a previous NER span that is not
     * numericcriteria or topbottom is scanned. The annotation at index must share its start, and
     * later spans, skipping repeats of the last span, must each start where the last ended without
     * passing the previous span's end. Reaching that end makes the chain exact.
     */
    private Boolean hasExactDictionaryReplacement(Annotation prevAnn, List<Annotation> allAnnotations, int index) {
        
        Span prev = prevAnn.getSpan();
        int prevStart = prev.getStart();
        int prevEnd = prev.getEnd();
        String prevNERType = prev.getType();
        double prevProb = prev.getProb();
        AnnotationType prevAnnotationType = prevAnn.getType();
        
        Boolean isExact = Boolean.FALSE;
        Boolean isSameType = Boolean.TRUE;
        ArrayList<Annotation> autoSuggestSpanArr = new ArrayList<>();

        // Any other previous annotation skips the scan. isExact stays false, and the result then
        // depends only on whether autosuggest annotations were gathered, which here is none.
        if (prevAnnotationType == AnnotationType.NER && !isIrreplacableSpan(prev)) {
            
            int oldSpanStart = index;
            int oldSpanEnd = index;
            String oldNERType = "";

            for (int i = index; i < allAnnotations.size(); i++) {
                
                Annotation currAnn = allAnnotations.get(i);
                AnnotationType annotationType = currAnn.getType();
                Span currSpan = currAnn.getSpan();
                int currStart = currSpan.getStart();
                int currEnd = currSpan.getEnd();
                String currentType = currSpan.getType();

                // Autosuggest annotations are gathered as they are met, including the one that
                // ends the scan.
                if (annotationType == AnnotationType.AUTOSUGGEST) {
                    autoSuggestSpanArr.add(currAnn);
                }
                // The first annotation fixes the chain's first piece and type; a different start
                // ends the scan at once.
                if (i == index) {
                    if (currStart != prevStart) {
                        break;
                    }
                    oldSpanStart = currStart;
                    oldSpanEnd = currEnd;
                    oldNERType = currentType;
                } else {
                
                    if (oldSpanStart != currStart || oldSpanEnd != currEnd) {
                        // A gap, or a piece running past the previous span's end, breaks the chain
                        // without making it exact.
                        if (oldSpanEnd != currStart || currEnd > prevEnd) {
                            break;
                        } else if (currEnd == prevEnd) {
                            if (!currentType.equals(oldNERType)) {
                                isSameType = Boolean.FALSE;
                            }
                            isExact = Boolean.TRUE;
                            break;
                        }

                        oldSpanStart = currStart;
                        oldSpanEnd = currEnd;
                    } else {
                        // A repeat of the last piece's position is skipped and neither extends the
                        // chain nor changes isSameType.
                        continue;
                    }
                }

                // Any piece whose type differs from the first piece's marks the chain as mixed.
                if (!currentType.equals(oldNERType)) {
                    isSameType = Boolean.FALSE;
                }
            }
        }

        // An incomplete chain, or a complete one made of a single type, counts as a replacement
        // only when autosuggest annotations were gathered.
        if (!isExact || isSameType) {
            if (autoSuggestSpanArr.size() > 0) {

                // Fills the part of the previous span before each gathered autosuggest span with a
                // new annotation of the previous span's type, probability and source, then adds
                // the autosuggest annotation. For example, previous NER [0,4) with autosuggest
                // [2,3) adds NER [0,2) and the autosuggest span. Nothing is added after the last
                // autosuggest span.
                int prevAutoStart = prevStart;
                for (int i = 0; i < autoSuggestSpanArr.size(); i++) {
                    
                    Annotation currAnn = autoSuggestSpanArr.get(i);
                    Span autoSpan = currAnn.getSpan();
                    
                    if (prevAutoStart < autoSpan.getStart()) {
                        Span newSpan = new Span(prevAutoStart, autoSpan.getStart(), prevNERType, prevProb);
                        allAnnotations.add(new Annotation(newSpan, prevProb, prevAnnotationType));
                    }
                    
                    allAnnotations.add(currAnn);
                    prevAutoStart = autoSpan.getEnd();
                }
                
                // New annotations were appended at the end, so the list is sorted again. The
                // caller's sweep then continues over the re-sorted list.
                Collections.sort(allAnnotations);
                isExact = Boolean.TRUE;
            }
            else {
                isExact = Boolean.FALSE;
            }
        }
        else if (prev.getType().equals("criteriaKey")) {
            
            // A complete chain of mixed types under a previous criteriaKey span: each measure or
            // dimension piece up to the span's end is relabelled criteriaKey, keeping its own
            // probability and source. Example: criteriaKey [0,3) rebuilt from dimension [0,1) and
            // measure [1,3) turns both pieces into criteriaKey, and the result is true.
            for (int i = index; i < allAnnotations.size(); i++) {
                Span span = allAnnotations.get(i).getSpan();
                int start = span.getStart();
                int end = span.getEnd();
                String type = span.getType();
                double probablility = span.getProb();
                
                if (type.equals("measure") || type.equals("dimension")) {
                    Span newSpan = new Span(start, end, prevNERType, probablility);
                    Annotation newAnnotation = new Annotation(newSpan, probablility, allAnnotations.get(i).getType());
                    allAnnotations.set(i, newAnnotation);
                }
                
                if (end == prevEnd) {
                    break;
                }
            }
        }    
        
        // True for a complete mixed-type chain, for any scan that gathered autosuggest
        // annotations, and false otherwise.
        return isExact;
    }

    /**
     * Compares positions only; the types are ignored.
     */
    private Boolean areSpanEqual(Span spanOne, Span spanTwo) {

        int oneStart = spanOne.getStart();
        int oneEnd = spanOne.getEnd();

        int twoStart = spanTwo.getStart();
        int twoEnd = spanTwo.getEnd();

        return (oneStart == twoStart) && (oneEnd == twoEnd);
    }

    /**
     * True only for strict partial overlap in either order. For example, [0,3) and [2,5)
     * intersect, while touching spans [0,2) and [2,4) do not, and neither does a span inside
     * another.
     */
    private boolean spanIntersect(Span spanOne, Span spanTwo) {
        
        int oneStart = spanOne.getStart();
        int oneEnd = spanOne.getEnd();
        int twoStart = spanTwo.getStart();
        int twoEnd = spanTwo.getEnd();
        return (oneStart < twoStart) 
                && (twoStart < oneEnd) 
                && (oneEnd < twoEnd)
                || (twoStart < oneStart)
                && (oneStart < twoEnd)
                && (twoEnd < oneEnd);
    }

    /**
     * Inclusive on both ends, so equal spans subsume each other. That is why removeConflicts tests
     * equality before subsumption.
     */
    private boolean spanSubsume(Span spanOne, Span spanTwo) {

        return (spanOne.getStart() <= spanTwo.getStart()) && (spanTwo.getEnd() <= spanOne.getEnd());
    }

    
    /**
     * Filters spans given as character offsets into candidate, keeping those that start at the
     * string's start or right after a space and end at its end or right before a space. For
     * example, in "top sales", [4,9) is kept and [1,5) is dropped.
     */
    public static Span[] getRefinedSpans(Span[] spans, String candidate){
        ArrayList<Span> validSpans = new ArrayList<>();
        for(Span span : spans){
            int start = span.getStart();
            int end = span.getEnd();
            
            Boolean startBoundaryStatus = false;
            Boolean endBoundaryStatus = false;
            
            if(start == 0){
                startBoundaryStatus = true;
            }
            else if(candidate.charAt(start - 1) == ' '){
               startBoundaryStatus = true; 
            }
            
            if(end == candidate.length()){
                endBoundaryStatus = true;
            }
            else if(candidate.charAt(end) == ' '){
               endBoundaryStatus = true; 
            }
            
            if(startBoundaryStatus && endBoundaryStatus){
                validSpans.add(span);
            }   
        }
        
        return validSpans.toArray(new Span[validSpans.size()]);
    } 
    
    /**
     * Drops every output span whose start and end equal those of any span to remove, whatever the
     * types. Both arrays are sorted in place, so the caller's arrays are reordered.
     */
    private static Span[] getRemovedSpanArr(Span[] outputSpanArr, Span[] spanArrTobeRemoved) {
        
        ArrayList<Span> morphedSpanArr = new ArrayList<>();
        Arrays.sort(spanArrTobeRemoved);
        Arrays.sort(outputSpanArr);

        for (Span span : outputSpanArr) {

            int spanStart = span.getStart();
            int spanEnd = span.getEnd();

            Boolean flag = Boolean.TRUE;

            for (int i = 0; i < spanArrTobeRemoved.length; i++) {

                Span currentNERSpan = spanArrTobeRemoved[i];

                if (spanStart == currentNERSpan.getStart() && spanEnd == currentNERSpan.getEnd()) {
                    flag = Boolean.FALSE;
                    break;
                }
            }
            if (flag) {
                morphedSpanArr.add(span);
            }
        }

        return morphedSpanArr.toArray(new Span[morphedSpanArr.size()]);
    }
    
    /**
     * Returns new spans with the same positions and types and probability 1.0, which wins every
     * strict probability comparison in removeConflicts unless the other span exceeds 1.0. The
     * input array is left unchanged.
     */
    private static Span[] updateAutoSuggestSpanArrProbability(Span[] autosuggestSpanArr) {

        Span[] updatedAutoSuggestSpanArr = new Span[autosuggestSpanArr.length];

        for (int i = 0; i < autosuggestSpanArr.length; i++) {
            Span eachSpan = autosuggestSpanArr[i];
            Span updatedSpan = new Span(eachSpan.getStart(), eachSpan.getEnd(), eachSpan.getType(), 1.0);
            updatedAutoSuggestSpanArr[i] = updatedSpan;
        }

        return updatedAutoSuggestSpanArr;
    }
}

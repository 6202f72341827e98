/*
 * Turns a parsed query into NLP queries by running one or more interpretation passes and then
 * passing the resulting details to the configured NLPInterpreter. The first pass always runs
 * InterpretationEngine on the original QueryDetails. Each later pass takes the leading candidates,
 * finds their NER and chunk spans again, re-interprets a candidate only where its spans changed,
 * and re-ranks the combined list. Implicit entities are handled only on the pass whose index
 * equals totalIterations - 1. Spans are compared by start and end offsets alone, never by type.
 */
package com.zoho.nlp.interpreter;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.query.NLPQuery;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.ranking.RankingEngineAPI;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class NLPInterpreterUtil {

	private static final Logger LOGGER = Logger.getLogger(NLPInterpreterUtil.class.getName());

	/**
	 * Builds details with the autosuggest flag off and the pass count taken from NLPUtil, then
	 * lets the interpreter implementation produce the queries; the elapsed milliseconds are
	 * written to the trace when the method ends.
	 */
	public static NLPQuery[] interpret(QueryDetails queryDetails, Integer numOfoutputsLimit, Boolean limitNoOfEntities,
			Boolean detectVisualization, DBDetails dBDetails) throws NLPException, IOException {

		Long startInterpretationTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("NLPInterpreter.interpret",
				new StringTrace(queryDetails.getSentence().getQueryFromStemmedTokens()));
		NLPDetails[] nlpDetails = getNLPDetails(queryDetails, numOfoutputsLimit, limitNoOfEntities, Boolean.FALSE,
				NLPUtil.getRAZEntityProcessingIterationsCount(), dBDetails);

		NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();

		NLPQuery[] nlpQueries = nlpInterpreter.generateNLPQuery(queryDetails, nlpDetails, detectVisualization,
				dBDetails);

		Long interpretEndTimeInMilliSecs = System.currentTimeMillis();
		NLPTracer.endMethodAction("NLPInterpreter.interpret",
				new StringTrace("total taken by NLPInterpreter interpret is"
						+ (interpretEndTimeInMilliSecs - startInterpretationTime) + "ms"));
		return nlpQueries;
	}

	public static NLPDetails[] getNLPDetails(QueryDetails queryDetails, Integer numOfoutputsLimit,
			Boolean limitNoOfEntities, Boolean isAutoSuggestFlow, Integer totalIterations, DBDetails dbDetails)
			throws NLPException, IOException {
		Integer iterationCounter = 0;
		List<NLPDetails> nlpDetailsSet = new LinkedList<>();

		InterpretationEngine interpretationEngine = new InterpretationEngine();
		Boolean handleImplicitEntities = Boolean.FALSE;
		// The condition holds only while the counter is 0, so this loop runs exactly once whatever
		// totalIterations is; with totalIterations of 1 that single pass already handles implicit
		// entities.
		while (iterationCounter == 0) {
			if (iterationCounter == (totalIterations - 1)) {
				handleImplicitEntities = Boolean.TRUE;
			}
			nlpDetailsSet = Arrays.asList(interpretationEngine.getNLPDetails(queryDetails, numOfoutputsLimit,
					limitNoOfEntities, isAutoSuggestFlow, handleImplicitEntities, dbDetails));
			iterationCounter++;
		}

		// Each remaining pass takes the previous pass's ranked list as input; with totalIterations
		// of 3, passes 1 and 2 run here and only pass 2 handles implicit entities.
		while (iterationCounter < totalIterations) {
			if (iterationCounter == (totalIterations - 1)) {
				handleImplicitEntities = Boolean.TRUE;
			}
			nlpDetailsSet = getNLPDetailsForMorethanOneIteration(nlpDetailsSet, numOfoutputsLimit, limitNoOfEntities,
					isAutoSuggestFlow, handleImplicitEntities, dbDetails);
			iterationCounter++;
		}
		return nlpDetailsSet.toArray(new NLPDetails[nlpDetailsSet.size()]);
	}

	/**
	 * Re-interprets the first maxRAZDetailsForNextPass details with refined spans and returns the
	 * re-ranked aggregate. A conversation request returns the input unchanged. A null input gives
	 * an empty list. Any exception is logged, and the input list is then returned as it was.
	 */
	private static List<NLPDetails> getNLPDetailsForMorethanOneIteration(List<NLPDetails> nlpDetailsList,
			Integer numOfoutputsLimit, Boolean limitNoOfEntities, Boolean isAutoSuggestFlow,
			Boolean handleImplicitEntities, DBDetails dbDetails) {
		NLPTracer.startMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration", new StringTrace(""));
		NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
		List<NLPDetails> aggRAZDetailsSet = new LinkedList<>();
		InterpretationEngine interpretationEngine = new InterpretationEngine();

		Long startTime = System.currentTimeMillis();
		Integer maxRAZDetailsForNextPass = NLPUtil.getMaxRAZDetailsForNextPass();
		Object isConv = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ISCONVERSATION");
		if(isConv != null && (Boolean) isConv == true){
			return nlpDetailsList;
		}
		if(nlpDetailsList != null) {
			try {

				for (int i = 0; i < nlpDetailsList.size() && i < maxRAZDetailsForNextPass; i++) {
					NLPDetails nlpDetails = nlpDetailsList.get(i);
					QueryDetails queryDetails = nlpDetails.getQueryDetails();
					MapperCombination mapperCombination = nlpDetails.getMapperCombination();

					Map<Span, MetaDataInfo[]> spanVSMetaDataInfo = nlpInterpreter.getPreferredSpanMetaDataInfoForMultiPass(
							queryDetails.getSentence(), mapperCombination);

					// The spans already mapped by the mapper combination stay fixed: autosuggest
					// and NER refinement work around them, and processSentence receives both these
					// spans and their metadata.
					Set<Span> alreadyIdentifiedSpans = spanVSMetaDataInfo.keySet();

					NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();

					PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(
							queryDetails.getSentence().getStandardizedTokens(), Boolean.TRUE, dbDetails);

					Span[] autoSuggestSpansAfterPreProcessing = NLPCoreEngine.getAutoSuggestSpansAfterPreProcessing(queryDetails.getSentence().getStemmedTokens(),
							alreadyIdentifiedSpans.toArray(new Span[alreadyIdentifiedSpans.size()]),
							preProcessedInfo);

					Span[] refinedNERSpans = nlpCoreEngine.getNERSpans(null, queryDetails.getSentence()
									.getStandardizedQuery(), queryDetails.getSentence().getStandardizedTokens(),
									preProcessedInfo, queryDetails.getSentence().getStemmedTokens(),
							autoSuggestSpansAfterPreProcessing, Boolean.TRUE, dbDetails);

					// When every refined span's offsets already appear among the original NER
					// tags, the detail is kept as it is instead of being interpreted again.
					Boolean twoSpansAreSameIgnoringType = twoSpansAreSameIgnoringType(queryDetails.getNERTags(), refinedNERSpans);

					if (!twoSpansAreSameIgnoringType) {
						Span[] refinedChunkerSpans = nlpCoreEngine.getChunkSpans(null, refinedNERSpans, queryDetails.getSentence().getStandardizedTokens(),
								queryDetails.getSentence().getStemmedTokens(), dbDetails);

						QueryDetails refinedQueryDetails = nlpCoreEngine.processSentence(queryDetails.getSentence().getUserQuery(),
								queryDetails.getSentence().getUserTokens(),
								queryDetails.getSentence().getStandardizedTokens(),
								queryDetails.getSentence().getStemmedTokens(), refinedNERSpans, refinedChunkerSpans,
								spanVSMetaDataInfo,alreadyIdentifiedSpans.toArray(new Span[alreadyIdentifiedSpans.size()]),
								Boolean.TRUE, dbDetails);

						// One refined query can yield several details, so the aggregate may hold
						// more entries than the input before ranking.
						NLPDetails[] refinedRAZDetails = interpretationEngine.getNLPDetails(refinedQueryDetails,
								numOfoutputsLimit, limitNoOfEntities, isAutoSuggestFlow,
								handleImplicitEntities, dbDetails);
						aggRAZDetailsSet.addAll(Arrays.asList(refinedRAZDetails));
					} else {
						NLPTracer.addMessageAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration",
								new StringTrace(
										"Skipping second iteration because both firstiteration and seconditeration ner spans are equal"));
						aggRAZDetailsSet.add(nlpDetails);
					}

				}
				// details beyond the per-pass limit are carried over unchanged
				for (int i = maxRAZDetailsForNextPass; i < nlpDetailsList.size(); i++) {
					aggRAZDetailsSet.add(nlpDetailsList.get(i));
				}
				NLPTracer.endMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration",
						new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, true);

				// Re-run and carried-over details are ranked together and the ranking receives
				// numOfoutputsLimit, so a carried-over detail can outrank a refined one.
				return RankingEngineAPI
						.getSortedNLPDetails(aggRAZDetailsSet.toArray(new NLPDetails[aggRAZDetailsSet.size()]),
								numOfoutputsLimit, dbDetails);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding the RAZDetails", e);
				NLPTracer.endMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration",
						new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, true);
				return nlpDetailsList;
			}
		}
		return aggRAZDetailsSet;

	}

	/**
	 * Tests whether the second set of offsets is contained in the first, not whether the sets are
	 * equal: first {0 2, 3 5} and second {0 2} gives true, while second {0 2, 6 7} gives false
	 * because 6 7 is new.
	 */
	private static Boolean twoSpansAreSameIgnoringType(Span[] firstSpans, Span[] secondSpans) {
		Set<String> firstSpanIndexSet = getSpanIndexKeySet(firstSpans);
		Set<String> secondSpanIndexSet = getSpanIndexKeySet(secondSpans);
		if (firstSpanIndexSet.containsAll(secondSpanIndexSet)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	private static Set<String> getSpanIndexKeySet(Span[] spans) {
		Set<String> spanKeySet = new HashSet<>();
		for (Span span : spans) {
			spanKeySet.add(getSpanIndexKey(span));
		}
		return spanKeySet;
	}

	/**
	 * The key is the start, a space, then the end, so a span from token 1 to 3 becomes "1 3"
	 * whatever its type.
	 */
	private static String getSpanIndexKey(Span span) {
		return span.getStart() + " " + span.getEnd();
	}
}

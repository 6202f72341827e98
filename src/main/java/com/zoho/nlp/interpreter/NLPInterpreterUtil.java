/*
 * Turns a parsed query into ranked NLPDetails candidates and then into NLPQuery results. interpret
 * times the whole stage, gets candidates from getNLPDetails and passes them to the configured
 * NLPInterpreter. getNLPDetails runs one InterpretationEngine pass and then feeds each pass's
 * output into the next; only the final pass handles implicit entities. Each later pass re-runs
 * entity recognition around the spans a candidate has already mapped. It re-interprets the
 * candidate only when that produces new span positions, then re-ranks the combined list.
 */
package com.zoho.nlp.interpreter;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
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

public class NLPInterpreterUtil 
{
	private static final Logger LOGGER = Logger.getLogger(NLPInterpreterUtil.class.getName());

	/**
	 * isAutoSuggestFlow is fixed to false here, and the pass count comes from NLPUtil; the elapsed
	 * milliseconds are both traced and logged at INFO.
	 */
	public static NLPQuery[] interpret(QueryDetails queryDetails, Integer numOfoutputsLimit, Boolean limitNoOfEntities, Boolean detectVisualization, DBDetails dbDetails, SkillConfiguration skillConfigurations) throws NLPException, IOException 
	{
		Long startInterpretationTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("NLPInterpreter.interpret", new StringTrace(queryDetails.getSentence().getQueryFromStemmedTokens()));
		
		NLPDetails[] nlpDetails = getNLPDetails(queryDetails, numOfoutputsLimit, limitNoOfEntities, Boolean.FALSE, NLPUtil.getRAZEntityProcessingIterationsCount(), dbDetails, skillConfigurations);
		NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
		
		NLPQuery[] nlpQueries = nlpInterpreter.generateNLPQuery(queryDetails, nlpDetails, detectVisualization, dbDetails);
		
		Long interpretEndTimeInMilliSecs = System.currentTimeMillis();
		NLPTracer.endMethodAction("NLPInterpreter.interpret", new StringTrace("total taken by NLPInterpreter interpret is" + (interpretEndTimeInMilliSecs - startInterpretationTime) + "ms"));
		
		LOGGER.log(Level.INFO,"Module Time taken in interpretation stage: {0} ms",(interpretEndTimeInMilliSecs - startInterpretationTime));
		
		return nlpQueries;
	}
	
	public static NLPDetails[] getNLPDetails(QueryDetails queryDetails,
			Integer numOfoutputsLimit, Boolean limitNoOfEntities,
			Boolean isAutoSuggestFlow, Integer totalIterations,
			DBDetails dbDetails, SkillConfiguration skillConfigurations) throws NLPException, IOException 
	{
		// The counter is shared by the first-pass block and the loop below, so the loop starts
		// from whatever pass comes next.
		Integer iterationCounter = 0;
		
		List<NLPDetails> nlpDetailsSet = new LinkedList<NLPDetails>();
		
		InterpretationEngine interpretationEngine = new InterpretationEngine();
		
		Boolean handleImplicitEntities = false;
		// iterationCounter is always 0 here, so the first engine pass always runs, even when
		// totalIterations is 0 or negative; in that case the loop below does nothing.
		if(iterationCounter == 0)
		{
			// handleImplicitEntities is true only on the last pass: with totalIterations 1 the
			// first pass gets it, and with 3 passes, passes 0 and 1 get false while pass 2 gets
			// true.
			if(iterationCounter == totalIterations - 1)
			{
				handleImplicitEntities = Boolean.TRUE;
			}
			
			nlpDetailsSet = Arrays.asList(interpretationEngine.getNLPDetails(queryDetails,
					numOfoutputsLimit, limitNoOfEntities, isAutoSuggestFlow, handleImplicitEntities, dbDetails));
			iterationCounter++;
		}
		
		
		// Each later pass replaces the list with the refined and re-ranked output of the previous
		// one.
		for (; iterationCounter < totalIterations; iterationCounter++)
		{
			if(iterationCounter == totalIterations - 1)
			{
				handleImplicitEntities = Boolean.TRUE;
			}
			
			nlpDetailsSet = getNLPDetailsForMorethanOneIteration(nlpDetailsSet, numOfoutputsLimit,
						limitNoOfEntities, isAutoSuggestFlow, handleImplicitEntities, dbDetails, skillConfigurations);
			
		}
		return nlpDetailsSet.toArray(new NLPDetails[nlpDetailsSet.size()]);
	}
	
	/**
	 * Refines the top candidates from the previous pass and returns them ranked together with the
	 * rest. Returns the input unchanged when the thread-local conversation flag is true or when
	 * any exception is thrown inside the try, and returns an empty list for null input.
	 */
	private static List<NLPDetails> getNLPDetailsForMorethanOneIteration(
			List<NLPDetails> nlpDetailsList, Integer numOfoutputsLimit,
			Boolean limitNoOfEntities, Boolean isAutoSuggestFlow,
			Boolean handleImplicitEntities, DBDetails dbDetails, SkillConfiguration skillConfigurations) throws NLPException,
			IOException 
	{
		NLPTracer.startMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration", new StringTrace(""));
		
		NLPInterpreter nlpInterpreter = NLPUtil.getNLPInterpreterImpl();
		
		List<NLPDetails> aggRAZDetailsSet = new LinkedList<NLPDetails>();
		InterpretationEngine interpretationEngine = new InterpretationEngine();
		
		Long startTime = System.currentTimeMillis();
		Integer maxRAZDetailsForNextPass = NLPUtil.getMaxRAZDetailsForNextPass();
		
		//skip processing the mappercombination for conversation
		Object isConv = NLPThreadLocal.getAttribute("NLP_THREADLOCAL_ISCONVERSATION");
		if(isConv != null && ((Boolean) isConv)){
		    return nlpDetailsList;
		}
		
		if(nlpDetailsList!=null)
		{
			try
			{
				// Only the first maxRAZDetailsForNextPass candidates are refined: with 5
				// candidates and a cap of 3, indexes 0 to 2 are refined and 3 to 4 are copied
				// unchanged by the loop below.
				for(int i = 0; i < nlpDetailsList.size() && i < maxRAZDetailsForNextPass ; i++)
				{
					NLPDetails nlpDetails = nlpDetailsList.get(i);
					QueryDetails queryDetails = nlpDetails.getQueryDetails();
					
					MapperCombination mapperCombination = nlpDetails.getMapperCombination();
					// Spans that this candidate's mapper combination already tied to metadata are
					// passed into span detection, so NER is recomputed around them.
					Map<Span, MetaDataInfo[]> spanVSMetaDataInfo = nlpInterpreter.getPreferredSpanMetaDataInfoForMultiPass(queryDetails.getSentence(), mapperCombination);
					
					Set<Span> alreadyIdentifiedSpans = spanVSMetaDataInfo.keySet();
					
					NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();	
					
					PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(queryDetails.getSentence().getStandardizedTokens(),Boolean.TRUE, dbDetails);	
					Span[] autoSuggestSpansAfterPreProcessing = NLPCoreEngine.getAutoSuggestSpansAfterPreProcessing(queryDetails.getSentence().getStemmedTokens(), alreadyIdentifiedSpans.toArray(new Span[alreadyIdentifiedSpans.size()]), preProcessedInfo);
					Span[] refinedNERSpans = nlpCoreEngine.getNERSpans(null, queryDetails.getSentence().getStandardizedQuery(), queryDetails.getSentence().getStandardizedTokens(), preProcessedInfo, queryDetails.getSentence().getStemmedTokens(), autoSuggestSpansAfterPreProcessing, Boolean.TRUE, dbDetails);
					
					// If the original NER tags already cover every refined span position,
					// re-interpreting would add no new span, so the candidate is kept as it is.
					Boolean twoSpansAreSameIgnoringType = twoSpansAreSameIgnoringType(queryDetails.getNERTags(), refinedNERSpans);
					if(!twoSpansAreSameIgnoringType)
					{
						Span[] refinedChunkerSpans = nlpCoreEngine.getChunkSpans(null, refinedNERSpans, queryDetails.getSentence().getStandardizedTokens(), queryDetails.getSentence().getStemmedTokens(),dbDetails);
						// The sentence is rebuilt from the same tokens with the refined NER and
						// chunk spans plus the known span metadata, then interpreted again; one
						// candidate may yield several refined ones.
						QueryDetails refinedQueryDetails = nlpCoreEngine.processSentence(queryDetails.getSentence().getUserQuery(), queryDetails.getSentence().getUserTokens(), queryDetails.getSentence().getStandardizedTokens(), queryDetails.getSentence().getStemmedTokens(), refinedNERSpans, refinedChunkerSpans, spanVSMetaDataInfo, alreadyIdentifiedSpans.toArray(new Span[alreadyIdentifiedSpans.size()]), Boolean.TRUE, dbDetails, skillConfigurations);
						
						NLPDetails[] refinedRAZDetails = interpretationEngine.getNLPDetails(refinedQueryDetails, numOfoutputsLimit, limitNoOfEntities, isAutoSuggestFlow, handleImplicitEntities, dbDetails);
						
						aggRAZDetailsSet.addAll(Arrays.asList(refinedRAZDetails));
					}else
					{
						NLPTracer.addMessageAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration", new StringTrace("Skipping second iteration because both firstiteration and seconditeration ner spans are equal"));
						
						aggRAZDetailsSet.add(nlpDetails);
					}
				}
				
				// When the list is no longer than the cap, this loop does not run.
				for(int i = maxRAZDetailsForNextPass; i < nlpDetailsList.size(); i++)
				{
					aggRAZDetailsSet.add(nlpDetailsList.get(i));
				}
				
				NLPTracer.endMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
				
				// Refined and untouched candidates are ranked together, and numOfoutputsLimit is
				// handed to the ranking call.
				return RankingEngineAPI.getSortedNLPDetails(aggRAZDetailsSet.toArray(new NLPDetails[aggRAZDetailsSet.size()]), numOfoutputsLimit, dbDetails);
				
			}catch(Exception e)
			{
				// Any failure during refinement falls back to the previous pass's list, so the
				// pass keeps the candidates it started from.
				LOGGER.log(Level.SEVERE, "Exception occured while finding the RAZDetails", e);
				
				NLPTracer.endMethodAction("InterpretationEngine.getRAZDetailsForMorethanOneIteration", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
				
				return nlpDetailsList;
			}
		}
		// Reached only when nlpDetailsList is null, which yields an empty list.
		return aggRAZDetailsSet;
	}
	
	
	/**
	 * Compares only start and end positions, not entity types, and tests containment rather than
	 * equality: a first set of {0 2, 3 5} and a second set of {0 2} give true, as does an empty
	 * second array.
	 */
	private static Boolean twoSpansAreSameIgnoringType(Span[] firstSpans, Span[] secondSpans)
	{
		Set<String> firstSpanIndexSet = getSpanIndexKeySet(firstSpans);
		Set<String> secondSpanIndexSet = getSpanIndexKeySet(secondSpans);
		
		if(firstSpanIndexSet.containsAll(secondSpanIndexSet))
		{
			return Boolean.TRUE;
		}else
		{
			return Boolean.FALSE;
		}
	}
	
	private static Set<String> getSpanIndexKeySet(Span[] spans)
	{
		Set<String> spanKeySet = new HashSet<String>();
		for(Span span : spans)
		{
			spanKeySet.add(getSpanIndexKey(span));
		}
		
		return spanKeySet;
	}
	
	/**
	 * The key ignores the span type; a span from 2 to 5 gives "2 5".
	 */
	private static String getSpanIndexKey(Span span) {
		return span.getStart()+ " " + span.getEnd();
	}
	

}

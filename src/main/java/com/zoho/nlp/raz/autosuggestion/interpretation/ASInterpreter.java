/*
 * Turns a partially typed query into JSON autosuggestions. The main getSuggestions reads the
 * request from a MetaDataHolder and re-tags the query tokens into ASSpans, carrying NER labels,
 * historical types, column locations, chunk groups and criteria links. It then builds NLP query
 * details and the current template, and ranks mapper combinations to attach column metadata to
 * each span. Next templates are predicted and everything is handed to the suggestion generators
 * and SuggestionToJSON. A request whose tokens don't match its query is rebuilt as a single-token
 * request and re-run under a pass counter; a request with a target position goes to
 * getAlternateSuggestions. Several helpers modify the ASSpan objects passed to them, so
 * getModifiedOrgASSpans, updateMetaDataInfoInTokenizedASSpans and getRefinedOrgSpans must run in
 * that order.
 */
package com.zoho.nlp.raz.autosuggestion.interpretation;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.matchfinder.fuzzystring.FuzzyStringMatcher;
import com.zoho.nlp.matchfinder.fuzzystring.StringMatcher;
import com.zoho.nlp.raz.EntitiesGroupCallable;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.InterpretationEngine;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.autosuggestion.alternatesuggestions.AlternateSuggestionsGenerator;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.JSONToASQueryDetails;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionGenerator;
import com.zoho.nlp.raz.autosuggestion.suggester.column.ColumnEntityValuesFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.column.OtherPossibleColumnsDataHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.column.OtherPossibleValuesSuggester;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaMatch;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ASInterpreter 
{
	private static final Logger LOGGER = Logger.getLogger(ASInterpreter.class.getName());
	
	/**
	 * Orders raw objects by Span start only, so spans with equal starts compare as equal whatever
	 * their ends or types; a non-Span argument fails with ClassCastException at the cast.
	 */
	class SpanComparator implements Comparator {
		
		public int compare(Object category1, Object category2) {
			
			Span span1 = (Span) category1;
			Span span2 = (Span) category2;
			
			Integer span1Start = span1.getStart();
			Integer span2Start = span2.getStart();
			return span1Start.compareTo(span2Start);
		}
	}
	
	/**
	 * Builds a minimal client request JSON from a raw query string, used to run suggestion
	 * generation again when the client's token list can't be matched to the query. Optional fields
	 * (peq, rid) are written only when non-null.
	 */
	public String createClientRequestUsingQuery(String query, String partialEnteredQuery, String suggAfter, String requestID) throws JSONException
	{
		JSONObject jsonObject = new JSONObject();
		if(query != null)
		{
			jsonObject.put("eq", query);
			// sugaf keeps the client's suggestion point only when it is a prefix of the query. For
			// query "sales by", suggAfter "sales" is kept, while suggAfter "profit" is replaced by
			// the full "sales by". When query is null, neither eq nor sugaf is written.
			if(suggAfter != null && query.startsWith(suggAfter))
			{
				jsonObject.put("sugaf", suggAfter);
			}
			else
			{
				jsonObject.put("sugaf", query);
			}
		}
		// The token list always holds exactly one entry whose tv is the whole query, so the
		// rebuilt request carries no span types or metadata from the earlier pass and is
		// re-tokenized from scratch.
		JSONArray enteredQueryTokensJSONArray = new JSONArray();
		JSONObject tokenJSONObject = new JSONObject();
		tokenJSONObject.put("tv", query);
		enteredQueryTokensJSONArray.put(tokenJSONObject);
		jsonObject.put("eqt", enteredQueryTokensJSONArray);
		if(partialEnteredQuery != null)
		{
			jsonObject.put("peq", partialEnteredQuery);
		}
		if(requestID != null)
		{
			jsonObject.put("rid", requestID);
		}
		return jsonObject.toString();
	}
	
	/**
	 * Wraps getRefinedRAZDetails with tracing and picks the combination cap; the work runs on the
	 * passed asInterpreter, not on this instance. emptyMetaDataInformationSpans is an out
	 * parameter that gains the spans the interpretation engine could not map.
	 */
	public RAZDetails[] getRankedRAZDetails(String partialEnteredQuery, ASInterpreter asInterpreter, QueryDetails nlpQueryDetails, Set<Span> emptyMetaDataInformationSpans, Long zdbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception
	{
		NLPTracer.startMethodAction("ASInterpreter.getRankedMapperCombinations", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);
		
		Long startTime = System.currentTimeMillis();
		
		RAZDetails[] razDetailsArr = new RAZDetails[0];
		// Without partially entered text the general autosuggest cap applies; with partial text
		// the separate partial-data cap applies.
		if(partialEnteredQuery == null)
		{
			razDetailsArr = asInterpreter.getRefinedRAZDetails(nlpQueryDetails, emptyMetaDataInformationSpans, ASEngineConstants.MAX_COMBINATIONS_FOR_AUTOSUGGEST, zdbid, clusterID, tableID, request);
		}
		else
		{
			razDetailsArr = asInterpreter.getRefinedRAZDetails(nlpQueryDetails, emptyMetaDataInformationSpans, ASEngineConstants.MAX_COMB_FOR_ASG_USING_PARTIALDATA, zdbid, clusterID, tableID, request);
		}
		
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getRankedMapperCombinations", new StringTrace (""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		return razDetailsArr;
	}
	
	/**
	 * Flattens ranked RAZDetails into two span-keyed maps. The first map receives only the index-0
	 * combination's span locations; the second receives every combination's. Lists grow in array
	 * order, so a span's first entry in the second map comes from the best-ranked combination that
	 * mapped it. Both maps are filled in place and must be non-null and mutable.
	 */
	public void appendExistingSpanWiseMetaDataInformation(RAZDetails[] razDetailsArr, Map<Span, List<MetaDataInfo>> topMostCombSpanWiseExistingColDetails, Map<Span, List<MetaDataInfo>> spanWiseExistingColDetails)
	{
		for(int i = 0; i < razDetailsArr.length; i++)
		{
			RAZDetails razDetails = razDetailsArr[i];
			MapperCombination mapperCombination = razDetails.getMapperCombination();
			Map<Span, MetaDataInfo> tempSpanWiseMetaDataInformation = getSpanWiseLocationUsingMapperComb(mapperCombination); 
			if(i == 0)
			{
				appendSpanWiseMetaDataInformation(tempSpanWiseMetaDataInformation, topMostCombSpanWiseExistingColDetails);
			}
			appendSpanWiseMetaDataInformation(tempSpanWiseMetaDataInformation, spanWiseExistingColDetails);
		}
	}
	
	/**
	 * Merges a one-value-per-span map into a list-per-span map, creating the list on first sight.
	 * Duplicates are kept, so one column can appear several times for a span; they are only
	 * reduced later in getDeDuplicatedMetaDataInformation.
	 */
	private void appendSpanWiseMetaDataInformation(Map<Span, MetaDataInfo> childSpanWiseMetaDataInformation, Map<Span, List<MetaDataInfo>> parentSpanWiseMetaDataInformation)
	{
		Iterator iterator = childSpanWiseMetaDataInformation.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Span, MetaDataInfo> entry = (Map.Entry<Span, MetaDataInfo>) iterator.next();
			Span span = entry.getKey();
			MetaDataInfo columnDetails = entry.getValue();
			if(parentSpanWiseMetaDataInformation.containsKey(span))
			{
				parentSpanWiseMetaDataInformation.get(span).add(columnDetails);
			}
			else
			{
				List<MetaDataInfo> tempMetaDataInformation = new ArrayList<MetaDataInfo>();
				tempMetaDataInformation.add(columnDetails);
				parentSpanWiseMetaDataInformation.put(span, tempMetaDataInformation);
			}
		}
	}
	
	/**
	 * Maps each span used by a mapper combination to the column metadata chosen for it. Dimensions
	 * go in first, then measures, then criteria. If two entities share an equal span, the later
	 * one overwrites the earlier.
	 */
	public static Map<Span, MetaDataInfo> getSpanWiseLocationUsingMapperComb(MapperCombination mapperCombination)
	{
		Map<Span, MetaDataInfo> spanWiseMetaDataInformation = new HashMap<Span, MetaDataInfo>();
		EntityInformation[] dimensionEntityInformationArr = mapperCombination.getDimensionEntityInformation();
		updateSpanLocationMapWithDisplayLocations(dimensionEntityInformationArr, spanWiseMetaDataInformation);
		
		EntityInformation[] measureEntityInformationArr = mapperCombination.getMeasureEntityInformation();
		updateSpanLocationMapWithDisplayLocations(measureEntityInformationArr, spanWiseMetaDataInformation);
		
		EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();
		updateSpanLocationMapWithCriteriaLocations(criteriaEntityInformationArr, spanWiseMetaDataInformation);
		
		return spanWiseMetaDataInformation;
	}

	private static void updateSpanLocationMapWithDisplayLocations(EntityInformation[] entityInformationArr, Map<Span, MetaDataInfo> spanWiseEntityInformationMap)
	{
		for(EntityInformation entityInformation : entityInformationArr)
		{
			Span span = entityInformation.getSpan();
			updateSpanLocationMapWithDisplayLocation(entityInformation, span, spanWiseEntityInformationMap);
		}
	}
	
	/**
	 * Entities without a span contribute nothing to the map.
	 */
	private static void updateSpanLocationMapWithDisplayLocation(EntityInformation entityInformation, Span span, Map<Span, MetaDataInfo> spanWiseEntityInformationMap)
	{
		if(span != null)
		{
			spanWiseEntityInformationMap.put(span, entityInformation.getMetaDataInformation());
		}
	}
	
	/**
	 * Each criteria entity is recorded under its key span and under every value span, so the value
	 * tokens of a condition resolve to the same column as the key that introduces them.
	 */
	private static void updateSpanLocationMapWithCriteriaLocations(EntityInformation[] criteriaEntityInformationArr, Map<Span, MetaDataInfo> spanWiseEntityInformationMap)
	{
		for(EntityInformation criteriaEntityInformation : criteriaEntityInformationArr)
		{
			Span span = criteriaEntityInformation.getSpan();
			updateSpanLocationMapWithCriteriaLocation(criteriaEntityInformation, span, spanWiseEntityInformationMap);
			Span[] valueSpans = criteriaEntityInformation.getCriteriaValueSpans();
			if(valueSpans != null)
			{
				for(Span valueSpan : valueSpans)
				{
					updateSpanLocationMapWithCriteriaLocation(criteriaEntityInformation, valueSpan, spanWiseEntityInformationMap);
				}
			}
		}
	}
	
	private static void updateSpanLocationMapWithCriteriaLocation(EntityInformation criteriaEntityInformation, Span span, Map<Span, MetaDataInfo> spanWiseEntityInformationMap)
	{
		if(span != null)
		{
			String spanType = span.getType();
			// The map key is a fresh Span rebuilt from the same start, end, type and probability
			// rather than the entity's own span object; null spans are skipped.
			span = new Span(span.getStart(), span.getEnd(), spanType, span.getProb());
			spanWiseEntityInformationMap.put(span, criteriaEntityInformation.getMetaDataInformation());
		}
	}
	
	/**
	 * Generates the template string for the current query from the standardized tokens, NER tags
	 * and chunk tags held in nlpQueryDetails, plus the modified spans. It then records per-entity
	 * token counts for that template through updateTemplateStats.
	 */
	public String getCurrentQueryTemplate(ASSpan[] modifiedCurrentOrgASSpans, QueryDetails nlpQueryDetails, Long zdbid, Long clusterId, HttpServletRequest httpServletRequest) throws Exception
	{
		Long templateCreationStartTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("ASInterpreter.getCurrentQueryTemplate", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);
				
		String currentQueryTemplate = ASTemplateGenerator.getASTemplate(nlpQueryDetails.getStandardizedTokens(), nlpQueryDetails.getNERTags(), nlpQueryDetails.getChunkTags(), modifiedCurrentOrgASSpans, true, zdbid, clusterId, httpServletRequest);
	
		Long templateCreationEndTime = System.currentTimeMillis();
		
		updateTemplateStats(currentQueryTemplate);
		
		NLPTracer.endMethodAction("ASInterpreter.getCurrentQueryTemplate", new StringTrace(""), templateCreationStartTime, templateCreationEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		return currentQueryTemplate;
	}
	
	/**
	 * Splits the template on whitespace and counts the six known template words; any other word
	 * only adds to TEMPLATE_TOKENS. For "dimension measure criteria", the stats are 3 template
	 * tokens, 1 dimension, 1 measure, 1 string criteria and 0 for the rest.
	 */
	private static void updateTemplateStats(String currentTemplate)
	{
		int stringCriteriaTemplateTokensCount = 0;
		int numericCriteriaTemplateTokensCount = 0;
		int dateCriteriaTemplateTokensCount = 0;
		int dimensionTemplateTokensCount = 0;
		int measureTemplateTokensCount = 0;
		int reportsTypeTemplateTokensCount = 0;
		// A null template still reports zero for each entity count, but TEMPLATE_TOKENS is then
		// not updated at all.
		if(currentTemplate != null)
		{
			String[] currentTemplateTokens = RAZUtil.splitByWhiteSpace(currentTemplate);
			for(String template : currentTemplateTokens)
			{
				switch(template)
				{
					case "dimension":
						dimensionTemplateTokensCount++;
						break;
						
					case "measure":
						measureTemplateTokensCount++;
						break;
						
					case "datecriteria":
						dateCriteriaTemplateTokensCount++;
						break;
						
					case "numericcriteria":
						numericCriteriaTemplateTokensCount++;
						break;
						
					case "criteria":
						stringCriteriaTemplateTokensCount++;
						break;
						
					case "reporttype":
						reportsTypeTemplateTokensCount++;
						break;
						
				}
			}
			NLPTracer.updateStats("TEMPLATE_TOKENS", new IntegerStats(currentTemplateTokens.length));
		}
		NLPTracer.updateStats("DIMENSION_TOKENS", new IntegerStats(dimensionTemplateTokensCount));
		NLPTracer.updateStats("MEASURE_TOKENS", new IntegerStats(measureTemplateTokensCount));
		NLPTracer.updateStats("DATECRITERIA_TOKENS", new IntegerStats(dateCriteriaTemplateTokensCount));
		NLPTracer.updateStats("NUMERICCRITERIA_TOKENS", new IntegerStats(numericCriteriaTemplateTokensCount));
		NLPTracer.updateStats("STRINGCRITERIA_TOKENS", new IntegerStats(stringCriteriaTemplateTokensCount));
		NLPTracer.updateStats("REPORTSTYPE_TOKENS", new IntegerStats(reportsTypeTemplateTokensCount));
	}
	
	/**
	 * Classifies the cursor position. A trailing space is checked first, then exact equality with
	 * suggestionAfter; every other case, including either argument being null, is
	 * QUERY_SUGGESTIONAFTER_NOT_EQUAL. For "sales " the result is ends-with-space; for "sales"
	 * with suggestionAfter "sales" it is equal.
	 */
	private QueryCursorPos getQueryEndType(String query, String suggestionAfter)
	{
		if(query != null && suggestionAfter != null)
		{
			if(query.endsWith(" "))
			{
				return QueryCursorPos.QUERY_ENDS_WITH_SPACE;
			}
			else if(query.equals(suggestionAfter))
			{
				return QueryCursorPos.QUERY_SUGGESTIONAFTER_EQUAL;
			}
		}
		return QueryCursorPos.QUERY_SUGGESTIONAFTER_NOT_EQUAL;
	}
	
	/**
	 * Chooses the templates to suggest next. A template sent by the client is used as-is, and with
	 * no current template the fixed initial templates apply; otherwise phrases are predicted from
	 * the current template and cursor position. templatesMessage is appended to, never cleared,
	 * when prediction yields nothing, and timing is both traced and recorded as stats.
	 */
	public String[] getNextTemplateForSuggestion(String nextTemplateByClient, String query, String currentQueryTemplate, String suggestionsAfter, String partialEnteredQuery, ASSpan[] modifiedCurrentOrgASSpans, QueryDetails nlpQueryDetails, StringBuilder templatesMessage) throws JSONException, IOException, ClassNotFoundException
	{
		Long templateCreationStartTime = System.currentTimeMillis();
		QueryCursorPos queryEndType = getQueryEndType(query, suggestionsAfter);
		NLPTracer.startMethodAction("ASInterpreter.getNextTemplateForSuggestion", new StringTrace(currentQueryTemplate), Boolean.TRUE, LogTextColor.BLUE);
		
		String[] nextTemplates = new String[0];
		if(nextTemplateByClient == null)
		{
			if(currentQueryTemplate != null && currentQueryTemplate.length() > 0)
			{
				nextTemplates = ASUtil.getPredictedPhrases(query, currentQueryTemplate, partialEnteredQuery, suggestionsAfter, modifiedCurrentOrgASSpans, ASUtil.containsPartialEnteredQuery(partialEnteredQuery), queryEndType);
				// When the current template holds no valid entity yet, only predicted templates
				// that can begin a query are kept.
				if(!ASUtil.isValidEntityPresentInTemplate(currentQueryTemplate))
				{
					nextTemplates = ASUtil.getTemplatesThatHaveStarters(nextTemplates);
				}
				
				if(nextTemplates.length == 0)
				{
					templatesMessage.append("Current template= ").append(currentQueryTemplate).append(" ").append("Unable to find next templates");
				}
			}	
			else
			{
				nextTemplates = ASEngineConstants.INITIAL_TEMPLATES;
			}
		}
		else
		{
			nextTemplates = new String[] {nextTemplateByClient};
		}
		Long templateCreationEndTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getNextTemplateForSuggestion", new StringTrace(currentQueryTemplate), Boolean.TRUE, templateCreationStartTime, templateCreationEndTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats("ASInterpreter.getNextTemplateForSuggestion", new LongStats(templateCreationEndTime - templateCreationStartTime, Boolean.TRUE));
		return nextTemplates;
	}
	
	/**
	 * Attaches column metadata to each tokenized span, reducing each found list to one entry per
	 * column ID. Value-type criteria spans use the all-combinations map and every other span uses
	 * the top-combination map. The lookup key is a new Span of the span's start, end and type, so
	 * it only hits when the maps were keyed with equal spans. When either map is null nothing
	 * changes.
	 */
	public void updateMetaDataInfoInTokenizedASSpans(ASSpan[] tokenizedASSpans, Map<Span, List<MetaDataInfo>> besMapperCombColumnDetails, Map<Span, List<MetaDataInfo>> possibleMapperCombColumnDetails, Set<Span> emptyColumnDetailsSpans)
	{
		if(besMapperCombColumnDetails != null && possibleMapperCombColumnDetails != null)
		{
			for(ASSpan tokenizedASSpan : tokenizedASSpans)
			{
				Span span = new Span(tokenizedASSpan.getStart(), tokenizedASSpan.getEnd(), tokenizedASSpan.getSpanType());
				String tokenType = tokenizedASSpan.getSpanType();
				MetaDataInfo[] deDuplicatedColumnDetails = new MetaDataInfo[0];
				// A criteria value can be read differently by different combinations, so it draws
				// on the wider possibleMapperCombColumnDetails map rather than only the top
				// combination.
				if(span.getType().equals("criteria"))
				{
					if(possibleMapperCombColumnDetails.containsKey(span))
					{
						List<MetaDataInfo> spanColsDetail = possibleMapperCombColumnDetails.get(span);
						deDuplicatedColumnDetails = getDeDuplicatedMetaDataInformation(spanColsDetail.toArray(new MetaDataInfo[spanColsDetail.size()]));
					}
				}
				else
				{
					if(besMapperCombColumnDetails.containsKey(span))
					{
						List<MetaDataInfo> spanColsDetail = besMapperCombColumnDetails.get(span);
						deDuplicatedColumnDetails = getDeDuplicatedMetaDataInformation(spanColsDetail.toArray(new MetaDataInfo[spanColsDetail.size()]));
					}
				}
						
				// For dimension, measure and criteriaKey spans with no mapped column, the synonym
				// flag is set from membership in emptyColumnDetailsSpans. A span that did get
				// columns keeps its previous flag, and span types not listed here keep their old
				// metadata.
				if(tokenType.equals("dimension") || tokenType.equals("measure") || tokenType.equals("criteriaKey")) 
				{	
					if(deDuplicatedColumnDetails.length == 0) 
					{
						if(emptyColumnDetailsSpans.contains(span))
						{
							tokenizedASSpan.setIsSynonym(Boolean.TRUE);
						}
						else
						{
							tokenizedASSpan.setIsSynonym(Boolean.FALSE);
						}
					}
					tokenizedASSpan.setMetaDataInfo(deDuplicatedColumnDetails);
				}
				else if(tokenType.equals("criteria") || tokenType.equals("datecriteria") || tokenType.equals("numericcriteria"))
				{
					tokenizedASSpan.setMetaDataInfo(deDuplicatedColumnDetails);
				}
			}
		}
	}
	
	/**
	 * Re-cuts the client's original text into spans that follow the tokenized spans while keeping
	 * the original casing. It walks the original text one character at a time, matching each
	 * token's lowercased, whitespace-free value. Whitespace between tokens becomes separate
	 * "other" spans, and metadata, parent criteria index, validity and synonym flags are copied
	 * from the tokenized span.
	 */
	public ASSpan[] getRefinedOrgSpans(ASSpan[] orgASSpans, ASSpan[] tokenizedASSpans)
	{
		NLPTracer.startMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""));
		Long startTime  = System.currentTimeMillis();
		
		ArrayList<ASSpan> refinedOrgASSpanList = new ArrayList<ASSpan>();
		
		StringBuilder orgValueBuilder = ASUtil.getOrgValueBuilder(orgASSpans);
		String orgValue = orgValueBuilder.toString();
		String lowerCasedOrgValue = orgValue.toLowerCase();
		int orgValueIndex = 0;
		int safetyCounter = 0;
		// Caps the walk at five steps per original character: for a 15-character query the method
		// gives up after 75 steps and returns an empty array instead of a partial result.
		int safetyCounterThreshold = orgValue.length()*5;  
		
		for(ASSpan tokenizedASSpan : tokenizedASSpans)
		{
			Integer asSpanStart = tokenizedASSpan.getStart();
			Integer asSpanEnd = tokenizedASSpan.getEnd();
			String asSpanType = tokenizedASSpan.getSpanType();
			Integer parentCriteriaKeyIndex = tokenizedASSpan.getParentCriteriaColumnIndex();
			MetaDataInfo[] columnDetails = tokenizedASSpan.getMetaInfo();
			String tokenizedASSpanValue = tokenizedASSpan.getSpanValue();
			Boolean isValidtoken = tokenizedASSpan.isValidToken();
			Boolean isSynonym = tokenizedASSpan.isSynonym();
			String lowerCasedTokenizedASSpanValue = tokenizedASSpanValue.toLowerCase();
			String trimedTokenizedASSpanValue = ASUtil.removeWhiteSpaces(lowerCasedTokenizedASSpanValue);
			Boolean initialCharacter = true;
			// A token that is empty after removing whitespace is skipped without consuming any
			// original text.
			if(trimedTokenizedASSpanValue.length() > 0)
			{
				if(orgValueIndex < lowerCasedOrgValue.length()) 
				{
					// initialCharacter is true again for every token, so this block runs whenever
					// the walk sits on whitespace before a token. For "Sales  by", after "Sales"
					// is matched, the two spaces become one other span before "by" is matched.
					if(initialCharacter && ASUtil.isWhiteSpace(lowerCasedOrgValue.charAt(orgValueIndex)+""))
					{
						StringBuilder spaceAppender = new StringBuilder("");
						while(orgValueIndex < lowerCasedOrgValue.length() && ASUtil.isWhiteSpace(lowerCasedOrgValue.charAt(orgValueIndex) + ""))
						{
							spaceAppender.append(lowerCasedOrgValue.charAt(orgValueIndex));
							orgValueIndex++;
							safetyCounter++;
							if(safetyCounter >= safetyCounterThreshold) 
							{
								NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
								return new ASSpan[0];
							}
						}
						if(spaceAppender.length() > 0)
						{
							// Whitespace spans take the current list size as both start and end,
							// so their positions are list positions rather than token offsets.
							ASSpan spaceASSpan = new ASSpan(refinedOrgASSpanList.size(), refinedOrgASSpanList.size(), "other", spaceAppender.toString());
							refinedOrgASSpanList.add(spaceASSpan);
						}
						initialCharacter = false;
						
					}
					
					int tokenizedASSpanValueLength = trimedTokenizedASSpanValue.length();
					StringBuilder spanValueBuilder = new StringBuilder("");
					int counter = 0;
					Boolean illegalMatches = false;
					// Whitespace inside a token is copied and skipped, so the token "new york"
					// (trimmed to "newyork") matches the original "New York" and keeps its space.
					// Each matched letter advances counter, and the loop ends once every letter of
					// the trimmed token has matched.
					while(orgValueIndex < lowerCasedOrgValue.length()) 
					{
						Character lowerCasedOrgChar = lowerCasedOrgValue.charAt(orgValueIndex);
						Character orgChar = orgValue.charAt(orgValueIndex);
						if(ASUtil.isWhiteSpace(lowerCasedOrgChar+""))
						{
							spanValueBuilder.append(lowerCasedOrgChar);
							orgValueIndex++;
							safetyCounter++;
							if(safetyCounter >= safetyCounterThreshold) 
							{
								NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
								return new ASSpan[0];
							}
						}
						else if(lowerCasedOrgChar.equals(trimedTokenizedASSpanValue.charAt(counter)))
						{
							spanValueBuilder.append(orgChar);
							counter++;
							orgValueIndex++;
							if(counter == tokenizedASSpanValueLength)
							{
								break;
							}
							safetyCounter++;
							if(safetyCounter >= safetyCounterThreshold) 
							{
								NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
								return new ASSpan[0];
							}
						}
						else
						{
							// At the first letter that differs, the token is abandoned: no span is
							// added and orgValueIndex stays on the mismatching character, so the
							// next token starts matching from there.
							illegalMatches = true;
							break;
						}
					}
					// A span is emitted for any match that met no mismatch; running out of
					// original text mid-token still emits the part matched so far.
					if(!illegalMatches && spanValueBuilder.length() > 0)
					{
						ASSpan asSpan = new ASSpan(asSpanStart, asSpanEnd, asSpanType, spanValueBuilder.toString());
						asSpan.setMetaDataInfo(columnDetails);
						asSpan.setParentCriteriaColumnIndex(parentCriteriaKeyIndex);
						asSpan.setValidToken(isValidtoken);
						asSpan.setIsSynonym(isSynonym);
						refinedOrgASSpanList.add(asSpan);
					}
				}
				// Each token also costs one step, so a long run of tokens that consume nothing
				// still trips the cap.
				safetyCounter++;
				if(safetyCounter >= safetyCounterThreshold) 
				{
					NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
					return new ASSpan[0];
				}
			}
		}
		
		// Whatever remains after the last token, such as trailing spaces, is kept as a closing
		// other span at 0..0 so that text is not lost.
		StringBuilder spaceAtTheEndBuilder = new StringBuilder("");
		while(orgValueIndex < orgValue.length())
		{
			spaceAtTheEndBuilder.append(orgValue.charAt(orgValueIndex));
			orgValueIndex++;
		}
		if(spaceAtTheEndBuilder.length() > 0)
		{
			ASSpan asSpan = new ASSpan(0, 0, "other", spaceAtTheEndBuilder.toString());
			refinedOrgASSpanList.add(asSpan);
		}
		
		NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
		return refinedOrgASSpanList.toArray(new ASSpan[refinedOrgASSpanList.size()]);
	}
	
	/**
	 * Keeps the first MetaDataInfo for each column ID, in input order. For columns with IDs 7, 9,
	 * 7, the result holds the first 7 and the 9. A null column ID is treated as one more key.
	 */
	private MetaDataInfo[] getDeDuplicatedMetaDataInformation(MetaDataInfo[] multiMetaDataInformation)
	{
		Map<Long, MetaDataInfo> deDuplicatedMetaDataInformationMap = new LinkedHashMap<Long, MetaDataInfo>();
		for(MetaDataInfo columnDetails : multiMetaDataInformation)
		{
			Long columnID = columnDetails.getColumnID();
			if(!deDuplicatedMetaDataInformationMap.containsKey(columnID))
			{
				deDuplicatedMetaDataInformationMap.put(columnID, columnDetails);
			}
		}
		return deDuplicatedMetaDataInformationMap.values().toArray(new MetaDataInfo[deDuplicatedMetaDataInformationMap.values().size()]);
	}
	
	private  Map<Span, List<MetaDataInfo>> getSpanWiseMultipleColDetails(List<Map<Span, MetaDataInfo>> spanWiseLocations)
	{
		Map<Span, List<MetaDataInfo>> spanWiseColsDetail = new HashMap<Span, List<MetaDataInfo>>();
		for(int i = 0; i < spanWiseLocations.size(); i++)
		{
			Iterator iterator = spanWiseLocations.get(i).entrySet().iterator();
			while(iterator.hasNext())
			{
				Map.Entry<Span, MetaDataInfo> entry = (Map.Entry<Span, MetaDataInfo>) iterator.next();
				Span span = entry.getKey();
				MetaDataInfo colDetails = entry.getValue();
				if(spanWiseColsDetail.containsKey(span))
				{
					spanWiseColsDetail.get(span).add(colDetails);
				}
				else
				{
					ArrayList<MetaDataInfo> tempColsDetail = new ArrayList<MetaDataInfo>();
					tempColsDetail.add(colDetails);
					spanWiseColsDetail.put(span, tempColsDetail);
				}
			}
		}
		return spanWiseColsDetail;
	}
	
	/**
	 * Builds mapper combinations from every span except the one at targetPos. Dimension, measure
	 * and criteriaKey spans without metadata are looked up by their text, while value-type
	 * criteria spans use only their own metadata. Spans still without metadata are left out. The
	 * rest are grouped into dimensions (including datefunction), measures and criteria before the
	 * interpretation engine combines them.
	 */
	public RAZDetails[] getASMapperCombinationsBySkippingTargetEntity(ASSpan[] asSpans, int targetPos, Long zdbid, Long clusterID, Long tabledID, HttpServletRequest request) throws Exception
	{
		Map<Span, MetaDataInfo[]> multiDimensionMetaDataInformationArr = new LinkedHashMap<Span, MetaDataInfo[]>();
		Map<Span, MetaDataInfo[]> multiMeasureMetaDataInformationArr = new LinkedHashMap<Span, MetaDataInfo[]>();
		Map<Span, MetaDataInfo[]> multiCriteriaKeyMetaDataInformationArr = new LinkedHashMap<Span, MetaDataInfo[]>();
		int totalSet = 0;
		for(int i = 0; i < asSpans.length;i++)
		{
			ASSpan asSpan = asSpans[i];
			String asSpanType = asSpan.getSpanType();
			String asSpanValue = asSpan.getSpanValue();
			Span span = new Span(asSpan.getStart(), asSpan.getEnd(), asSpanType);
			// The target span contributes nothing to any group.
			if(i == targetPos)
			{
				continue;
			}
			MetaDataInfo[] columnDetailsArr = new MetaDataInfo[0];
			if(asSpanType.equals("dimension") || asSpanType.equals("measure") || asSpanType.equals("criteriaKey"))
			{
				columnDetailsArr = asSpans[i].getMetaInfo();
				if(columnDetailsArr.length == 0)
				{
					columnDetailsArr = getMetaDataInformationForToken(asSpanValue, zdbid, clusterID, request);
				}
			}
			else if(asSpanType.equals("datecriteria") || asSpanType.equals("numericcriteria") || asSpanType.equals("criteria") || asSpanType.equals("datefunction"))
			{
				columnDetailsArr = asSpans[i].getMetaInfo();
			}
			if(columnDetailsArr.length > 0)
			{
				// Each group map is keyed by Span, so two spans with an equal key keep only the
				// later metadata.
				switch(asSpanType)
				{
					case "dimension":
					case "datefunction":
						multiDimensionMetaDataInformationArr.put(span, columnDetailsArr);
						break;
						
					case "measure" :
						multiMeasureMetaDataInformationArr.put(span, columnDetailsArr);
						break;
						
					case "criteriaKey":
					case "datecriteria" :
					case "numericcriteria":
					case "criteria":
						multiCriteriaKeyMetaDataInformationArr.put(span, columnDetailsArr);
				}
			}
		}
		
		// totalSet is the number of spans that went in with metadata; a combination that used all
		// of them counts as complete.
		totalSet = multiDimensionMetaDataInformationArr.size()+multiMeasureMetaDataInformationArr.size()+multiCriteriaKeyMetaDataInformationArr.size();
		
		QDDimension[] qdDimensionDetailsArr = getQDDimensionEntityInfoArr(multiDimensionMetaDataInformationArr);
		QDMeasure[] qdMeasureDetailsArr = getQDMeasureEntityInfoArr(multiMeasureMetaDataInformationArr);
		QDCriteria[] qdCriteiraDetailsArr = getQDCriteriaEntityInfoArr(multiCriteriaKeyMetaDataInformationArr);
		
		MapperCombination[] mapperCombinations = InterpretationEngine.getMapperCombinations(qdDimensionDetailsArr, qdMeasureDetailsArr, qdCriteiraDetailsArr, Boolean.TRUE, zdbid, clusterID, tabledID, request);   
		
		ArrayList<MapperCombination> bestMapperCombinations = new ArrayList<MapperCombination>();
		
		for(MapperCombination mapperCombination : mapperCombinations)
		{
			int mapperCombLocations = mapperCombination.getDimensionEntityInformation().length + mapperCombination.getMeasureEntityInformation().length + mapperCombination.getCriteriaEntityInformation().length;
			// Only combinations whose entity count equals totalSet are kept. With 3 spans entered,
			// a combination that maps 2 of them is dropped.
			if(totalSet == mapperCombLocations)
			{
				bestMapperCombinations.add(mapperCombination);
			}
		}
		
		
		// If no combination uses every span, a lone combination is still returned, but several
		// partial ones give null. An empty combination array gives an empty result, not null.
		if(mapperCombinations.length > 0 && bestMapperCombinations.isEmpty())
		{
			if(mapperCombinations.length == 1)
			{
				return getRAZDetails(mapperCombinations);
			}
			return null;
		}
		return getRAZDetails(bestMapperCombinations.toArray(new MapperCombination[bestMapperCombinations.size()]));
	}
	
	/**
	 * Wraps each combination in a RAZDetails whose other two constructor arguments are null,
	 * keeping the input order.
	 */
	private RAZDetails[] getRAZDetails(MapperCombination[] mapperCombinations)
	{
		List<RAZDetails> razDetailsList = new ArrayList<RAZDetails>();
		for(MapperCombination mapperComb : mapperCombinations)
		{
			RAZDetails razDetails = new RAZDetails(null, null, mapperComb);
			razDetailsList.add(razDetails);
		}
		return razDetailsList.toArray(new RAZDetails[razDetailsList.size()]);
	}
	
	/**
	 * Creates one QDDimension per map entry, carrying the span and its candidate columns, in the
	 * map's iteration order; the measure and criteria variants below follow the same pattern.
	 */
	private QDDimension[] getQDDimensionEntityInfoArr(Map<Span, MetaDataInfo[]> columnDetailsArrList)
	{
		List<QDDimension> entityInfoList = new ArrayList<QDDimension>();
		Iterator iterator = columnDetailsArrList.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Span, MetaDataInfo[]> entry = (Map.Entry<Span, MetaDataInfo[]>) iterator.next();
			Span span = entry.getKey();
			MetaDataInfo[] columnDetails = entry.getValue();
			QDDimension entityInfo = new QDDimension();
			entityInfo.setMetaDataInformation(columnDetails);
			entityInfo.setSpan(span);
			entityInfoList.add(entityInfo);
		}
		return entityInfoList.toArray(new QDDimension[entityInfoList.size()]);
	}
	
	private QDMeasure[] getQDMeasureEntityInfoArr(Map<Span, MetaDataInfo[]> columnDetailsArrList)
	{
		List<QDMeasure> entityInfoList = new ArrayList<QDMeasure>();
		Iterator iterator = columnDetailsArrList.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Span, MetaDataInfo[]> entry = (Map.Entry<Span, MetaDataInfo[]>) iterator.next();
			Span span = entry.getKey();
			MetaDataInfo[] columnDetails = entry.getValue();
			QDMeasure entityInfo = new QDMeasure();
			entityInfo.setMetaDataInformation(columnDetails);
			entityInfo.setSpan(span);
			entityInfoList.add(entityInfo);
		}
		return entityInfoList.toArray(new QDMeasure[entityInfoList.size()]);
	}
	
	private QDCriteria[] getQDCriteriaEntityInfoArr(Map<Span, MetaDataInfo[]> columnDetailsArrList)
	{
		List<QDCriteria> entityInfoList = new ArrayList<QDCriteria>();
		Iterator iterator = columnDetailsArrList.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<Span, MetaDataInfo[]> entry = (Map.Entry<Span, MetaDataInfo[]>) iterator.next();
			Span span = entry.getKey();
			MetaDataInfo[] columnDetails = entry.getValue();
			QDCriteria entityInfo = new QDCriteria();
			entityInfo.setMetaDataInformation(columnDetails);
			entityInfo.setSpan(span);
			entityInfoList.add(entityInfo);
		}
		return entityInfoList.toArray(new QDCriteria[entityInfoList.size()]);
	}
	
	/**
	 * Collects matches from the twelve direct-match stages in the listed order: table,
	 * table-column and column names, each actual or synonym, direct or stemmed. Stages absent from
	 * the map are skipped, and any other stage in the map is ignored.
	 */
	private MetaDataInfo[] getDirectMatches(Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfoList)
	{
		List<MetaDataInfo> directMatches = new ArrayList<MetaDataInfo>();
		DBMetaMatchSubStage[] directMetaMatchStages = {DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED, 
				DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_DIRECT, DBMetaMatchSubStage.TABLE_COLUMN_SYNONYM_STEMMED, 
				DBMetaMatchSubStage.COLUMN_ACTUAL_DIRECT, DBMetaMatchSubStage.COLUMN_ACTUAL_STEMMED, DBMetaMatchSubStage.COLUMN_SYNONYM_DIRECT, DBMetaMatchSubStage.COLUMN_SYNONYM_STEMMED};
		
		for(DBMetaMatchSubStage metaMatchStage : directMetaMatchStages)
		{
			if(metaMatchStageVSMetaDataInfoList.containsKey(metaMatchStage))
			{
				directMatches.addAll(metaMatchStageVSMetaDataInfoList.get(metaMatchStage));
			}
		}
		
		return directMatches.toArray(new MetaDataInfo[directMatches.size()]);
	}
	
	/**
	 * Resolves a token to candidate columns through the data model. Direct-stage matches are
	 * returned outright; only when there are none are the ranked matches used, capped at the first
	 * three.
	 */
	private MetaDataInfo[] getMetaDataInformationForToken(String token, Long zdbid, Long clusterId, HttpServletRequest request) throws Exception
	{
		List<MetaDataInfo> bestLocationList = new ArrayList<MetaDataInfo>();
		RAZMetaMatch metaMatch = DataModelAPI.getMetaCandidatesByEntity(token, Boolean.TRUE, zdbid, clusterId, request);
		Map<DBMetaMatchSubStage, List<MetaDataInfo>> metaMatchStageVSMetaDataInfoList = metaMatch.getStageWiseMatches();
		
		MetaDataInfo[] directMatches = getDirectMatches(metaMatchStageVSMetaDataInfoList);
		if(directMatches.length > 0)
		{
			return directMatches;
		}
		
		// With no direct matches and 5 ranked matches, the result is ranked[0..2]; with 2 ranked
		// matches it holds both.
		MetaDataInfo[] tempMetaDataInformation = metaMatch.getRankedMatches();
		for(int i = 0; i < 3 && i < tempMetaDataInformation.length;i++)
		{
			bestLocationList.add(tempMetaDataInformation[i]);
		}
		return bestLocationList.toArray(new MetaDataInfo[bestLocationList.size()]);
	}
	
	/**
	 * Collects columns of one entity type related to the given combinations. An insertion-ordered
	 * set is used, so columns repeated across combinations appear once, judged by MetaDataInfo
	 * equality. A null array gives an empty set.
	 */
	public Set<MetaDataInfo> getMetaDataInformationBasedOnMapperCombinationsAndType(MapperCombination[] mapperCombinations, String entityType, Long zdbid, Long clusterId, HttpServletRequest request) throws ClassNotFoundException, InstantiationException, IllegalAccessException, Exception
	{
		Set<MetaDataInfo> targetLocations = new LinkedHashSet<MetaDataInfo>();
		if(mapperCombinations !=null)
		{
			if(mapperCombinations.length > 0)
			{
				for(MapperCombination mapperCombination : mapperCombinations)	
				{
					// Combinations with no entities add nothing; for criteriaKey, date, numeric
					// and text criteria columns are gathered in that order.
					int entitiesCount = getMapperEntitiesSize(mapperCombination);
					if(entitiesCount > 0)
					{
						switch(entityType)
						{
							case "dimension":  
								targetLocations.addAll(DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, zdbid, clusterId, request));
								break;
							
							case "measure":
								targetLocations.addAll(DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getMeasureColumnTypes(), RAZEntityType.MEASURE, zdbid, clusterId, request));
								break;
								
							case "criteriaKey":
								targetLocations.addAll(DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getDateDimensionColumnTypes(), Boolean.TRUE, RAZEntityType.DATE_CRITERIA, zdbid, clusterId, request));
								targetLocations.addAll(DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getNumberMeasureColumnTypes(), Boolean.TRUE, RAZEntityType.NUMERIC_CRITERIA, zdbid, clusterId, request));
								targetLocations.addAll(DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getTextDimensionColumnTypes(), Boolean.TRUE, RAZEntityType.STRING_CRITERIA, zdbid, clusterId, request));
								break;		
						}
					}
				}
			}
			else
			{
				// With an empty array, columns come from the whole model by type. Only dimension
				// and measure are handled here, so criteriaKey then yields an empty set.
				switch(entityType)
				{
				case "dimension":
					targetLocations.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZUtil.getDimensionColumnTypes(), zdbid, clusterId, request)));
					break;
				
				case "measure":   
					targetLocations.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZUtil.getMeasureColumnTypes(), zdbid, clusterId, request)));
					break;
					
				}
			}
		}
		return targetLocations;
	}
	
	/**
	 * Returns the total number of measures, dimensions and criteria in a combination, or null for
	 * a null combination, so callers can tell "no combination" from "zero entities".
	 */
	private Integer getMapperEntitiesSize(MapperCombination mapperCombination)
	{
		if(mapperCombination == null)
		{
			return null;
		}
		return mapperCombination.getMeasureEntityInformation().length + mapperCombination.getDimensionEntityInformation().length + mapperCombination.getCriteriaEntityInformation().length;
	}
	
	public MetaDataInfo[] getColumnDetailFromEntityInformationArray(EntityInformation[] entityInformationArr)
	{
		List<MetaDataInfo> metaDataInformationList = new ArrayList<MetaDataInfo>();
		for(EntityInformation entityInformation : entityInformationArr)
		{
			metaDataInformationList.add(entityInformation.getMetaDataInformation());
		}
		return metaDataInformationList.toArray(new MetaDataInfo[metaDataInformationList.size()]);
	}
	
	/**
	 * Fetches date-dimension columns, scoped to one table when tableID is given and to the whole
	 * database and cluster otherwise.
	 */
	public MetaDataInfo[] getAllDateMetaDataInformation(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) throws Exception,ClassNotFoundException  
	{
		NLPTracer.startMethodAction("ASInterpreter.getAllDateMetaDataInformation", new StringTrace(""), Boolean.TRUE);
		Long startTime = System.currentTimeMillis();
		
		MetaDataInfo[] metaDataInfoList = new MetaDataInfo[0];
		if(tableID == null)
		{
			metaDataInfoList = DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), dbID, clusterID, request);
		}
		else
		{
			metaDataInfoList = DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), dbID, clusterID, tableID, request);
		}
		
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getAllDateMetaDataInformation", new StringTrace (""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return metaDataInfoList;
	}
	
	/**
	 * Fetches every column, scoped to one table when tableID is given and to the whole database
	 * and cluster otherwise.
	 */
	public MetaDataInfo[] getAllMetaDataInformation(Long zdbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception,ClassNotFoundException, Exception
	{
		NLPTracer.startMethodAction("ASInterpreter.getAllMetaDataInformation", new StringTrace(""), Boolean.TRUE);
		Long startTime = System.currentTimeMillis();
		
		MetaDataInfo[] columnDetails = new MetaDataInfo[0];
		if(tableID == null)
		{
			columnDetails = DataModelAPI.getAllColumns(zdbid, clusterID, request);
		}
		else
		{
			columnDetails = DataModelAPI.getAllColumnsFromTable(zdbid, clusterID, tableID, request);
		}
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getAllMetaDataInformation", new StringTrace (""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return columnDetails;
	}
	
	/**
	 * Finds candidate columns for the next entity of the given kind. With no earlier entities it
	 * uses model-wide lists. With earlier entities it uses columns associated with the
	 * combination: limited to maxColumnsLimit when no partial text is typed, and unlimited when
	 * there is partial text. An entity name outside the handled cases yields an empty array.
	 */
	public MetaDataInfo[] getNextMetaDataInformation(String entity, String partialEnteredQuery, MapperCombination mapperCombination, Integer maxColumnsLimit, Long zdbid, Long clusterID, Long tableID, HttpServletRequest request) throws Exception
	{
		Long startTime = System.currentTimeMillis();
		List<MetaDataInfo> columnDetails = new ArrayList<MetaDataInfo>();
		Integer prevColDetailsCount = getMapperEntitiesSize(mapperCombination);
		// A null combination or one with zero entities counts as having no earlier entities. In
		// this branch numericcriteriakey and stringcriteriakey are not handled and give an empty
		// array. The clusterID test selects database-wide column and date lists versus lists
		// scoped by tableID.
		if(prevColDetailsCount  == null || prevColDetailsCount == 0)
		{
			if(clusterID == null)
			{
				switch(entity)
				{
					case "column":
						columnDetails = Arrays.asList(DataModelAPI.getAllColumns(zdbid, clusterID, request));
						break;
						
					case "dimension":
						columnDetails = (DataModelAPI.getAllBestDimensions(zdbid, clusterID, request));
						break;
					
					case "measure":   
						columnDetails = (DataModelAPI.getAllBestMeasures(zdbid, clusterID, request));
						break;
						
					case "datecriteriakey":
						columnDetails = Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), zdbid, clusterID, request));
						break;
						
				}
			}
			else
			{
				switch(entity)
				{
					case "column":
						columnDetails = Arrays.asList(DataModelAPI.getAllColumnsFromTable(zdbid, clusterID, tableID, request));
						break;
					
					case "dimension":
						columnDetails = (DataModelAPI.getAllBestDimensions(zdbid, clusterID, request));
						break;
					
					case "measure":
						columnDetails = (DataModelAPI.getAllBestMeasures(zdbid, clusterID, request));
						break;
						
					case "datecriteriakey":
						columnDetails = Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZUtil.getDateDimensionColumnTypes(), zdbid, clusterID, tableID, request));
						break;
				}
			}
		}
		else
		{
			if(partialEnteredQuery == null)
			{
				switch(entity)
				{
					case "column":
						if(clusterID != null)
						{
							columnDetails = Arrays.asList(DataModelAPI.getAllColumnsFromTable(zdbid, clusterID, tableID, request));
						}
						else
						{
							columnDetails = Arrays.asList(DataModelAPI.getAllColumns(zdbid, clusterID, request));
						}
						break;
						
					case "dimension":
						columnDetails = DataModelAPI.getBestAssociatedColumnsLimitByCount(mapperCombination, RAZUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, maxColumnsLimit, Boolean.FALSE, zdbid, clusterID, request);
						break;
					
					case "measure":
						columnDetails = DataModelAPI.getBestAssociatedColumnsLimitByCount(mapperCombination, RAZUtil.getMeasureColumnTypes(), RAZEntityType.MEASURE, maxColumnsLimit, Boolean.FALSE, zdbid, clusterID, request);
						break;
						
					case "datecriteriakey":
						columnDetails = DataModelAPI.getBestAssociatedColumnsLimitByCount(mapperCombination, RAZUtil.getDateDimensionColumnTypes(), RAZEntityType.DATE_CRITERIA, maxColumnsLimit, Boolean.TRUE, zdbid, clusterID, request);
						break;
						
					case "numericcriteriakey":
						columnDetails = DataModelAPI.getBestAssociatedColumnsLimitByCount(mapperCombination, RAZUtil.getNumberMeasureColumnTypes(), RAZEntityType.NUMERIC_CRITERIA, maxColumnsLimit, Boolean.TRUE, zdbid, clusterID, request);
						break;
						
					case "stringcriteriakey":
						columnDetails = DataModelAPI.getBestAssociatedColumnsLimitByCount(mapperCombination, RAZUtil.getTextDimensionColumnTypes(), RAZEntityType.STRING_CRITERIA, maxColumnsLimit, Boolean.TRUE, zdbid, clusterID, request);
						break;
						
				}
			}
			else
			{
				switch(entity)
				{
					case "column":
						if(clusterID != null)
						{
							columnDetails = Arrays.asList(DataModelAPI.getAllColumnsFromTable(zdbid, clusterID, tableID, request));
						}
						else
						{
							columnDetails = Arrays.asList(DataModelAPI.getAllColumns(zdbid, clusterID, request));
						}
						break;
						
					case "dimension":
						columnDetails = (DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getDimensionColumnTypes(), RAZEntityType.DIMENSION, zdbid, clusterID, request));
						break;
					
					case "measure":
						columnDetails = (DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getMeasureColumnTypes(), RAZEntityType.MEASURE, zdbid, clusterID, request));
						break;
						
					case "datecriteriakey":
						columnDetails = (DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getDateDimensionColumnTypes(), RAZEntityType.DATE_CRITERIA, zdbid, clusterID, request));
						break;
						
					case "numericcriteriakey":
						columnDetails = (DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getNumberMeasureColumnTypes(), RAZEntityType.NUMERIC_CRITERIA, zdbid, clusterID, request));
						break;
						
					case "stringcriteriakey":
						columnDetails = (DataModelAPI.getAssociatedColumns(mapperCombination, RAZUtil.getTextDimensionColumnTypes(), RAZEntityType.STRING_CRITERIA, zdbid, clusterID, request));
						break;
				}
			}
		}
		return columnDetails.toArray(new MetaDataInfo[columnDetails.size()]);
	}
	
	/**
	 * Delegates to the private getRAZDetails, which also adds to emptyMetaDataInformationSpans.
	 */
	public RAZDetails[] getRefinedRAZDetails(QueryDetails nlpQueryDetails, Set<Span> emptyMetaDataInformationSpans, Integer maxNoOfCombinations, Long zdbid, Long clusterID, Long tabledID, HttpServletRequest request) throws Exception
	{
		RAZDetails[] razDetails = getRAZDetails(nlpQueryDetails, emptyMetaDataInformationSpans, maxNoOfCombinations, zdbid, clusterID, tabledID, request);
		return razDetails;
	}
	
	/**
	 * Runs the NLP core engine over the given tokens, so the types and columns already on the
	 * spans steer the interpretation. NER spans and span-wise locations are derived from the AS
	 * spans, and chunk spans are passed as null.
	 */
	public QueryDetails getNLPQueryDetails(String query, String[] queryTokens, String[] stdQueryTokens, String[] stemmedQueryTokens, ASSpan[] asSpans, Long zdbid, Long clusterID, HttpServletRequest request) throws Exception
	{
		NLPTracer.startMethodAction("ASInterpreter.getNLPQueryDetails", new StringTrace(query), Boolean.TRUE, LogTextColor.BLUE);
		
		Long startTime = System.currentTimeMillis();
		
		Span[] nerSpans = ASUtil.getNERSpansUsingASSpans(asSpans);
		Span[] chunkSpans = null;
		Map<Span, MetaDataInfo[]> spanWiseMetaDataInformation = ASUtil.getSpanWiseLocationsUsingASpans(asSpans);
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		
		QueryDetails queryDetails = nlpCoreEngine.processSentence(query, queryTokens, stdQueryTokens, stemmedQueryTokens, nerSpans, chunkSpans, spanWiseMetaDataInformation, null, Boolean.FALSE, zdbid, clusterID, request);
		
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getNLPQueryDetails", new StringTrace (query), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats("ASInterpreter.getNLPQueryDetails", new LongStats(endTime-startTime, Boolean.TRUE));
		return queryDetails;
	}
	
	/**
	 * Carries token types and metadata from the previous request's spans onto matching current
	 * spans. Previous whitespace spans are dropped and the remaining values are fuzzy-matched
	 * against current values. A current span that is not a valid token takes the metadata,
	 * validity and type of its matched previous span when that one is valid. The current span
	 * objects are modified in place.
	 */
	public ASSpan[] getModifiedASSpansUsingPrevASSpans(ASSpan[] currentSpans, ASSpan[] prevSpans)
	{
		// With no previous spans, the current array is returned untouched.
		if(prevSpans.length > 0)
		{
			String[] orgTokens = new String[currentSpans.length];
			for(int i = 0; i < currentSpans.length;i++)
			{
				orgTokens[i] = currentSpans[i].getSpanValue();
			}
			
			List<ASSpan> prevSpansAfterRemovingWhiteSpaces = new ArrayList<ASSpan>();
			List<String> prevTokens = new ArrayList<String>();
			for(ASSpan prevSpan : prevSpans)
			{
				if(!ASUtil.isWhiteSpace(prevSpan.getSpanValue()))
				{
					prevSpansAfterRemovingWhiteSpaces.add(prevSpan);
					prevTokens.add(prevSpan.getSpanValue());
				}
			}
			
			FuzzyStringMatcher fuzzyStringMatcher = new FuzzyStringMatcher();
			fuzzyStringMatcher.match(prevTokens.toArray(new String[prevTokens.size()]), orgTokens);
			
			StringMatcher[] stringMatches = fuzzyStringMatcher.getStringMatches();
			// The result has one entry per fuzzy match, in match order, so its length can differ
			// from currentSpans; getModifiedOrgASSpans falls back when the counts differ.
			List<ASSpan> refinedOrgASSpanList = new ArrayList<ASSpan>();
			Integer referenceIndex = 0;
			for(StringMatcher stringMatch : stringMatches)
			{
				Integer orgIndex = stringMatch.getOrgIndex(); 
				referenceIndex = stringMatch.getReferenceIndex();
				ASSpan orgASSpan = currentSpans[orgIndex];
				// A null referenceIndex means the current token has no previous counterpart; like
				// an already valid token, it passes through unchanged.
				if(referenceIndex != null && !orgASSpan.isValidToken())
				{
					ASSpan prevASSpan = prevSpansAfterRemovingWhiteSpaces.get(referenceIndex);
					if(prevASSpan.isValidToken())
					{
						orgASSpan.setMetaDataInfo(prevASSpan.getMetaInfo());
						orgASSpan.setValidToken(prevASSpan.isValidToken());
						orgASSpan.setSpanType(prevASSpan.getSpanType());
						refinedOrgASSpanList.add(orgASSpan);
					}
					else
					{
						refinedOrgASSpanList.add(orgASSpan);
					}
				}
				else
				{
					refinedOrgASSpanList.add(orgASSpan);
				}
				
			}
			return refinedOrgASSpanList.toArray(new ASSpan[refinedOrgASSpanList.size()]);
		}
		return currentSpans;
	}
	
	/**
	 * Creates one empty SpanHolder per standardized token index, in order. Later steps look
	 * holders up by token index, so every span they apply must lie within 0..tokens-1.
	 */
	private Map<Integer, SpanHolder> getDefaultSpanHolderMap(String[] standardizedTokens)
	{
		Map<Integer, SpanHolder> spanHolderMap = new LinkedHashMap<Integer, SpanHolder>();
		for(int i = 0; i < standardizedTokens.length;i++)
		{
			SpanHolder spanHolder = new SpanHolder();
			spanHolderMap.put(i, spanHolder);
		}
		return spanHolderMap;
	}
	
	/**
	 * Labels a token inside a span as type_Start at the span's first token and as type_Continue
	 * after it. For a dimension span 2..4, token 2 gets "dimension_Start" and token 3 gets
	 * "dimension_Continue".
	 */
	private String getNERSpanInfo(String nerSpanType, Integer nerStart, int testPos)
	{
		String nerSpanInfo = nerSpanType+"_";
		if(nerStart == testPos)
		{
			nerSpanInfo = nerSpanInfo + "Start";
		}
		else
		{
			nerSpanInfo = nerSpanInfo + "Continue";
		}
		return nerSpanInfo;
	}
	
	/**
	 * Writes a Start/Continue label onto every token covered by each NER span; a later span
	 * covering the same token overwrites the earlier label.
	 */
	private void populateNERSpansInfo(Span[] nerSpans, Map<Integer, SpanHolder> spanHolderMap)
	{
		for(int i = 0; i <nerSpans.length;i++)
		{
			Span nerSpan = nerSpans[i];
			Integer nerStart = nerSpan.getStart();
			Integer nerEnd = nerSpan.getEnd();
			String nerSpanType = nerSpan.getType();
			for(int j = nerStart; j < nerEnd;j++)
			{
				String nerSpanInfo = getNERSpanInfo(nerSpanType, nerStart, j);  
				spanHolderMap.get(j).setNERSpanInfo(nerSpanInfo);
			}
		}
	}
	
	/**
	 * Applies the same labelling to historical spans, storing the label in the holder's separate
	 * historical slot.
	 */
	private void populateHistoricalSpansInfo(Collection<Span> historicalSpans, Map<Integer, SpanHolder> spanHolderMap)
	{
		for(Span nerSpan : historicalSpans)
		{
			Integer nerStart = nerSpan.getStart();
			Integer nerEnd = nerSpan.getEnd();
			String nerSpanType = nerSpan.getType();
			// Historical spans typed unknown leave their tokens without a historical label.
			if(!nerSpanType.equals("unknown"))
			{
				for(int j = nerStart; j < nerEnd;j++)
				{
					String nerSpanInfo = getNERSpanInfo(nerSpanType, nerStart, j);  
					spanHolderMap.get(j).setHistoricalSpanInfo(nerSpanInfo);
				}
			}
		}
	}
	
	/**
	 * Rebuilds spans from the per-token labels, read in token order; a token with no combined
	 * label from SpanHolder counts as "other". A typed label opens a span that runs until the next
	 * "other" or Start label, and each other token becomes its own one-token span. spanList gets
	 * typed spans only; spanWithOtherTagList gets both kinds in order.
	 */
	private void appendAggregateSpans(Map<Integer, SpanHolder> spanHolderMap, ArrayList<Span> spanList, ArrayList<Span> spanWithOtherTagList)
	{
		Iterator iterator = spanHolderMap.entrySet().iterator();
		List<String> spanListInString = new ArrayList<String>();
		while(iterator.hasNext())
		{
			Map.Entry<Integer, SpanHolder> entry = (Map.Entry<Integer, SpanHolder>) iterator.next();
			SpanHolder spanHolder = entry.getValue();
			if(spanHolder.getSpanInfo() == null)   
			{
				spanListInString.add("other");
			}
			else
			{
				spanListInString.add(spanHolder.getSpanInfo());
			}
		}
		
		for(int i = 0; i < spanListInString.size();i++)
		{
			String spanInString = spanListInString.get(i);
			if(!spanInString.startsWith("other"))
			{
				String[] spanInStringTokens = spanInString.split("_");
				// A label that does not split on "_" into exactly a type and a position is dropped
				// from both lists, so that token is missing from the output sequence.
				if(spanInStringTokens == null || spanInStringTokens.length != 2)
				{
					continue;
				}
				String nerSpanType = spanInStringTokens[0];
				Integer nerStartIndex = i;
				Integer nerEndIndex = i+1;
				
				int j = nerEndIndex;
				// For labels [dimension_Start, dimension_Continue, other, measure_Start], the
				// spans are dimension 0..2, other 2..3 and measure 3..4. A Continue label with no
				// Start before it opens its own span, and a span's type always comes from its
				// first label.
				for(j = nerEndIndex; j < spanListInString.size(); j++)
				{
					if(spanListInString.get(j).equals("other") || spanListInString.get(j).endsWith("Start"))
					{
						break;
					}
				}
				nerEndIndex = j;
				// Moves i to the span's last token, so the outer loop's increment resumes right
				// after the span.
				i = j-1;
				Span span = new Span(nerStartIndex, nerEndIndex, nerSpanType);
				spanList.add(span);
				spanWithOtherTagList.add(span);
			}
			else
			{
				Span span = new Span(i, i+1, "other");
				spanWithOtherTagList.add(span);
			}
		}
	}
	
	/**
	 * Counts the pieces a token splits into on the preprocessing key. String.split treats the key
	 * as a regular expression and drops trailing empty pieces.
	 */
	private int getTokensCountBySplittingPreProcessedChar(String preProcessedKey, String token)
	{
		return token.split(preProcessedKey).length;
	}
	
	/**
	 * Converts spans over preprocessed tokens into spans over the finer tokens obtained by
	 * splitting each token on the preprocessing key. A running tally of pieces gives each span's
	 * new start and end. With key "_" and tokens [total_sales, by, region], the span 2..3 over
	 * "region" becomes 3..4, since the preceding tokens yield 2 and 1 pieces.
	 */
	private Span[] getRefinedSpansUsingSpecialCharacter(Span[] preProcessedNERSpans, String[] standardizedTokens, String preProcessCharacter)
	{
		Integer start = 0;   
		Integer end = null;
		
		HashMap<Integer, String> tokensMap = new HashMap<Integer, String>();
		for(int i = 0; i < standardizedTokens.length;i++)
		{
			tokensMap.put(i, standardizedTokens[i]);
		}
		
		List<Span> spanList = new ArrayList<Span>();
		int tokenCount = 0;
		for(Span preProcessedNERSpan : preProcessedNERSpans)
		{
			// Tokens between the previous span's end and this span's start are counted too, so
			// gaps between spans still shift later positions.
			end = preProcessedNERSpan.getStart();
			String spanType = preProcessedNERSpan.getType();
			int tempTokenCount = 0;
			for(int intermediate = start; intermediate < end; intermediate++)
			{
				String token = tokensMap.get(intermediate);
				tempTokenCount = getTokensCountBySplittingPreProcessedChar(preProcessCharacter, token);
				tokenCount = tokenCount + tempTokenCount;
			}
			int tempStart = tokenCount;
			
			int tempEnd = 0;
			for(int i = preProcessedNERSpan.getStart(); i < preProcessedNERSpan.getEnd(); i++)
			{
				String token = tokensMap.get(i);
				tempTokenCount = getTokensCountBySplittingPreProcessedChar(preProcessCharacter, token);
				tokenCount = tokenCount + tempTokenCount;
			}
			tempEnd = tokenCount;
			start = preProcessedNERSpan.getEnd();
			Span span = new Span(tempStart, tempEnd, spanType);	
			spanList.add(span);
		}
		
		return spanList.toArray(new Span[spanList.size()]);
	}
	
	/**
	 * Produces NER spans for the query with the unbiased model. With a preprocessing key and
	 * non-empty preprocessed tokens, tagging runs on the preprocessed tokens and the spans are
	 * mapped back to the split tokens; otherwise it runs on the standardized tokens. In both
	 * paths, historical spans feed in through getAutoSuggestSpansAfterPreProcessing.
	 */
	private Span[] getNERSpansUsingPartiallySelectedInfo(String query, String standardizedQuery, String[] standardizedTokens, String[] preProcessedStdTokens, String[] stdStemmedTokens, String[] preProcessedStdStemmedTokens, String preProcessCharacter, Span[] preProcessedHistoricalSpans, Long zdbID, Long clusterID, HttpServletRequest request) throws Exception
	{
		NLPTracer.startMethodAction("getNERSpansUsingPartiallySelectedInfo", new StringTrace(""), Boolean.TRUE);
		
		Long startTime = System.currentTimeMillis();
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		Span[] nerSpans = new Span[0];
		if(preProcessCharacter != null && preProcessedStdTokens.length > 0 && preProcessedStdStemmedTokens.length > 0)
		{
			try
			{
				String[] preProcessedTokens = preProcessedStdTokens;
				PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(preProcessedTokens, Boolean.FALSE, zdbID, clusterID, request);
				Span[] autoSuggestSpansAfterPreProcessing = NLPCoreEngine.getAutoSuggestSpansAfterPreProcessing(preProcessedTokens, preProcessedHistoricalSpans, preProcessedInfo);
				Span[] preProcessedNERSpans = nlpCoreEngine.getNERSpans(null, standardizedQuery, preProcessedStdTokens, preProcessedInfo, preProcessedStdStemmedTokens, RAZConstants.UNBIASED_MODEL, autoSuggestSpansAfterPreProcessing, Boolean.FALSE, zdbID, clusterID, request);
				Span[] refinedNERSpans = getRefinedSpansUsingSpecialCharacter(preProcessedNERSpans, preProcessedStdTokens, preProcessCharacter);
				nerSpans = refinedNERSpans;
			}
			catch(Exception e)
			{
				// If anything in the preprocessed path throws, tagging is redone on the
				// standardized tokens using only the dictionary spans from preprocessing, without
				// the historical spans.
				PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(standardizedTokens, Boolean.FALSE, zdbID, clusterID, request);
				nerSpans = nlpCoreEngine.getNERSpans(null, standardizedQuery, standardizedTokens, preProcessedInfo, stdStemmedTokens, RAZConstants.UNBIASED_MODEL, preProcessedInfo.getPreProcessedDictSpans(), Boolean.FALSE, zdbID, clusterID, request);
			}
		}
		else
		{
			PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(standardizedTokens, Boolean.FALSE, zdbID, clusterID, request);
			Span[] autoSuggestSpansAfterPreProcessing = NLPCoreEngine.getAutoSuggestSpansAfterPreProcessing(standardizedTokens, preProcessedHistoricalSpans, preProcessedInfo);
			nerSpans = nlpCoreEngine.getNERSpans(null, standardizedQuery, standardizedTokens, preProcessedInfo, stdStemmedTokens, RAZConstants.UNBIASED_MODEL, autoSuggestSpansAfterPreProcessing, Boolean.FALSE, zdbID, clusterID, request);
		}
		NLPTracer.endMethodAction("getNERSpansUsingPartiallySelectedInfo", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE);
		return nerSpans;
	}
	
	/**
	 * Unpacks the query, token arrays, current and previous spans, preprocessing key and
	 * historical spans from the holder, and forwards them to the private overload.
	 */
	public ASSpan[] getModifiedOrgASSpans(MetaDataHolder metaDataHolder, Boolean useExactlyMatchedColumns) throws IOException, Exception
	{
		Long dbID = metaDataHolder.getDBID();
		Long clusterID = metaDataHolder.getClusterID();
		Long tableID = metaDataHolder.getTableID();
		HttpServletRequest request = metaDataHolder.getRequest();
		ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
		String query = asQueryDetails.getCurrentQuery();
		String standardizedQuery = asQueryDetails.getStdQuery();
		String[] orgSentenceTokens = asQueryDetails.getOrgQueryTokens();
		String[] standardizedTokens = asQueryDetails.getStdQueryTokens();
		String[] preProcessedStdTokens = asQueryDetails.getPreProcessedStdQueryTokens();
		String[] stdStemmedTokens=  asQueryDetails.getStemmedQueryTokens();
		String[] preProcessedStemmedTokens = asQueryDetails.getPreProcessedStemmedQueryTokens();
		ASSpan[] initialASSpans = asQueryDetails.getCurrentASSpans();
		ASSpan[] prevASSpans = asQueryDetails.getPrevASSpans();
		String preProcessCharacter = asQueryDetails.getPreProcessKey();
		Span[] preProcessedHistoricalSpans = asQueryDetails.getPreProcessedHistoricalSpans();
		return getModifiedOrgASSpans(query, standardizedQuery, orgSentenceTokens, standardizedTokens, preProcessedStdTokens, stdStemmedTokens, preProcessedStemmedTokens, initialASSpans, prevASSpans, preProcessCharacter, useExactlyMatchedColumns, preProcessedHistoricalSpans, dbID, clusterID, request);
	}
	
	/**
	 * Re-tags the current query and returns spans with types, locations, chunk groups and
	 * parent-criteria links. Each token gets NER and historical labels, the labels are merged into
	 * spans, and those spans become ASSpans over the original tokens. Locations are copied from
	 * the client's spans and from the previous request, and then chunk groups and criteria links
	 * are set.
	 */
	private ASSpan[] getModifiedOrgASSpans(String query, String standardizedQuery, String[] orgSentenceTokens, String[] standardizedTokens, String[] preProcessedStdTokens, String[] stdStemmedTokens, String[] preProcessedStdStemmedTokens, ASSpan[] initialASSpans, ASSpan[] prevASSpans, String preProcessCharacter, Boolean useExactlyMatchedColumns, Span[] preProcessedHistoricalSpans, Long zdbID, Long clusterID, HttpServletRequest request) throws IOException, Exception
	{
		NLPTracer.startMethodAction("ASInterpreter.getModifiedOrgASSpans", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);
		Long startTime = System.currentTimeMillis();
		
		Map<Integer, SpanHolder> spanHolderMap = getDefaultSpanHolderMap(standardizedTokens);
		Span[] nerSpansUsingNLPEngine = getNERSpansUsingPartiallySelectedInfo(query, standardizedQuery, standardizedTokens, preProcessedStdTokens, stdStemmedTokens, preProcessedStdStemmedTokens, preProcessCharacter, preProcessedHistoricalSpans, zdbID, clusterID, request);
		populateNERSpansInfo(nerSpansUsingNLPEngine, spanHolderMap);
		// Historical spans are derived from the client's current spans and labelled in their own
		// slot alongside the fresh NER labels.
		Map<Integer, Span> indexWiseHistoricalSpan = ASUtil.getHistoricalNERSpansUsingASSpans(initialASSpans);
		Collection<Span> nerSpansUsignHistoricalInformation = indexWiseHistoricalSpan.values();
		populateHistoricalSpansInfo(nerSpansUsignHistoricalInformation, spanHolderMap);
		
		ArrayList<Span> refinedNERTagList = new ArrayList<Span>();
		ArrayList<Span> refinedNERTagWithOtherTagList = new ArrayList<Span>();
		
		appendAggregateSpans(spanHolderMap, refinedNERTagList, refinedNERTagWithOtherTagList);
		List<ASSpan> asSpanList = ASUtil.getASSpansUsingNERSpans(refinedNERTagWithOtherTagList, indexWiseHistoricalSpan, initialASSpans, orgSentenceTokens);
		
		// Locations move from the client's spans to the new spans by matching cumulative text
		// prefixes; see getValueWiseLocations.
		HashMap<String, MetaDataInfo[]> entityValueWiseLocations = getValueWiseLocations(initialASSpans);
		ASSpan[] currentASSpans = getASSpansWithLocations(asSpanList, entityValueWiseLocations, useExactlyMatchedColumns, zdbID, clusterID, request);
		
		
		ASSpan[] refinedOrgASSpans = getModifiedASSpansUsingPrevASSpans(currentASSpans, prevASSpans);	
		
		NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
		// Chunking runs on the typed spans only; setGroupInfo then matches its spans to AS spans
		// by their start-end key.
		Span[] chunkSpans = nlpCoreEngine.getChunkSpans(null, refinedNERTagList.toArray(new Span[refinedNERTagList.size()]), standardizedTokens, stdStemmedTokens, zdbID, request);
		Map<String, Span> startEndSpanMap = ASUtil.getStartEndSpanMap(chunkSpans);
		setGroupInfo(refinedOrgASSpans, startEndSpanMap);
		validateCriteriaInASSpans(refinedOrgASSpans, zdbID, request);
		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction("ASInterpreter.getModifiedOrgASSpans", new StringTrace(""), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats("ASInterpreter.getModifiedOrgASSpans", new LongStats(endTime-startTime, Boolean.TRUE));
		// The carried-over spans are returned only when fuzzy matching kept the span count;
		// otherwise the spans from before that step are returned.
		if(refinedOrgASSpans.length == currentASSpans.length)
		{
			return refinedOrgASSpans;
		}
		return currentASSpans;
	}
	
	/**
	 * When a criteria key was picked through alternate suggestions, the metadata of the criteria
	 * values in its chunk group is cleared. Groups are identified by chunk type string, so every
	 * value span sharing that type is cleared, not only those next to the key. Spans without a
	 * chunk type take no part.
	 */
	private void validateCriteriaInASSpans(ASSpan[] asSpans, Long zdbid, HttpServletRequest request) throws Exception,Exception
	{
		Map<String, List<Integer>> groupWiseIndeces = new HashMap<String, List<Integer>>();
		Set<ASSpan> targetCriteriaASSpans = new HashSet<ASSpan>();
		for(int i = 0; i < asSpans.length;i++)
		{
			ASSpan asSpan = asSpans[i];
			if(asSpan.getChunkSpanType() != null)
			{
				String chunkType = asSpan.getChunkSpanType();
				String asSpanType = asSpan.getSpanType();
				boolean isTokenSelectedByAlternateSuggestions = asSpan.isTokenSelectedByAlternateSuggestions();
				if(chunkType != null)
				{
					// Criteria keys are collected separately; every other span with a chunk type
					// is indexed under that type as a possible value.
					if(asSpanType.equals("criteriaKey"))
					{
						targetCriteriaASSpans.add(asSpan);
					}
					else
					{
						if(groupWiseIndeces.containsKey(chunkType))
						{
							groupWiseIndeces.get(chunkType).add(i);
						}
						else
						{
							List<Integer> indecesList = new ArrayList<Integer>();
							indecesList.add(i);
							groupWiseIndeces.put(chunkType, indecesList);
						}
					}
				}
			}
		}
		
		// For a key chosen this way with chunk type X, every datecriteria, numericcriteria or
		// criteria span also typed X gets an empty metadata array. Other span types in the group
		// keep their metadata, and a group holding only the key is skipped.
		for(ASSpan targetCriteriaKeyASSpan : targetCriteriaASSpans)
		{
			if(targetCriteriaKeyASSpan.isTokenSelectedByAlternateSuggestions())
			{
				String groupType = targetCriteriaKeyASSpan.getChunkSpanType();
				if(groupType != null)
				{
					List<Integer> targetValueIndeces = groupWiseIndeces.get(groupType);
					// A group may hold only the criteria key itself
					if(targetValueIndeces == null)
					{
						continue;
					}
					for(Integer targetValueIndece : targetValueIndeces)
					{
						ASSpan targetValueASSpan = asSpans[targetValueIndece];
						if(targetValueASSpan != null)
						{
							String targetSpanType = targetValueASSpan.getSpanType();
							if(targetSpanType.equals("datecriteria") || targetSpanType.equals("numericcriteria") || targetSpanType.equals("criteria"))
							{
								targetValueASSpan.setMetaDataInfo(new MetaDataInfo[0]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores each span's index and gives each span whose start-end key matches a chunk span that
	 * chunk's type. For chunk types that hold criteria values, it links those values to a criteria
	 * key of the same type through the key's index.
	 */
	private void setGroupInfo(ASSpan[] asSpans, Map<String, Span> startEndGroupSpan)
	{
		Map<String, List<ASSpan>> groupTypeWiseASSpans = new HashMap<String, List<ASSpan>>();
		Set<String> groupTypesContainingCriteria = new HashSet<String>();
		for(int i = 0; i < asSpans.length;i++)
		{
			ASSpan asSpan = asSpans[i];
			String startEnd = ASUtil.getASSpanStartEnd(asSpan);
			// The index is set on every span, grouped or not, because the parent links below refer
			// to spans by this index.
			asSpan.setASSpanIndex(i);
			String asSpanType = asSpan.getSpanType();
			if(startEndGroupSpan.containsKey(startEnd))
			{
				Span span = startEndGroupSpan.get(startEnd);
				String groupType = span.getType();
				if(asSpanType.equals("criteria") || asSpanType.equals("datecriteria") || asSpanType.equals("numericcriteria"))
				{
					groupTypesContainingCriteria.add(groupType);
				}
				asSpan.setChunkSpanType(span.getType());
				if(groupTypeWiseASSpans.containsKey(groupType))
				{
					groupTypeWiseASSpans.get(groupType).add(asSpan);
				}
				else
				{
					List<ASSpan> tempASSpanList = new ArrayList<ASSpan>();
					tempASSpanList.add(asSpan);
					groupTypeWiseASSpans.put(groupType, tempASSpanList);
				}
			}
		}
		
		// Only the first criteriaKey in span order within the chunk type is used: with a key at
		// index 1 and values at 2 and 4 in one type, both values get parent index 1. Types without
		// a criteriaKey leave their values unlinked.
		for(String groupType : groupTypesContainingCriteria)
		{
			List<ASSpan> asSpanList = groupTypeWiseASSpans.get(groupType);
			Integer criteriaKeyIndex = null;
			if(asSpanList != null)
			{
				for(ASSpan asSpan : asSpanList)
				{
					if(asSpan.getSpanType().equals("criteriaKey"))
					{
						criteriaKeyIndex = asSpan.getASSpanIndex();
						break;
					}
				}
			}
			if(criteriaKeyIndex != null)
			{
				for(ASSpan asSpan : asSpanList)
				{
					String spanType = asSpan.getSpanType();
					if(spanType.equals("criteria") || spanType.equals("datecriteria") || spanType.equals("numericcriteria"))
					{
						asSpan.setParentCriteriaColumnIndex(criteriaKeyIndex);
					}
				}
			}
		}
	}
		
	private Set<Integer> getUsedStartValues(int start, int end, Map<Integer, Span> spanMap)
	{
		Set<Integer> usedStartValues = new HashSet<Integer>();
		for(int i = start; i < end;i++)
		{
			if(spanMap.containsKey(i))
			{
				usedStartValues.add(i);
			}
		}
		return usedStartValues;
	}
	
	/**
	 * Assigns each span the locations recorded for the cumulative text up to and including it.
	 * Non-whitespace values are appended to a running prefix, which is lowercased, stripped of
	 * whitespace and looked up in valueWiseLocations. A span whose prefix matches none of the
	 * client's prefixes gets an empty array.
	 */
	private ASSpan[] getASSpansWithLocations(List<ASSpan> asSpanList, HashMap<String, MetaDataInfo[]> valueWiseLocations, Boolean useExactlyMatchedColumns, Long zdbID, Long clusterId, HttpServletRequest request) throws IOException, Exception
	{
		StringBuilder spanValueBuilder = new StringBuilder("");
		ArrayList<ASSpan> refinedASSpans = new ArrayList<ASSpan>();
		for(int i = 0; i < asSpanList.size();)
		{
			ASSpan asSpan = asSpanList.get(i);
			String value = asSpan.getSpanValue();
			if(!ASUtil.isWhiteSpace(value))
			{
				spanValueBuilder.append(value);
			}
			String lowerCasedValue = spanValueBuilder.toString().toLowerCase();
			String tempSpanValue = ASUtil.removeWhiteSpaces(lowerCasedValue);
			MetaDataInfo[] locationArr = new MetaDataInfo[0];
			if(valueWiseLocations.containsKey(tempSpanValue))
			{
				locationArr = valueWiseLocations.get(tempSpanValue);
				// With useExactlyMatchedColumns, a prefix the client recorded with no locations is
				// resolved by direct matching on this span's own type and value; an unknown prefix
				// stays empty.
				if(useExactlyMatchedColumns && locationArr.length == 0)
				{
					locationArr = ASUtil.getDirectMatchedLocations(asSpan.getSpanType(), asSpan.getSpanValue(), zdbID, clusterId, request);
				}
			}
			asSpan.setMetaDataInfo(locationArr);
			refinedASSpans.add(asSpan);
			i++;
		}
		return refinedASSpans.toArray(new ASSpan[refinedASSpans.size()]);
	}
	
	/**
	 * Keys each client span's locations by the cumulative lowercased, whitespace-free text up to
	 * that span. For spans "Total Sales", " ", "by", the keys are "totalsales" and "totalsalesby";
	 * whitespace spans add no key. A later span with the same cumulative text overwrites the
	 * earlier entry.
	 */
	private HashMap<String, MetaDataInfo[]> getValueWiseLocations(ASSpan[] asSpans) throws IOException, Exception
	{
		HashMap<String, MetaDataInfo[]> valueWiseLocations = new HashMap<String, MetaDataInfo[]>();
		StringBuilder asSpanValueBuilder = new StringBuilder("");
		for(ASSpan asSpan : asSpans)
		{
			String asSpanValue = asSpan.getSpanValue();
			String lowerCasedValue = asSpanValue.toLowerCase();
			String value = ASUtil.removeWhiteSpaces(lowerCasedValue);
			String tempValue;
			MetaDataInfo[] locationArr = asSpan.getMetaInfo();
			String asSpanType = asSpan.getSpanType();
			Boolean isValidToken = asSpan.isValidToken();
			// Criteria value spans keep their locations whatever their validity; any other span
			// that is not a valid token has its locations replaced by an empty array.
			if(locationArr.length > 0 && asSpanType.equals("criteria") || asSpanType.equals("numericcriteria") || asSpanType.equals("datecriteria"))
			{
				int i = 0;
			}
			else if(!isValidToken)
			{
				locationArr = new MetaDataInfo[0];
			}
			if(value.length() > 0)
			{ 
				asSpanValueBuilder.append(value);
				tempValue = asSpanValueBuilder.toString();
				valueWiseLocations.put(tempValue, locationArr);
			}
		}
		return valueWiseLocations;
	}
	
	/**
	 * Builds query tokens from spans: a valid span stays one token even when it contains spaces,
	 * while any other span is split by the configured tokenizer.
	 */
	public String[] getQueryTokens(ASSpan[] asSpans, String query) throws IOException
	{
		Tokenizer tokenizer = RAZUtil.getTokenizerClass();
		ArrayList<String> tokens = new ArrayList<String>();
		for(ASSpan asSpan : asSpans)
		{
			String spanValue = asSpan.getSpanValue();
			if(asSpan.isValidToken())
			{
				tokens.add(spanValue);
			}
			else
			{
				tokens.addAll(Arrays.asList(tokenizer.tokenizeME(spanValue)));
			}
		}
		return tokens.toArray(new String[tokens.size()]);
	}
	
	/**
	 * Appends one span-to-location map per combination to possibleSpanWiseLocation, in the given
	 * order.
	 */
	public void processMapperSets(MapperCombination[] mapperCombinations, List<Map<Span, MetaDataInfo>> possibleSpanWiseLocation)
	{
		for(MapperCombination mapperCombination : mapperCombinations)
		{
			processMapperSet(mapperCombination, possibleSpanWiseLocation);
		}
	}
	
	private void processMapperSet(MapperCombination mapperCombination, List<Map<Span, MetaDataInfo>> possibleSpanWiseLocation)
	{
		Map<Span, MetaDataInfo> spanWiseEntityInformationMap = getSpanWiseLocationUsingMapperComb(mapperCombination);
		possibleSpanWiseLocation.add(spanWiseEntityInformationMap);
	}
	
	private MapperCombination[] getRefinedMapperCombinations(MapperCombination[] mapperCombinations, int noOfEntitiesEntered)
	{
		TreeMap<Integer, ArrayList<MapperCombination>> noOfEntitiesWiseMapperCombinations = new TreeMap<Integer, ArrayList<MapperCombination>>(Collections.reverseOrder());
		for(MapperCombination mapperCombination : mapperCombinations)
		{
			Integer mapperCombLength = mapperCombination.getMeasureEntityInformation().length + mapperCombination.getDimensionEntityInformation().length + mapperCombination.getCriteriaEntityInformation().length;
			if(noOfEntitiesWiseMapperCombinations.containsKey(mapperCombLength))
			{
				noOfEntitiesWiseMapperCombinations.get(mapperCombLength).add(mapperCombination);
			}
			else
			{
				ArrayList<MapperCombination> mapperCombList = new ArrayList<MapperCombination>();
				mapperCombList.add(mapperCombination);
				noOfEntitiesWiseMapperCombinations.put(mapperCombLength, mapperCombList);
			}
		}
		
		Integer maxEntitiesAfterValidatingRelation = noOfEntitiesWiseMapperCombinations.firstKey();
		ArrayList<MapperCombination> mapperCombList = new ArrayList<MapperCombination>();
		mapperCombList = noOfEntitiesWiseMapperCombinations.get(maxEntitiesAfterValidatingRelation);
		return mapperCombList.toArray(new MapperCombination[mapperCombList.size()]);
	}
	
	/**
	 * Runs the interpretation engine with the given cap and three TRUE flags. It then adds the
	 * spans the engine reports as having no column details to the caller's set, which is only
	 * added to, never cleared.
	 */
	private RAZDetails[] getRAZDetails(QueryDetails nlpQueryDetails, Set<Span> emptyMetaDataInformationSpans, Integer maxNofCombinations, Long zdbid, Long clusterID, Long tabledID, HttpServletRequest request) throws Exception
	{
		InterpretationEngine interpretationEngine = new InterpretationEngine();
		RAZDetails[] razDetailsArr = interpretationEngine.getRAZDetails(nlpQueryDetails, maxNofCombinations, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, zdbid, clusterID, tabledID, request);
		emptyMetaDataInformationSpans.addAll(interpretationEngine.getEmptyColumnDetailsSpans());
		return razDetailsArr;
	}
	
	private void updateSpanMetaDataInformationMapWithCriteriaMetaDataInformation(EntityInformation criteriaEntityInformation, Span span, Map<Span, MetaDataInfo> spanWiseEntityInformationMap)
	{
		if(span != null)
		{
			String spanType = span.getType();
			span = new Span(span.getStart(), span.getEnd(), spanType, span.getProb());
			spanWiseEntityInformationMap.put(span, criteriaEntityInformation.getMetaDataInformation());
		}
	}
	
	/**
	 * Groups entities for each candidate template in turn and keys each result by the template it
	 * reports, keeping first-insertion order. A null result is logged and skipped; two results
	 * reporting the same template keep the later one.
	 */
	public Map<String, EntitiesGroupResult> getTemplateWiseEntitiesGroupResult(ASSpan[] asSpans, Span[] nerSpans, String[] standardizedTokens, String[] stemmedTokens, String[] nextTemplates) throws InterruptedException, ExecutionException, Exception
	{
		NLPTracer.startMethodAction("ASInterpreter.getTemplateWiseEntitiesGroupResult", new StringTrace(""));
		Long startTime = System.currentTimeMillis();
		Map<String, EntitiesGroupResult> entitiesGroupResultMap = new  LinkedHashMap<String, EntitiesGroupResult>();
		for(String nextTemplate:nextTemplates)
		{
			EntitiesGroupCallable entitiesGroupCallable = new EntitiesGroupCallable(asSpans, nerSpans, stemmedTokens, nextTemplate);
			EntitiesGroupResult entitiesGroupResult = entitiesGroupCallable.getEntitiesGroupResult();
						
			if(entitiesGroupResult != null)
			{
				String template = entitiesGroupResult.getTemplate();
				entitiesGroupResultMap.put(template, entitiesGroupResult);
			}
			else
			{
				LOGGER.log(Level.INFO, "entitiesGroupResult is null for template "+nextTemplate);
			}
		}
		Long endTime = System.currentTimeMillis();
		
		NLPTracer.endMethodAction("ASInterpreter.getTemplateWiseEntitiesGroupResult", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.FALSE);
		
		return entitiesGroupResultMap;
	}
	
	/**
	 * Main suggestion flow. It checks the client's spans against the query, re-tags the tokens,
	 * and builds NLP details and the current template. When the cursor is at the end, it first
	 * tries other values for tokens already typed. If that leaves the suggestion point unchanged,
	 * it ranks combinations, assigns columns to spans, predicts next templates and generates
	 * phrase suggestions; both sets are merged and rendered as JSON.
	 */
	public String getSuggestions(MetaDataHolder metaDataHolder, boolean limitColumns, boolean generateSuggestions, String partialEnteredQuery, String optionalMessage, int passCount) throws JSONException, Exception
	{
		passCount++;
		// passCount is incremented before the check, so a call starting at 0 runs as pass 1, a
		// rebuilt request runs as pass 2, and a third attempt returns null.
		if(passCount >= 3)  
		{
			LOGGER.log(Level.SEVERE, "Number of passes exceed the limit");
			return null;
		}
		ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
		Long dbID = metaDataHolder.getDBID();
		Long clusterID = metaDataHolder.getClusterID();
		Long tableID = metaDataHolder.getTableID();
		HttpServletRequest request = metaDataHolder.getRequest();
		
		String query = asQueryDetails.getCurrentQuery();
		ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
		String suggestionsAfter = asQueryDetails.getSuggestionsAfter();
		JSONArray tokensJSONArray = asQueryDetails.getTokensJSONArray();
		String nextTemplateByClient = asQueryDetails.getNextTemplate();  
		String[] stdQueryTokens = asQueryDetails.getStdQueryTokens();
		String[] stemmedQueryTokens = asQueryDetails.getStemmedQueryTokens();
		String[] orgQueryTokens = asQueryDetails.getOrgQueryTokens();
		String requestID = asQueryDetails.getRequestID();
		Boolean editAtMid = Boolean.TRUE;
		// An explicit partialEnteredQuery overrides the request's value; the re-entry call passes
		// null so the refreshed holder's value is used.
		if(partialEnteredQuery == null)
		{
			partialEnteredQuery = asQueryDetails.getPartialEnteredQuery();
		}
		ASInterpreter asInterpreter = new ASInterpreter();
		int suggestionStartIndex = suggestionsAfter.length();
		SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
		
		try
		{
			String asSpansValue = ASUtil.getStringValueFromASSpans(currentOrgASSpans);
			
			String lowerCasedQuery = ASUtil.convertToLowerCase(query);
			String lowerCasedASSpanValue = ASUtil.convertToLowerCase(asSpansValue);
			// When the spans' joined text differs from the query ignoring case, the client's spans
			// are discarded. A single-token request is rebuilt from the raw query and processed
			// again with an explanatory message.
			if(!lowerCasedQuery.equals(lowerCasedASSpanValue))
			{
				String refinedClientRequest = asInterpreter.createClientRequestUsingQuery(query, partialEnteredQuery, suggestionsAfter, requestID);
				return getSuggestions(refinedClientRequest, metaDataHolder, "Invalid Client request. Entered Query and EnteredQueryTokens are not equal", passCount);
			}
			
			if(currentOrgASSpans == null)
			{
				String refinedClientRequest = asInterpreter.createClientRequestUsingQuery(query, partialEnteredQuery, suggestionsAfter, requestID);
				return getSuggestions(refinedClientRequest, metaDataHolder, "Invalid Client request. tokens are invalid", passCount);
			}
			
			String lowerCasedSuggAfter = null;
			if(suggestionsAfter != null)
			{
				lowerCasedSuggAfter = ASUtil.convertToLowerCase(suggestionsAfter);
			}
			
			
			// editAtMid is FALSE only when the trimmed, lowercased query equals the trimmed
			// suggestion point, meaning the cursor is at the end. For "sales by " with
			// suggestionsAfter "sales by", it is FALSE.
			if(lowerCasedQuery == null || suggestionsAfter == null || !lowerCasedQuery.trim().equals(lowerCasedSuggAfter.trim()))
			{
				editAtMid = Boolean.TRUE;
			}
			else
			{
				editAtMid = Boolean.FALSE;
			}
						
			// FALSE keeps spans the client left without columns unresolved here, instead of
			// resolving them by direct matching.
			ASSpan[] tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder, Boolean.FALSE);
 
			Long startTime = System.currentTimeMillis();
			QueryDetails nlpQueryDetails = asInterpreter.getNLPQueryDetails(query, orgQueryTokens, stdQueryTokens, stemmedQueryTokens, tokenizedOrgASSpans, dbID, clusterID, request);	
			String currentQueryTemplate = asInterpreter.getCurrentQueryTemplate(tokenizedOrgASSpans, nlpQueryDetails, dbID, clusterID, request);
			String standardizedTemplate = ASTemplateGenerator.getStandardizedASTemplate(currentQueryTemplate, Boolean.FALSE, dbID, clusterID, request);
			
			ASSpan[] refinedOrgASSpans = new ASSpan[0];
			boolean extraSpaceRequired = Boolean.FALSE;
			String[] nextTemplates = new String[0];
			
			StringBuilder templatesMessage = new StringBuilder();

			Map<Span, List<MetaDataInfo>> topMostCombExistingSpanWiseColDetails = new  HashMap<Span, List<MetaDataInfo>>();
			Map<String, Set<Suggestion>> unstructuredSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
			Map<String, Set<Suggestion>> phraseCategoryWiseSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
			Map<String, Set<Suggestion>> categoryWiseSuggestions = new LinkedHashMap<String, Set<Suggestion>>();
			Boolean phraseSuggPossible = Boolean.TRUE;
			// At the end of the query, other possible columns for the typed tokens are looked up
			// first. A null holder, which a failure returns, leaves the defaults in place.
			if(Objects.equals(editAtMid, Boolean.FALSE))
			{
				OtherPossibleColumnsDataHolder otherPossibleColumnsDataHolder = getSuggestionsForPreviouslyTypedTokens(nlpQueryDetails, currentOrgASSpans, tokenizedOrgASSpans.clone(), partialEnteredQuery, RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS, clusterID, dbID, request);
				if(otherPossibleColumnsDataHolder != null)
				{
					unstructuredSuggestions = otherPossibleColumnsDataHolder.getCategoryWiseSuggestions();
					refinedOrgASSpans = otherPossibleColumnsDataHolder.getRefinedASSpans();
					String suggestionsAfterForOtherPossibleValues = otherPossibleColumnsDataHolder.getSuggestionsAfter();
					// If that lookup moved the suggestion point, phrase suggestions are skipped
					// and the new point is used in the response.
					if(!suggestionsAfterForOtherPossibleValues.equals(suggestionsAfter))
					{
						phraseSuggPossible = Boolean.FALSE; 
						suggestionsAfter = suggestionsAfterForOtherPossibleValues; 
					}
					extraSpaceRequired = Boolean.FALSE;
				}
			}
			
			// The ranked interpretations' columns are attached to the tokenized spans before the
			// original text is re-cut, so the refined spans carry the chosen columns.
			if(phraseSuggPossible)
			{
				Span[] nerSpans = nlpQueryDetails.getNERTags();
				Set<Span> emptyMetaDataInformationSpans = new HashSet<Span>();
				RAZDetails[] rankedRAZDetailsArr = asInterpreter.getRankedRAZDetails(partialEnteredQuery, asInterpreter, nlpQueryDetails, emptyMetaDataInformationSpans, dbID, clusterID, tableID, request);
				
				Map<Span, List<MetaDataInfo>> existingSpanWiseColDetails = new  HashMap<Span, List<MetaDataInfo>>();
				asInterpreter.appendExistingSpanWiseMetaDataInformation(rankedRAZDetailsArr, topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails);
				
				asInterpreter.updateMetaDataInfoInTokenizedASSpans(tokenizedOrgASSpans, topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails, emptyMetaDataInformationSpans);
				
				refinedOrgASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
				
				SuggestionGenerator suggestionGenerator = new SuggestionGenerator();
				
				// Next templates are predicted only when the cursor is at the end. An edit in the
				// middle gets no phrase suggestions, and nextTemplates stays empty.
				if(Objects.equals(editAtMid, Boolean.FALSE))  
				{
					nextTemplates = asInterpreter.getNextTemplateForSuggestion(nextTemplateByClient, query, standardizedTemplate, suggestionsAfter, partialEnteredQuery, tokenizedOrgASSpans, nlpQueryDetails, templatesMessage);
					nextTemplates = ASUtil.getLegalTemplates(standardizedTemplate, nextTemplates, partialEnteredQuery);
					Map<String, EntitiesGroupResult> templateWiseEntitiesGroupResult = asInterpreter.getTemplateWiseEntitiesGroupResult(tokenizedOrgASSpans, nerSpans, orgQueryTokens, stemmedQueryTokens, nextTemplates);
					Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation = ColumnEntityValuesFinder.getColumnEntityValues(rankedRAZDetailsArr, nextTemplates, refinedOrgASSpans, templateWiseEntitiesGroupResult, partialEnteredQuery, Boolean.FALSE, RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS, dbID, clusterID, tableID, request);
					// Whether a space must precede the suggestions is decided from
					// suggestionsAfter and the client's spans.
					extraSpaceRequired = ASUtil.isExtraSpaceRequired(suggestionsAfter, currentOrgASSpans);
					phraseCategoryWiseSuggestions = suggestionGenerator.getTemplateWiseSuggestions(nextTemplates, tokenizedOrgASSpans, partialEnteredQuery, templateWiseEntitiesGroupResult, nextColumnEntityMetaDataInformation, true, existingSpanWiseColDetails, rankedRAZDetailsArr, dbID, clusterID, request);
				}
			}
			
			// Phrase categories are inserted into categoryWiseSuggestions before unstructured
			// ones, so they come first in that insertion-ordered map. A category present in both
			// gets the unstructured suggestions added to its set.
			updateSuggestions(unstructuredSuggestions, phraseCategoryWiseSuggestions, categoryWiseSuggestions, nextTemplates);	
			
			
			String suggestionsToJSON = suggestionToJSON.getSuggestionsJSON(categoryWiseSuggestions, refinedOrgASSpans, topMostCombExistingSpanWiseColDetails, suggestionsAfter, extraSpaceRequired, suggestionStartIndex, currentQueryTemplate, standardizedTemplate, nextTemplates, templatesMessage, optionalMessage, requestID, dbID, clusterID, request);
			return suggestionsToJSON;
		}
		catch(Exception e)
		{
			 // Any failure is logged and answered with an error JSON built from the client's
			 // tokens, so exceptions from this block don't reach the caller.
			 LOGGER.log(Level.SEVERE, "Exception occured while finding suggestions", e);
			NLPTracer.exceptionEndMethodAction("ASEngine.getSuggestions", new StringTrace("Server Side Error"));
			return suggestionToJSON.getSuggestionJSONForError(tokensJSONArray, suggestionsAfter, requestID, "Server Side Error");
		}
	}
	
	/**
	 * Re-cuts the original text along the tokenized spans and asks OtherPossibleValuesSuggester
	 * for other columns of the typed tokens. Any exception is logged and gives null, which the
	 * caller treats as no result.
	 */
	private OtherPossibleColumnsDataHolder getSuggestionsForPreviouslyTypedTokens(QueryDetails nlpQueryDetails, ASSpan[] currentOrgASSpans, ASSpan[] tokenizedOrgASSpans, String partialEnteredQuery, Integer maxColumns, Long clusterID, Long dbID, HttpServletRequest request)
	{
		OtherPossibleColumnsDataHolder otherPossibleColumnsDataHolder = null;
		try
		{
			ASInterpreter asInterpreter = new ASInterpreter();
			
			ASSpan[] refinedOrgASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
			otherPossibleColumnsDataHolder = OtherPossibleValuesSuggester.getOtherColumns(refinedOrgASSpans, partialEnteredQuery, maxColumns, clusterID, dbID, request);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Some exception occured while trying to find the other possible columns ", e);
		}
		return otherPossibleColumnsDataHolder;
	}
	
	/**
	 * Merges two category maps into the third. The source Set objects are stored directly, so a
	 * later addAll for a shared category also changes the set taken from
	 * phraseCategoryWiseSuggestions.
	 */
	private void updateSuggestions(Map<String, Set<Suggestion>> categoryWiseSuggestions, Map<String, Set<Suggestion>> phraseCategoryWiseSuggestions, Map<String, Set<Suggestion>> refinedCategoryWiseSuggestions, String[] nextTemplates)
	{
		Iterator iterator = phraseCategoryWiseSuggestions.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String, Set<Suggestion>> entry = (Map.Entry<String, Set<Suggestion>>) iterator.next();
			String category = entry.getKey();			
			Set<Suggestion> suggestions = entry.getValue();
			if(refinedCategoryWiseSuggestions.containsKey(category))
			{
				refinedCategoryWiseSuggestions.get(category).addAll(suggestions);
			}
			else
			{
				refinedCategoryWiseSuggestions.put(category, suggestions);
			}
		}
		
		iterator = categoryWiseSuggestions.entrySet().iterator();
		while(iterator.hasNext())
		{
			Map.Entry<String, Set<Suggestion>> entry = (Map.Entry<String, Set<Suggestion>>) iterator.next();
			String category = entry.getKey();			
			Set<Suggestion> suggestions = entry.getValue();
			if(refinedCategoryWiseSuggestions.containsKey(category))
			{
				refinedCategoryWiseSuggestions.get(category).addAll(suggestions);
			}
			else
			{
				refinedCategoryWiseSuggestions.put(category, suggestions);
			}
		}
	}
	
	/**
	 * Re-entry point for rebuilt requests. A request carrying a target position goes to alternate
	 * suggestions; otherwise the holder is refreshed from the JSON and the main flow runs again
	 * with the current pass count.
	 */
	private String getSuggestions(String queryJSON, MetaDataHolder metaDataHolder, String optionalMessage, int passCount) throws JSONException, Exception
	{
		Integer targetPostion = JSONToASQueryDetails.getTargetPosition(queryJSON);
		if(targetPostion != null)
		{
			return getAlternateSuggestions(queryJSON, metaDataHolder);
		}
		else
		{
			JSONToASQueryDetails.updatedMetaDataHolder(queryJSON, Boolean.FALSE, metaDataHolder, Boolean.FALSE);
			ASInterpreter asInterpreter = new ASInterpreter();
			return asInterpreter.getSuggestions(metaDataHolder, true, true, null, optionalMessage, passCount);
		}
	}
	
	/**
	 * Produces alternate suggestions for the token at the request's target position. The holder is
	 * refreshed from the JSON, the spans are re-tagged and NLP details are built. The original
	 * text is re-cut before AlternateSuggestionsGenerator builds the response, and failures yield
	 * an error JSON.
	 */
	public String getAlternateSuggestions(String queryJSON, MetaDataHolder metaDataHolder) throws JSONException, Exception
	{
		NLPTracer.startMethodAction("ASEngine.getAlternateSuggestions", new StringTrace(queryJSON));
		JSONToASQueryDetails.updatedMetaDataHolder(queryJSON, Boolean.FALSE, Boolean.TRUE, metaDataHolder, Boolean.FALSE); 
		ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
		Long dbID = metaDataHolder.getDBID();
		Long clusterID = metaDataHolder.getClusterID();
		Long tableID = metaDataHolder.getTableID();
		HttpServletRequest request = metaDataHolder.getRequest();
		String query = asQueryDetails.getCurrentQuery();
		ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
		String[] orgQueryTokens = asQueryDetails.getOrgQueryTokens();
		String[] stdQueryTokens = asQueryDetails.getStdQueryTokens();
		String[] stemmedQueryTokens = asQueryDetails.getStemmedQueryTokens();
		String suggestionsAfter = asQueryDetails.getSuggestionsAfter();
		String partialEnteredQuery = asQueryDetails.getPartialEnteredQuery();
		String requestID = asQueryDetails.getRequestID();
		JSONArray tokensJSONArray = asQueryDetails.getTokensJSONArray();
		ASInterpreter asInterpreter = new ASInterpreter();
		
		// The request must carry a target position here; startIndex and endIndex are passed on as
		// null.
		int orginalTargetPosition = JSONToASQueryDetails.getTargetPosition(queryJSON);
		Integer startIndex = null;
		Integer endIndex = null;
		
		
		SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
		
		try {
			// TRUE lets spans the client left without columns be resolved by direct matching on
			// their type and value.
			ASSpan[] tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder, Boolean.TRUE);
			
			QueryDetails nlpQueryDetails = asInterpreter.getNLPQueryDetails(query, orgQueryTokens, stdQueryTokens, stemmedQueryTokens, tokenizedOrgASSpans, dbID, clusterID, request);
			Span[] nerSpans = nlpQueryDetails.getNERTags();
			asInterpreter.updateMetaDataInfoInTokenizedASSpans(tokenizedOrgASSpans, null, null, new HashSet<Span>());
			ASSpan[] refinedOrgASSpans = asInterpreter.getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
			
			AlternateSuggestionsGenerator alternateSuggestionsGenerator = new AlternateSuggestionsGenerator();
			
			String alternateSuggestionsResponse =  alternateSuggestionsGenerator.getAlternateSuggestions(currentOrgASSpans, orginalTargetPosition, asQueryDetails, queryJSON, refinedOrgASSpans, nlpQueryDetails, nerSpans, stdQueryTokens, stemmedQueryTokens, partialEnteredQuery, startIndex, endIndex, requestID, dbID, clusterID, tableID, request);
			NLPTracer.endMethodAction("ASEngine.getAlternateSuggestions", new StringTrace(alternateSuggestionsResponse));
			return alternateSuggestionsResponse;
		}
		catch(Exception e)
		{
			 LOGGER.log(Level.SEVERE, "Exception occured while finding alternate suggestions", e);
			NLPTracer.exceptionEndMethodAction("ASEngine.getAlternateSuggestions", new StringTrace("Server Side Error"));
			return suggestionToJSON.getSuggestionJSONForError(tokensJSONArray, suggestionsAfter, requestID, "Server Side Error");
		}
	}
}

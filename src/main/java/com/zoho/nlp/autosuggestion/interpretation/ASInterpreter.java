package com.zoho.nlp.autosuggestion.interpretation;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.autosuggestion.datastructure.ASMetaDataHolder;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.Suggestion;
import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.interpreter.InterpretationEngine;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.phrasepredictor.PhrasePredictor;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.raz.autosuggestion.SuggestionHolder;
import com.zoho.nlp.raz.autosuggestion.interpretation.SpanHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionGenerator;
import com.zoho.nlp.raz.autosuggestion.suggester.column.ColumnEntityValuesFinder;
import com.zoho.nlp.raz.autosuggestion.suggester.column.OtherPossibleColumnsDataHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.column.OtherPossibleValuesSuggester;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.StatsConstants;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.wordprediction.QueryCursorPos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Interprets an auto-suggest request: the spans the client sent (each with its type, value and
 * chosen columns) are merged with the spans the NLP core finds, realigned onto the user's text,
 * and turned into query details. The phrase predictor and core engine are those of the flow (RAZ
 * or conversation); the JSON handler is the one that read the request.
 */
public abstract class ASInterpreter {

	private static final Logger LOGGER = Logger.getLogger(ASInterpreter.class.getName());

	private static final String OTHER = "other";

	private static final String SERVER_SIDE_ERROR = "Server Side Error";

	protected final PhrasePredictor phrasePredictor;
	protected final NLPCoreEngine nlpCoreEngine;
	protected final ASJSONHandlerInterface aSJSONHandler;

	protected ASInterpreter(PhrasePredictor phrasePredictor, NLPCoreEngine nlpCoreEngine, ASJSONHandlerInterface aSJSONHandler) {
		this.phrasePredictor = phrasePredictor;
		this.nlpCoreEngine = nlpCoreEngine;
		this.aSJSONHandler = aSJSONHandler;
	}

	public ASJSONHandlerInterface getASJSONHandler() {
		return aSJSONHandler;
	}

	/**
	 * The suggestions JSON of the request in metaDataHolder, made by this interpreter's JSON
	 * handler. passCount is raised before the check, so a call starting at 0 allows one retry with
	 * a request rebuilt from the query alone (when the query differs from its tokens' text), and a
	 * further retry gives null. Suggestions are made only when the text to suggest after is the
	 * whole query (no edit in the middle): first the other columns of the typed tokens; unless
	 * those move the suggestion point, the phrase suggestions of the next templates follow, ahead
	 * of them in the output. Any failure gives the error JSON. The rebuilt request has no target
	 * position, so it never asks for alternate suggestions.
	 */
	public String getSuggestions(ASMetaDataHolder metaDataHolder, boolean limitColumns, boolean generateSuggestions, String partialEnteredQuery,
			String optionalMessage, int passCount) throws Exception {
		passCount++;
		if (passCount >= 3) {
			LOGGER.log(Level.SEVERE, "Number of passes exceed the limit");
			return null;
		}
		DBDetails dbDetails = metaDataHolder.getdBDetails();
		ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
		Long dbID = (Long) dbDetails.getDbId();
		Long[] clusterIDs = dbDetails.getClusterIds();
		Long clusterID = clusterIDs != null && clusterIDs.length > 0 ? clusterIDs[0] : null;
		String query = asQueryDetails.getCurrentQuery();
		ASSpan[] currentOrgASSpans = asQueryDetails.getCurrentASSpans();
		String suggestionsAfter = asQueryDetails.getSuggestionsAfter();
		String requestID = asQueryDetails.getRequestID();
		if (partialEnteredQuery == null) {
			partialEnteredQuery = asQueryDetails.getPartialEnteredQuery();
		}
		// The start index comes from the client's suggestionsAfter, even if the other-columns path
		// moves suggestionsAfter below.
		int suggestionStartIndex = suggestionsAfter.length();
		String requestJSON = getRequestJSON(asQueryDetails);
		com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter olderASInterpreter = new com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter();
		try {
			String lowerCasedQuery = ASUtil.convertToLowerCase(query);
			if (!lowerCasedQuery.equals(ASUtil.convertToLowerCase(ASUtil.getStringValueFromASSpans(currentOrgASSpans)))) {
				return getSuggestions(olderASInterpreter.createClientRequestUsingQuery(query, partialEnteredQuery, suggestionsAfter, requestID), metaDataHolder,
						"Invalid Client request. Entered Query and EnteredQueryTokens are not equal", passCount);
			}
			if (currentOrgASSpans == null) {
				return getSuggestions(olderASInterpreter.createClientRequestUsingQuery(query, partialEnteredQuery, suggestionsAfter, requestID), metaDataHolder,
						"Invalid Client request. tokens are invalid", passCount);
			}
			boolean editAtMid = !lowerCasedQuery.trim().equals(ASUtil.convertToLowerCase(suggestionsAfter).trim());

			ASSpan[] tokenizedOrgASSpans = getModifiedOrgASSpans(metaDataHolder, Boolean.FALSE);
			QueryDetails nlpQueryDetails = getNLPQueryDetails(query, asQueryDetails.getOrgQueryTokens(), asQueryDetails.getStdQueryTokens(),
					asQueryDetails.getStemmedQueryTokens(), tokenizedOrgASSpans, dbDetails);
			String currentQueryTemplate = getCurrentQueryTemplate(tokenizedOrgASSpans, nlpQueryDetails, dbDetails);
			String standardizedTemplate = ASTemplateGenerator.getStandardizedASTemplate(currentQueryTemplate, Boolean.FALSE, dbID, clusterID, null);

			ASSpan[] refinedOrgASSpans = new ASSpan[0];
			boolean extraSpaceRequired = false;
			String[] nextTemplates = new String[0];
			StringBuilder templatesMessage = new StringBuilder();
			Map<Span, List<MetaDataInfo>> topMostCombExistingSpanWiseColDetails = new HashMap<>();
			Map<String, Set<Suggestion>> unstructuredSuggestions = new LinkedHashMap<>();
			Map<String, Set<Suggestion>> phraseCategoryWiseSuggestions = new LinkedHashMap<>();
			boolean phraseSuggPossible = true;
			if (!editAtMid) {
				// clone copies only the array: the ASSpan objects stay shared with tokenizedOrgASSpans.
				OtherPossibleColumnsDataHolder otherPossibleColumnsDataHolder = getOtherPossibleColumns(currentOrgASSpans, tokenizedOrgASSpans.clone(), partialEnteredQuery, dbID, clusterID);
				if (otherPossibleColumnsDataHolder != null) {
					unstructuredSuggestions = otherPossibleColumnsDataHolder.getCategoryWiseSuggestions();
					refinedOrgASSpans = otherPossibleColumnsDataHolder.getRefinedASSpans();
					// When the other-columns path moves suggestionsAfter, only its spans and
					// suggestions are sent.
					if (!otherPossibleColumnsDataHolder.getSuggestionsAfter().equals(suggestionsAfter)) {
						phraseSuggPossible = false;
						suggestionsAfter = otherPossibleColumnsDataHolder.getSuggestionsAfter();
					}
				}
			}
			if (phraseSuggPossible) {
				InterpretationEngine interpretationEngine = new InterpretationEngine();
				// Two combinations when no partial word is being typed, five when one is.
				NLPDetails[] rankedNLPDetailsArr = interpretationEngine.getNLPDetails(nlpQueryDetails, partialEnteredQuery == null ? 2 : 5, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, dbDetails);
				Map<Span, List<MetaDataInfo>> existingSpanWiseColDetails = new HashMap<>();
				appendExistingSpanWiseMetaDataInformation(rankedNLPDetailsArr, topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails);
				olderASInterpreter.updateMetaDataInfoInTokenizedASSpans(tokenizedOrgASSpans, topMostCombExistingSpanWiseColDetails, existingSpanWiseColDetails,
						interpretationEngine.getEmptyColumnDetailsSpans());
				refinedOrgASSpans = getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans);
				if (!editAtMid) {
					nextTemplates = getNextTemplates(asQueryDetails.getNextTemplate(), query, standardizedTemplate, suggestionsAfter, partialEnteredQuery, tokenizedOrgASSpans, templatesMessage);
					nextTemplates = ASUtil.getLegalTemplates(standardizedTemplate, nextTemplates, partialEnteredQuery);
					Map<String, EntitiesGroupResult> templateWiseEntitiesGroupResult = olderASInterpreter.getTemplateWiseEntitiesGroupResult(tokenizedOrgASSpans,
							nlpQueryDetails.getNERTags(), asQueryDetails.getOrgQueryTokens(), asQueryDetails.getStemmedQueryTokens(), nextTemplates);
					RAZDetails[] razDetailsArr = getRAZDetails(rankedNLPDetailsArr);
					Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInfo = ColumnEntityValuesFinder.getColumnEntityValues(razDetailsArr, nextTemplates, refinedOrgASSpans,
							templateWiseEntitiesGroupResult, partialEnteredQuery, Boolean.FALSE, RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS, dbID, clusterID, null, null);
					extraSpaceRequired = ASUtil.isExtraSpaceRequired(suggestionsAfter, currentOrgASSpans);
					phraseCategoryWiseSuggestions = new SuggestionGenerator().getTemplateWiseSuggestions(nextTemplates, tokenizedOrgASSpans, partialEnteredQuery,
							templateWiseEntitiesGroupResult, nextColumnEntityMetaDataInfo, true, existingSpanWiseColDetails, razDetailsArr, dbID, clusterID, null);
				}
			}
			// Phrase categories first; a set is kept by reference, so a repeated category grows it.
			Map<String, Set<Suggestion>> categoryWiseSuggestions = new LinkedHashMap<>();
			for (Map<String, Set<Suggestion>> suggestions : Arrays.asList(phraseCategoryWiseSuggestions, unstructuredSuggestions)) {
				for (Map.Entry<String, Set<Suggestion>> entry : suggestions.entrySet()) {
					Set<Suggestion> existingSuggestions = categoryWiseSuggestions.putIfAbsent(entry.getKey(), entry.getValue());
					if (existingSuggestions != null) {
						existingSuggestions.addAll(entry.getValue());
					}
				}
			}
			SuggestionHolder suggestionHolder = new SuggestionHolder(categoryWiseSuggestions, refinedOrgASSpans, topMostCombExistingSpanWiseColDetails, suggestionsAfter,
					extraSpaceRequired, suggestionStartIndex, currentQueryTemplate, standardizedTemplate, nextTemplates, templatesMessage, optionalMessage);
			return aSJSONHandler.getSuggestionJSON(suggestionHolder, requestJSON, dbID, clusterID);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding suggestions", e);
			NLPTracer.exceptionEndMethodAction("ASEngine.getSuggestions", new StringTrace(SERVER_SIDE_ERROR));
			return aSJSONHandler.getSuggestionJSONForError(new JSONArray(), requestJSON, null, SERVER_SIDE_ERROR);
		}
	}

	/**
	 * The other values that could stand at the token of the request's target position ("tp"): the
	 * older interpreter makes them, for the database and first cluster of the details.
	 */
	public String getAlternateSuggestions(String queryJSON, ASMetaDataHolder metaDataHolder) throws Exception {
		DBDetails dbDetails = metaDataHolder.getdBDetails();
		Long[] clusterIDs = dbDetails.getClusterIds();
		return new com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter().getAlternateSuggestions(queryJSON,
				new MetaDataHolder((Long) dbDetails.getDbId(), clusterIDs != null && clusterIDs.length > 0 ? clusterIDs[0] : null, null, null));
	}

	/**
	 * The request is read back into metaDataHolder and run again, passCount carried along.
	 */
	private String getSuggestions(String queryJSON, ASMetaDataHolder metaDataHolder, String optionalMessage, int passCount) throws Exception {
		metaDataHolder.setASQueryDetails(aSJSONHandler.getASQueryDetails(queryJSON, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, metaDataHolder.getdBDetails()));
		return getSuggestions(metaDataHolder, true, true, null, optionalMessage, passCount);
	}

	/**
	 * The request as the JSON handler reads it back: its tokens, the text the suggestions follow
	 * and its ID.
	 */
	private static String getRequestJSON(ASQueryDetails asQueryDetails) {
		JSONObject requestJSON = new JSONObject();
		requestJSON.put(ASJSONConstants.JSON_ENTEREDQUERYTOKENS, asQueryDetails.getTokensJSONArray() != null ? asQueryDetails.getTokensJSONArray() : new JSONArray());
		requestJSON.put(ASJSONConstants.JSON_SUGGESTIONSAFTER, asQueryDetails.getSuggestionsAfter());
		requestJSON.put(ASJSONConstants.JSON_REQUESTID, asQueryDetails.getRequestID());
		return requestJSON.toString();
	}

	/**
	 * Any failure is logged and gives null, so the caller goes on with phrase suggestions.
	 */
	private OtherPossibleColumnsDataHolder getOtherPossibleColumns(ASSpan[] currentOrgASSpans, ASSpan[] tokenizedOrgASSpans, String partialEnteredQuery, Long dbID, Long clusterID) {
		try {
			return OtherPossibleValuesSuggester.getOtherColumns(getRefinedOrgSpans(currentOrgASSpans, tokenizedOrgASSpans), partialEnteredQuery,
					RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS, clusterID, dbID, null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Some exception occured while trying to find the other possible columns ", e);
			return null;
		}
	}

	/**
	 * A template sent by the client overrides prediction; a query without a template starts from
	 * the initial templates. Otherwise this interpreter's phrase predictor gives them (only those
	 * with starters when the template holds no valid entity).
	 */
	private String[] getNextTemplates(String nextTemplateByClient, String query, String currentQueryTemplate, String suggestionsAfter, String partialEnteredQuery,
			ASSpan[] asSpans, StringBuilder templatesMessage) throws IOException, ClassNotFoundException {
		if (nextTemplateByClient != null) {
			return new String[] {nextTemplateByClient};
		}
		if (currentQueryTemplate == null || currentQueryTemplate.isEmpty()) {
			return ASEngineConstants.INITIAL_TEMPLATES;
		}
		String[] nextTemplates = phrasePredictor.getPredictedPhrases(query, currentQueryTemplate, partialEnteredQuery, suggestionsAfter, asSpans, getQueryEndType(query, suggestionsAfter));
		if (nextTemplates.length == 0) {
			templatesMessage.append("Current template= ").append(currentQueryTemplate).append(" ").append("Unable to find next templates");
		}
		return nextTemplates;
	}

	/**
	 * A trailing space takes precedence over equality.
	 */
	private static QueryCursorPos getQueryEndType(String query, String suggestionsAfter) {
		if (query.endsWith(" ")) {
			return QueryCursorPos.QUERY_ENDS_WITH_SPACE;
		}
		return query.equals(suggestionsAfter) ? QueryCursorPos.QUERY_SUGGESTIONAFTER_EQUAL : QueryCursorPos.QUERY_SUGGESTIONAFTER_NOT_EQUAL;
	}

	/**
	 * The ranked combinations in the older form the suggesters read: dimensions, measures and
	 * criteria of each mapper combination.
	 */
	private static RAZDetails[] getRAZDetails(NLPDetails[] nlpDetailsArr) {
		RAZDetails[] razDetailsArr = new RAZDetails[nlpDetailsArr.length];
		for (int i = 0; i < nlpDetailsArr.length; i++) {
			MapperCombination mapperCombination = nlpDetailsArr[i].getMapperCombination();
			Map<RAZQDEntityType, List<EntityInformation>> typeWiseEntities = new HashMap<>();
			for (RAZQDEntityType entityType : new RAZQDEntityType[] {RAZQDEntityType.DIMENSION, RAZQDEntityType.MEASURE, RAZQDEntityType.CRITERIA}) {
				typeWiseEntities.put(entityType, new ArrayList<>());
			}
			EntityInfo[] entityInfoArr = mapperCombination != null && mapperCombination.getEntityInfoArr() != null ? mapperCombination.getEntityInfoArr() : new EntityInfo[0];
			for (EntityInfo entityInfo : entityInfoArr) {
				List<EntityInformation> entities = typeWiseEntities.get(entityInfo.getEntityType());
				if (entities != null) {
					entities.add(new EntityInformation(entityInfo.getTokens(), entityInfo.getSpan(), entityInfo.getCriteriaValueSpans(), entityInfo.getMetaDataInformation(),
							entityInfo.isColumnSelected(), entityInfo.isDataSelected()));
				}
			}
			com.zoho.nlp.raz.dataholder.mapper.MapperCombination olderMapperCombination = new com.zoho.nlp.raz.dataholder.mapper.MapperCombination(
					typeWiseEntities.get(RAZQDEntityType.DIMENSION).toArray(new EntityInformation[0]), typeWiseEntities.get(RAZQDEntityType.MEASURE).toArray(new EntityInformation[0]),
					typeWiseEntities.get(RAZQDEntityType.CRITERIA).toArray(new EntityInformation[0]), mapperCombination != null ? mapperCombination.getDistance() : null,
					mapperCombination != null ? mapperCombination.getInvolvedTblsCount() : 0);
			if (mapperCombination != null) {
				olderMapperCombination.setScore(mapperCombination.getScore());
				olderMapperCombination.setMapperCombIndex(mapperCombination.getMapperCombIndex());
			}
			Map<Integer, QDEntityInfo> idVSQDEntityInfoMap = nlpDetailsArr[i].getIDVSQDEntityInfoMap();
			razDetailsArr[i] = new RAZDetails(null, idVSQDEntityInfoMap != null ? new HashMap<>(idVSQDEntityInfoMap) : new HashMap<>(), olderMapperCombination);
		}
		return razDetailsArr;
	}

	/**
	 * The first, top-ranked combination also goes into the top-most map. All combinations go into
	 * the second map, whose lists may repeat a column.
	 */
	public void appendExistingSpanWiseMetaDataInformation(NLPDetails[] nlpDetailsArr, Map<Span, List<MetaDataInfo>> topMostCombSpanWiseExistingColDetails,
			Map<Span, List<MetaDataInfo>> spanWiseExistingColDetails) {
		for (int i = 0; i < nlpDetailsArr.length; i++) {
			MapperCombination mapperCombination = nlpDetailsArr[i].getMapperCombination();
			if (mapperCombination == null) {
				continue;
			}
			Map<Span, MetaDataInfo> tempSpanWiseMetaDataInfo = getSpanWiseLocationUsingMapperComb(mapperCombination);
			if (i == 0) {
				appendSpanWiseMetaDataInformation(tempSpanWiseMetaDataInfo, topMostCombSpanWiseExistingColDetails);
			}
			appendSpanWiseMetaDataInformation(tempSpanWiseMetaDataInfo, spanWiseExistingColDetails);
		}
	}

	private static void appendSpanWiseMetaDataInformation(Map<Span, MetaDataInfo> childSpanWiseMetaDataInfo, Map<Span, List<MetaDataInfo>> parentSpanWiseMetaDataInfo) {
		for (Map.Entry<Span, MetaDataInfo> entry : childSpanWiseMetaDataInfo.entrySet()) {
			parentSpanWiseMetaDataInfo.computeIfAbsent(entry.getKey(), span -> new ArrayList<>()).add(entry.getValue());
		}
	}

	/**
	 * Entities without criteria values (dimensions, measures) come first, then criteria, and a
	 * later entry on the same span replaces an earlier one. A criteria maps both its key span and
	 * each of its value spans to its column. Null spans are skipped.
	 */
	private static Map<Span, MetaDataInfo> getSpanWiseLocationUsingMapperComb(MapperCombination mapperCombination) {
		Map<Span, MetaDataInfo> spanWiseMetaDataInfo = new HashMap<>();
		EntityInfo[] entityInfoArr = mapperCombination.getEntityInfoArr();
		if (entityInfoArr == null) {
			return spanWiseMetaDataInfo;
		}
		for (EntityInfo entityInfo : entityInfoArr) {
			if (entityInfo.getCriteriaValueSpans() == null && entityInfo.getSpan() != null) {
				spanWiseMetaDataInfo.put(entityInfo.getSpan(), entityInfo.getMetaDataInformation());
			}
		}
		for (EntityInfo entityInfo : entityInfoArr) {
			if (entityInfo.getCriteriaValueSpans() == null) {
				continue;
			}
			putCriteriaLocation(entityInfo, entityInfo.getSpan(), spanWiseMetaDataInfo);
			for (Span valueSpan : entityInfo.getCriteriaValueSpans()) {
				putCriteriaLocation(entityInfo, valueSpan, spanWiseMetaDataInfo);
			}
		}
		return spanWiseMetaDataInfo;
	}

	/**
	 * A fresh copy of the span, keeping its type and probability, is used as the key.
	 */
	private static void putCriteriaLocation(EntityInfo criteriaEntityInfo, Span span, Map<Span, MetaDataInfo> spanWiseMetaDataInfo) {
		if (span != null) {
			spanWiseMetaDataInfo.put(new Span(span.getStart(), span.getEnd(), span.getType(), span.getProb()), criteriaEntityInfo.getMetaDataInformation());
		}
	}

	/**
	 * The template of the interpreted query (ASTemplateGenerator, the vocabulary of the template
	 * models): each entity of the query details is replaced by its template token and the other
	 * standardized tokens stay, as in "measurefunction measure by dimension". The template stats of
	 * the request are updated from it.
	 */
	public String getCurrentQueryTemplate(ASSpan[] modifiedCurrentOrgASSpans, QueryDetails nlpQueryDetails, DBDetails dbDetails) throws Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("ASInterpreter.getCurrentQueryTemplate", new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);

		String currentQueryTemplate = null;
		if (nlpQueryDetails != null && nlpQueryDetails.getSentence() != null && nlpQueryDetails.getSentence().getStandardizedTokens() != null) {
			Span[] nerTags = nlpQueryDetails.getNERTags() != null ? getSortedSpans(nlpQueryDetails.getNERTags()) : new Span[0];
			Span[] chunkTags = nlpQueryDetails.getChunkSpan() != null ? nlpQueryDetails.getChunkSpan() : new Span[0];
			Long[] clusterIDs = dbDetails.getClusterIds();
			currentQueryTemplate = ASTemplateGenerator.getASTemplate(nlpQueryDetails.getSentence().getStandardizedTokens(), nerTags, chunkTags, modifiedCurrentOrgASSpans,
					Boolean.TRUE, (Long) dbDetails.getDbId(), clusterIDs != null && clusterIDs.length > 0 ? clusterIDs[0] : null, null);
		}
		updateTemplateStats(currentQueryTemplate);

		NLPTracer.endMethodAction("ASInterpreter.getCurrentQueryTemplate", new StringTrace(currentQueryTemplate == null ? "" : currentQueryTemplate), Boolean.TRUE, startTime,
				System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		return currentQueryTemplate;
	}

	/**
	 * The template generator needs the spans sorted by start, without overlaps (a token belongs
	 * to one entity only: a later overlapping span is dropped).
	 */
	private static Span[] getSortedSpans(Span[] nerTags) {
		Span[] sortedTags = Arrays.copyOf(nerTags, nerTags.length);
		Arrays.sort(sortedTags, Comparator.comparingInt(Span::getStart));
		List<Span> spans = new ArrayList<>();
		int position = 0;
		for (Span span : sortedTags) {
			if (span.getStart() >= position) {
				spans.add(span);
				position = span.getEnd();
			}
		}
		return spans.toArray(new Span[spans.size()]);
	}

	/**
	 * Only exact template token names are counted; any other token counts only toward
	 * TEMPLATE_TOKENS. For a null template TEMPLATE_TOKENS is not reported, while the other stats
	 * report zero.
	 */
	private static void updateTemplateStats(String currentTemplate) {
		int stringCriteriaCount = 0;
		int numericCriteriaCount = 0;
		int dateCriteriaCount = 0;
		int dimensionCount = 0;
		int measureCount = 0;
		int reportsTypeCount = 0;
		if (currentTemplate != null) {
			String[] currentTemplateTokens = currentTemplate.isEmpty() ? new String[0] : currentTemplate.split("\\s+");
			for (String template : currentTemplateTokens) {
				switch (template) {
					case "dimension":
						dimensionCount++;
						break;
					case "measure":
						measureCount++;
						break;
					case "datecriteria":
						dateCriteriaCount++;
						break;
					case "numericcriteria":
						numericCriteriaCount++;
						break;
					case "criteria":
						stringCriteriaCount++;
						break;
					case "reporttype":
						reportsTypeCount++;
						break;
					default:
						break;
				}
			}
			NLPTracer.updateStats("TEMPLATE_TOKENS", new IntegerStats(currentTemplateTokens.length));
		}
		NLPTracer.updateStats("DIMENSION_TOKENS", new IntegerStats(dimensionCount));
		NLPTracer.updateStats("MEASURE_TOKENS", new IntegerStats(measureCount));
		NLPTracer.updateStats("DATECRITERIA_TOKENS", new IntegerStats(dateCriteriaCount));
		NLPTracer.updateStats("NUMERICCRITERIA_TOKENS", new IntegerStats(numericCriteriaCount));
		NLPTracer.updateStats("STRINGCRITERIA_TOKENS", new IntegerStats(stringCriteriaCount));
		NLPTracer.updateStats("REPORTSTYPE_TOKENS", new IntegerStats(reportsTypeCount));
	}

	/**
	 * Realigns the tokenized spans onto the original query text so that each span carries the
	 * user's own casing and spacing. Each token value is lowercased and stripped of whitespace,
	 * then matched character by character against the lowercased original, and whitespace in the
	 * original is absorbed wherever it falls. Example: the token "New York" becomes "newyork", and
	 * against the original "New  York" it yields the span value "New  York". A run of whitespace
	 * before a token becomes its own "other" span; a token that does not match is dropped; text no
	 * token consumed is kept as a final "other" span at 0,0. Once the step budget (five steps per
	 * original character) runs out the result is an empty array.
	 */
	public ASSpan[] getRefinedOrgSpans(ASSpan[] orgASSpans, ASSpan[] tokenizedASSpans) {
		NLPTracer.startMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""));
		Long startTime = System.currentTimeMillis();

		List<ASSpan> refinedOrgASSpanList = new ArrayList<>();
		StringBuilder orgValueBuilder = new StringBuilder();
		for (ASSpan orgASSpan : orgASSpans) {
			orgValueBuilder.append(orgASSpan.getSpanValue());
		}
		String orgValue = orgValueBuilder.toString();
		String lowerCasedOrgValue = orgValue.toLowerCase();
		int orgValueIndex = 0;
		int safetyCounter = 0;
		int safetyCounterThreshold = orgValue.length() * 5;

		for (ASSpan tokenizedASSpan : tokenizedASSpans) {
			String trimmedTokenValue = removeWhiteSpaces(tokenizedASSpan.getSpanValue().toLowerCase());
			if (trimmedTokenValue.isEmpty()) {
				continue;
			}
			if (orgValueIndex < lowerCasedOrgValue.length()) {
				StringBuilder spaceAppender = new StringBuilder();
				while (orgValueIndex < lowerCasedOrgValue.length() && Character.isWhitespace(lowerCasedOrgValue.charAt(orgValueIndex))) {
					spaceAppender.append(lowerCasedOrgValue.charAt(orgValueIndex));
					orgValueIndex++;
					if (++safetyCounter >= safetyCounterThreshold) {
						return endRefinedOrgSpans(startTime, new ASSpan[0]);
					}
				}
				if (spaceAppender.length() > 0) {
					refinedOrgASSpanList.add(new ASSpan(refinedOrgASSpanList.size(), refinedOrgASSpanList.size(), OTHER, spaceAppender.toString()));
				}

				StringBuilder spanValueBuilder = new StringBuilder();
				int counter = 0;
				boolean illegalMatch = false;
				while (orgValueIndex < lowerCasedOrgValue.length()) {
					char lowerCasedOrgChar = lowerCasedOrgValue.charAt(orgValueIndex);
					if (Character.isWhitespace(lowerCasedOrgChar)) {
						spanValueBuilder.append(lowerCasedOrgChar);
						orgValueIndex++;
						if (++safetyCounter >= safetyCounterThreshold) {
							return endRefinedOrgSpans(startTime, new ASSpan[0]);
						}
					} else if (lowerCasedOrgChar == trimmedTokenValue.charAt(counter)) {
						spanValueBuilder.append(orgValue.charAt(orgValueIndex));
						counter++;
						orgValueIndex++;
						if (counter == trimmedTokenValue.length()) {
							break;
						}
						if (++safetyCounter >= safetyCounterThreshold) {
							return endRefinedOrgSpans(startTime, new ASSpan[0]);
						}
					} else {
						// The token is dropped; the next token resumes matching from here.
						illegalMatch = true;
						break;
					}
				}
				if (!illegalMatch && spanValueBuilder.length() > 0) {
					ASSpan asSpan = new ASSpan(tokenizedASSpan.getStart(), tokenizedASSpan.getEnd(), tokenizedASSpan.getSpanType(), spanValueBuilder.toString());
					asSpan.setMetaDataInfo(tokenizedASSpan.getMetaInfo());
					asSpan.setParentCriteriaColumnIndex(tokenizedASSpan.getParentCriteriaColumnIndex());
					asSpan.setValidToken(tokenizedASSpan.isValidToken());
					asSpan.setIsSynonym(tokenizedASSpan.isSynonym());
					refinedOrgASSpanList.add(asSpan);
				}
			}
			if (++safetyCounter >= safetyCounterThreshold) {
				return endRefinedOrgSpans(startTime, new ASSpan[0]);
			}
		}

		if (orgValueIndex < orgValue.length()) {
			refinedOrgASSpanList.add(new ASSpan(0, 0, OTHER, orgValue.substring(orgValueIndex)));
		}
		return endRefinedOrgSpans(startTime, refinedOrgASSpanList.toArray(new ASSpan[refinedOrgASSpanList.size()]));
	}

	private static ASSpan[] endRefinedOrgSpans(Long startTime, ASSpan[] refinedOrgASSpans) {
		NLPTracer.endMethodAction("ASInterpreter.getRefinedOrgSpans", new StringTrace(""), startTime, System.currentTimeMillis(), TimeNotation.MILLI_SECOND, Boolean.FALSE);
		return refinedOrgASSpans;
	}

	/**
	 * Query details of the auto-suggest query through the core engine of this interpreter: the
	 * client's spans (all but "other") are the NER spans and their columns the preferred columns;
	 * the chunks are found by the engine.
	 */
	public QueryDetails getNLPQueryDetails(String query, String[] queryTokens, String[] stdQueryTokens, String[] stemmedQueryTokens, ASSpan[] asSpans,
			DBDetails dbDetails, SkillConfiguration skillConfiguration) throws Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction(StatsConstants.ASINTERPRETER_GETNLPQUERYDETAILS, new StringTrace(query), Boolean.TRUE, LogTextColor.BLUE);

		List<Span> nerSpanList = new ArrayList<>();
		Map<Span, MetaDataInfo[]> spanWiseMetaDataInfo = new HashMap<>();
		for (ASSpan asSpan : asSpans) {
			if (!OTHER.equals(asSpan.getSpanType())) {
				nerSpanList.add(new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1d));
			}
			spanWiseMetaDataInfo.put(new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType()), asSpan.getMetaInfo());
		}
		QueryDetails queryDetails = nlpCoreEngine.processSentence(query, queryTokens, stdQueryTokens, stemmedQueryTokens,
				nerSpanList.toArray(new Span[nerSpanList.size()]), null, spanWiseMetaDataInfo, null, Boolean.FALSE, dbDetails, skillConfiguration);

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction(StatsConstants.ASINTERPRETER_GETNLPQUERYDETAILS, new StringTrace(query), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats(StatsConstants.ASINTERPRETER_GETNLPQUERYDETAILS, new LongStats(endTime - startTime, Boolean.TRUE));
		return queryDetails;
	}

	/**
	 * The form without a skill configuration.
	 */
	public QueryDetails getNLPQueryDetails(String query, String[] queryTokens, String[] stdQueryTokens, String[] stemmedQueryTokens, ASSpan[] asSpans,
			DBDetails dbDetails) throws Exception {
		return getNLPQueryDetails(query, queryTokens, stdQueryTokens, stemmedQueryTokens, asSpans, dbDetails, null);
	}

	/**
	 * The spans of the current query, one per entity or untagged token. The core engine's NER tags
	 * and the spans the user chose (valid tokens of the request, which win except on a
	 * measure/dimension disagreement) are merged per token; each span then gets the columns the
	 * client sent for the text ending at it. Every caller passes useExactlyMatchedColumns false;
	 * a direct column lookup by span type and value for it is not done here.
	 */
	public ASSpan[] getModifiedOrgASSpans(ASMetaDataHolder metaDataHolder, Boolean useExactlyMatchedColumns) throws Exception {
		Long startTime = System.currentTimeMillis();
		NLPTracer.startMethodAction(StatsConstants.ASINTERPRETER_GETMODIFIEDORGASSPANS, new StringTrace(""), Boolean.TRUE, LogTextColor.BLUE);

		DBDetails dbDetails = metaDataHolder.getdBDetails();
		ASQueryDetails asQueryDetails = metaDataHolder.getASQueryDetails();
		String[] orgSentenceTokens = asQueryDetails.getOrgQueryTokens();
		String[] standardizedTokens = asQueryDetails.getStdQueryTokens();
		String[] stemmedTokens = asQueryDetails.getStemmedQueryTokens();
		ASSpan[] initialASSpans = asQueryDetails.getCurrentASSpans() != null ? asQueryDetails.getCurrentASSpans() : new ASSpan[0];

		Map<Integer, SpanHolder> spanHolderMap = new LinkedHashMap<>();
		for (int i = 0; i < standardizedTokens.length; i++) {
			spanHolderMap.put(i, new SpanHolder());
		}
		List<Span> historicalSpans = new ArrayList<>();
		Map<String, ASSpan> startEndWiseHistoricalASSpan = new HashMap<>();
		for (ASSpan asSpan : initialASSpans) {
			if (Boolean.TRUE.equals(asSpan.isValidToken()) && asSpan.getEnd() <= standardizedTokens.length && asSpan.getStart() < asSpan.getEnd()) {
				historicalSpans.add(new Span(asSpan.getStart(), asSpan.getEnd(), asSpan.getSpanType(), 1d));
				startEndWiseHistoricalASSpan.put(asSpan.getStart() + "_" + asSpan.getEnd(), asSpan);
			}
		}

		String standardizedQuery = String.join(" ", standardizedTokens);
		PreProcessedInfo preProcessedInfo = NLPCoreEngine.getPreProcessedInfo(standardizedTokens, Boolean.FALSE, dbDetails);
		Span[] autoSuggestSpans = NLPCoreEngine.getAutoSuggestSpansAfterPreProcessing(standardizedTokens, historicalSpans.toArray(new Span[historicalSpans.size()]), preProcessedInfo);
		Span[] nerSpans = nlpCoreEngine.getNERSpans(null, standardizedQuery, standardizedTokens, preProcessedInfo, stemmedTokens, autoSuggestSpans, Boolean.FALSE, dbDetails);

		populateSpanInfo(nerSpans, spanHolderMap, false);
		populateSpanInfo(historicalSpans, spanHolderMap, true);
		List<Span> spanWithOtherTagList = getAggregateSpans(spanHolderMap);

		Map<String, MetaDataInfo[]> valueWiseLocations = getValueWiseLocations(initialASSpans);
		StringBuilder prefixBuilder = new StringBuilder();
		List<ASSpan> asSpanList = new ArrayList<>();
		for (Span span : spanWithOtherTagList) {
			int valueEnd = Math.min(span.getEnd(), orgSentenceTokens.length);
			String spanValue = String.join(" ", Arrays.copyOfRange(orgSentenceTokens, Math.min(span.getStart(), valueEnd), valueEnd));
			ASSpan asSpan = new ASSpan(span.getStart(), span.getEnd(), span.getType(), spanValue);
			ASSpan historicalASSpan = startEndWiseHistoricalASSpan.get(span.getStart() + "_" + span.getEnd());
			asSpan.setValidToken(historicalASSpan != null);
			if (historicalASSpan != null) {
				asSpan.setIsSynonym(historicalASSpan.isSynonym());
				asSpan.setTokenSelectedByAlternateSuggestions(historicalASSpan.isTokenSelectedByAlternateSuggestions());
			}
			// A span gets columns only when the text up to and including it ends on a boundary
			// that existed in the client's spans.
			prefixBuilder.append(removeWhiteSpaces(spanValue.toLowerCase()));
			MetaDataInfo[] locations = valueWiseLocations.get(prefixBuilder.toString());
			asSpan.setMetaDataInfo(locations != null ? locations : new MetaDataInfo[0]);
			asSpanList.add(asSpan);
		}

		Long endTime = System.currentTimeMillis();
		NLPTracer.endMethodAction(StatsConstants.ASINTERPRETER_GETMODIFIEDORGASSPANS, new StringTrace(""), Boolean.TRUE, startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
		NLPTracer.updateStats(StatsConstants.ASINTERPRETER_GETMODIFIEDORGASSPANS, new LongStats(endTime - startTime, Boolean.TRUE));
		return asSpanList.toArray(new ASSpan[asSpanList.size()]);
	}

	/**
	 * Example: for Span(2,5,"measure"), token 2 gets "measure_Start" and tokens 3 and 4 get
	 * "measure_Continue". Historical spans of type "unknown" leave the holders untouched.
	 */
	private static void populateSpanInfo(Iterable<Span> spans, Map<Integer, SpanHolder> spanHolderMap, boolean historical) {
		for (Span span : spans) {
			if (span.getType() == null || (historical && span.getType().equals("unknown"))) {
				continue;
			}
			for (int j = span.getStart(); j < span.getEnd(); j++) {
				SpanHolder spanHolder = spanHolderMap.get(j);
				if (spanHolder == null) {
					continue;
				}
				String spanInfo = span.getType() + "_" + (j == span.getStart() ? "Start" : "Continue");
				if (historical) {
					spanHolder.setHistoricalSpanInfo(spanInfo);
				} else {
					spanHolder.setNERSpanInfo(spanInfo);
				}
			}
		}
	}

	private static void populateSpanInfo(Span[] spans, Map<Integer, SpanHolder> spanHolderMap, boolean historical) {
		populateSpanInfo(Arrays.asList(spans), spanHolderMap, historical);
	}

	/**
	 * Turns the per-token tags "<type>_Start" and "<type>_Continue" into spans. A run begins at
	 * any tag that is not "other" and extends until the next "other" or the next tag ending in
	 * "Start"; its type comes from the first tag. Untagged tokens become one "other" span each.
	 * Example: [dimension_Start, dimension_Continue, other, measure_Start] gives (0,2,dimension),
	 * (2,3,other), (3,4,measure).
	 */
	private static List<Span> getAggregateSpans(Map<Integer, SpanHolder> spanHolderMap) {
		List<String> spanInfoList = new ArrayList<>();
		for (SpanHolder spanHolder : spanHolderMap.values()) {
			spanInfoList.add(spanHolder.getSpanInfo() == null ? OTHER : spanHolder.getSpanInfo());
		}
		List<Span> spanWithOtherTagList = new ArrayList<>();
		for (int i = 0; i < spanInfoList.size(); i++) {
			String spanInfo = spanInfoList.get(i);
			int separator = spanInfo.lastIndexOf('_');
			if (spanInfo.equals(OTHER) || separator <= 0) {
				spanWithOtherTagList.add(new Span(i, i + 1, OTHER));
				continue;
			}
			int end = i + 1;
			while (end < spanInfoList.size() && !spanInfoList.get(end).equals(OTHER) && !spanInfoList.get(end).endsWith("Start")) {
				end++;
			}
			spanWithOtherTagList.add(new Span(i, end, spanInfo.substring(0, separator)));
			i = end - 1;
		}
		return spanWithOtherTagList;
	}

	/**
	 * Keys are the running concatenation of lowercased, whitespace-free span values, so each key
	 * names a prefix of the query that ends at a span boundary. Example: the spans "Sales", " "
	 * and "by Region" give the keys "sales" and "salesbyregion". Columns are kept for valid tokens
	 * and for criteria values; other spans map to no columns.
	 */
	private static Map<String, MetaDataInfo[]> getValueWiseLocations(ASSpan[] asSpans) {
		Map<String, MetaDataInfo[]> valueWiseLocations = new HashMap<>();
		StringBuilder asSpanValueBuilder = new StringBuilder();
		for (ASSpan asSpan : asSpans) {
			String value = removeWhiteSpaces(asSpan.getSpanValue().toLowerCase());
			MetaDataInfo[] locationArr = asSpan.getMetaInfo() != null ? asSpan.getMetaInfo() : new MetaDataInfo[0];
			String asSpanType = asSpan.getSpanType();
			boolean isCriteriaValue = "criteria".equals(asSpanType) || "numericcriteria".equals(asSpanType) || "datecriteria".equals(asSpanType);
			if (!isCriteriaValue && !Boolean.TRUE.equals(asSpan.isValidToken())) {
				locationArr = new MetaDataInfo[0];
			}
			if (!value.isEmpty()) {
				asSpanValueBuilder.append(value);
				valueWiseLocations.put(asSpanValueBuilder.toString(), locationArr);
			}
		}
		return valueWiseLocations;
	}

	private static String removeWhiteSpaces(String value) {
		return value.replaceAll("\\s+", "");
	}
}

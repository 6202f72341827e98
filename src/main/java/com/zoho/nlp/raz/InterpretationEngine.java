/*
 * Turns a parsed natural-language query into ranked analytics queries. Each pass finds explicit
 * column matches and adds them to the QueryDetails. It then gets column-mapping combinations from
 * the mapper, ranks them, and resolves implicit entities on the last pass before wrapping each
 * survivor in a RAZDetails. Later passes re-run preprocessing and NER, seeded with the spans the
 * previous pass already mapped, and re-rank everything. interpret chains the passes, converts each
 * RAZDetails into a QueryInfo through the explicit-entity handlers and the column value validator,
 * then applies the rules engine, builds each RAZQuery and attaches visualization and insights. The
 * only instance state is the set of spans whose column details came back empty.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.QueryInfo;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.PreProcessedInfo;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.ranking.raz.RankingEngineInterface;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnValuesValidator;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.insights.InsightsFinder;
import com.zoho.nlp.raz.interpretation.CriteriaContent;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.raz.interpretation.FunctionFinder;
import com.zoho.nlp.raz.interpretation.ImplicitEntityMatchFinder;
import com.zoho.nlp.raz.interpretation.PopulateQuery;
import com.zoho.nlp.raz.interpretation.RAZVisualization;
import com.zoho.nlp.raz.interpretation.columndetailsfinder.ColumnDetailsCache;
import com.zoho.nlp.raz.interpretation.columndetailsfinder.ExplicitEntityMatchFinder;
import com.zoho.nlp.raz.interpretation.explicitentities.ExplicitEntitiesHandler;
import com.zoho.nlp.raz.interpretation.implicitentities.RulesEngine;
import com.zoho.nlp.raz.interpretation.ranking.RankingEngine;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.thrashhandler.ThrashedEntitiesHandler;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.stats.IntegerStats;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

import org.json.JSONException;

public class InterpretationEngine {

	private static final Logger LOGGER = Logger
			.getLogger(InterpretationEngine.class.getName());
	/**
	 * Filled by ExplicitEntityMatchFinder during each getRAZDetails pass run on this instance;
	 * nothing here clears it, so spans from repeated calls on one instance accumulate.
	 */
	private Set<Span> emptyColumnDetailsSpans = new HashSet<Span>();

	/**
	 * Returns the live set, not a copy, so callers see spans added by later passes.
	 */
	public Set<Span> getEmptyColumnDetailsSpans() {
		return emptyColumnDetailsSpans;
	}

	/**
	 * Builds one candidate entity for a criterion by pairing its tokens, span, value spans and
	 * selection flags with a single one of its possible metadata matches.
	 */
	private static EntityInformation getEntityInformation(
			QDCriteria qdCriteria, MetaDataInfo metaDataInformation) {
		String[] tokens = qdCriteria.getTokens();
		Span span = qdCriteria.getSpan();
		Span[] criteriaValSpanArr = qdCriteria.getCriteriaValSpan();
		EntityInformation entityInformation = new EntityInformation(tokens,
				span, criteriaValSpanArr, metaDataInformation,
				qdCriteria.isSelected(), qdCriteria.isDataSelected());
		return entityInformation;
	}

	// Handles Criteria
	private static EntityInformation[][] getCriteriaColumnDetailsComb(
			QDCriteria[] qDCriteriaArray) {
		// Holds partial cartesian products: after criterion i, each inner list has i+1 entries,
		// one chosen metadata per criterion so far.
		ArrayList<ArrayList<EntityInformation>> entityInformationCombs = new ArrayList<ArrayList<EntityInformation>>();

		for (int i = 0; i < qDCriteriaArray.length; i++) {
			QDCriteria qdCriteria = qDCriteriaArray[i];
			MetaDataInfo[] metaDataInformationArr = qdCriteria
					.getMetaDataInformation();
			qdCriteria.getTokens();
			// The first criterion seeds one single-entry list per metadata candidate; each later
			// criterion multiplies the count. Example: criterion A with 2 candidates and B with 3
			// gives 2 then 6 lists of length 2, ordered A-major (A0B0, A0B1, A0B2, A1B0...). A
			// criterion with no candidates empties the whole product, and an empty input array
			// yields an empty result.
			if (i == 0) {
				for (int j = 0; j < metaDataInformationArr.length; j++) {
					ArrayList<EntityInformation> entityInformationList = new ArrayList<EntityInformation>();
					EntityInformation entityInformation = getEntityInformation(
							qdCriteria, metaDataInformationArr[j]);
					entityInformationList.add(entityInformation);
					entityInformationCombs.add(entityInformationList);
				}
			} else {
				ArrayList<ArrayList<EntityInformation>> newEntityInformationCombs = new ArrayList<ArrayList<EntityInformation>>();
				for (int j = 0; j < entityInformationCombs.size(); j++) {
					for (int k = 0; k < metaDataInformationArr.length; k++) {
						EntityInformation entityInformation = getEntityInformation(
								qdCriteria, metaDataInformationArr[k]);
						// Copies the prefix before appending so every combination gets its own
						// list instead of sharing one.
						ArrayList<EntityInformation> newEntityInformationList = new ArrayList<EntityInformation>(
								entityInformationCombs.get(j));
						newEntityInformationList.add(entityInformation);
						newEntityInformationCombs.add(newEntityInformationList);
					}
				}
				entityInformationCombs = newEntityInformationCombs;
			}
		}

		ArrayList<EntityInformation[]> entityInformationCombList = new ArrayList<EntityInformation[]>();
		for (ArrayList<EntityInformation> entityInformationComb : entityInformationCombs) {
			entityInformationCombList.add(entityInformationComb
					.toArray(new EntityInformation[entityInformationComb.size()]));
		}

		return entityInformationCombList
				.toArray(new EntityInformation[entityInformationCombList.size()][]);
	}

	/**
	 * Produces candidate column mappings for the query's dimensions, measures and criteria. Any
	 * exception is logged and whatever had been collected so far is returned, so callers always
	 * get an array, possibly empty, never null. tableID is not used here.
	 */
	public static MapperCombination[] getMapperCombinations(
			QDDimension[] qDDimensionArray, QDMeasure[] qDMeasureArray,
			QDCriteria[] qDCriteriaArray, Boolean isAutoSuggestFlow,
			Long zdbID, Long clusterID, Long tableID,
			HttpServletRequest request) {

		NLPTracer.startMethodAction(
				"InterpretationEngine.getMapperCombinations", new StringTrace(
						""));
		Long startTime = System.currentTimeMillis();

		List<MapperCombination> mapperCombinationList = new ArrayList<MapperCombination>();
		try {

			// In auto-suggest with only criteria, the mapper is skipped: each criteria metadata
			// product becomes a combination with no dimensions or measures, distance 0.0 and one
			// involved table. A null isAutoSuggestFlow throws while unboxing, inside the try, so
			// it ends in the empty or partial result.
			if (isAutoSuggestFlow && qDDimensionArray.length == 0
					&& qDMeasureArray.length == 0 && qDCriteriaArray.length > 0) {
				EntityInformation[] dimensionEntityInfo = new EntityInformation[0];
				EntityInformation[] measureEntityInfo = new EntityInformation[0];
				EntityInformation[][] criteriaColumnDetailsCombs = getCriteriaColumnDetailsComb(qDCriteriaArray);
				for (EntityInformation[] criteriaColumnDetailsComb : criteriaColumnDetailsCombs) {
					MapperCombination mapperComb = new MapperCombination(
							dimensionEntityInfo, measureEntityInfo,
							criteriaColumnDetailsComb, 0.0, 1);
					mapperCombinationList.add(mapperComb);
				}
			} else {
				MapperInterface mapperEngine = RAZUtil.getMapper();
				// With no cluster selected the mapping searches the whole database; otherwise it
				// is limited to the selected cluster.
				if (clusterID == null) {
					mapperCombinationList = mapperEngine
							.getMappedColumns(zdbID, qDDimensionArray,
									qDMeasureArray, qDCriteriaArray, request);
				} else {
					mapperCombinationList = mapperEngine
							.getMappedColumnsBasedOnSelectedTable(clusterID,
									zdbID, qDDimensionArray, qDMeasureArray,
									qDCriteriaArray, request);
				}
			}

			Long endTime = System.currentTimeMillis();
			NLPTracer.endMethodAction(
					"InterpretationEngine.getMapperCombinations",
					new StringTrace(""), Boolean.TRUE, startTime, endTime,
					TimeNotation.MILLI_SECOND, Boolean.FALSE);
		} catch (Exception e) {

			NLPTracer.exceptionEndMethodAction(
					"InterpretationEngine.getMapperCombinations",
					new StringTrace(""));
			LOGGER.log(Level.SEVERE,
					"Exception occured while getting mapper combinations", e);

		}
		// The mapper may hand back null, which becomes an empty array.
		if (mapperCombinationList != null) {
			return mapperCombinationList
					.toArray(new MapperCombination[mapperCombinationList.size()]);
		} else {
			return new MapperCombination[0];
		}
	}

	/**
	 * Runs totalIterations passes. Implicit entities are only resolved on the last pass. Example:
	 * totalIterations 1 runs one pass with implicit handling and the loop never runs; with 2, pass
	 * one skips implicit handling and the refinement pass handles it. A value of 0 or less still
	 * runs one pass with implicit handling, since 0 >= totalIterations - 1.
	 */
	public RAZDetails[] getRAZDetails(QueryDetails queryDetails,
			Integer maxNofCombinations, Boolean limitNoOfEntities,
			Boolean isAutoSuggestFlow, Integer totalIterations, Long zdbID,
			Long clusterID, Long tableID, HttpServletRequest request) {

		Integer iterationCounter = 0;
		List<RAZDetails> razDetailsSet = new LinkedList<RAZDetails>();
		// The first pass runs on a fresh engine, so the spans it records as empty land in that
		// engine's set, not this one's.
		InterpretationEngine interpretationEngine = new InterpretationEngine();
		Boolean handleImplicitEntities = Boolean.FALSE;
		if (iterationCounter == 0) {
			if (iterationCounter >= totalIterations - 1) {
				handleImplicitEntities = Boolean.TRUE;
			}
			razDetailsSet = Arrays.asList(interpretationEngine.getRAZDetails(
					queryDetails, maxNofCombinations, limitNoOfEntities,
					isAutoSuggestFlow, handleImplicitEntities, zdbID,
					clusterID, tableID, request));
			iterationCounter++;
		}

		// Each later pass refines the previous pass's ranked output, not the original query.
		while (iterationCounter < totalIterations) {
			if (iterationCounter == totalIterations - 1) {
				handleImplicitEntities = Boolean.TRUE;
			}
			razDetailsSet = getRAZDetailsForMorethanOneIteration(razDetailsSet,
					maxNofCombinations, limitNoOfEntities, isAutoSuggestFlow,
					handleImplicitEntities, zdbID, clusterID, tableID, request);
			iterationCounter++;
		}
		return razDetailsSet.toArray(new RAZDetails[razDetailsSet.size()]);
	}

	/**
	 * Refines only the first maxRAZDetailsForNextPass entries and carries the rest over unchanged,
	 * then re-ranks the whole aggregate down to maxNofCombinations. Example: 5 details with a
	 * limit of 3 refine details 1 to 3, each possibly expanding into several, then append 4 and 5.
	 * A null list returns an empty list; any exception returns the input list as it was.
	 */
	private List<RAZDetails> getRAZDetailsForMorethanOneIteration(
			List<RAZDetails> razDetailsList, Integer maxNofCombinations,
			Boolean limitNoOfEntities, Boolean isAutoSuggestFlow,
			Boolean handleImplicitEntities, Long dbID, Long clusterID,
			Long tableID, HttpServletRequest request) {

		NLPTracer.startMethodAction(
				"InterpretationEngine.getRAZDetailsForMorethanOneIteration",
				new StringTrace(""));

		List<RAZDetails> aggRAZDetailsSet = new LinkedList<RAZDetails>();
		InterpretationEngine interpretationEngine = new InterpretationEngine();
		Long startTime = System.currentTimeMillis();
		Integer maxRAZDetailsForNextPass = RAZUtil
				.getMaxRAZDetailsForNextPass();

		if (razDetailsList != null) {
			try {
				for (int i = 0; i < razDetailsList.size()
						&& i < maxRAZDetailsForNextPass; i++) {

					RAZDetails razDetails = razDetailsList.get(i);

					QueryDetails queryDetails = razDetails.getQueryDetails();
					queryDetails.getNERTags();
					String[] stdTokens = queryDetails.getStandardizedTokens();
					String[] stemmedTokens = queryDetails.getStemmedTokens();
					MapperCombination mapperCombination = razDetails
							.getMapperCombination();
					EntityInformation[] measureInfoSet = mapperCombination
							.getMeasureEntityInformation();
					EntityInformation[] dimensionInfoSet = mapperCombination
							.getDimensionEntityInformation();
					EntityInformation[] criteriaInfoSet = mapperCombination
							.getCriteriaEntityInformation();

					// Spans already tied to a column or value by this combination; they seed
					// preprocessing, NER and sentence processing so those spans keep their
					// mapping.
					Set<Span> alreadyIdentifiedSpans = new HashSet<Span>();
					Map<Span, MetaDataInfo[]> spanVSMetaDataInfo = new HashMap<Span, MetaDataInfo[]>();

					NLPCoreEngine nlpCoreEngine = new NLPCoreEngine();
					PreProcessedInfo preProcessedInfo = NLPCoreEngine
							.getPreProcessedInfo(
									queryDetails.getStandardizedTokens(),
									Boolean.TRUE, dbID, clusterID,
									request);
					
					// Measures, dimensions and criteria all go into the same map and set; a span
					// seen twice keeps the metadata of the later call.
					updateKnownSpanMetaDataInfoMap(measureInfoSet, stdTokens,
							stemmedTokens, spanVSMetaDataInfo,
							alreadyIdentifiedSpans,
							preProcessedInfo.getPreProcessedDictSpans());
					updateKnownSpanMetaDataInfoMap(dimensionInfoSet, stdTokens,
							stemmedTokens, spanVSMetaDataInfo,
							alreadyIdentifiedSpans,
							preProcessedInfo.getPreProcessedDictSpans());
					updateKnownSpanMetaDataInfoMap(criteriaInfoSet, stdTokens,
							stemmedTokens, spanVSMetaDataInfo,
							alreadyIdentifiedSpans,
							preProcessedInfo.getPreProcessedDictSpans());

					Span[] autoSuggestSpansAfterPreProcessing = NLPCoreEngine
							.getAutoSuggestSpansAfterPreProcessing(
									queryDetails.getStandardizedTokens(),
									alreadyIdentifiedSpans
											.toArray(new Span[alreadyIdentifiedSpans
													.size()]), preProcessedInfo);
					// NER is re-run with the unbiased model over the same standardized tokens, now
					// seeded by the auto-suggest spans derived from the known spans.
					Span[] refinedNERSpans = nlpCoreEngine.getNERSpans(null,
							queryDetails.getStandardizedQuery(),
							queryDetails.getStandardizedTokens(),
							preProcessedInfo,
							queryDetails.getStemmedTokens(),
							RAZConstants.UNBIASED_MODEL,
							autoSuggestSpansAfterPreProcessing, Boolean.TRUE,
							dbID, clusterID, request);
					
					// Refinement only happens when the new NER output has at least one start-end
					// pair that the pass's tags did not; otherwise the original detail is kept as
					// is.
					Boolean twoSpansAreSameIgnoringType = twoSpansAreSameIgnoringType(
							queryDetails.getNERTags(), refinedNERSpans);

					if (!twoSpansAreSameIgnoringType) {
						Span[] refinedChunkerSpans = nlpCoreEngine
								.getChunkSpans(null, refinedNERSpans,
										queryDetails.getStandardizedTokens(),
										queryDetails.getStemmedTokens(),
										dbID, request);
						// Rebuilds QueryDetails from the new NER and chunk spans, passing the
						// known span-to-metadata map so those spans keep their chosen columns,
						// then runs a full single pass on it.
						QueryDetails refinedQueryDetails = nlpCoreEngine
								.processSentence(queryDetails.getUserQuery(),
										queryDetails.getUserQueryTokens(),
										queryDetails.getStandardizedTokens(),
										queryDetails.getStemmedTokens(),
										refinedNERSpans, refinedChunkerSpans,
										spanVSMetaDataInfo,
										alreadyIdentifiedSpans
												.toArray(new Span[alreadyIdentifiedSpans
														.size()]), Boolean.TRUE,dbID,clusterID, request);

						RAZDetails[] refinedRAZDetails = interpretationEngine
								.getRAZDetails(refinedQueryDetails,
										maxNofCombinations, limitNoOfEntities,
										isAutoSuggestFlow,
										handleImplicitEntities, dbID,
										clusterID, tableID, request);
						aggRAZDetailsSet.addAll(Arrays
								.asList(refinedRAZDetails));
					} else {
						NLPTracer
								.addMessageAction(
										"InterpretationEngine.getRAZDetailsForMorethanOneIteration",
										new StringTrace(
												"Skipping second iteration because both first"
														+ "iteration and second"
														+ "iteration ner spans are equal"));
						aggRAZDetailsSet.add(razDetails);
					}
				}
				// Starts at the limit, so when the list is no longer than the limit nothing is
				// appended here.
				for (int i = maxRAZDetailsForNextPass; i < razDetailsList
						.size(); i++) {
					aggRAZDetailsSet.add(razDetailsList.get(i));
				}
				NLPTracer.endMethodAction(
						"InterpretationEngine.getRAZDetailsForMorethanOneIteration",
						new StringTrace(""), startTime, System
								.currentTimeMillis(),
						TimeNotation.MILLI_SECOND, Boolean.TRUE);

				// A single ranking over refined and carried-over details together lets refined
				// results displace older ones.
				RankingEngineInterface rankingEngineInterface = RAZUtil
						.getRankingEngineImpl(dbID, clusterID, request);
				return rankingEngineInterface.getSortedRAZDetails(
						aggRAZDetailsSet
								.toArray(new RAZDetails[aggRAZDetailsSet.size()]),
						maxNofCombinations);

			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,
						"Exception occured while finding the RAZDetails", e);
				NLPTracer
						.endMethodAction(
								"InterpretationEngine.getRAZDetailsForMorethanOneIteration",
								new StringTrace(""), startTime,
								System.currentTimeMillis(),
								TimeNotation.MILLI_SECOND, Boolean.TRUE);

				return razDetailsList;
			}
		}
		return aggRAZDetailsSet;
	}

	/**
	 * Returns TRUE when every start-end pair in secondSpans also occurs in firstSpans, ignoring
	 * span types; extra pairs in firstSpans do not matter. Example: first {0-2, 3-4} with second
	 * {0-2} gives TRUE, with second {0-3} gives FALSE, and an empty second gives TRUE.
	 */
	private Boolean twoSpansAreSameIgnoringType(Span[] firstSpans,
			Span[] secondSpans) {
		Set<String> firstSpanIndexSet = getSpanIndexKeySet(firstSpans);
		Set<String> secondSpanIndexSet = getSpanIndexKeySet(secondSpans);

		if (firstSpanIndexSet.containsAll(secondSpanIndexSet)) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	private Set<String> getSpanIndexKeySet(Span[] spans) {
		Set<String> spanKeySet = new HashSet<String>();
		for (Span span : spans) {
			spanKeySet.add(getSpanIndexKey(span));
		}
		return spanKeySet;
	}

	/**
	 * Key is start and end separated by a space, for example "2 5", leaving the type out so spans
	 * that differ only in type compare equal.
	 */
	private String getSpanIndexKey(Span span) {
		return span.getStart() + " " + span.getEnd();
	}

	/**
	 * Collects, per entity, the spans that already have a definite column: a selected column adds
	 * its own span and a selected value adds its criteria value spans, each with a cloned
	 * metadata. Otherwise the metadata's match span is used only if its search text equals the
	 * tokens under the entity span. candidateSpans is not read.
	 */
	private void updateKnownSpanMetaDataInfoMap(
			EntityInformation[] entityInfoArr, String[] stdTokens,
			String[] stemmedTokens,
			Map<Span, MetaDataInfo[]> spanVSMetaDataInfo,
			Set<Span> matchedSpanList, Span[] candidateSpans) {

		for (EntityInformation entityInfo : entityInfoArr) {

			Boolean isColumnSelected = entityInfo.isColumnSelected();
			Boolean isDataSelected = entityInfo.isDataSelected();
			Boolean status = Boolean.FALSE;
			MetaDataInfo metaDataInfo = entityInfo
					.getMetaDataInformation();

			// A null flag counts as not selected. Either flag sets status, which stops the
			// fallback below.
			if (isColumnSelected != null && isColumnSelected) {
				Span orgSpan = entityInfo.getSpan();
				if (orgSpan != null) {
					matchedSpanList.add(orgSpan);
					if (metaDataInfo != null) {
						spanVSMetaDataInfo.put(orgSpan,
								new MetaDataInfo[] { metaDataInfo
										.clone() });
					}
				}
				status = Boolean.TRUE;
			}

			if (isDataSelected != null && isDataSelected) {
				Span[] criteriaValSpans = entityInfo.getCriteriaValueSpans();
				if (criteriaValSpans != null && criteriaValSpans.length > 0) {
					for (Span span : criteriaValSpans) {
						if (span != null) {
							matchedSpanList.add(span);
							if (metaDataInfo != null) {
								spanVSMetaDataInfo.put(span,
										new MetaDataInfo[] { metaDataInfo
												.clone() });
							}
						}
					}
				}

				status = Boolean.TRUE;
			}

			// The fallback needs metadata, an entity span, a match span and a search query; if any
			// is null the entity adds nothing.
			if (metaDataInfo != null && status == Boolean.FALSE) {
				Span orgSpan = entityInfo.getSpan();
				if (orgSpan != null) {

					Span actualMatchSpan = metaDataInfo.getMatchSpan();
					String searchQuery = metaDataInfo.getQuery();

					if (actualMatchSpan != null && searchQuery != null) {
						String stemmedSearchQuery = DataModelProcessorUtil
								.getStemmedValue(searchQuery);

						// Span ends are exclusive, hence end - 1 for the inclusive token range.
						// Example: span 2..4 joins tokens 2 and 3.
						String orgQuery = RAZUtil.getTokenUsingStartAndEndIndex(
								orgSpan.getStart(), orgSpan.getEnd() - 1,
								stdTokens);
						String orgStemmedQuery = RAZUtil
								.getTokenUsingStartAndEndIndex(
										orgSpan.getStart(),
										orgSpan.getEnd() - 1, stemmedTokens);

						// A match on either the standardized text or the stemmed text is enough,
						// so inflection differences such as plural forms still count.
						if (orgQuery.equals(searchQuery)
								|| orgStemmedQuery.equals(stemmedSearchQuery)) {
							// The stored span is built by RAZUtil.getRefinedSpan from the
							// metadata's match span together with the entity span's type and
							// start, not the entity span itself.
							Span refinedActualMatchSpan = RAZUtil
									.getRefinedSpan(actualMatchSpan,
											orgSpan.getType(),
											orgSpan.getStart());
							spanVSMetaDataInfo.put(refinedActualMatchSpan,
									new MetaDataInfo[] { metaDataInfo });
							matchedSpanList.add(refinedActualMatchSpan);
						}
					}

				}
			}
		}

	}

	private Boolean isBiggerSpanPresent(Span targetSpan, Span[] candidateSpans) {

		Integer targetSpanStart = targetSpan.getStart();
		Integer targetSpanEnd = targetSpan.getEnd();

		for (Span candidateSpan : candidateSpans) {
			Integer candidateSpanStart = candidateSpan.getStart();
			Integer candidateSpanEnd = candidateSpan.getEnd();

			if (candidateSpanStart < targetSpanStart
					&& candidateSpanEnd > targetSpanEnd) {
				return Boolean.FALSE;
			}
		}

		return Boolean.TRUE;
	}

	/**
	 * One interpretation pass. It mutates queryDetails by adding the explicit entities found here,
	 * maps, ranks, optionally resolves implicit entities and re-ranks, then returns one RAZDetails
	 * per ranked combination with thrashed entities updated.
	 */
	public RAZDetails[] getRAZDetails(QueryDetails queryDetails,
			Integer maxNofCombinations, Boolean limitNoOfEntities,
			Boolean isAutoSuggestFlow, Boolean handleImplicitEntities,
			Long zdbID, Long clusterID, Long tableID,
			HttpServletRequest request) {

		HashMap<Integer, QDEntityInfo> idQDEntityMap = new HashMap<Integer, QDEntityInfo>();
		Long startSortedMapperCombTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.getRAZDetails",
				new StringTrace(queryDetails.getQuery()), Boolean.TRUE);

		Long entityLocationFinderStartTimeInMilliSecs = System
				.currentTimeMillis();
		MetaDataCollection metaDataCollection = new MetaDataCollection();
		ColumnDetailsCache columnDetailsCache = new ColumnDetailsCache();
		List<QDDimension> newQDDimensions = new ArrayList<QDDimension>();
		List<QDMeasure> newQDMeasures = new ArrayList<QDMeasure>();
		List<QDCriteria> newQDCriteria = new ArrayList<QDCriteria>();
		// Receives implicit entity ids from the explicit match finder; an id of -1 is excluded
		// from counts.
		Set<Integer> implicitColumnEntities = new HashSet<Integer>();

		ExplicitEntityMatchFinder explicitEntityMatchFinder = new ExplicitEntityMatchFinder();
		explicitEntityMatchFinder.populateExplicitEntityMatches(
				queryDetails.getDimension(), newQDDimensions, newQDMeasures,
				newQDCriteria, metaDataCollection, implicitColumnEntities,
				columnDetailsCache, emptyColumnDetailsSpans,
				limitNoOfEntities, queryDetails, zdbID, clusterID, request);

		// The new entities are appended before reading the arrays back, so the mapper and the
		// entity count see them.
		for (QDCriteria newQDCriterion : newQDCriteria) {
			queryDetails.addCriteria(newQDCriterion);
		}
		for (QDMeasure newQDMeasure : newQDMeasures) {
			queryDetails.addMeasure(newQDMeasure);
		}
		for (QDDimension newQDDimension : newQDDimensions) {
			queryDetails.addDimension(newQDDimension);
		}
		QDDimension[] qDDimensionArray = queryDetails.getDimension();
		QDMeasure[] qDMeasureArray = queryDetails.getMeasure();
		QDCriteria[] qDCriteriaArray = queryDetails.getCriteria();

		// Example: 2 dimensions, 1 measure and 2 criteria with implicit ids {4, -1} give 5 - 1 =
		// 4.
		Integer totalEntities = getTotalExplicitEntities(qDDimensionArray,
				qDMeasureArray, qDCriteriaArray, implicitColumnEntities);

		Long entityLocationFinderEndTimeInMilliSecs = System
				.currentTimeMillis();
		NLPTracer
				.addMessageAction("InterpretationEngine.getRAZDetails",
						new StringTrace(
								"Time taken by entityLocationFinder to find all the possible locations = "
										+ (entityLocationFinderEndTimeInMilliSecs - entityLocationFinderStartTimeInMilliSecs)
										+ "ms"));

		MapperCombination[] mapperCombinations = getMapperCombinations(
				qDDimensionArray, qDMeasureArray, qDCriteriaArray,
				isAutoSuggestFlow, zdbID, clusterID, tableID, request);

		if (mapperCombinations != null) {
			NLPTracer.updateStats("MAPPER_COMBINATIONS", new IntegerStats(
					mapperCombinations.length));
		}

		// getMapperCombinations never returns null, so length is safe here despite the check
		// above.
		NLPTracer.addMessageAction("InterpretationEngine.getRAZDetails",
				new StringTrace("total unRanked mappercombinations ="
						+ mapperCombinations.length));

		NLPTracer.addMessageAction("InterpretationEngine.getRAZDetails",
				new StringTrace(
						"Total mapper combinations (valid combinations) = "
								+ mapperCombinations.length));
		NLPTracer.addMessageAction("InterpretationEngine.getRAZDetails",
				new StringTrace("MapperCombinations before Ranking"));

		// Built after the explicit entities were added, so it covers them too.
		idQDEntityMap = RAZUtil.getIdQDEntityMap(queryDetails);
		
		FunctionFinder.setFunctionsForEveryMetaDataInformation(idQDEntityMap,
				mapperCombinations, zdbID, request);
		
		RankingEngineInterface rankingEngine;
		try {
			rankingEngine = RAZUtil.getRankingEngineImpl(zdbID, clusterID, request);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "RankingEngine implementation not loaded {0}",
					e.getMessage());
			rankingEngine = new RankingEngine();
		}

		// Tells the ranker that no dimension or measure exists, only criteria.
		Boolean onlyCriteriaPresent = Boolean.TRUE;
		if (qDDimensionArray.length > 0 || qDMeasureArray.length > 0) {
			onlyCriteriaPresent = Boolean.FALSE;
		}

		// With implicit entities to resolve, the first ranking keeps more
		// combinations so that they can be refined and ranked again.
		int firstRankingMaxCombinations = maxNofCombinations;
		boolean firstRankingAutosuggestFlow = isAutoSuggestFlow;

		if (isAutoSuggestFlow
				&& (implicitColumnEntities.size() > 0 && handleImplicitEntities)) {
			firstRankingMaxCombinations = RAZConstants.OUTPUT_LIMIT;
			firstRankingAutosuggestFlow = Boolean.FALSE;
		}

		MapperCombination[] sortedMapperCombinations = rankingEngine
				.getSortedMapperCombinations(mapperCombinations,
						firstRankingMaxCombinations, totalEntities,
						onlyCriteriaPresent, firstRankingAutosuggestFlow);

		NLPTracer.addMessageAction("InterpretationEngine.getRAZDetails",
				new StringTrace("total Ranked mappercombinations ="
						+ sortedMapperCombinations.length));
		NLPTracer.addMessageAction("InterpretationEngine.getRAZDetails",
				new StringTrace("MapperCombinations after Ranking"));
		Map<Integer, HashMap<Integer, QDEntityInfo>> indexVSQDEntityInfoMap = new HashMap<Integer, HashMap<Integer, QDEntityInfo>>();
		// Implicit entities are resolved on the last pass, or earlier when ranking left no
		// combination at all, so an empty ranking still gets a chance.
		if (implicitColumnEntities.size() > 0
				&& (handleImplicitEntities || sortedMapperCombinations.length == 0)) {
			ImplicitEntityMatchFinder implicitEntitiesMatchFinder = new ImplicitEntityMatchFinder();

			List<Pair<MapperCombination, HashMap<Integer, QDEntityInfo>>> refinedMapperCombinationsPair = implicitEntitiesMatchFinder
					.getMapperCombinations(sortedMapperCombinations,
							implicitColumnEntities, idQDEntityMap,
							implicitColumnEntities, queryDetails.getVacantID(), zdbID, clusterID, request);

			// Implicit entities now take part, so the count used for ranking grows. In the example
			// above 4 becomes 5.
			totalEntities += getImplicitEntitiesSize(implicitColumnEntities);

			List<MapperCombination> refinedMapperCombinations = new ArrayList<MapperCombination>();
			// Each refined combination's entity map is stored under its position in the finder's
			// list.
			for (int i = 0; i < refinedMapperCombinationsPair.size(); i++) {
				Pair<MapperCombination, HashMap<Integer, QDEntityInfo>> mapperCombPair = refinedMapperCombinationsPair
						.get(i);
				indexVSQDEntityInfoMap.put(i, mapperCombPair.getSecond());
				refinedMapperCombinations.add(mapperCombPair.getFirst());
			}

			// Second ranking uses the caller's limit and auto-suggest flag, not the widened
			// first-ranking values.
			sortedMapperCombinations = rankingEngine
					.getSortedMapperCombinations(
							refinedMapperCombinations
									.toArray(new MapperCombination[refinedMapperCombinations
											.size()]), maxNofCombinations,
							totalEntities, onlyCriteriaPresent, isAutoSuggestFlow);
		}

		Long endSortedMapperCombTime = System.currentTimeMillis();

		NLPTracer.endMethodAction("InterpretationEngine.getRAZDetails",
				new StringTrace(""), Boolean.TRUE, startSortedMapperCombTime,
				endSortedMapperCombTime, TimeNotation.MILLI_SECOND,
				Boolean.TRUE);

		NLPTracer.updateStats("InterpretationEngine.getRAZDetails",
				new LongStats(endSortedMapperCombTime
						- startSortedMapperCombTime));

		List<RAZDetails> razDetailsList = new ArrayList<RAZDetails>();
		for (int i = 0; i < sortedMapperCombinations.length; i++) {

			MapperCombination mappperComb = sortedMapperCombinations[i];
			RAZDetails razDetails = null;
			Integer mapperCombIndex = mappperComb.getMapperCombIndex();

			// The lookup uses the combination's own index. Combinations with no entry, including
			// every combination when no implicit step ran, use the query's shared entity map.
			if (mapperCombIndex != null
					&& indexVSQDEntityInfoMap.containsKey(mapperCombIndex)) {
				razDetails = new RAZDetails(queryDetails,
						indexVSQDEntityInfoMap.get(mapperCombIndex),
						sortedMapperCombinations[i]);
			} else {

				razDetails = new RAZDetails(queryDetails, idQDEntityMap,
						sortedMapperCombinations[i]);
			}

			ThrashedEntitiesHandler.updateThrashedEntities(razDetails, zdbID,
					clusterID, tableID,request);

			razDetailsList.add(razDetails);
		}

		return razDetailsList.toArray(new RAZDetails[razDetailsList.size()]);
	}

	private Boolean areImplicitEntitiesPresent(
			Set<Integer> implicitColumnEntities) {

		for (Integer implicitEntity : implicitColumnEntities) {
			if (implicitEntity > 0) {
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;
	}

	/**
	 * Counts implicit ids other than -1. Example: {3, 7, -1} gives 2; an empty set gives 0.
	 */
	private int getImplicitEntitiesSize(Set<Integer> implicitColumnEntities) {
		int totalImplicitEntities = 0;
		for (Integer implicitID : implicitColumnEntities) {
			if (implicitID.intValue() != -1) {
				totalImplicitEntities++;
			}
		}

		return totalImplicitEntities;
	}

	private int getTotalExplicitEntities(QDDimension[] qDDimensionArray,
			QDMeasure[] qDMeasureArray, QDCriteria[] qDCriteriaArray,
			Set<Integer> implicitColumnEntities) {

		int totalEntities = qDDimensionArray.length + qDMeasureArray.length
				+ qDCriteriaArray.length;
		return totalEntities - getImplicitEntitiesSize(implicitColumnEntities);
	}

	/**
	 * Same as the full interpret with limitNoOfEntities FALSE.
	 */
	public RAZQuery[] interpret(QueryDetails queryDetails,
			Integer maxNofCombinations, Long zdbID, Long clusterID,
			Long tabledID, HttpServletRequest request)
			throws IOException, JSONException, Exception {

		return interpret(queryDetails, maxNofCombinations, Boolean.FALSE, zdbID,clusterID,tabledID,
				request);
	}

	/**
	 * Never runs in auto-suggest mode; the number of passes comes from RAZUtil configuration.
	 */
	public RAZQuery[] interpret(QueryDetails queryDetails,
			Integer maxNofCombinations, Boolean limitNoOfEntities, Long zdbID,
			Long clusterID, Long tableID, HttpServletRequest request) throws IOException, JSONException,
			Exception {
		Long startInterpretationTime = System.currentTimeMillis();
		NLPTracer.startMethodAction("InterpretationEngine.interpret",
				new StringTrace(queryDetails.getQuery()));

		RAZDetails[] razDetails = getRAZDetails(queryDetails,
				maxNofCombinations, limitNoOfEntities, Boolean.FALSE,
				RAZUtil.getRAZEntityProcessingIterationsCount(), zdbID,
				clusterID, tableID, request);

		RAZVisualization reportsVisualizationPlugin = new RAZVisualization(
				queryDetails.getReportTypeTokens());
		VisualizationType visualizationType = reportsVisualizationPlugin.getVisualizationType();
		// Details whose conversion failed are dropped here, so there may be fewer QueryInfo
		// entries than RAZDetails.
		QueryInfo[] queriesInfoArr = getQueriesForExplicitEntities(razDetails, zdbID, clusterID, request);

		RAZQuery[] queries = getQueries(queriesInfoArr, visualizationType, zdbID, clusterID, request);

		Long interpretEndTimeInMilliSecs = System.currentTimeMillis();
		NLPTracer.endMethodAction(
				"InterpretationEngine.interpret",
				new StringTrace(Arrays.toString(queries)
						+ " and total taken by Interpretation Engine is"
						+ (interpretEndTimeInMilliSecs - startInterpretationTime)
						+ "ms"));
		return queries;
	}

	/**
	 * Builds one RAZQuery per QueryInfo in rank order. The LinkedHashSet drops a query equal to an
	 * earlier one while keeping the first one's position, so the result may be shorter than the
	 * input.
	 */
	public RAZQuery[] getQueries(QueryInfo[] sortedQueriesInfo, VisualizationType visualizationType, Long dbID, Long clusterId, HttpServletRequest request)
			throws NoSuchMethodException, InstantiationException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException, Exception {
		Set<RAZQuery> queriesSet = new LinkedHashSet<RAZQuery>();
		DBDetails dbDetails = getDBDetails(dbID, clusterId);
		for (int i = 0; i < sortedQueriesInfo.length; i++) {
			QueryInfo sortedQueryInfo = sortedQueriesInfo[i];
			Set<MeasureInfo> measureInfoSet = sortedQueryInfo
					.getMeasureInfoSet();
			Set<DimensionInfo> dimensionInfoSet = sortedQueryInfo
					.getDimensionInfoSet();
			Set<CriteriaInfo> criteriaInfoSet = sortedQueryInfo
					.getCriteriaInfoSet();
			NLPDetails razDetails = sortedQueryInfo.getRAZDetails();
			VisualizationTypeInfo visualizationTypeInfo = new VisualizationTypeInfo(
					visualizationType);

			// Rules run on the entity sets before PopulateQuery reads them, so the built query
			// reflects their changes.
			RulesEngine implicitEntitiesHandler = new RulesEngine();
			implicitEntitiesHandler.applyRules(sortedQueryInfo
					.getMeasureInfoSet(), sortedQueryInfo
					.getDimensionInfoSet(), sortedQueryInfo
					.getCriteriaInfoSet(), razDetails
					.getMapperCombination(), razDetails
					.getIDVSQDEntityInfoMap(), visualizationTypeInfo, dbDetails);

			NLPTracer.addMessageAction("InterpretationEngine.interpret",
					new StringTrace(
							"entities information after applying rules"));
			RAZQuery query = PopulateQuery
					.getQuery(measureInfoSet, dimensionInfoSet,
							criteriaInfoSet, canUseStartAndEndTimeForDateFun(i),
							razDetails, dbDetails);

			query.setThrashedEntities(razDetails.getThrashedEntityDetails());
			// FALSE: the chart is not guessed from the columns, as before.
			query.setVisualizationType(RAZGraphEngine.getVisualizationType(
					query.getDimensions(), query.getMeasures(),
					query.getCriteria(), Boolean.FALSE,
					visualizationTypeInfo.getVisualizationType()));
			// The database id is set before insights are fetched for this query.
			query.setDBID(dbID);
			query.setInsights(InsightsFinder.getInsights(query, dbID,
					clusterId, request));

			NLPTracer.addMessageAction("InterpretationEngine.interpret",
					new StringTrace("Query " + (i + 1)));
			NLPTracer.addMessageAction("InterpretationEngine.interpret",
					new StringTrace(query.toString()));

			queriesSet.add(query);
		}
		return queriesSet.toArray(new RAZQuery[queriesSet.size()]);
	}

	/**
	 * Example: with a configured maximum of 2, query indexes 0 and 1 give TRUE and index 2 and
	 * above give FALSE.
	 */
	private Boolean canUseStartAndEndTimeForDateFun(Integer queryIndex) {

		if (queryIndex < RAZUtil.getMaxColumnsStartEndDate()) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public QueryInfo[] getQueriesForExplicitEntities(
			RAZDetails[] razDetailsArr, Long zdbID, Long clusterId, HttpServletRequest request) throws Exception {

		// One map is passed to every getQueryInfo call, so whatever the handler stores in it for
		// one RAZDetails is visible to the next.
		HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria = new HashMap<CriteriaContent, CriteriaInReportsFormat>();
		Set<QueryInfo> queriesInfo = new LinkedHashSet<QueryInfo>();
		for (RAZDetails razDetails : razDetailsArr) {
			QueryInfo queryInfo = getQueryInfo(razDetails,
					rawCriteriaVsTranslatedCriteria, zdbID,clusterId,request);
			// A failed conversion yields null and is skipped; equal QueryInfo objects collapse
			// into the first.
			if (queryInfo != null) {
				queriesInfo.add(queryInfo);
			}
		}
		return queriesInfo.toArray(new QueryInfo[queriesInfo.size()]);
	}

	/**
	 * Any exception is logged and turned into a null result, so one bad combination does not stop
	 * the others.
	 */
	public QueryInfo getQueryInfo(RAZDetails razDetails,
			HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria, Long zdbID, Long clusterId, HttpServletRequest request) throws Exception {
		QueryInfo queryInfo = null;
		try {
			NLPDetails nlpDetails = getNLPDetails(razDetails);
			DBDetails dbDetails = getDBDetails(zdbID, clusterId);
			com.zoho.nlp.mapper.MapperCombination mapperCombination = nlpDetails
					.getMapperCombination();
			HashMap<Integer, QDEntityInfo> idQDEntityMap = razDetails.getIDVSQDEntityInfoMap();

			ExplicitEntitiesHandler explicitEntitiesHandler = new ExplicitEntitiesHandler();
			explicitEntitiesHandler.handledExplicitEntities(mapperCombination,
					idQDEntityMap, rawCriteriaVsTranslatedCriteria, dbDetails);
			Set<MeasureInfo> measureInfoSet = explicitEntitiesHandler
					.getExplicitMeasuresInfo();
			Set<DimensionInfo> dimensionInfoSet = explicitEntitiesHandler
					.getExplicitDimensionsInfo();
			Set<CriteriaInfo> criteriaInfoSet = explicitEntitiesHandler
					.getExplicitCriteriaInfo();

			ColumnValuesValidator columnValuesValidator = new ColumnValuesValidator();
			// Criteria values are validated after the handler builds the criteria, before the
			// QueryInfo is formed from them.
			columnValuesValidator.validateColumnValues(criteriaInfoSet,
					Boolean.TRUE,dbDetails);

			queryInfo = new QueryInfo(measureInfoSet, dimensionInfoSet,
					criteriaInfoSet, nlpDetails);
			
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding queryinfo ",
					e);
		}
		return queryInfo;
	}

	/**
	 * A null clusterID gives the whole database, as in getMapperCombinations.
	 */
	private static DBDetails getDBDetails(Long dbID, Long clusterID) {
		ClusterDetails[] clusterDetails = clusterID == null ? null
				: new ClusterDetails[] { new ClusterDetails(clusterID) };
		return new DBDetails<Long>(dbID, clusterDetails);
	}

	/**
	 * The NLPDetails form of razDetails for the explicit handlers, the rules and PopulateQuery:
	 * the same entity map and thrashed details, the combination's entities as
	 * AnalyticsEntityInfo, and the query's entities, NER tags and report type tokens in a
	 * RAZQueryDetails.
	 */
	private static NLPDetails getNLPDetails(RAZDetails razDetails) {
		MapperCombination mapperComb = razDetails.getMapperCombination();
		List<EntityInfo> entityInfoList = new ArrayList<EntityInfo>();
		addEntityInfo(mapperComb.getMeasureEntityInformation(),
				RAZQDEntityType.MEASURE, entityInfoList);
		addEntityInfo(mapperComb.getDimensionEntityInformation(),
				RAZQDEntityType.DIMENSION, entityInfoList);
		addEntityInfo(mapperComb.getCriteriaEntityInformation(),
				RAZQDEntityType.CRITERIA, entityInfoList);
		// The constructor takes only the entities, distance and table count, so score and index
		// are copied over separately; ranking and the implicit entity map lookup rely on them.
		com.zoho.nlp.mapper.MapperCombination nlpMapperComb = new com.zoho.nlp.mapper.MapperCombination(
				entityInfoList.toArray(new EntityInfo[entityInfoList.size()]),
				mapperComb.getDistance(), mapperComb.getInvolvedTblsCount());
		nlpMapperComb.setScore(mapperComb.getScore());
		nlpMapperComb.setMapperCombIndex(mapperComb.getMapperCombIndex());

		QueryDetails queryDetails = razDetails.getQueryDetails();
		RAZQueryDetails nlpQueryDetails = new RAZQueryDetails();
		// Null entity entries in the query are dropped before being passed on.
		nlpQueryDetails.setQdEntityInfoList(queryDetails.stream()
				.filter(Objects::nonNull).collect(Collectors.toList()));
		nlpQueryDetails.setNERTags(queryDetails.getNERTags());
		nlpQueryDetails.setReportType(queryDetails.getReportTypeTokens());

		NLPDetails nlpDetails = new NLPDetails(nlpQueryDetails,
				razDetails.getIDVSQDEntityInfoMap(), nlpMapperComb);
		nlpDetails.setThrashedEntityDetails(razDetails.getThrashedEntityDetails());
		return nlpDetails;
	}

	/**
	 * Wraps each entity, tagged with its role, keeping its tokens, spans, metadata and selection
	 * flags; getNLPDetails calls it for measures, then dimensions, then criteria.
	 */
	private static void addEntityInfo(EntityInformation[] entityInformationArr,
			RAZQDEntityType entityType, List<EntityInfo> entityInfoList) {
		for (EntityInformation entityInformation : entityInformationArr) {
			entityInfoList.add(new AnalyticsEntityInfo(entityInformation
					.getTokens(), entityInformation.getSpan(), entityInformation
					.getCriteriaValueSpans(), entityInformation
					.getMetaDataInformation(), entityType, entityInformation
					.isColumnSelected(), entityInformation.isDataSelected()));
		}
	}

	private static void logMapperCombinations(
			MapperCombination[] mapperCombination, Boolean flag) {
		String newLine = System.getProperty("line.separator");
		StringBuilder logBuilder = new StringBuilder();
		for (int i = 0; i < mapperCombination.length; i++) {
			logBuilder.append(newLine);
			logBuilder.append("set").append(i + 1).append(" ")
					.append(mapperCombination[i].toString());
		}

		if (logBuilder.length() > 0) {
			if (flag) {
				NLPTracer.addMessageAction("InterpretationEngine.interpret", new StringTrace(logBuilder.toString()));
			} else {
				LOGGER.log(Level.FINE, logBuilder.toString());
			}
		}
	}

	private static void logEntitiesInfo(Set<MeasureInfo> measureInfoSet,
			Set<DimensionInfo> dimensionInfoSet,
			Set<CriteriaInfo> criteriaInfoSet) {

		LOGGER.log(Level.FINER, "measures after applying rules");
		Iterator measureInfoIterator = measureInfoSet.iterator();
		while (measureInfoIterator.hasNext()) {
			MeasureInfo measureInfo = (MeasureInfo) measureInfoIterator.next();
			LOGGER.log(Level.FINER, measureInfo.toString());
		}

		LOGGER.log(Level.FINER, "dimensions after applying rules");
		Iterator dimensionInfoIterator = dimensionInfoSet.iterator();
		while (dimensionInfoIterator.hasNext()) {
			DimensionInfo dimensionInfo = (DimensionInfo) dimensionInfoIterator
					.next();
			LOGGER.log(Level.FINER, dimensionInfo.toString());
		}

		LOGGER.log(Level.FINER, "criteria after applying rules");
		Iterator criteriaInfoIterator = criteriaInfoSet.iterator();
		while (criteriaInfoIterator.hasNext()) {
			CriteriaInfo criteriaInfo = (CriteriaInfo) criteriaInfoIterator
					.next();
			LOGGER.log(Level.FINER, criteriaInfo.toString());
		}
	}
}

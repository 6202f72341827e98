/*
 * Completes a parsed query that lacks a measure or dimension, using one or two candidate columns.
 * For each candidate it clones the incomplete details, appends the columns as new entities after
 * the last NER span, rebuilds the sentence tokens and interprets the result again. interpret is
 * the entry point. It counts the missing entities and picks the entity type with applyRules. It
 * then ranks columns from each NLP detail's mapper combination, or it falls back to measures
 * combined with a function or concept tag. razQueriesList, maxCount and oldQueries are instance
 * state shared by all these paths. When no query is produced, the queries passed to
 * setOldRazQueries are returned, so that setter must run before interpret for the fallback to hold
 * anything.
 */
package com.zoho.nlp.raz.incomplete;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.interpreter.InterpretationEngine;
import com.zoho.nlp.interpreter.NLPInterpreterUtil;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.conversation.entityhandler.DimensionHandler;
import com.zoho.nlp.raz.conversation.entityhandler.MeasureHandler;
import com.zoho.nlp.raz.conversation.entityhandler.QDEntityHandler;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.incomplete.util.IncUtils;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * To interpret incomplete queries.
 */
public class IncompleteInterpreter
{

	/**
	 * The details being completed; each candidate is built on a clone of it rather than on this
	 * object.
	 */
	private final RAZQueryDetails incompleteQueryDetails;

	private final DBDetails dbDetails;

	private static final Logger LOG = Logger.getLogger(IncompleteInterpreter.class.getName());

	/**
	 * Upper bound on how many candidates are interpreted per instance.
	 */
	public static final int MAX_NO_OF_QUERIES = 5;

	/**
	 * Remaining candidate budget, counted down from MAX_NO_OF_QUERIES in both interpret and
	 * interpretFunctionsAndConcepts and never reset.
	 */
	int maxCount;

	/**
	 * Accumulated results, which may also receive oldQueries early from applyRules when a string
	 * criterion is present.
	 */
	private List<RAZQuery> razQueriesList;

	/**
	 * Fallback queries; empty until setOldRazQueries replaces it.
	 */
	private List<RAZQuery> oldQueries;

	/**
	 * Constructor of IncompleteInterpreter
	 *
	 * @param incompleteQueryDetails incomplete query details.
	 * @param dbDetails database details.
	 */
	public IncompleteInterpreter(RAZQueryDetails incompleteQueryDetails, DBDetails dbDetails)
	{
		this.incompleteQueryDetails = incompleteQueryDetails;
		this.dbDetails = dbDetails;
		razQueriesList = new ArrayList<>();
		oldQueries = new ArrayList<>();
		maxCount = MAX_NO_OF_QUERIES;
	}

	/**
	 * This method performs reconstructing the incomplete query.
	 */
	public RAZQuery[] interpret(SkillConfiguration skillConfigurations) throws Exception
	{
		// Either the copilot user property or an allowed ZIA skill switches to the OpenAI variant
		// of missing-entity counting.
		Boolean isCopilotEnabled = NLPUtil.getUserPropertyBooleanValue("ZA_ZIA_COPILOT_ENABLE_INFO",
				Boolean.FALSE);
		Boolean isLLMFlowEnabled = (skillConfigurations != null && skillConfigurations.isSkillAllowed("ZIA"));
		int incompleteEntitiesCount = (isCopilotEnabled || isLLMFlowEnabled)
				? IncUtils.getIncompleteEntitiesCountForOpenAI(incompleteQueryDetails)
				: IncUtils.getIncompleteEntitiesCount(incompleteQueryDetails);
		// With nothing missing, no completion is attempted and the fallback queries are returned
		// unchanged.
		if (incompleteEntitiesCount > 0)
		{
			QDMeasure[] measures = incompleteQueryDetails.getMeasures();
			QDDimension[] dimensions = incompleteQueryDetails.getDimensions();
			QDCriteria[] criterias = incompleteQueryDetails.getCriterias();
			Boolean isCorrelation = incompleteQueryDetails.getCorrelations().length > 0 ? Boolean.TRUE : Boolean.FALSE;
			Boolean hasTrend = incompleteQueryDetails.getTrends().length > 0 ? Boolean.TRUE : Boolean.FALSE;
			// applyRules runs first because it may seed razQueriesList with the fallback queries
			// before any candidate is added.
			RAZEntityType entity = applyRules(measures, dimensions, criterias, isCorrelation);

			InterpretationEngine interpretationEngine = new InterpretationEngine();
			NLPDetails[] nLPDetails = interpretationEngine.getNLPDetails(incompleteQueryDetails, 1, Boolean.FALSE,
					Boolean.FALSE, Boolean.TRUE, dbDetails);
			List<MetaDataInfo> associatedColumns = new ArrayList<>();

			// When nothing maps, the NER tag types decide the route, but only if tags exist and
			// none is a measure or dimension; a function tag wins, then histogram, frequent,
			// compare and distribution, each concept needing RAZ concepts enabled. If no route
			// matches, the loop below has nothing to iterate and the fallback is returned.
			if (nLPDetails.length == 0)
			{
				Map<String, Span[]> typeWiseMap = createMapWithType(incompleteQueryDetails.getNERTags());
				if (typeWiseMap.size() > 0 && !(typeWiseMap.containsKey("measure")
						|| typeWiseMap.containsKey("dimension")))
				{
					if (typeWiseMap.containsKey("function"))
					{
						return interpretFunctionsAndConcepts(skillConfigurations);
					}
					else if (typeWiseMap.containsKey("histogram") && RAZUtil.isRAZConceptEnabled())
					{
						return interpretFunctionsAndConcepts(RAZConceptType.HISTOGRAM, skillConfigurations);
					}
					else if (typeWiseMap.containsKey("frequent") && RAZUtil.isRAZConceptEnabled())
					{
						return interpretFunctionsAndConcepts(RAZConceptType.FREQUENT, skillConfigurations);
					}
					else if (typeWiseMap.containsKey("compare") && RAZUtil.isRAZConceptEnabled())
					{
						return interpretFunctionsAndConcepts(RAZConceptType.COMPARE, skillConfigurations);
					}
					else if (typeWiseMap.containsKey("distribution") && RAZUtil.isRAZConceptEnabled())
					{
						return interpretFunctionsAndConcepts(RAZConceptType.DISTRIBUTION, skillConfigurations);
					}
				}
			}

			for (NLPDetails razDetail : nLPDetails)
			{
				MapperCombination mapperCombination = razDetail.getMapperCombination();
				// applyRules returns only MEASURE or DIMENSION, so one of these two branches
				// always refreshes associatedColumns.
				if (entity.equals(RAZEntityType.MEASURE))
				{
					associatedColumns = RAZDataModelAPI.getBestAssociatedColumns(mapperCombination,
							RAZConstants.BEST_MEASURE_TYPE_SET, RAZEntityType.MEASURE, dbDetails);
				}
				else if (entity.equals(RAZEntityType.DIMENSION))
				{
					associatedColumns = RAZDataModelAPI.getBestAssociatedColumns(mapperCombination,
							RAZConstants.BEST_DIMENSION_TYPE_SET, RAZEntityType.DIMENSION, dbDetails);
				}

				// A correlation or trend makes the query complex, which narrows candidates to
				// plain non-key, non-text columns.
				Boolean isComplexQuery = (isCorrelation || hasTrend);
				List<MetaDataInfo[]> associatedColumnsCombinations = getMetaDataCombinations(associatedColumns,
						incompleteEntitiesCount, isComplexQuery);

				for (MetaDataInfo[] associatedColumn : associatedColumnsCombinations)
				{
					// Recomputed from the untouched original each time, so every candidate is
					// inserted one past the original token count.
					int insertAt = incompleteQueryDetails.getSentence().getStandardizedTokens().length + 1;

					// Cloning gives each candidate a fresh copy of the incomplete details, so one
					// candidate's added entities do not leak into the next.
					RAZQueryDetails newQueryDetails = addEntity((RAZQueryDetails) incompleteQueryDetails.clone(),
							associatedColumn, entity, insertAt, null);
					// Tokens are rebuilt before unused spans are read, because processUnusedSpans
					// indexes into the standardized tokens that this call resets.
					setTokensDetails(newQueryDetails);
					processUnusedSpans(newQueryDetails);
					RAZQuery[] newQuerys = (RAZQuery[]) NLPInterpreterUtil.interpret(newQueryDetails, 1, Boolean.FALSE,
							Boolean.TRUE, dbDetails, skillConfigurations);
					razQueriesList.addAll(Arrays.asList(newQuerys));

					// The budget counts candidates, not returned queries; one candidate may yield
					// several queries or none.
					maxCount--;
					if (maxCount == 0)
					{
						break;
					}
				}
				// Propagates the inner break so no further mapper combinations are tried once the
				// budget is spent.
				if (maxCount == 0)
				{
					break;
				}
			}
			if (razQueriesList.isEmpty())
			{
				razQueriesList.addAll(oldQueries);
			}
			return razQueriesList.toArray(new RAZQuery[razQueriesList.size()]);
		}
		return oldQueries.toArray(new RAZQuery[oldQueries.size()]);
	}

	/**
	 * This method returns unique pairs of column name informations composed of given list of associated column
	 * names.
	 *
	 * @param associatedColumns list of column names information.
	 * @param count number of entities to input.
	 * @return returns list of pair of column names information.
	 */
	private List<MetaDataInfo[]> getMetaDataCombinations(List<MetaDataInfo> associatedColumns, int count,
			Boolean isComplexQuery)
	{
		List<MetaDataInfo[]> associatedColumnsCombinations = new ArrayList<>();
		HashSet<String> existingCombinations = new HashSet<>();

		if (isComplexQuery)
		{
			associatedColumns = ignoringFormulaAndIDColumns(associatedColumns);
		}

		if (count == 2)
		{

			for (int i = 0; i < associatedColumns.size(); i++)
			{
				for (int j = 0; j < associatedColumns.size(); j++)
				{
					String str1 = "" + i + "_" + j;
					String str2 = "" + j + "_" + i;
					if (i != j && !(existingCombinations.contains(str1)) && !(existingCombinations.contains(str2)))
					{
						MetaDataInfo[] currPair = new MetaDataInfo[2];
						currPair[0] = associatedColumns.get(i).clone();
						currPair[1] = associatedColumns.get(j).clone();
						associatedColumnsCombinations.add(currPair);
						existingCombinations.add(str1);
						existingCombinations.add(str2);
					}
				}
			}
		}
		else
		{
			for (MetaDataInfo eachAssociatedColumn : associatedColumns)
			{
				MetaDataInfo[] currPair = new MetaDataInfo[1];
				currPair[0] = eachAssociatedColumn;
				associatedColumnsCombinations.add(currPair);
			}
		}
		return associatedColumnsCombinations;
	}

	/**
	 * Ignoring formula and PK columns in the given columns with dimensions
	 *
	 * @param associatedColumns list of column names information.
	 */
	private List<MetaDataInfo> ignoringFormulaAndIDColumns(List<MetaDataInfo> associatedColumns)
	{
		List<MetaDataInfo> allowedMetaDataInfo = new ArrayList<>();
		for (MetaDataInfo metaDataInfo : associatedColumns)
		{
			if (metaDataInfo.getColumnProperty().equals(ColumnProperty.NO_PROPERTY)
					&& !metaDataInfo.isPrimaryOrLookupColumn() && !checkIfDimensionColumn(metaDataInfo))
			{
				allowedMetaDataInfo.add(metaDataInfo);
			}
		}
		return allowedMetaDataInfo;
	}

	/**
	 * Returns TRUE when the column's predicted datatype equals any of the text-dimension datatypes
	 * from RAZUtil.
	 */
	private Boolean checkIfDimensionColumn(MetaDataInfo metaDataInfo)
	{
		Set<Datatype> dimensionDataType = RAZUtil.getTextDimensionDatatypes();
		for (Datatype dataType : dimensionDataType)
		{
			if (metaDataInfo.getPredictedDataType().equals(dataType))
			{
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * This method interprets the functions and concepts for the query like sum, count, max etc...
	 */
	private RAZQuery[] interpretFunctionsAndConcepts(SkillConfiguration skillConfigurations) throws Exception
	{
		// Passing null leaves the concept unset on the added measures, so only the function tokens
		// shape the query.
		return interpretFunctionsAndConcepts(null, skillConfigurations);
	}

	/**
	 * Each of the best measures is tried as a single added measure tagged with the concept,
	 * drawing on the same maxCount budget that interpret uses, and falls back to oldQueries when
	 * nothing results.
	 */
	private RAZQuery[] interpretFunctionsAndConcepts(RAZConceptType conceptType, SkillConfiguration skillConfigurations)
			throws Exception
	{
		List<MetaDataInfo> measureMetaDataInfos = RAZDataModelAPI.getAllBestMeasures(dbDetails);

		for (MetaDataInfo measureColumn : measureMetaDataInfos)
		{
			int insertAt = incompleteQueryDetails.getSentence().getStandardizedTokens().length + 1;
			MetaDataInfo[] measureColArr = new MetaDataInfo[1];
			measureColArr[0] = measureColumn;
			RAZQueryDetails newQueryDetails = addEntity((RAZQueryDetails) incompleteQueryDetails.clone(),
					measureColArr, RAZEntityType.MEASURE, insertAt, conceptType);
			setTokensDetails(newQueryDetails);
			processUnusedSpans(newQueryDetails);
			RAZQuery[] newQuerys = (RAZQuery[]) NLPInterpreterUtil.interpret(newQueryDetails, 1, Boolean.FALSE,
					Boolean.TRUE, dbDetails, skillConfigurations);
			razQueriesList.addAll(Arrays.asList(newQuerys));

			maxCount--;
			if (maxCount == 0)
			{
				break;
			}
		}
		if (razQueriesList.isEmpty())
		{
			razQueriesList.addAll(oldQueries);
		}
		return razQueriesList.toArray(new RAZQuery[razQueriesList.size()]);
	}

	/**
	 * This method adds the measures/dimensions in the given query details
	 *
	 * @param queryDetails query details
	 * @param entityColumnArr new entity columns
	 * @param entityType new entity type
	 * @param insertAt token position to insert at
	 * @param concept concept to set on added measures, may be null
	 * @throws CloneNotSupportedException throws a CloneNotSupportedException if failed to clone
	 */
	private RAZQueryDetails addEntity(RAZQueryDetails queryDetails, MetaDataInfo[] entityColumnArr,
			RAZEntityType entityType, int insertAt, RAZConceptType concept) throws CloneNotSupportedException
	{
		// Requires at least one NER tag, because the new spans start where the last tag ends; an
		// empty tag array makes the index -1 and throws.
		Span lastSpan = queryDetails.getNERTags()[queryDetails.getNERTags().length - 1];
		for (MetaDataInfo entityColumn : entityColumnArr)
		{
			QDEntityInfo entityInfo;
			Span entitySpan;
			QDEntityHandler entityHandler;
			// A column's span length equals its word count, so the name "Sales Amount" after a
			// last span ending at 4 produces the span [4, 6).
			String[] tokens = entityColumn.getColumnNameUsedInQuery().split(" ");
			switch (entityType)
			{
				case MEASURE:
					QDMeasure qdMeasure = new QDMeasure(NLPUtil.getUniqueID());
					if (concept != null) {
						qdMeasure.setConcept(concept);
					}
					entityInfo = qdMeasure;
					entitySpan = new Span(lastSpan.getEnd(), lastSpan.getEnd() + tokens.length,
							"measure");
					entityHandler = new MeasureHandler();
					break;
				case DIMENSION:
					entityInfo = new QDDimension(NLPUtil.getUniqueID());
					entitySpan = new Span(lastSpan.getEnd(), lastSpan.getEnd() + tokens.length,"dimension");
					entityHandler = new DimensionHandler();
					break;
				// An unsupported type returns the details untouched and skips any remaining
				// columns.
				default:
					return queryDetails;
			}
			entityInfo.setSpan(entitySpan);
			entityInfo.setTokens(tokens);
			entityInfo.setMetaDataInformation(new MetaDataInfo[]
			{ entityColumn });
			QDEntityAdder adder = new QDEntityAdder(queryDetails, insertAt);
			entityHandler.add(entityInfo, adder);
			// Chains the entities so the second column of a pair follows the first in both span
			// and token position; for example, insertAt 7 with a two-word first column places the
			// second at 9.
			lastSpan = entitySpan;
			insertAt += tokens.length;
		}
		return queryDetails;
	}

	/**
	 * This method helps us to find out the type of entity type from the given search details.
	 *
	 * @param measures list of measures.
	 * @param dimensions list of dimensions
	 * @param criterias list of criterias
	 * @param isCorrelation True, then correlation contained in query details.
	 */
	private RAZEntityType applyRules(QDMeasure[] measures, QDDimension[] dimensions, QDCriteria[] criterias,
			Boolean isCorrelation)
	{

		if (isCorrelation)
		{
			return RAZEntityType.MEASURE;
		}
		for (QDCriteria criteria : criterias)
		{
			if (criteria.getCriteriaType().equals(QDCriteriaType.TOP_BOTTOM_CRITERIA))
			{
				return RAZEntityType.DIMENSION;
			}
			if (criteria.getCriteriaType().equals(QDCriteriaType.STRING_CRITERIA))
			{
				razQueriesList.addAll(oldQueries);
				return RAZEntityType.MEASURE;
			}
		}
		return RAZEntityType.MEASURE;
	}

	/**
	 * This method sets the tokens details after changes updated in the Incomplete query to regenerate a new complete RAZ query
	 *
	 * @param qd query details object, where changes applied at the end(ex. length of the query would have changed, we need to set that
	 * qd details at the end.
	 */
	private void setTokensDetails(RAZQueryDetails qd)
	{
		String query = new String();
		Sentence sentence = qd.getSentence();
		String[] tokensAfterTokenization = new String[0];
		if (sentence != null)
		{
			tokensAfterTokenization = sentence.getTokensAfterTokenization();
			if (tokensAfterTokenization != null)
			{
				query = String.join(" ", tokensAfterTokenization);
			}
		}
		qd.setChunkSpan(new Span[0]);
		sentence.setStandardizedTokens(tokensAfterTokenization);
		sentence.setStemmedTokens(tokensAfterTokenization);
		sentence.setQueryFromStandardizedTokens(query);
		sentence.setQueryFromStemmedTokens(query);
		sentence.setStandardizedQuery(query);
		sentence.setUserQuery(query);
		qd.setSentence(sentence);
	}

	/**
	 * Processing the unused spans if there are any.
	 *
	 * @param newQueryDetails QuerydDetails
	 */
	private void processUnusedSpans(RAZQueryDetails newQueryDetails)
	{
		String[] tokens = newQueryDetails.getSentence().getStandardizedTokens();
		Span[] unUsedSpans = RAZConvUtil.getUnusedSpans(newQueryDetails);
		Map<String, Span[]> spanMap = createMapWithType(unUsedSpans);
		if (spanMap.containsKey("function"))
		{
			QDMeasure[] measures = newQueryDetails.getMeasures();
			newQueryDetails.getDimensions();

			String[][] funcTokens = getTokensFromSpans(unUsedSpans, tokens);
			Arrays.stream(measures).forEach(measure -> {
				measure.setFunctionTokens(funcTokens,unUsedSpans);
			});

		}
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the array; razQueriesList copies its
	 * elements through addAll rather than sharing it.
	 */
	public void setOldRazQueries(RAZQuery[] razQueries)
	{
		oldQueries = Arrays.asList(razQueries);
	}

	/**
	 * Create map with type of spans.
	 *
	 * @param spanArr Original spans.
	 * @return Map with type key and spans.
	 */
	private Map<String, Span[]> createMapWithType(Span[] spanArr)
	{
		Map<String, List<Span>> map = new LinkedHashMap<String, List<Span>>();
		for (Span span : spanArr)
		{
			if (map.containsKey(span.getType()))
			{
				map.get(span.getType()).add(span);
			}
			else
			{
				List<Span> spanList = new ArrayList<Span>();
				spanList.add(span);
				map.put(span.getType(), spanList);
			}
		}
		Map<String, Span[]> mapToReturn = new LinkedHashMap<String, Span[]>();
		map.entrySet().stream().forEach(entry -> {
			String type = entry.getKey();
			List<Span> spanList = entry.getValue();
			mapToReturn.put(type, spanList.toArray(new Span[spanList.size()]));
		});
		return mapToReturn;
	}

	/**
	 * OpenNLP span ends are exclusive, so end - 1 is passed as the last index, and the joined text
	 * is split back into one token array per span; for example, span [2, 4) covers tokens 2 and 3.
	 */
	private String[][] getTokensFromSpans(Span[] spans, String[] orgTokens)
	{
		List<String[]> tokensList = new ArrayList<>();
		for (Span span : spans)
		{
			String[] tokens = RAZUtil.getTokenUsingStartAndEndIndex(span.getStart(), span.getEnd() - 1, orgTokens)
					.split(" ");
			tokensList.add(tokens);
		}
		return tokensList.toArray(new String[tokensList.size()][]);
	}
}

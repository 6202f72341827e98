/*
 * Turns the dimension matches of one mapper combination into entries in the caller's dimension,
 * measure and criteria sets. The public entry reads the combination's dimension, measure and
 * criteria matches and derives query-wide flags once. For each dimension it passes those flags and
 * the other dimensions to handleDimensionLocation, which gathers the entity's query details and
 * ranked functions. processDimensionLocation then either adds a table view, or resolves a table
 * match to a column and adds one entity per ranked function. Results exist only as changes to the
 * passed sets; the date function field, when set, supplies ranked functions for date columns that
 * lack explicit function words.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.MapperEngineUtil;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opennlp.tools.util.Span;

/**
 * Adds dimensions named explicitly in the query; the criteria-type checks, entity adders and table
 * helpers it calls come from the abstract handler it extends.
 */
public class ExplicitDimensionsHandler extends AbstractExplicitEntitiesHanlder {

	/**
	 * When not null, date columns without explicit function tokens take their ranked functions
	 * from this entity's metadata instead of their own.
	 */
	private EntityInfo dateFunctionEntityInformation = null;

	public void addExplicitDimensionsInfo(MapperCombination mapperCombination,
			Map<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet,
			Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, DBDetails dBDetails)
			throws IOException, Exception {

		// Each lookup returns an array that the code below reads for its length, so an empty array
		// simply means no entity of that kind was matched.
		AnalyticsEntityInfo[] dimensionEntityInformationArr = MapperUtil.getTargetEntityInfo(mapperCombination,
				RAZQDEntityType.DIMENSION);
		AnalyticsEntityInfo[] measureEntityInformationArr = MapperUtil.getTargetEntityInfo(mapperCombination,
				RAZQDEntityType.MEASURE);
		AnalyticsEntityInfo[] criteriaEntityInformationArr = MapperUtil.getTargetEntityInfo(mapperCombination,
				RAZQDEntityType.CRITERIA);

		Boolean areEmptyMeasures = Boolean.FALSE;
		Boolean containsTopBotCriteria = containsCriteriaType(criteriaEntityInformationArr, "topbottom");
		Boolean containsStringCriteria = containsCriteriaType(criteriaEntityInformationArr, "criteria");
		Boolean containsDateCriteria = containsCriteriaType(criteriaEntityInformationArr, "datecriteria");

		// With no measure matched, processDimensionLocation routes every ranked function through
		// addEntity, unless top/bottom criteria are present.
		if (measureEntityInformationArr.length == 0) {
			areEmptyMeasures = Boolean.TRUE;
		}

		for (int i = 0; i < dimensionEntityInformationArr.length; i++) {
			// The refined array holds every dimension except the one at index i, so entity-type
			// decisions for this dimension see only the other dimensions.
			EntityInfo[] refinedDimensionEntityInfoArr = removeSpecifiedEntityInfo(dimensionEntityInformationArr, i);
			EntityInfo dimensionEntityInformation = dimensionEntityInformationArr[i];

			Boolean ignoreNarration = dimensionEntityInformation.getIgnoreNarration();
			handleDimensionLocation(dimensionEntityInformation.getMetaDataInformation(), dimensionInfoSet,
					measureInfoSet, criterionInfoSet, idWiseQueryDetails, areEmptyMeasures, containsTopBotCriteria,
					measureEntityInformationArr, dimensionEntityInformationArr, refinedDimensionEntityInfoArr,
					criteriaEntityInformationArr, dBDetails, containsDateCriteria, containsStringCriteria,
					ignoreNarration);
		}
	}

	private void handleDimensionLocation(MetaDataInfo metaDataInformation, Set<DimensionInfo> dimensionInfoSet,
			Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet,
			Map<Integer, QDEntityInfo> idWiseQueryDetails, Boolean areEmptyMeasures, Boolean containsTopBotCriteria,
			EntityInfo[] measureEntityInfoArr, EntityInfo[] dimensionEntityInfoArr,
			EntityInfo[] refinedDimensionEntityInfoArr, EntityInfo[] criteriaEntityInfoAr, DBDetails dBDetails,
			Boolean containsDateCriteria, Boolean containsStringCriteria, Boolean ignoreNarration) throws Exception {

		Long columnID = metaDataInformation.getColumnID();
		Boolean formulaColumn = Boolean.FALSE;
		ColumnType locationColumnType = null;

		if (columnID != null) {
			ColumnProperty locationColumnProperty = metaDataInformation.getColumnProperty();
			locationColumnType = metaDataInformation.getColumnType();
			formulaColumn = isFormulaColumn(locationColumnProperty);
		}

		// Ranked functions are computed before the query details lookup, so any date criteria
		// override is already applied when they reach processDimensionLocation.
		List<RankedFunction> rankedFunctions = getRankedFunctions(criterionInfoSet, metaDataInformation);

		Integer dimensionID = metaDataInformation.getUniqueID();
		// The unique ID must have an entry in the map, because its span is read on the next lines
		// without a null check.
		QDEntityInfo currEntity = idWiseQueryDetails.get(dimensionID);

		String[] functionTokens = null;
		String[][] sortTokens = null;
		Span span = currEntity.getSpan();
		RAZConceptType conceptType = null;
		AxisPosition axisPosition = null;

		// Function tokens, sort tokens, concept and axis position come only from dimension query
		// details; any other entity type leaves them null.
		if (currEntity instanceof QDDimension qdDimension) {
			functionTokens = qdDimension.getFunctionTokens();
			sortTokens = qdDimension.getSortTokens();
			conceptType = qdDimension.getConcept();
			axisPosition = qdDimension.getAxisPosition();
		}

		// Both flags look at the whole query-details map, so they have the same value for every
		// dimension in the loop.
		Boolean containsMultipleDimensionsOrMeasures = containsMultipleDimensionsOrMeasures(idWiseQueryDetails);

		Boolean containsDimensionAndMeasure = containsDimensionAndMeasure(idWiseQueryDetails);

		processDimensionLocation(metaDataInformation, formulaColumn, locationColumnType, rankedFunctions,
				dimensionInfoSet, measureInfoSet, criterionInfoSet, sortTokens, span, areEmptyMeasures,
				containsTopBotCriteria, functionTokens, measureEntityInfoArr, dimensionEntityInfoArr,
				refinedDimensionEntityInfoArr, criteriaEntityInfoAr, containsMultipleDimensionsOrMeasures, dBDetails,
				conceptType, axisPosition, containsDateCriteria, containsStringCriteria, containsDimensionAndMeasure,
				ignoreNarration);
	}

	/**
	 * Returns the ranked functions of the column. For a date column with a
	 * matching date criteria, the function derived from the criteria type is used
	 * unless the top ranked function already has rank 1.0
	 * 
	 * @param criteriaInfoSet
	 * @param columnDetails
	 * @return List<RankedFunction>
	 */
	private List<RankedFunction> getRankedFunctions(Set<CriteriaInfo> criteriaInfoSet, MetaDataInfo columnDetails) {
		// The function-stage rank is cast to FunctionRank, so the metadata must hold that type for
		// RankStage.Function.
		FunctionRank functionRankHolder = (FunctionRank) columnDetails.getRank(RankStage.Function);
		List<RankedFunction> rankedFunctionsList = functionRankHolder.getFunctionRank();
		RankedFunction orgRankedFunction = null;

		if (rankedFunctionsList.size() > 0) {
			orgRankedFunction = rankedFunctionsList.get(0);
		}

		// An empty list also allows the override. For example, a top function ranked 0.8 on a date
		// column with a matching date criteria is replaced by the criteria's function at rank 1.0,
		// while a top rank of exactly 1.0 keeps the list unchanged.
		Boolean overrideExistingFunction = true;
		if (orgRankedFunction != null && orgRankedFunction.getFunctionRank().doubleValue() == 1.0) {
			overrideExistingFunction = false;
		}

		Long columnID = columnDetails.getColumnID();
		if (columnID != null && columnDetails.getColumnType() == ColumnType.DATE) {
			String dimColName = columnDetails.getColumnName();
			String dimTableName = columnDetails.getTableName();

			// Each match builds a new one-item list, so if several criteria name the same table
			// and column, the last one in the set's iteration order wins.
			Iterator iterator = criteriaInfoSet.iterator();

			while (iterator.hasNext()) {
				CriteriaInfo criteriaInfo = (CriteriaInfo) iterator.next();
				String criteriaColName = criteriaInfo.getColumnName();
				String criteriaTableName = criteriaInfo.getTableName();

				if (dimColName.equals(criteriaColName) && dimTableName.equals(criteriaTableName)) {
					String criteriaFunction = criteriaInfo.getCriteriaType();
					String translatedCriteriaFunction = AnalyticsInterpretationUtil
							.getDimensionFunctionUsingDateCriteriaType(criteriaFunction);

					if (overrideExistingFunction) {
						RankedFunction rankedFunction = new RankedFunction(translatedCriteriaFunction, null,
								Double.valueOf(1.0), Boolean.TRUE);
						rankedFunctionsList = new ArrayList<>();
						rankedFunctionsList.add(rankedFunction);
					}
				}
			}
		}
		return rankedFunctionsList;
	}

	/**
	 * It will check whether functionTokens are present.If it is present, it will
	 * return false otherwise return true
	 * 
	 * @param functionTokens
	 * @return boolean
	 */

	private Boolean isExplicitFunctionAbsent(String[] functionTokens) {
		if (functionTokens == null) {
			return Boolean.TRUE;
		}

		if (functionTokens.length == 0) {
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	private Boolean canTreatTableAsMeasure(EntityInfo[] dimensionEntityInfoArr, Boolean containsTopBotCriteria) {
		// True only when more than one dimension is matched and no top/bottom criteria exist; a
		// single dimension always gives false.
		if (dimensionEntityInfoArr.length > 1) {
			if (containsTopBotCriteria) {
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}

		return Boolean.FALSE;
	}

	private void processDimensionLocation(MetaDataInfo metaDataInformation, Boolean formulaColumn,
			ColumnType columnType, List<RankedFunction> rankedFunctions, Set<DimensionInfo> dimensionInfoSet,
			Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, String[][] sortTokens, Span colSpan,
			Boolean areEmptyMeasures, Boolean containsTopBotCriteria, String[] functionTokens,
			EntityInfo[] measureEntityInfoArr, EntityInfo[] dimensionEntityInfoArr,
			EntityInfo[] refinedDimensionEntityInfoArr, EntityInfo[] criteriaEntityInfoAr,
			Boolean containsMultipleDimensionsOrMeasures, DBDetails dBDetails, RAZConceptType conceptType,
			AxisPosition axisPosition, Boolean containsDateCriteria, Boolean containsStringCriteria,
			Boolean containsDimensionAndMeasure, Boolean ignoreNarration) throws Exception {

		Long clusterID = metaDataInformation.getClusterID();
		Long tableID = metaDataInformation.getTableID();
		Long columnID = metaDataInformation.getColumnID();
		Integer uniqueID = metaDataInformation.getUniqueID();
		Span matchSpan = metaDataInformation.getMatchSpan();
		String query = metaDataInformation.getQuery();
		String preferredEntity = "dimension";

		// A match on a whole table (no column ID) becomes a table view when table views are
		// allowed, no external function is ranked, the query has no multiple dimensions or
		// measures, and the concept is not COMPARE. Nothing else is added in that case.
		if (RAZUtil.isTableViewAllowed() && !isExternalFunctionPresent(rankedFunctions)
				&& !containsMultipleDimensionsOrMeasures && metaDataInformation.getColumnID() == null
				&& (conceptType == null || !conceptType.equals(RAZConceptType.COMPARE))) {
			addTable(metaDataInformation, colSpan, dimensionInfoSet, conceptType, axisPosition);
			return;
		}

		if (columnID == null) {
			Boolean status = Boolean.FALSE;

				// The table match is replaced by a column chosen from that table; a null result
				// means no usable column, and the dimension adds nothing. The local columnID keeps
				// its null value after this.
				metaDataInformation = getDimensionTableColumn(rankedFunctions, metaDataInformation,
						matchSpan,query,areEmptyMeasures, functionTokens, uniqueID, dBDetails, 
						clusterID, tableID);
				
				if(metaDataInformation == null){
					return;
				}
			}		

		// Entity categories are worked out from the resolved metadata, so a table match is judged
		// by its chosen column.
		Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(measureEntityInfoArr,
				refinedDimensionEntityInfoArr, criteriaEntityInfoAr, metaDataInformation, dBDetails);

		if (conceptType != null) {
			if (conceptType.equals(RAZConceptType.FREQUENT)) {

				// For the FREQUENT concept, an existing top/bottom criteria is found and passed on
				// to the frequent criteria; otherwise the criteria is built from the column alone.
				if (containsTopBotCriteria) {
					CriteriaInfo criteriaInfo = getTopBottomCriteriaInfo(criterionInfoSet);
					addCriteriaInfoForFrequent(metaDataInformation, criterionInfoSet, criteriaInfo);
				} else {
					addCriteriaInfoForFrequent(metaDataInformation, criterionInfoSet);
				}
			}

			if (conceptType.equals(RAZConceptType.DISTRIBUTION)
					&& (containsDimensionAndMeasure || containsDateCriteria || containsStringCriteria)) {
				// The enhanced for loop keeps walking the original list even after the variable is
				// reassigned; the new dimension function list is used only by the later steps. A
				// swap happens when a non-default function has no span in the query text.
				for (RankedFunction rankedFunction : rankedFunctions) {
					if (!rankedFunction.isDefaultFunction()) {
						if(rankedFunction.getFunctionSpan() == null) {
							rankedFunctions = Arrays
									.asList(EntityFunction.getDimensionFunctions(metaDataInformation, null, null, dBDetails));
						}
					}
				}
			}
		}

		// The column type is read from the possibly resolved metadata, not from the type captured
		// in handleDimensionLocation.
		if(metaDataInformation.getColumnType() == ColumnType.DATE) {
			if(isExplicitFunctionAbsent(functionTokens)) {
				if(dateFunctionEntityInformation != null) {
					MetaDataInfo tempMetaDataInformation = dateFunctionEntityInformation.getMetaDataInformation();
					List<RankedFunction> tempRankedFunctions = getRankedFunctions(criterionInfoSet, tempMetaDataInformation);
					rankedFunctions = tempRankedFunctions;
				}
			}
		}

		// Refreshed because a table match may have been replaced by a column above, whose type the
		// entity adders need.
		columnType = metaDataInformation.getColumnType();

		for (RankedFunction rankedFunction : rankedFunctions) {
			Span functionSpan = rankedFunction.getFunctionSpan();
			// The sort type depends only on the sort tokens, so every ranked function gets the
			// same value.
			SortType sortType = getSortType(sortTokens, null);
			Double functionRank = rankedFunction.getFunctionRank();
			String function = rankedFunction.getFunction();

			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
			// With no measures and no top/bottom criteria, each function goes to addEntity with
			// the dimension preference. Otherwise "frequency" is handled by its own path and every
			// other function is placed by its function type.
			if (areEmptyMeasures && !containsTopBotCriteria) {
				addEntity(reportsFunctionType, metaDataInformation, function, formulaColumn, columnType, functionRank,
						dimensionInfoSet, measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories,
						preferredEntity, conceptType, ignoreNarration, axisPosition);
			}

			else {
				if (function.equals("frequency")) {
					addEntitiesUsingFrequency(metaDataInformation, formulaColumn, columnType, functionRank,
							dimensionInfoSet, measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories,
							preferredEntity, conceptType, ignoreNarration, axisPosition);
				}

				else {
					addEntityBasedOnReportsFuntionType(reportsFunctionType, metaDataInformation, function, formulaColumn,
							columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, colSpan,
							functionSpan, possibleEntityCategories, conceptType, ignoreNarration, axisPosition);
				}
			}
		}
	}
}

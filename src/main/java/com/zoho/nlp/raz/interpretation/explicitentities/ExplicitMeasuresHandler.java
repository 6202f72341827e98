/*
 * Turns each measure the mapper matched in a query into measure, dimension or table entries in the
 * caller's shared sets. addExplicitMeasuresInfo pulls the measure, dimension and criteria entity
 * arrays from the mapper combination once and then walks the measures. For one measure,
 * handleMeasureLocation reads the column details, the function ranking and the matching QDMeasure.
 * processMeasureLocation then either adds a table entry or resolves a missing column, and sends
 * each ranked function to one of three adders inherited from the parent class. All results go into
 * the dimension and measure sets passed down from the first call.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.MapperEngineUtil;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.analytics.mapper.AnalyticsEntityInfo;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import opennlp.tools.util.Span;

public class ExplicitMeasuresHandler extends AbstractExplicitEntitiesHanlder {

	/**
	 * Both flags are computed once for the whole mapper combination, not per measure.
	 * areEmptyDimensions looks only at the mapped dimension entity array, not at dimensionInfoSet,
	 * so dimensions added while earlier measures are handled do not change it.
	 */
	public void addExplicitMeasuresInfo(MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, DBDetails dBDetails) throws IOException, Exception {

		AnalyticsEntityInfo[] measureEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
		EntityInfo[] dimensionEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);
		AnalyticsEntityInfo[] criteriaEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
		Boolean areEmptyDimensions = FALSE;

		// Top/bottom detection asks the criteria entity array for the literal type "topbottom".
		// The result later chooses between addEntity and the function-type based adder, and it
		// enables the default-function override.
		Boolean containsTopBotCriteria = this.containsCriteriaType(criteriaEntityInfoArr, "topbottom");

		if (dimensionEntityInfoArr.length == 0)
			areEmptyDimensions = TRUE;

		for (int i = 0; i < measureEntityInfoArr.length; i++) {

			EntityInfo measureEntityInformation = measureEntityInfoArr[i];
			// Each measure gets both the full measure array and the array
			// removeSpecifiedEntityInfo returns for its index; only the latter reaches
			// getPossibleEntityType as the measure list.
			AnalyticsEntityInfo[] refinedMeasureEntityInfoArr = this.removeSpecifiedEntityInfo(measureEntityInfoArr, i);
			handleMeasureLocation(measureEntityInformation.getMetaDataInformation(), measureInfoSet, idWiseQueryDetails,
					                dimensionInfoSet, criterionInfoSet, areEmptyDimensions, containsTopBotCriteria, 
                                    measureEntityInfoArr, refinedMeasureEntityInfoArr, dimensionEntityInfoArr,
                                    criteriaEntityInfoArr, dBDetails, measureEntityInformation.getIgnoreNarration());
		}
	}

	private void handleMeasureLocation(MetaDataInfo columnDetails, Set<MeasureInfo> measureInfoSet,
		Map<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet,
		Set<CriteriaInfo> criterionInfoSet, Boolean areEmptyDimensions, Boolean containsTopBotCriteria,
		EntityInfo[] measureEntityInfoArr, EntityInfo[] refinedMeasureEntityInfoArr,
		EntityInfo[] dimensionEntityInfoArr, EntityInfo[] criteriaEntityInfoAr, DBDetails dBDetails,
		Boolean ignoreNarration) throws Exception {

		Boolean formulaColumn = FALSE;
		ColumnType locationColumnType = null;
		// A null column ID leaves formulaColumn FALSE and the column type null;
		// processMeasureLocation then either builds a table entry or resolves a column and rereads
		// its type.
		Long columnID = columnDetails.getColumnID();
		
		if (columnID != null) {
		ColumnProperty locationColumnProperty = columnDetails.getColumnProperty();
		locationColumnType = columnDetails.getColumnType();
		formulaColumn = isFormulaColumn(locationColumnProperty);
		}
		// The cast assumes the function-stage rank held on the column details is a FunctionRank;
		// its ranked functions drive the loop in processMeasureLocation.
		FunctionRank functionRankHolder = (FunctionRank) columnDetails.getRank(RankStage.Function);
		List<RankedFunction> rankedFunctions = functionRankHolder.getFunctionRank();

		Integer measureID = columnDetails.getUniqueID();
		// The query details must hold a QDMeasure under this column's unique ID, since its sort
		// tokens, span, function tokens, concept and axis position are all read without a null
		// check.
		QDMeasure qdMeasure = (QDMeasure) idWiseQueryDetails.get(measureID);
		Boolean containsMultipleDimensionsOrMeasures = containsMultipleDimensionsOrMeasures(idWiseQueryDetails);
		processMeasureLocation(columnDetails, formulaColumn, locationColumnType, rankedFunctions, measureInfoSet,
					qdMeasure.getSortTokens(), qdMeasure.getSpan(), qdMeasure.getFunctionTokens(), dimensionInfoSet,
					criterionInfoSet, areEmptyDimensions, containsTopBotCriteria, measureEntityInfoArr,
					refinedMeasureEntityInfoArr, dimensionEntityInfoArr, criteriaEntityInfoAr,
					containsMultipleDimensionsOrMeasures, dBDetails, qdMeasure.getConcept(), qdMeasure.getAxisPosition(),
					ignoreNarration);
	}

	private void processMeasureLocation(MetaDataInfo metaDataInformation, Boolean formulaColumn,
		ColumnType columnType, List<RankedFunction> rankedFunctions, Set<MeasureInfo> measureInfoSet,
		String[][] sortTokens, Span colSpan, String[][] functionTokens, Set<DimensionInfo> dimensionInfoSet,
		Set<CriteriaInfo> criterionInfoSet, Boolean areEmptyDimensions, Boolean containsTopBotCriteria,
		EntityInfo[] measureEntityInfoArr, EntityInfo[] refinedMeasureInfoArr,
		EntityInfo[] dimensionEntityInfoArr, EntityInfo[] criteriaEntityInfoAr, Boolean containsMultipleDimensionsOrMeasures, 
		DBDetails dBDetails, RAZConceptType conceptType, AxisPosition axisPosition, Boolean ignoreNarration) throws Exception {
		
		Long clusterID = metaDataInformation.getClusterID();
		Long tableID = metaDataInformation.getTableID();
		Long columnID = metaDataInformation.getColumnID();
		Integer uniqueID= metaDataInformation.getUniqueID();

		Span matchSpan = metaDataInformation.getMatchSpan();
		String query = metaDataInformation.getQuery();

		// A table entry is made only when the table-view setting allows it, no ranked function is
		// external, the multiple-dimensions-or-measures check is false and the column ID is null.
		// In that case the measure becomes a single table dimension using the QDMeasure span, and
		// nothing else is added for it.
		if ( RAZUtil.isTableViewAllowed() && !isExternalFunctionPresent(rankedFunctions) && !containsMultipleDimensionsOrMeasures && metaDataInformation.getColumnID() == null ) { 
			addTable(metaDataInformation,colSpan,dimensionInfoSet,conceptType,axisPosition); 
			return; 
		}

		// Without table view, a missing column ID is resolved from the ranked functions, tokens
		// and cluster and table IDs. A null result drops this measure entirely, adding nothing to
		// any set.
		if (columnID == null) {
			metaDataInformation = getMeasureTableColumn(rankedFunctions, metaDataInformation, matchSpan, query,
					functionTokens, uniqueID, dBDetails, clusterID, tableID);
			if (metaDataInformation==null) {
				return;
			}
		}

		// Allowed categories are computed once, before the loop, from the possibly resolved
		// metadata, so every ranked function is judged against the same set.
		Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(refinedMeasureInfoArr,
					dimensionEntityInfoArr, criteriaEntityInfoAr, metaDataInformation, dBDetails);

		for (RankedFunction rankedFunction : rankedFunctions) {
			// The column type is reread from the metadata on each pass because the value passed in
			// is null when the column was resolved above.
			columnType = metaDataInformation.getColumnType();
			Double functionRank = rankedFunction.getFunctionRank();
			String function = rankedFunction.getFunction();
			String windowFunction = rankedFunction.getWindowFunction();
			Span windowFunctionSpan = rankedFunction.getWindowFunctionSpan();
			Boolean isDefaultFunction = rankedFunction.isDefaultFunction();
			Span functionSpan = rankedFunction.getFunctionSpan();

			// Default function with a top/bottom criterion and no dimensions: derive the function from the column type
			if (Objects.equals(isDefaultFunction, TRUE) && dimensionEntityInfoArr.length == 0 && 
					containsTopBotCriteria ) {
				// Objects.equals keeps a null default flag from matching. Example: a default
				// function on a numeric or percent column becomes "dimension" and on a text column
				// becomes "actual"; any other column type keeps its default function.
				if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType))
					function = "dimension";
				else if (RAZUtil.isEntityTypeText(columnType))
					function = "actual";
			}

			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
			// Sort type is derived per function from the measure's sort tokens together with that
			// function's window function.
			SortType sortType = getSortType(sortTokens, windowFunction);

			// A "frequency" function takes precedence over the dimension checks below. Because the
			// override above needs a top/bottom criterion, any function it changed skips the
			// middle branch and lands in the last one.
			if (function.equals("frequency")) {
				addEntitiesUsingFrequency(metaDataInformation, formulaColumn, columnType, functionRank, dimensionInfoSet,
							measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories, "measure",
							conceptType, ignoreNarration, axisPosition);
			} else if (areEmptyDimensions && !containsTopBotCriteria) {
				// No dimensions and no top/bottom criterion: the entity is added directly under
				// the "measure" label.
				addEntity(reportsFunctionType, metaDataInformation, function, windowFunction, windowFunctionSpan,
									formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType,
									colSpan, functionSpan, possibleEntityCategories, "measure", conceptType, ignoreNarration,
									axisPosition);
			} else {
				// Otherwise the reports function type decides how the entity is added.
				addEntityBasedOnReportsFuntionType(reportsFunctionType, metaDataInformation, function, windowFunction,
									windowFunctionSpan, formulaColumn, columnType, functionRank, dimensionInfoSet,
									measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories, conceptType,
									ignoreNarration, axisPosition);
			}
		}
	}
}

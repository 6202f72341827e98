package com.zoho.nlp.raz.interpretation.explicitentities;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.MapperEngineUtil;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.raz.dataholder.interpreter.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * Turns each mapped measure into dimension or measure entries, judging each one against the other
 * mapped entities.
 */
public class ExplicitMeasuresHandler extends AbstractExplicitEntitiesHanlder {

	public void addExplicitMeasuresInfo(MapperCombination mapperCombination, HashMap<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, Long dbID, HttpServletRequest request) throws IOException, Exception {

		EntityInformation[] measureEntityInfoArr = mapperCombination.getMeasureEntityInformation();
		EntityInformation[] dimensionEntityInfoArr = mapperCombination.getDimensionEntityInformation();
		EntityInformation[] criteriaEntityInfoArr = mapperCombination.getCriteriaEntityInformation();
		Boolean areEmptyDimensions = FALSE;

		// Computed once here and shared by every measure in the loop below.
		Boolean containsTopBotCriteria = this.containsTopBotCriteria(criteriaEntityInfoArr);

		if (dimensionEntityInfoArr.length == 0)
			areEmptyDimensions = TRUE;

		for (int i = 0; i < measureEntityInfoArr.length; i++) {

			EntityInformation measureEntityInformation = measureEntityInfoArr[i];
			// Leaves out the measure at index i, so its possible entity types are judged only
			// against the other measures.
			EntityInformation[] refinedMeasureEntityInfoArr = this.removeSpecifiedEntityInfo(measureEntityInfoArr, i);
			handleMeasureLocation(measureEntityInformation.getMetaDataInformation(), measureInfoSet, idWiseQueryDetails,
					                dimensionInfoSet, criterionInfoSet, areEmptyDimensions, containsTopBotCriteria, 
                                    measureEntityInfoArr, refinedMeasureEntityInfoArr, dimensionEntityInfoArr,
                                    criteriaEntityInfoArr, dbID, request);
		}
	}

	private void handleMeasureLocation(MetaDataInformation columnDetails, Set<MeasureInfo> measureInfoSet,
		HashMap<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet,
		Set<CriteriaInfo> criterionInfoSet, Boolean areEmptyDimensions, Boolean containsTopBotCriteria,
		EntityInformation[] measureEntityInfoArr, EntityInformation[] refinedMeasureEntityInfoArr,
		EntityInformation[] dimensionEntityInfoArr, EntityInformation[] criteriaEntityInfoAr, Long dbID,
		HttpServletRequest request) throws Exception {

		Boolean formulaColumn = FALSE;
		ColumnType locationColumnType = null;
		Long columnID = columnDetails.getColumnID();
		
		// A null column ID means the match is a table, not a column; the column type then stays
		// null and the formula flag stays FALSE.
		if (columnID != null) {
		ColumnProperty locationColumnProperty = columnDetails.getColumnProperty();
		locationColumnType = columnDetails.getColumnType();
		formulaColumn = isFormulaColumn(locationColumnProperty);
		}
		// Assumes the function-stage rank of this metadata is a FunctionRank.
		FunctionRank functionRankHolder = (FunctionRank) columnDetails.getRank(RankStage.Function);
		List<RankedFunction> rankedFunctions = functionRankHolder.getFunctionRank();

		Integer measureID = columnDetails.getUniqueID();
		// Expects query details to exist for this measure's unique ID; a missing entry fails on
		// the next call.
		QDMeasure qdMeasure = (QDMeasure) idWiseQueryDetails.get(measureID);
		Boolean containsMultipleDimensionsOrMeasures = containsMultipleDimensionsOrMeasures(idWiseQueryDetails);
		processMeasureLocation(columnDetails, formulaColumn, locationColumnType, rankedFunctions, measureInfoSet,
					qdMeasure.getSortTokens(), qdMeasure.getSpan(), qdMeasure.getFunctionTokens(), dimensionInfoSet,
					criterionInfoSet, areEmptyDimensions, containsTopBotCriteria, measureEntityInfoArr,
					refinedMeasureEntityInfoArr, dimensionEntityInfoArr, criteriaEntityInfoAr,
					containsMultipleDimensionsOrMeasures, dbID, request);
	}

	private void processMeasureLocation(MetaDataInformation metaDataInformation, Boolean formulaColumn,
		ColumnType columnType, List<RankedFunction> rankedFunctions, Set<MeasureInfo> measureInfoSet,
		String[][] sortTokens, Span colSpan, String[][] functionTokens, Set<DimensionInfo> dimensionInfoSet,
		Set<CriteriaInfo> criterionInfoSet, Boolean areEmptyDimensions, Boolean containsTopBotCriteria,
		EntityInformation[] measureEntityInfoArr, EntityInformation[] refinedMeasureInfoArr,
		EntityInformation[] dimensionEntityInfoArr, EntityInformation[] criteriaEntityInfoAr, Boolean containsMultipleDimensionsOrMeasures, 
		Long dbID, HttpServletRequest request) throws Exception {
		
		Long clusterID = metaDataInformation.getClusterID();
		Long tableID = metaDataInformation.getTableID();
		Long columnID = metaDataInformation.getColumnID();
		Integer uniqueID= metaDataInformation.getUniqueID();

		Span matchSpan = metaDataInformation.getMatchSpan();
		String query = metaDataInformation.getQuery();

		// A bare table match, with table view allowed, no external function and a single entity,
		// is kept as a table dimension and nothing else is added.
		if ( RAZUtil.isTableViewAllowed() && !isExternalFunctionPresent(rankedFunctions) && !containsMultipleDimensionsOrMeasures && metaDataInformation.getColumnID() == null ) { 
			addTable(metaDataInformation,colSpan,dimensionInfoSet); 
			return; 
		}

		// Otherwise a table match is resolved to one of its columns; a null result means none
		// fits, and this measure is dropped.
		if (columnID == null) {
			metaDataInformation = getMeasureTableColumn(rankedFunctions, metaDataInformation, matchSpan, query,
					functionTokens, uniqueID, dbID, clusterID, tableID,request);
			if (metaDataInformation==null) {
				return;
			}
		}

		Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(refinedMeasureInfoArr,
					dimensionEntityInfoArr, criteriaEntityInfoAr, metaDataInformation, dbID,request);

		// The column type is re-read on every pass because the metadata may now be the resolved
		// column, not the one passed in.
		for (RankedFunction rankedFunction : rankedFunctions) {
			columnType = metaDataInformation.getColumnType();
			Double functionRank = rankedFunction.getFunctionRank();
			String function = rankedFunction.getFunction();
			String windowFunction = rankedFunction.getWindowFunction();
			Span windowFunctionSpan = rankedFunction.getWindowFunctionSpan();
			Boolean isDefaultFunction = rankedFunction.isDefaultFunction();
			Span functionSpan = rankedFunction.getFunctionSpan();

			// Default function with a top/bottom criterion and no dimensions: derive the function from the column type
			if (Objects.equals(isDefaultFunction, TRUE) && dimensionEntityInfoArr.length == 0 && 
					containsTopBotCriteria(criteriaEntityInfoAr) ) {
				// Numeric and percent columns use "dimension" and text columns use "actual"; any
				// other type keeps the default function.
				if (RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType))
					function = "dimension";
				else if (RAZUtil.isEntityTypeText(columnType))
					function = "actual";
			}

			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
			SortType sortType = getSortType(sortTokens, windowFunction);

			// "frequency" takes its own path whatever dimensions or criteria are present.
			if (function.equals("frequency")) {
				addEntitiesUsingFrequency(metaDataInformation, formulaColumn, columnType, functionRank, dimensionInfoSet,
							measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories, "measure");  		   
			} else if (areEmptyDimensions && !containsTopBotCriteria) {
				addEntity(reportsFunctionType, metaDataInformation, function, windowFunction, windowFunctionSpan,
									formulaColumn, columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType,
									colSpan, functionSpan, possibleEntityCategories, "measure");
			} else {
				addEntityBasedOnReportsFuntionType(reportsFunctionType, metaDataInformation, function, windowFunction,
									windowFunctionSpan, formulaColumn, columnType, functionRank, dimensionInfoSet,
									measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories);
			}
		}
	}
}

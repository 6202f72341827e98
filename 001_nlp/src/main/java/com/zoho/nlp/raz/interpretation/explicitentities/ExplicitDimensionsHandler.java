/*
 * Turns each dimension the mapper matched in a query into dimension or measure entries, adding
 * them to sets that the caller shares with the criteria and measure handlers.
 * addExplicitDimensionsInfo walks the dimension matches and passes each match, together with an
 * array derived from the full array and its index, to handleDimensionLocation. That method gathers
 * the column type, formula flag, ranked functions and function tokens, then calls
 * processDimensionLocation. processDimensionLocation either adds the whole table or resolves a
 * column for a table match, then routes each ranked function to one add method. The info sets are
 * filled in place, so their earlier contents from criteria and measures affect the result.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.MapperEngineUtil;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.raz.dataholder.interpreter.RankedFunction;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

/**
 * The <code>ExplicitDimensionsHandler</code> is responsible to add all explicit dimensions detected in query.
 * 
 *         The handleDimensionLocation method will handle the selected MetaDataInformation for dimension in mapper
 * 
 */

public class ExplicitDimensionsHandler extends AbstractExplicitEntitiesHanlder {

	/**
	 * Match whose ranked functions replace those of a date dimension when the query gives no
	 * explicit function tokens; while it is null, that replacement is skipped.
	 */
	private EntityInformation dateFunctionEntityInformation = null;


	/**
	 * AddExplicitDimensionsInfo method will add all explicit dimensions in the query, handling each dimension
	 * entity of the mapper output in turn.
	 * 
	 * @param mapperCombination
	 *            The mapper output
	 * @param idWiseQueryDetails
	 *            The QDEntity map which contains QDEntity against corresponding id.
	 * @param dimensionInfoSet
	 *            The dimension info Set.
	 * @param measureInfoSet
	 *            The measure info Set.
	 * @param criterionInfoSet
	 *            The criterion Info Set.
	 * @throws Exception
	 */

	public void addExplicitDimensionsInfo(MapperCombination mapperCombination,
			HashMap<Integer, QDEntityInfo> idWiseQueryDetails, Set<DimensionInfo> dimensionInfoSet,
			Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet,Long dbID, HttpServletRequest request) throws IOException, Exception {
		EntityInformation[] dimensionEntityInformationArr = mapperCombination.getDimensionEntityInformation();
		EntityInformation[] measureEntityInformationArr = mapperCombination.getMeasureEntityInformation();
		EntityInformation[] criteriaEntityInformationArr = mapperCombination.getCriteriaEntityInformation();
		// TRUE only when the mapper found no measure matches at all; with no top/bottom criteria,
		// every ranked function then goes through addEntity with "dimension" preferred.
		Boolean areEmptyMeasures = Boolean.FALSE;
		// Worked out once for the whole query and shared by every dimension.
		Boolean containsTopBotCriteria = containsTopBotCriteria(criteriaEntityInformationArr);
		if(measureEntityInformationArr.length == 0){
			areEmptyMeasures = Boolean.TRUE;
		}
		
		for (int i = 0; i < dimensionEntityInformationArr.length; i++) {
			// Passed on as the refined dimensions for MapperEngineUtil.getPossibleEntityType,
			// while the full array is passed alongside it.
			EntityInformation[] refinedDimensionEntityInfoArr = removeSpecifiedEntityInfo(dimensionEntityInformationArr, i);
			EntityInformation dimensionEntityInformation = dimensionEntityInformationArr[i];
			handleDimensionLocation(dimensionEntityInformation.getMetaDataInformation(), dimensionInfoSet,
					measureInfoSet, criterionInfoSet, idWiseQueryDetails,areEmptyMeasures ,containsTopBotCriteria,
					measureEntityInformationArr,dimensionEntityInformationArr, refinedDimensionEntityInfoArr,
					criteriaEntityInformationArr,dbID, request);
		}
	}

	/**
	 * The handleDimensionLocation method will handle the selected MetaDataInformation for dimension in mapper
	 * 
	 * @param metaDataInformation
	 *            The MetaDataInformation
	 * @param dimensionInfoSet
	 *            The explicit dimension information.
	 * @param measureInfoSet
	 *            The explicit measure information.
	 * @param criterionInfoSet
	 *            The explicit criteria information.
	 * @param idWiseQueryDetails
	 *            id wise QueryDetails for all entities.
	 * @throws Exception
	 */
	private void handleDimensionLocation(MetaDataInfo metaDataInformation,
			Set<DimensionInfo> dimensionInfoSet, Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet,
			HashMap<Integer, QDEntityInfo> idWiseQueryDetails,Boolean areEmptyMeasures,
			Boolean containsTopBotCriteria, EntityInformation[] measureEntityInfoArr, 
			EntityInformation[] dimensionEntityInfoArr, EntityInformation[] refinedDimensionEntityInfoArr,
			EntityInformation[] criteriaEntityInfoAr,
			Long dbID, HttpServletRequest request) throws Exception {

		// A null column id means the match is a table, so the column type stays null and
		// formulaColumn stays FALSE until processDimensionLocation resolves a column.
		Long columnID = metaDataInformation.getColumnID();
		Boolean formulaColumn = Boolean.FALSE;
		ColumnType locationColumnType = null;
		if (columnID != null) {
			ColumnProperty locationColumnProperty = metaDataInformation.getColumnProperty();
			locationColumnType = metaDataInformation.getColumnType();
			formulaColumn = isFormulaColumn(locationColumnProperty);
		}
		// These may come from the column's function rank or from a date criterion on the same
		// column; see getRankedFunctions.
		List<RankedFunction> rankedFunctions = getRankedFunctions(criterionInfoSet, metaDataInformation);

		Integer dimensionID = metaDataInformation.getUniqueID();
		// The map must hold an entry for this unique id, since getSpan is called on it without a
		// null check.
		QDEntityInfo currEntity = idWiseQueryDetails.get(dimensionID);
		String[] functionTokens = null;
		String[][] sortTokens = (String[][]) null;
		Span span = currEntity.getSpan();
		// Only QDDimension entities carry function tokens; for any other kind functionTokens stays
		// null, which isExplicitFunctionAbsent treats as absent.
		if (currEntity instanceof QDDimension) {

			QDDimension qdDimension = (QDDimension) currEntity;
			functionTokens = qdDimension.getFunctionTokens();
		}
		// Checked over every entity in the map, and it blocks the whole-table view in
		// processDimensionLocation.
		Boolean containsMultipleDimensionsOrMeasures = containsMultipleDimensionsOrMeasures(idWiseQueryDetails);
		processDimensionLocation(metaDataInformation, formulaColumn, locationColumnType, rankedFunctions,
				dimensionInfoSet, measureInfoSet, criterionInfoSet, sortTokens, span, areEmptyMeasures,containsTopBotCriteria,
				functionTokens,measureEntityInfoArr,dimensionEntityInfoArr, refinedDimensionEntityInfoArr,criteriaEntityInfoAr,containsMultipleDimensionsOrMeasures,dbID, request);
	}

	private List<RankedFunction> getRankedFunctions(Set<CriteriaInfo> criteriaInfoSet,
			MetaDataInfo columnDetails) {
		// The cast requires the Function rank stage of this column to hold a FunctionRank.
		FunctionRank functionRankHolder = (FunctionRank) columnDetails.getRank(RankStage.Function);
		List<RankedFunction> rankedFunctionsList = functionRankHolder.getFunctionRank();
		RankedFunction orgRankedFunction = null;
		if (rankedFunctionsList.size() > 0) {
			orgRankedFunction = rankedFunctionsList.get(0);
		}
		// Only a top function ranked exactly 1 is kept; otherwise a matching date criterion
		// replaces the list. Example: top rank 0.8 and a criterion on the same date column gives a
		// single translated function ranked 1.
		Boolean overrideExistingFunction = true;
		
		if(orgRankedFunction != null && orgRankedFunction.getFunctionRank().doubleValue() == 1) {
			overrideExistingFunction = false;
		}

		Long columnID = columnDetails.getColumnID();

		// Only date columns with a column id are compared with criteria, and a match needs both
		// the column name and the table name to be equal.
		if (columnID != null && columnDetails.getColumnType() == ColumnType.DATE) {

			String dimColName = columnDetails.getColumnName();
			String dimTableName = columnDetails.getTableName();
			for (Iterator iterator2 = criteriaInfoSet.iterator(); iterator2.hasNext();) {
				CriteriaInfo criteriaInfo = (CriteriaInfo) iterator2.next();
				String criteriaColName = criteriaInfo.getColumnName();
				String criteriaTableName = criteriaInfo.getTableName();
				if(dimColName.equals(criteriaColName) && dimTableName.equals(criteriaTableName)) {
					String criteriaFunction = criteriaInfo.getCriteriaType();
					String translatedCriteriaFunction = AnalyticsInterpretationUtil.getDimensionFunctionUsingDateCriteriaType(criteriaFunction);

					// Each matching criterion builds a fresh one-element list, so when several
					// criteria match, the last one visited in the set's iteration wins.
					if(overrideExistingFunction){
						RankedFunction rankedFunction = new RankedFunction(translatedCriteriaFunction,null,Double.valueOf(1) , Boolean.TRUE);
						rankedFunctionsList = new ArrayList<RankedFunction>();
						rankedFunctionsList.add(rankedFunction);
					}
				}
			}

		}
		return rankedFunctionsList;
	}

	/**
	 * Null and empty arrays both count as absent.
	 */
	private Boolean isExplicitFunctionAbsent(String[] functionTokens){

		if(functionTokens == null) {
			return Boolean.TRUE;
		}
		else if(functionTokens.length == 0){
			return Boolean.TRUE;
		}
		else{
			return Boolean.FALSE;
		}
	}

	/**
	 * TRUE only when more than one dimension matched and there is no top/bottom criterion.
	 * Example: two dimensions without top/bottom give TRUE, while one dimension gives FALSE
	 * whatever the criteria.
	 */
	private Boolean canTreatTableAsMeasure(EntityInformation[] dimensionEntityInfoArr,
			Boolean containsTopBotCriteria) {
		if (dimensionEntityInfoArr.length > 1) {
			if (containsTopBotCriteria) {
				return Boolean.FALSE;
			} else {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	private void processDimensionLocation(MetaDataInfo metaDataInformation, Boolean formulaColumn,
			ColumnType columnType, List<RankedFunction> rankedFunctions, Set<DimensionInfo> dimensionInfoSet,
			Set<MeasureInfo> measureInfoSet, Set<CriteriaInfo> criterionInfoSet, String[][] sortTokens, Span colSpan,
			Boolean areEmptyMeasures,  Boolean containsTopBotCriteria, String[] functionTokens,
			EntityInformation[] measureEntityInfoArr, EntityInformation[] dimensionEntityInfoArr,
			EntityInformation[] refinedDimensionEntityInfoArr, EntityInformation[] criteriaEntityInfoAr,
			Boolean containsMultipleDimensionsOrMeasures,
			Long dbID, HttpServletRequest request) throws Exception {

		Long clusterID = metaDataInformation.getClusterID();
		Long tableID = metaDataInformation.getTableID();
		Long columnID = metaDataInformation.getColumnID();
		Integer uniqueID = metaDataInformation.getUniqueID();
		Span matchSpan = metaDataInformation.getMatchSpan();
		String query = metaDataInformation.getQuery();
		String preferredEntity = "dimension";

		// Whole-table path: table view must be allowed, no external function may be ranked, the
		// query must not have multiple dimensions or measures, and the match must be a table. It
		// adds the table and returns, so no per-function entries are made.
		if ( RAZUtil.isTableViewAllowed() && !isExternalFunctionPresent(rankedFunctions) && !containsMultipleDimensionsOrMeasures && metaDataInformation.getColumnID() == null) {
			addTable(metaDataInformation, colSpan, dimensionInfoSet);
			return;
		}
		// A table match that did not take the whole-table path needs a column chosen by
		// getDimensionTableColumn; a null result drops this dimension without adding anything.
		if (columnID == null ) {
			Boolean status = Boolean.FALSE;
			metaDataInformation = getDimensionTableColumn(rankedFunctions, metaDataInformation,
					matchSpan, query, areEmptyMeasures, functionTokens, uniqueID,dbID, clusterID, tableID, request);
			if(metaDataInformation == null){
				return;
			}
		} 
		// Computed after column resolution so the categories reflect the chosen column rather than
		// the table.
		Set<EntityCategory> possibleEntityCategories = MapperEngineUtil.getPossibleEntityType(measureEntityInfoArr,
				refinedDimensionEntityInfoArr,criteriaEntityInfoAr , metaDataInformation,dbID, request );
		// A date column with no explicit function tokens takes its functions from the
		// date-function match when one is set, re-ranked against the same criteria.
		if(metaDataInformation.getColumnType() == ColumnType.DATE && isExplicitFunctionAbsent(functionTokens)){
			if(dateFunctionEntityInformation != null) {
				MetaDataInfo tempMetaDataInformation = dateFunctionEntityInformation.getMetaDataInformation();
				List<RankedFunction> tempRankedFunctions = getRankedFunctions(criterionInfoSet, tempMetaDataInformation);
				rankedFunctions = tempRankedFunctions;
			}
		}
		// Re-read because metaDataInformation may now be the resolved column rather than the
		// original table match.
		columnType = metaDataInformation.getColumnType();
		for (RankedFunction rankedFunction : rankedFunctions) {
			Span functionSpan = rankedFunction.getFunctionSpan();
			SortType sortType = getSortType(sortTokens, null);
			Double functionRank = rankedFunction.getFunctionRank();
			String function = rankedFunction.getFunction();
			EntityFunction.EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
			// Each ranked function goes through exactly one path. With no measures and no
			// top/bottom criteria it uses addEntity with "dimension" preferred, "frequency" uses
			// the frequency path, and everything else is chosen by function type.
			if (areEmptyMeasures && !containsTopBotCriteria) {
				addEntity(reportsFunctionType, metaDataInformation, function, formulaColumn, columnType,
						functionRank, dimensionInfoSet, measureInfoSet, sortType, colSpan, functionSpan,
						possibleEntityCategories, preferredEntity);

				continue;
			}
			// Reached only when measures exist or top/bottom criteria are present, so frequency is
			// handled on its own rather than by its function type.
			if (function.equals("frequency")) {
				addEntitiesUsingFrequency(metaDataInformation, formulaColumn, columnType, functionRank,
						dimensionInfoSet, measureInfoSet, sortType, colSpan, functionSpan, possibleEntityCategories, preferredEntity);
				continue;
			}
			addEntityBasedOnReportsFuntionType(reportsFunctionType, metaDataInformation, function, formulaColumn,
					columnType, functionRank, dimensionInfoSet, measureInfoSet, sortType, colSpan, functionSpan,
					possibleEntityCategories);
		}
	}

}

/*
 * Fills in what a query leaves unsaid around its measures, working on the measure, dimension and
 * criteria sets and the visualization type passed in, all changed in place. A first pass over the
 * measures notes whether any function was written explicitly and keeps the last explicit max or
 * min measure. A second pass over the dimensions notes whether any is numeric and reads a max or
 * min typed before a text dimension. A third pass, for each measure with a column ID, adds
 * dimensions, rewrites functions and picks list-view functions. Last, at most one Top 1 or Bottom
 * 1 ranking criterion is added from the flags of the first two passes.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.concepts.RAZConceptType;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.matchfinder.ImplicitEntityMatchFinder;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Adds implicit entities around measures: a boolean column gets a dimension, a compare query gets
 * a date dimension, and an explicit max/min over a numeric dimension gets a Top 1 / Bottom 1
 * ranking criterion, as does the first measure after a max/min typed before a text dimension.
 */
public class MeasureRulesEngine extends AbstractRulesEngine {

	/**
	 * Phrases given to the translation engine in addTopBottomCriteria; the chosen one is also
	 * stored as the ranking criterion's value.
	 */
	public static final String TOP_1_STR = "Top 1";
	public static final String BOTTOM_1_STR = "Bottom 1";

	/**
	 * Does nothing when there is no measure. The dimension pass runs before the measure loop, so a
	 * dimension that loop adds (for a boolean or compare measure) never counts as numeric for the
	 * final ranking decision.
	 */
	@Override
	public void applyRules(final Set<MeasureInfo> measureInfoSet, final Set<DimensionInfo> dimensionInfoSet, final Set<CriteriaInfo> criteriaInfoSet, final MapperCombination mapperCombination, final Map<Integer, QDEntityInfo> idQDEntityMap, final VisualizationTypeInfo visualizationType, final DBDetails dBDetails) throws Exception {
		if(measureInfoSet.size() > 0) {
			// True when any measure has a column function span, that is, a function the user
			// wrote; the list-view rule below then leaves every measure's function alone.
			Boolean hasExplicitFunctions = Boolean.FALSE;
			MeasureInfo maxOrMinMeasureInfo = null;
			String dimensionMaxOrMin = null;
			Boolean hasMeasuresAsDimension = Boolean.FALSE;
			for(MeasureInfo eachMeasureInfo :measureInfoSet){
				if(eachMeasureInfo.getColumnFunctionSpan()!=null){
					hasExplicitFunctions = Boolean.TRUE;
					
					final String measureFunction = eachMeasureInfo.getFunction();
					// Only measures with an explicit function qualify, so an implicit max is never
					// ranked; with several explicit max or min measures, the last in the set's
					// iteration order wins.
					if(measureFunction != null && (eachMeasureInfo.getFunction().equals("max") || eachMeasureInfo.getFunction().equals("min"))) {
						maxOrMinMeasureInfo = eachMeasureInfo;
					}
				}
			}
			for(DimensionInfo eachDimensionInfo: dimensionInfoSet) {
				final ColumnType colType =	eachDimensionInfo.getMetaDataInformation().getColumnType();
				if(colType!=null){
					// AUTO and DURATION columns count as numeric here too, so a dimension of any
					// of these seven types allows a max or min measure to be ranked.
					if(((colType==ColumnType.AUTO) || (colType==ColumnType.NUMBER) || (colType==ColumnType.POSITIVE_NUMBER) || (colType==ColumnType.DECIMAL_NUMBER) || (colType==ColumnType.CURRENCY) || (colType==ColumnType.PERCENT)) || (colType==ColumnType.DURATION)) {
						hasMeasuresAsDimension = Boolean.TRUE;
					} else if(DataModelUtil.isEntityTypeText(colType) && idQDEntityMap.get(eachDimensionInfo.getMetaDataInformation().getUniqueID()) instanceof QDDimension qdDimension && qdDimension.getFunctionTokens() != null) {
						// A text column takes no max or min, so a max/min typed before it ("lowest
						// patron by takings") ranks the first measure.
						Set<String> typedFunctions = com.zoho.nlp.raz.interpretation.EntityFunction.getTranslatedFunctions(DataModelUtil.concatStrValues(qdDimension.getFunctionTokens()));
						if(typedFunctions.contains("max") || typedFunctions.contains("min")) {
							// If the typed tokens translate to both functions, min wins and the
							// result is Bottom 1; for example {"max", "min"} gives "min".
							// Dimensions that are not a QDDimension in idQDEntityMap, or that have
							// no function tokens, are skipped.
							dimensionMaxOrMin = typedFunctions.contains("min") ? "min" : "max";
						}
					}
				}
			}
			for(Iterator<MeasureInfo> iterator = measureInfoSet.iterator(); iterator.hasNext();) {
				
				MeasureInfo measureInfo = iterator.next();
				MetaDataInfo metaDataInformation = measureInfo.getMetaDataInformation();
				Long columnID = metaDataInformation.getColumnID();
				// A measure without a column ID gets none of the rules below.
				if(columnID != null) {
					RankedFunction[] rankedFunctions = EntityFunction.getDimensionFunctions(metaDataInformation, null, null, dBDetails);
					// A boolean measure column also becomes a dimension, but only when exactly one
					// dimension function is offered for it; with none or several, nothing is
					// added.
					if(metaDataInformation.getColumnType().equals(ColumnType.BOOLEAN) && rankedFunctions.length == 1) {
						addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, metaDataInformation, rankedFunctions[0].getFunction(), Boolean.FALSE, null, null, dBDetails);
					}
					// This runs after the boolean rule in the same loop, so a dimension added
					// there, or a date dimension added for an earlier COMPARE measure, leaves the
					// set non-empty and no further date dimension is added.
					if(measureInfo.getConceptType() != null && (measureInfo.getConceptType().equals(RAZConceptType.COMPARE)) && dimensionInfoSet.size() == 0) {
						RuleEngineUtil.addImplicitDateDimension(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, dBDetails);
					}
					// A distinct count shown as a total percentage is turned into a plain count.
					if(measureInfo.getFunction() != null && (measureInfo.getFunction().equals("dc") && (measureInfo.getWindowFunction() != null && measureInfo.getWindowFunction().equals("total percentage")))) {
						measureInfo.setFunction("count");
					}

					if((dimensionInfoSet.size()<0 && criteriaInfoSet.size() < 0) && (measureInfo.getConceptType() != null && measureInfo.getConceptType().equals(RAZConceptType.GROWTH))){
						if(hasNoDateFunction(dimensionInfoSet)){
							RuleEngineUtil.addImplicitDateDimensionForGrowth(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, dBDetails, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
						}
						changeAxisForDimension(dimensionInfoSet);
						RuleEngineUtil.addToolTipMeasureForGrowth(measureInfo, measureInfoSet);
					}else if(visualizationType.getVisualizationType() ==  VisualizationType.LIST && dimensionInfoSet.isEmpty() && !hasExplicitFunctions){
						String[] functionTokens = AnalyticsInterpretationUtil.getFunctionTypeInString(Function.DIMENSION).split("\\s+");
						RankedFunction listRankedFunctions = EntityFunction.getMeasureFunction(metaDataInformation, functionTokens, null, dBDetails);
						measureInfo.setFunction(listRankedFunctions.getFunction());
					}
				}
			}
			// A max/min measure is ranked only when at least one dimension is numeric; without a
			// max/min measure, a max/min typed before a text dimension ranks the first measure.
			if(maxOrMinMeasureInfo != null && hasMeasuresAsDimension) {
				// Passing the visualization type lets addTopBottomCriteria switch the view to a
				// summary.
				addTopBottomCriteria(maxOrMinMeasureInfo, maxOrMinMeasureInfo.getFunction(), criteriaInfoSet, visualizationType);
			} else if(maxOrMinMeasureInfo == null && dimensionMaxOrMin != null) {
				// The set is non-empty because of the size check at the top; which measure comes
				// first follows the iteration order of the set passed in.
				addTopBottomCriteria(measureInfoSet.iterator().next(), dimensionMaxOrMin, criteriaInfoSet, null);
			}
		}
	}
	/**
	 * Returns true when no dimension has the DATE column type, and also for an empty set; it
	 * checks column type, not any date function.
	 */
	private boolean hasNoDateFunction(Set<DimensionInfo> dimensionInfoSet){
		for(DimensionInfo dimensionInfo : dimensionInfoSet){
			if(dimensionInfo.getColumnType().equals(ColumnType.DATE)){
				return Boolean.FALSE;
			}
		}
		return Boolean.TRUE;
	}

	/**
	 * Adds nothing when any criterion already holds a TopBottomCriteria, so a query gets at most
	 * one ranking criterion. It also adds nothing when translation returns no details or no
	 * criteria, and in that case the view type stays as it is.
	 */
	private void addTopBottomCriteria(final MeasureInfo measureInfo, final String maxOrMin, final Set<CriteriaInfo> criteriaInfoSet, final VisualizationTypeInfo visualizationType) {

		Boolean hasTopBottomCriteria = Boolean.FALSE;
		for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
			
			StandardCriteria[] standCriteriaArr = criteriaInfo.getStdCriteria();
			if(standCriteriaArr != null) {
				for(StandardCriteria standardCriteria : standCriteriaArr) {
					if(standardCriteria instanceof TopBottomCriteria) {
						hasTopBottomCriteria = Boolean.TRUE;
						break;
					}
				}
			}
			// Leaves the outer loop as soon as the inner loop has found a ranking criterion.
			if(hasTopBottomCriteria) {
				break;
			}
		}
		
		if(! hasTopBottomCriteria) {
			
			String criteriaVal = TOP_1_STR;
			// Only max or min is passed in; "min" ranks Bottom 1 and "max" ranks Top 1.
			if(maxOrMin.equals("min")){
				criteriaVal = BOTTOM_1_STR;
			}
			
			// A new engine is built on each call, using the time zone and locale that NLPUtil
			// currently reports.
			DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
			TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty);
							
			TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(criteriaVal, ImplicitEntityMatchFinder.getTranslationType(QDCriteriaType.TOP_BOTTOM_CRITERIA), "RAZ", NLPUtil.getQueryLanguage());
			StandardCriteria transCriteria = null;
			if(transaltionQueryDetails != null) {
				
				if(transaltionQueryDetails.getCriteria() != null) {
					transCriteria = transaltionQueryDetails.getCriteria();	
				}
						
				if(transCriteria != null) {
					Set<String> criterionValuesSet = new LinkedHashSet<String>();
					criterionValuesSet.add(criteriaVal);
					// The criterion reuses the measure's metadata, function and spans, so it ranks
					// by the same aggregate the measure shows; for example, an explicit max
					// measure gets value set {"Top 1"} with criteria type "ranking".
					CriteriaInfo topCriteriaInfo = new CriteriaInfo(measureInfo.getMetaDataInformation(), measureInfo.getFunction(), criterionValuesSet, "ranking", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, transCriteria, measureInfo.getColumnSpan(), measureInfo.getColumnFunctionSpan(), measureInfo.getColumnFunctionSpan(), null, Boolean.TRUE);
					// Keyed by the measure column's unique ID, which ties the criterion to that
					// column.
					topCriteriaInfo.addCriteriaID(measureInfo.getMetaDataInformation().getUniqueID());
					topCriteriaInfo.setColumnType(measureInfo.getColumnType());
					
					topCriteriaInfo.setFunctionRank(measureInfo.getFunctionRank());
					criteriaInfoSet.add(topCriteriaInfo);
					
					// The ranking criterion of a max/min measure turns the result into a single
					// summary value; that of a dimension's max/min keeps the type, as a ranking
					// word does.
					if(visualizationType != null) {
						visualizationType.setVisualizationType(VisualizationType.SUMMARY);
					}
				}
			}
		}

	}

	private Boolean isCriteriaColumnUsedForMeasure(final MeasureInfo measureInfo, final Set<CriteriaInfo> criteriaInfoSet) {
		
		if(measureInfo != null && criteriaInfoSet.size() > 0) {
			
			IDHolder dimensionIDHolder = measureInfo.getMetaDataInformation().getIDHolder();
			for (CriteriaInfo criteriaInfo : criteriaInfoSet) {
				
				IDHolder criteriaIDHolder = criteriaInfo.getMetaDataInformation().getIDHolder();
				if(dimensionIDHolder.equals(criteriaIDHolder)) {
					
					return Boolean.TRUE;
				}
			}
		}
		return Boolean.FALSE;
	}
	
	private MeasureInfo getTopMeasureInfo(final Set<MeasureInfo> measureInfoSet) {
		
		for (Iterator iterator = measureInfoSet.iterator(); iterator.hasNext();) {
			MeasureInfo measureInfo = (MeasureInfo) iterator.next();
			return measureInfo;
		}
		return null;
	}
}

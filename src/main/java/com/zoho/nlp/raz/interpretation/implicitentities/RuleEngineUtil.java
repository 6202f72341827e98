/*
 * Static helpers that build implicit date entities for the rule engines. They either add to the
 * dimension or measure set passed in, or return a new criterion for the caller to add. The date
 * column in every case is whichever one RAZUtil.getBestDateColumn picks from the mapper
 * combination, and nothing is added when it finds none.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

public class RuleEngineUtil {

	private static final Logger LOGGER = Logger.getLogger(RuleEngineUtil.class.getName());
	
	/**
	 * Adds the best date column as a dimension with the first, top-ranked dimension function
	 * offered for it; the measure and criteria sets are not read. It assumes that function array
	 * is non-empty.
	 */
	public static void addImplicitDateDimension(final Set<MeasureInfo> measureInfoSet, final Set<DimensionInfo> dimensionInfoSet, final Set<CriteriaInfo> criteriaInfoSet, final MapperCombination mapperCombination, final DBDetails dBDetails) throws Exception {
		
		MetaDataInfo bestDateColumn = RAZUtil.getBestDateColumn(mapperCombination, dBDetails);
		if(bestDateColumn != null) {
			
			RankedFunction rankedFunction = EntityFunction.getDimensionFunctions(bestDateColumn, null, null, dBDetails)[0];
			
			DimensionInfo dimensionInfo = new DimensionInfo(bestDateColumn, rankedFunction.getFunction(), false, false, null, null);

			dimensionInfo.setFunctionRank(rankedFunction.getFunctionRank());
			dimensionInfo.setColumnType(bestDateColumn.getColumnType());
			dimensionInfoSet.add(dimensionInfo);
		}
	}
	
	/**
	 * Returns the criterion without adding it to the set. Returns null when any criterion already
	 * exists on the same table and column, when there is no measure and at most one dimension,
	 * when RAZUtil turns implicit date criteria off, or when the date function has no mapping
	 * below.
	 */
	public static CriteriaInfo addImplicitCriteriaForDateDimension(final Set<MeasureInfo> measureInfoSet, final Set<DimensionInfo> dimensionInfoSet, final Set<CriteriaInfo> criteriaInfoSet, final String dateFunction, final MetaDataInfo columnDetails, final Boolean isFormulaColumn, final DBDetails dBDetails) {
		
		NLPTracer.addMessageAction("ImplicitEntitesHandler.addImplicitCriteriaToDateDimension", new StringTrace("applying implicit criteria to date dimension"));

		Boolean criteriaAlreadyExists = isCriteriaAlreadyExist(criteriaInfoSet, columnDetails);
		if(criteriaAlreadyExists) {
			
			return null;
		}

		if(measureInfoSet.size() > 0 || dimensionInfoSet.size() > 1) {
			String function = "relative";
			String criteriaType = null;
			Set<String> criteriaValue = new LinkedHashSet<String>();
			Boolean isCriteriaIncluded = Boolean.TRUE;
			// Maps the date function to a relative period. For example, "absmonth" gives type
			// "month" with value "Last 24 Months", and "hour" gives type "day" with "Today"; any
			// unlisted function leaves criteriaType null.
			if(RAZUtil.useImplicitDateCriteriaForDateFunction()) {
				
				switch (dateFunction) {
				case "hour":
					criteriaType = "day";
					criteriaValue.add("Today");
					break;
				case "fulldate":
					criteriaType = "day";
					criteriaValue.add("Last 30 Days");
					break;
				case "datetime":
					criteriaType = "day";
					criteriaValue.add("Last 30 Days");
					break;
				case "absweek":
					criteriaType = "week";
					criteriaValue.add("Last 100 Weeks");
					break;
				case "absmonth":
					criteriaType = "month";
					criteriaValue.add("Last 24 Months");
					break;
				case "absquarter":
					criteriaType = "quarter";
					criteriaValue.add("Last 10 Quarters");
					break;
				case "year":
					criteriaType = "year";
					criteriaValue.add("Last 10 Years");
					
				default:
					break;
				}	
			}
			
			if(criteriaType != null) {
				
				CriteriaInfo criteriaInfo = new CriteriaInfo(columnDetails, function, criteriaValue, criteriaType, isCriteriaIncluded, isFormulaColumn, Boolean.FALSE, null, null, null, null, null, Boolean.FALSE);
				return criteriaInfo;
			}
		}
		return null;
	}
	
	/**
	 * Compares table and column names, not IDs, and ignores criteria type, so any existing
	 * criterion on the column counts as a match.
	 */
	public static Boolean isCriteriaAlreadyExist(final Set<CriteriaInfo> criteriaInfoSet, final MetaDataInfo columnDetails) {
		
		String tableName = columnDetails.getTableName();
		String columnName = columnDetails.getColumnName();
		for (Iterator iterator = criteriaInfoSet.iterator(); iterator.hasNext();) {
			
			CriteriaInfo criteriaInfo = (CriteriaInfo) iterator.next();
			if(criteriaInfo.getTableName().equals(tableName) && criteriaInfo.getColumnName().equals(columnName)) {
				
				return true;
			}
		}
		return false;
	}
	
	private static MetaDataInfo getDateMetaDataInfo(final Set<DimensionInfo> dimensionInfoSet) {
		
		for(DimensionInfo dimensionInfo : dimensionInfoSet){
			if(dimensionInfo.getColumnType().equals(ColumnType.DATE)){
				return dimensionInfo.getMetaDataInformation();
			}
		}
		return null;
	}

	/**
	 * Like addImplicitDateDimension, but the date function is guided by any date criterion already
	 * present. A color axis takes precedence over the X axis, and with a color axis the dimension
	 * is also left out of narration.
	 */
	public static void addImplicitDateDimensionForGrowth(final Set<MeasureInfo> measureInfoSet, final Set<DimensionInfo> dimensionInfoSet, final Set<CriteriaInfo> criteriaInfoSet, final MapperCombination mapperCombination, final DBDetails dBDetails, final Boolean isColorAxis, final Boolean isXAxis, final Boolean isYAxis) {
		
		MetaDataInfo bestDateColumn = RAZUtil.getBestDateColumn(mapperCombination, dBDetails);
    	String function = getDateCriteriaFunctionForGrowth(criteriaInfoSet);
    	String[] functionSpan = null;
		if(function != null){
			// A derived seasonal function is passed as the function span; otherwise the span stays
			// null and getDimensionFunctions picks its default.
			functionSpan = new String[]{function};
		}
		if(bestDateColumn != null) {

			RankedFunction rankedFunction = EntityFunction.getDimensionFunctions(bestDateColumn, functionSpan, null, dBDetails)[0];
			DimensionInfo dimensionInfo = new DimensionInfo(bestDateColumn, rankedFunction.getFunction(), false, false, null, null);
			dimensionInfo.setFunctionRank(rankedFunction.getFunctionRank());
			dimensionInfo.setColumnType(bestDateColumn.getColumnType());
			if(isColorAxis){
				dimensionInfo.setAxisPosition(AxisPosition.COLOR_AXIS);
				dimensionInfo.setIgnoreNarration(Boolean.TRUE);
			}else if(isXAxis){
				dimensionInfo.setAxisPosition(AxisPosition.X_AXIS);
			}
			dimensionInfoSet.add(dimensionInfo);
		}
	}
	
	
	/**
	 * Steps one period finer than the criterion's type; if several date criteria exist, the last
	 * in iteration order decides. For example, a "quarter" criterion gives "seasonalmonth", while
	 * "day" or any other type gives null.
	 */
	private static String getDateCriteriaFunctionForGrowth(final Set<CriteriaInfo> criteriaInfoSet){
		String datefunction = null;
		for(CriteriaInfo criteriaInfo : criteriaInfoSet){
			if(criteriaInfo.getColumnType().equals(ColumnType.DATE)){
				datefunction =  criteriaInfo.getCriteriaType();
			}
		}
		
		if(datefunction != null){
			switch (datefunction) {
			case "year":
				return "seasonalquarter";
			case "quarter":
				return "seasonalmonth";
			case "month":
				return "seasonalweek";
			case "week":
				return "seasonalday";
			default:
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Adds a copy of the measure with the same metadata, function and spans, placed on the tooltip
	 * axis, to the same set.
	 */
	public static void addToolTipMeasureForGrowth(final MeasureInfo measureInfo,final Set<MeasureInfo> measureInfoSet){
		MeasureInfo measureInfoForToolTip = new MeasureInfo(measureInfo.getMetaDataInformation(), measureInfo.getFunction(), measureInfo.isFormulaColumn(), measureInfo.isExplicitEntity(), measureInfo.getColumnSpan(), measureInfo.getColumnFunctionSpan());
		measureInfoForToolTip.setAxisPosition(AxisPosition.TOOL_TIP);
		measureInfoSet.add(measureInfoForToolTip);
	}

}

/*
 * Builds a "total accounted" insight that compares the summed totals of two measures. The static
 * validate method passes only when exactly two measures qualify as summable. getInsights may take
 * its meta and measure indexes from a CorrelatedMeasurePercentageInsightConfig.
 * getMeasureWiseAggrValue then sums each qualifying measure, and the two chosen sums go to
 * InsightNarrator. The user property ZIA_INSIGHTS_CE_ENGINE_ENABLE is read in both methods and
 * picks between the computation engine and a database query. Any failure other than an
 * NLPException comes out as an NLPException with INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.CorrelatedMeasurePercentageInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CorrelatedMeasurePercentageInsight extends InsightFinder {
	
	public CorrelatedMeasurePercentageInsight(InsightMeta insightMeta, InsightDBAPIInterface insightDBAPIImpl,
			DBProp dbProp) {
		super(insightMeta, insightDBAPIImpl, dbProp);
	}
	
	public CorrelatedMeasurePercentageInsight(InsightMeta insightMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl,
			DBProp dbProp) {
		super(insightMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * A measure counts only if four things hold. Its window type is null or NORMAL, and its scalar
	 * datatype is not PERCENT. There must be at least one dimension, or the measure's own SQL
	 * function must be non-null and not SUM. Its aggregate function must be SUM. For example, with
	 * no dimensions, a measure whose function is already SUM is not counted. An empty measure
	 * array gives a count of 0 and returns false.
	 */
	public static boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols) {
		
		int sumMeasureColCount = 0;
		
		for(InsightMeasure measureCol : measureCols) {
			
			Function function = measureCol.getFunction();
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? (measureCol.getWindowFunction().getWindowFunctionType()) : null;
			
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			
			
			if((windowFunction == null || windowFunction.equals(WindowFunction.NORMAL))) {
				boolean notPercent = (measureCol.getScalarDatatype() != Datatype.PERCENT);
				if(notPercent && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM))) {
					
					if(sqlMeaAggFun == QueryFunction.SUM) {
						++sumMeasureColCount;
					}
				}
			}
		}
		
		
		// Exactly two is required, so a meta with three qualifying measures fails as well as one
		// with one.
		return sumMeasureColCount == 2;
		
	}
	
	
	@Override
	public Insight[] getInsights() throws NLPException {
		// A set, so an equal insight added twice appears once in the returned array.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightMeta = insightPCMeta;
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}
	
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights)
			throws NLPException {

		try {
		
			 Integer firstMeasureIndex = null;
			 Integer secondMeasureIndex = null;
			 
			 // A matching configuration replaces the meta taken from insightPCMeta, and it may
			 // also choose which two summed measures are compared.
			 if(insightConfiguration != null && insightConfiguration instanceof CorrelatedMeasurePercentageInsightConfig) {
				 CorrelatedMeasurePercentageInsightConfig correlatedMeasurePercentageInsightConfig = (CorrelatedMeasurePercentageInsightConfig)insightConfiguration;
				 insightMeta = correlatedMeasurePercentageInsightConfig.getInsightMeta();
				 firstMeasureIndex = correlatedMeasurePercentageInsightConfig.getFirstMeasureIndex();
				 secondMeasureIndex = correlatedMeasurePercentageInsightConfig.getSecondMeasureIndex();
			 }
			 
			 if(!insightMeta.isMetaBlackListed()) {
				 
					InsightMeasure[] measureCols = insightMeta.getMeasures();
					InsightDimension[] dimensionCols = insightMeta.getDimensions();
					
					// Passing validate does not promise two sums. getMeasureWiseAggrValue can drop
					// a measure, so the size is checked again below.
					if(validate(measureCols, dimensionCols)) {
						
						Map<InsightMeasure, Numeric> sumMeasureColVSVal = getMeasureWiseAggrValue(measureCols, dimensionCols, insightMeta.getCriteria(), dbProp, insightMeta);
						
						
						if(sumMeasureColVSVal.size() == 2){
					
							Set<InsightMeasure> sumInsightColsSet = sumMeasureColVSVal.keySet();
							// The map keeps measureCols order, so index 0 is the first qualifying
							// measure in the meta.
							InsightMeasure[] sumInsightColsArr = sumInsightColsSet.toArray(new InsightMeasure[sumInsightColsSet.size()]);
							
							// The defaults pick the first and second sums. A configured index
							// outside 0 or 1 goes past this two-element array, and the catch below
							// turns that into INSIGHT_FAILED.
							if(firstMeasureIndex == null) {
								firstMeasureIndex = 0;
							}
							
							if(secondMeasureIndex == null) {
								secondMeasureIndex = 1;
							}
									
							InsightMeasure firstMeasureCol = sumInsightColsArr[firstMeasureIndex];
							InsightMeasure secondMeasureCol = sumInsightColsArr[secondMeasureIndex];
							
							InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
							
							//------------------------CE------------------------
							
							if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
								
								// In this branch the two totals are computed again by the
								// computation engine, and the values in sumMeasureColVSVal are
								// ignored. The meta's criteria are converted to
								// ComputationCriteria, and an empty or absent list is passed as
								// null.
								ComputationCriteria[] computationCriterias = null;
								InsightCriteria[] insightCriterias = insightMeta.getCriteria();
								if(insightCriterias != null && insightCriterias.length > 0) {
									List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
									for (InsightCriteria criteria: insightCriterias) {
										criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
									}
									computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
								}
								
								ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
								ComputationMeasure computationMeasure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(firstMeasureCol);
								ComputationMeasure computationMeasure2 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(secondMeasureCol);
								
								AggregateParams aggregateParamsFirst = new AggregateParams(computationMeasure1, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
								AggregateParams aggregateParamsSecond = new AggregateParams(computationMeasure2, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
								
								Double firstVal = computationEngine.getSum(aggregateParamsFirst).getSum();
								Double secondVal = computationEngine.getSum(aggregateParamsSecond).getSum();
								
								// Each Double sum is turned into text and parsed back into a
								// Numeric of the measure's column type, so the narrator gets the
								// same type as on the query path.
								Numeric first = InsightSQLiteUtil.getNumericVal(firstMeasureCol.getColumnType(), String.valueOf(firstVal));
								Numeric second = InsightSQLiteUtil.getNumericVal(secondMeasureCol.getColumnType(), String.valueOf(secondVal));
								
								InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
								
								Insight insight = InsightNarrator.getTotalAccountedInsightNarration(firstMeasureCol, first, secondMeasureCol, second, insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);
								
							}else {
							
							
							// The query path reuses the sums already fetched by
							// getMeasureWiseAggrValue.
							Numeric firstMeasureVal = sumMeasureColVSVal.get(firstMeasureCol);
							Numeric secondMeasureVal = sumMeasureColVSVal.get(secondMeasureCol);
							
							InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getTotalAccountedInsightNarration(firstMeasureCol, firstMeasureVal, secondMeasureCol, secondMeasureVal, insightGroup, dbProp.getInsightConfiguration());
							insights.add(insight);
							
						}
				}		
			}
		}
		}catch(NLPException ne) {
			// The NLPException is rethrown unchanged so that only other exceptions get wrapped.
			throw ne;
		}catch(Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	/**
	 * Maps each qualifying measure to its SUM, in measureCols order. As in validate, a measure with
	 * a non-normal window function or PERCENT datatype is skipped. A measure is left out when its query does not return
	 * exactly one row.
	 */
	private Map<InsightMeasure, Numeric> getMeasureWiseAggrValue(InsightMeasure[] measureCols, InsightDimension[] dimensionCols, InsightCriteria[] insightCriteria, DBProp dbProp, InsightMeta insightParentMeta) throws Exception {
		// Insertion order is needed because getInsights picks measures by position in this map's
		// key set.
		Map<InsightMeasure, Numeric> sumMeasureColVSVal = new LinkedHashMap<InsightMeasure, Numeric>();
		
		for(InsightMeasure measureCol : measureCols) {
			
			Function function = measureCol.getFunction();
			
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
					
			// Same dimension and function condition as in validate, with the window and
			// datatype tests.
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? (measureCol.getWindowFunction().getWindowFunctionType()) : null;
			if((windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) && measureCol.getScalarDatatype() != Datatype.PERCENT
					&& (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && sqlMeaAggFun == QueryFunction.SUM) {
				
				
				// Read once per qualifying measure; it supplies both the engine and its
				// configuration for the engine path.
				InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
				
				if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {
					
					//------------------------CE------------------------
					
					ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
					
					ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
					
					// This repeats the criteria conversion in getInsights, so that each measure's
					// sum here uses the same filters as the sums there.
					ComputationCriteria[] computationCriterias = null;
					InsightCriteria[] insightCriterias = insightCriteria;
					if(insightCriterias != null && insightCriterias.length > 0) {
						List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
						for (InsightCriteria criteria: insightCriterias) {
							criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
						}
						computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
					}
					
					AggregateParams aggregateParamsFirst = new AggregateParams(computationMeasure, null, computationCriterias, insightConfiguration.getcNEngineConfiguration());
					Aggregate aggregate = computationEngine.getSum(aggregateParamsFirst);
					// As in getInsights, the engine's sum is converted through its text form into
					// a Numeric of the column's type.
					Numeric aggVal = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), String.valueOf(aggregate.getSum()));
							
					sumMeasureColVSVal.put(measureCol, aggVal);
					
				}else {
				
				// Only one select column is queried: the measure under its aggregate function,
				// which the condition above fixes as SUM. No grouping or other query arguments are
				// given, so one total row is expected.
				List<QueryColumn> queryColList = new ArrayList<QueryColumn>();
				
				QueryColumn queryColAvg = new QueryColumn(measureCol, sqlMeaAggFun);
				queryColList.add(queryColAvg);
			
				QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
				
				Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);

				// The DB API is chosen per measure from its formula-column flag, not taken from
				// the one held by this finder.
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());

				QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightParentMeta, Boolean.FALSE);
				
				QueryRowData[] rowDataArr = queryData.getSQLRowData();

				if(rowDataArr != null && rowDataArr.length == 1) {

					QueryRowData rowData = rowDataArr[0];

					// Every entry writes under the same measureCol key, so if several display
					// columns came back, the last one's value would be kept.
					for(Map.Entry<String, QueryColumn> entry : dispColVSQueryColumn.entrySet()){
						String dispCol = entry.getKey();
						QueryColumn queryCol = entry.getValue();
					
						CellInfo cellInfo = rowData.getData(dispCol);
						String aggValStr = cellInfo.getValue();
						// The value is parsed using queryColAvg, the single select column built
						// above, rather than the entry's own column.
						Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);
						
						sumMeasureColVSVal.put(measureCol, aggVal);
					}
				}
				}
			}
		}
		
		return sumMeasureColVSVal;
	}

	/**
	 * getInsights keeps its working data in locals and a set passed in, not in fields of this
	 * class.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	/**
	 * This label and the sub-category label are passed to getCommonInsightGroup when the insight
	 * group is built.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "MEASURE_COMPARISION";
	}

	@Override
	public String getDescriptiveNameForLog() {
		// Name used to identify this finder in logs.
		return "PERCENT_BTW_MEASURES";
	}

}

/*
 * Produces count insights for measure columns. For each measure that passes validate, it narrates
 * either an engine distinct count or a one-row SQL COUNT or SUM. The public getInsights passes the
 * constructor's meta to the private overload. The overload may replace that meta with one from a
 * MeaCountInsightConfig and only then applies the blacklist test. A user property, read per
 * measure, chooses between the computation engine and the SQL query. Every value obtained becomes
 * an insight with no minimum, and results go into an unordered set in which equal insights
 * collapse.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.DistinctCountParams;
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
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MeaCountInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MeaCountInsight extends InsightFinder {

	public MeaCountInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	public MeaCountInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta,insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * Reads only measures[0], so the array must be non-empty, and dimensionCols must be non-null
	 * for its length to be read. It passes when the measure is not a PERCENT datatype, has no
	 * window or a NORMAL window, and has COUNT as its aggregate function. It also needs either at
	 * least one dimension or a measure SQL function that is non-null and not COUNT. For example,
	 * with zero dimensions and a measure whose SQL function is COUNT, the check fails.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensionCols) {
		InsightMeasure measureCol = measures[0];
		Function function = measureCol.getFunction();
		WindowFunction windowFunction = measureCol.getWindowFunction() != null 
				? measureCol.getWindowFunction().getWindowFunctionType() : null;
		// A measure without a window function is treated the same as one with a NORMAL window.
		boolean noWindow = windowFunction == null || windowFunction.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
		return notPercent && noWindow && ((dimensionCols.length>0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.COUNT))
				&& sqlMeaAggFun == QueryFunction.COUNT);
	}
	
	@Override
	public Insight[] getInsights() throws NLPException {
		// HashSet drops equal insights but keeps no order, so the returned array's order is not
		// tied to measure order.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightMeta = this.insightPCMeta;
		// No blacklist test here; the overload applies it after any configuration meta has
		// replaced this one.
		getInsights(insightMeta, insightConfiguration, insights);	
		return insights.toArray(new Insight[insights.size()]);
	}
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights) throws NLPException {
		try {
			if(insightConfiguration!=null && insightConfiguration instanceof MeaCountInsightConfig) {
				MeaCountInsightConfig meaCountInsightConfig = (MeaCountInsightConfig) insightConfiguration;
				if(meaCountInsightConfig.getInsightMeta()!=null) {
					insightMeta = meaCountInsightConfig.getInsightMeta();
				}
			}
			// The blacklist test applies to whichever meta is in effect after the configuration
			// override.
			if(!insightMeta.isMetaBlackListed()) {
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				for (InsightMeasure measureCol : measureCols) {
					// validate receives this single measure in array form together with all of the
					// meta's dimensions.
					if (validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensionCols)) {
						InsightsOverallConfiguration insightOverallConfiguration=dbProp.getInsightConfiguration();
						// Defaults to false, so the SQL branch runs unless the property is set.
						if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {						
							ComputationEngine computationEngine=insightOverallConfiguration.getComputationEngine();
							ComputationMeasure computationMeasure=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);							
							ComputationCriteria[] computationCriterias = null;	
							InsightCriteria[] insightCriterias = insightMeta.getCriteria();	
							// With null or empty criteria the engine receives null criteria.
							if(insightCriterias!=null && insightCriterias.length>0) {
								List<ComputationCriteria> criteriaList=new ArrayList<ComputationCriteria>();
								for(InsightCriteria criteria:insightCriterias) {
									criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
								}	
								computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							}							
							// The measure slot is filled and the dimension slot is null, so the
							// engine counts distinct values of this measure.
							DistinctCountParams distinctCountParams=new DistinctCountParams(computationMeasure, null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
							Count count=computationEngine.getDistinctCount(distinctCountParams);	
							// The engine's count is turned into text and parsed back according to
							// the measure's column type.
							Numeric aggVal = InsightSQLiteUtil.getNumericVal(measureCol.getColumnType(), String.valueOf(count.getValue()));
							// Unlike a threshold check, every valid measure reaches narration on
							// this path, even when the count is 0 or 1.
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(),insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);							
							Insight insight = InsightNarrator.getCountInsightNarration1(measureCol, null, aggVal, insightGroup, dbProp.getInsightConfiguration());						
							insights.add(insight);						
						}else {
							Function rawFunction = measureCol.getFunction();
							List<QueryColumn> queryColList = new ArrayList<>();
							// Raw values are counted; already-counted values are summed up
							Function function = null;
							if (rawFunction == Function.ACTUAL) {
								function = Function.COUNT;
							} else if (rawFunction == Function.COUNT) {
								function = Function.SUM;
							}
							if(function!=null) {
								QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, InsightFinderUtil.getSQLFunction(function));
								QueryColumn queryColAvg = new QueryColumn(measureCol, sqlMeaAggFun);
								queryColList.add(queryColAvg);
								QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
								Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);
								// The DB API implementation is chosen by whether the measure is a
								// formula column.
								InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());			
								// Only select columns are given, with no grouping or other
								// clauses, so one aggregate row is expected.
								QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);		
								QueryRowData[] rowDataArr = queryData.getSQLRowData();
								// A null result, no rows or several rows all produce no insight
								// for this measure.
								if(rowDataArr!=null && rowDataArr.length==1) {
									QueryRowData rowData = rowDataArr[0];
									Iterator<Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator();
									while(iterator.hasNext()) {
										Entry<String, QueryColumn> entry = iterator.next();
										String dispCol = entry.getKey();
										QueryColumn queryCol = entry.getValue();
										CellInfo cellInfo = rowData.getData(dispCol);
										String aggValStr = cellInfo.getValue();
										// Each entry yields an insight regardless of the parsed
										// value, so a count of zero is still narrated.
										Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);
										// The cast holds because the select column was built from
										// an InsightMeasure.
										InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup((InsightMeasure)queryCol.getInsightCol(), insightMeta.getCriteria(),insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);							
										Insight insight = InsightNarrator.getCountInsightNarration(queryCol, null, aggVal, insightGroup, dbProp.getInsightConfiguration());						
										insights.add(insight);
									}
								}
							}
						}
					}
				}
			}
		} catch (NLPException ne) {
			// NLPException passes through unchanged; any other exception is wrapped as
			// INSIGHT_FAILED.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	
	/**
	 * Returns TRUE; results are gathered in a set local to each getInsights call rather than in
	 * fields.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	/**
	 * These labels are passed into every measure insight group built above.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "COUNT";
	}

	@Override
	public String getDescriptiveNameForLog() {
		// Distinguishes this finder in logs from the dimension count finder, which shares the same
		// category labels.
		return "AGGREGATE_MEASURE_COUNT";
	}
	
}

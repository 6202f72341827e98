/*
 * Finds count insights for dimension columns by taking how many distinct values each eligible
 * dimension has under the meta's criteria and narrating the result when there is more than one.
 * The public getInsights skips a blacklisted parent meta. It then hands off to the private
 * overload, which may swap in the meta from a DimCountInsightConfig and walks the dimensions
 * through validate. For each accepted dimension it gets the distinct count from either the
 * computation engine or a one-row SQL aggregate query, depending on a user property read per
 * dimension. Each insight goes into the caller's set.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Count;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.params.DistinctCountParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.SQLUtil;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DimCountInsightConfig;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DimCountInsight extends InsightFinder {

	public DimCountInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}
	
	public DimCountInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta,insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * Accepts only a non-null dimension whose column type is PLAIN, ORG, ENUM, EMAIL or URL and
	 * whose function is ACTUAL; anything else, including a null dimension, yields false.
	 */
	public boolean validate(InsightDimension dimension) {
		if(dimension != null) {
			Function function = dimension.getFunction();
			ColumnType columnType = dimension.getColumnType();
			if((columnType == ColumnType.PLAIN || columnType == ColumnType.ORG || columnType == ColumnType.ENUM || columnType == ColumnType.EMAIL
					|| columnType == ColumnType.URL) && function == Function.ACTUAL) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}
	
	@Override
	public Insight[] getInsights() throws NLPException {
		// LinkedHashSet keeps insights in dimension order and collapses equal insights into one.
		Set<Insight> insights = new LinkedHashSet<Insight>();
		InsightMeta insightParentMeta = this.insightPCMeta;
		// The blacklist test uses the constructor's meta; a meta swapped in from the configuration
		// inside the overload is not tested here.
		if(!insightParentMeta.isMetaBlackListed()) {
			getInsights(insightParentMeta, insightConfiguration, insights);
		}
		return insights.toArray(new Insight[insights.size()]);
	}
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights) throws NLPException {
		try {
			// Only a DimCountInsightConfig that carries its own meta replaces the passed meta; a
			// null or other configuration leaves it as is.
			if(insightConfiguration!=null && insightConfiguration instanceof DimCountInsightConfig) {
				DimCountInsightConfig dimCountInsightConfig = (DimCountInsightConfig) insightConfiguration;
				if(dimCountInsightConfig.getInsightMeta()!=null) {
					insightMeta = dimCountInsightConfig.getInsightMeta();
				}
			}
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for (InsightDimension dimension : dimensionCols) {
				if (validate(dimension)) {
					InsightsOverallConfiguration insightOverallConfiguration=dbProp.getInsightConfiguration();
					// Defaults to false, so the SQL branch runs unless the property is set; it is
					// read again for each accepted dimension.
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {						
						ComputationEngine computationEngine=insightOverallConfiguration.getComputationEngine();
						ComputationDimension computationDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dimension);						
						ComputationCriteria[] computationCriterias = null;	
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();	
						// With null or empty criteria the array stays null and is passed to the
						// engine as null.
						if(insightCriterias!=null && insightCriterias.length>0) {
							List<ComputationCriteria> criteriaList=new ArrayList<ComputationCriteria>();
							for(InsightCriteria criteria:insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));								
							}	
							computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
						}						
						// The measure slot is null and the dimension slot is filled, so the engine
						// counts distinct values of this dimension.
						DistinctCountParams countParams=new DistinctCountParams(null, computationDimension, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration());
						Count count=computationEngine.getDistinctCount(countParams);	
						// The engine's count is turned into text and parsed back according to the
						// dimension's column type.
						Numeric aggVal = InsightSQLiteUtil.getNumericVal(dimension.getColumnType(), String.valueOf(count.getValue()));
						// A count of 0 or 1 produces nothing; for example 7 distinct values
						// produce one insight, a single repeated value produces none.
						if(aggVal.toLong()>1) {
							InsightGroup insightGroup = new InsightsNarrationEngine().getDimensionInsightGroup(dimension, insightMeta.getCriteria(),insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);							
							Insight insight = InsightNarrator.getCountInsightNarration1(dimension, null, aggVal, insightGroup, dbProp.getInsightConfiguration());						
							insights.add(insight);
						}						
					}else {
						List<QueryColumn> queryColList = new ArrayList<>();
						// The aggregate is fixed to distinct count and mapped first to a SQL
						// function, then to the aggregate function used for this dimension.
						Function function = Function.DISTINCT_COUNT;
						if (function != null) {
							QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(dimension, InsightFinderUtil.getSQLFunction(function));
							QueryColumn queryColAvg = new QueryColumn(dimension, sqlMeaAggFun);
							queryColList.add(queryColAvg);
							QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
							Map<String, QueryColumn> dispColVSQueryColumn = SQLUtil.getDispColVSQueryCol(selectColumns);
							// A fresh DB API from the factory with false is used here, not the one
							// passed to the constructor.
							InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);			
							// Only select columns are given, with no grouping or other clauses, so
							// the query is expected to return one aggregate row.
							QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, null, null, null, null, null, null, this.dbProp, insightMeta, Boolean.FALSE);		
							QueryRowData[] rowDataArr = queryData.getSQLRowData();
							// A null result, no rows or several rows all produce no insight for
							// this dimension.
							if(rowDataArr!=null && rowDataArr.length==1) {
								QueryRowData rowData = rowDataArr[0];
								// Each display column name is used to read its cell from the
								// single row.
								Iterator<Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator();
								while(iterator.hasNext()) {
									Entry<String, QueryColumn> entry = iterator.next();
									String dispCol = entry.getKey();
									QueryColumn queryCol = entry.getValue();
									CellInfo cellInfo = rowData.getData(dispCol);
									String aggValStr = cellInfo.getValue();
									Numeric aggVal = InsightSQLiteUtil.getNumericVal(queryColAvg, aggValStr);
									if(aggVal.toLong()>1) {
										// The cast holds because the select column was built from
										// an InsightDimension.
										InsightGroup insightGroup = new InsightsNarrationEngine().getDimensionInsightGroup((InsightDimension)queryCol.getInsightCol(), insightMeta.getCriteria(),insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);							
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
			// INSIGHT_FAILED so callers see one exception type.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	
	/**
	 * Returns TRUE; getInsights collects results in a set local to each call rather than in
	 * fields.
	 */
	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	/**
	 * These category and subcategory labels are passed into every insight group built above.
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
		// Distinguishes this finder in logs from the measure count finder, which shares the same
		// category labels.
		return "AGGREGATE_DIMENSION_COUNT";
	}
	
}

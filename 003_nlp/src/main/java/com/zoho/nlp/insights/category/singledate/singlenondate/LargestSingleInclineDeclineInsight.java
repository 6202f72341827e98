/*
 * Finds the largest incline and decline of a SUM measure over time, both across the whole measure
 * and per category value. For the parent meta and each child meta that is not blacklisted, every
 * measure that passes validate goes to handleGrowthByCategoryDate with the first date column and
 * the best non-date column. That method runs the largest-change query once without a category. It
 * runs it again with the category only when the distinct count lies between 1 and the threshold.
 * Both results go to InsightNarrator under an InsightGroup built from the measure and the meta's
 * criteria.
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.insights.trend.GrowthByDate;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This implements various types of trend insights 
 *
 */
public class LargestSingleInclineDeclineInsight extends InsightFinder
{
	private static final Logger LOGGER = Logger.getLogger(LargestSingleInclineDeclineInsight.class.getName());
	
	LargestSingleInclineDeclineInsight (InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * The parent meta is processed before the children, in array order, and all share one list, so
	 * the output keeps that order; blacklisted metas add nothing.
	 */
	@Override
	public Insight[] getInsights() throws NLPException
	{
	    List<Insight> insights = new ArrayList<Insight>(); 
		InsightMeta insightParentMeta = insightPCMeta.getInsightParentMeta();
		if(!insightParentMeta.isMetaBlackListed())
		{
			getInsights(insightParentMeta, insights);
		}
		
		InsightChildMeta[] insightChildrentMeta = insightPCMeta.getInsightChildrentMeta();
		for(InsightMeta insightChildMeta : insightChildrentMeta)
		{
			if(!insightChildMeta.isMetaBlackListed())
			{
				getInsights(insightChildMeta, insights);
			}
		}
		
		return insights.toArray(new Insight[insights.size()]);
	}
	
	/**
	 * There is no try block here, so an NLPException from handleGrowthByCategoryDate propagates
	 * and skips the remaining measures and metas.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException
	{
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for (int i=0;i<measureCols.length;i++)
			{
				InsightMeasure measureCol = measureCols[i];
				if (validate(measureCol,dimensionCols))
				{
					// get date and non-date cols
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();

					// validate guarantees at least one date dimension, so index 0 exists; any
					// further date dimensions are ignored.
					InsightDimension dateCol = dateCols[0];
					InsightDimension nonDateCol = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
			
				    //growth by  non-date and date.
					handleGrowthByCategoryDate(measureCol, dateCol, nonDateCol, insights, dbProp, insightMeta);
				}
			}
	}
	
	public boolean validate(InsightMeasure measureCol,InsightDimension[] dimensionCols)
	{
		// get date and non-date cols
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
		
		boolean testMesure = (grpMeaFun!=null) && (grpMeaFun== QueryFunction.SUM);
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		
		boolean notPercent = measureCol.getScalarDatatype()!=Datatype.PERCENT;
		
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length>0 && testMesure;
	}

	/**
	 * Adds insights only when the per-category growth was computed; otherwise the overall
	 * growthByDate is queried but dropped.
	 */
	private void handleGrowthByCategoryDate(InsightMeasure measureCol, 
			InsightDimension dateColumn, InsightDimension nonDateColumn, List<Insight> insights, DBProp dbProp, InsightMeta insightMeta ) throws NLPException
	{
		try
		{
			InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
			 
		    QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			if(grpMeaFun != null)
			{
				Function refinedDateFun =  insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);	
		        QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);
											        
				QueryColumn meaQueryCol = new QueryColumn(measureCol, grpMeaFun);
				QueryColumn dateQueryCol = new QueryColumn(dateColumn, refinedDateSQLFun);
				QueryColumn nonDateQueryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
		
				// One implementation, chosen by whether the measure is a formula column, serves
				// the overall growth query, the distinct count and the per-category growth query.
				InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());
				// Passing null for the category column here, and nonDateQueryCol below, is what
				// separates the GrowthByDate result from the GrowthByCategoryDate one.
				GrowthByDate growthByDate = (GrowthByDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, null, dbProp, insightMeta, Boolean.FALSE);
				
				QueryColumn nonDateQryDCCol = new QueryColumn(nonDateColumn, QueryFunction.DISTINCT_COUNT);
				QueryData nonDateQryDCData = insightDBAPIImpl.getQueryData(new QueryColumn[]{nonDateQryDCCol}, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
				
				GrowthByCategoryDate growthByCategoryDate =null;
				QueryRowData[] nonDateQryDCRowDataArr = nonDateQryDCData.getSQLRowData();
				if(nonDateQryDCRowDataArr != null && nonDateQryDCRowDataArr.length==1)
				{
					CellInfo nonDateQryCellInfo = nonDateQryDCRowDataArr[0].getCellInfoMap().get(nonDateQryDCCol.getDBAliasColName());
					if(nonDateQryCellInfo!=null && nonDateQryCellInfo.getValue()!=null)
					{
						Integer dc = Integer.parseInt(nonDateQryCellInfo.getValue());
						// For example, a count of 0, or one above the threshold, skips the
						// per-category query and with it all narration for this measure. A
						// non-numeric count makes parseInt throw, and the catch below wraps that
						// as INSIGHT_FAILED.
						if((dc>0) && (dc<=InsightConstants.GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD))
						{
							growthByCategoryDate = (GrowthByCategoryDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, nonDateQueryCol, dbProp, insightMeta, Boolean.FALSE);
						}
					}
				}
				
				if(growthByCategoryDate!=null)
				{
					//Get InsightGroup
					InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measureCol, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
					
					// Narration receives both growth results, the date grouping function, the
					// non-date column and the insight configuration from dbProp, and every insight
					// it returns is appended.
					ArrayList<Insight> insightsList = InsightNarrator.getGrowthInsightNarration(growthByDate, growthByCategoryDate, refinedDateSQLFun, nonDateColumn, insightGroup, dbProp.getInsightConfiguration());
					insights.addAll(insightsList);
				}
			}
		}
		
		catch(NLPException ne)
		{
			throw ne;
		}

		catch (Exception e)
		{
			// Other exceptions become INSIGHT_FAILED with a message attached, while an
			// NLPException is rethrown unchanged.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e, "Exception occured while handling growth insights");
		}
	}
	
	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	/**
	 * These labels feed getMeasureInsightGroup and match those of CriteriaWiseInclineDecline;
	 * getDescriptiveNameForLog differs.
	 */
	@Override
	public String getInsightCategoryLabel()
	{
		return "CRITERIA_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel()
	{
		return  "INCLINE_DECLINE";
	}
	
	@Override
	public String getDescriptiveNameForLog()
	{
		return "LARGEST_INCLINE_DECLINE";
	}
	
	
}

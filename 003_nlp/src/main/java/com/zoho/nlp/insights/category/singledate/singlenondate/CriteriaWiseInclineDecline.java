/*
 * Finds criteria-wise incline and decline trend insights for SUM measures. For the parent meta and
 * each child meta that is not blacklisted, every measure that passes validate is paired with the
 * first date dimension and the best non-date dimension. A distinct-count query on the non-date
 * column decides whether the per-category largest-change query runs. getAllowedCriteria then
 * fetches a capped, sorted set of category values. The growth result, those values and the date
 * grouping function go to InsightNarrator, and every insight in the returned map is appended to
 * the list.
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
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.trend.GrowthByCategoryDate;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This implements various types of trend insights 
 *
 */
public class CriteriaWiseInclineDecline extends InsightFinder
{
	private static final Logger LOGGER = Logger.getLogger(CriteriaWiseInclineDecline.class.getName());
	
	CriteriaWiseInclineDecline (InsightPCMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * The parent meta runs first, then each child meta in array order, and all of them append to
	 * one list, so parent insights come before child ones. A blacklisted meta adds nothing, and if
	 * every meta is skipped the result is an empty array.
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
	 * Any exception that is not an NLPException, such as one from a non-numeric count, is wrapped
	 * as INSIGHT_FAILED. It propagates out of getInsights, so a failing measure stops the whole
	 * run, not just that measure.
	 */
	private void getInsights(InsightMeta insightMeta, List<Insight> insights) throws NLPException
	{
		try
		{
			InsightSQLiteUtilAPI insightSQLiteUtilAPI = new InsightSQLiteUtilAPI();
			
			InsightMeasure[] measureCols = insightMeta.getMeasures();
			InsightDimension[] dimensionCols = insightMeta.getDimensions();
			for (InsightMeasure measureCol : measureCols)
			{
				if (validate(measureCol,dimensionCols))
				{
					// get date and non-date cols
					Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
					InsightDimension[] dateCols = dimIndeces.getFirst();
					InsightDimension[] nonDateCols = dimIndeces.getSecond();

					// Index 0 exists because validate rejects measures with no date dimension;
					// when there are several date dimensions, only the first is used.
					InsightDimension dateColumn = dateCols[0];
					InsightDimension nonDateColumn = (InsightDimension) InsightColumnUtil.getBestColumn(nonDateCols, dbProp.getdBDetails());
					
					QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		
					QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
					
					// The grouping function chosen for the date column is also passed to
					// narration, so the narrated period matches the grouping used in the query.
					Function refinedDateFun =  insightSQLiteUtilAPI.getBestGrpByDateFun(dateColumn, dbProp, insightMeta);	
					QueryFunction refinedDateSQLFun = InsightFinderUtil.getSQLFunction(refinedDateFun);
									        
					QueryColumn meaQueryCol = new QueryColumn(measureCol, grpMeaFun);
					QueryColumn dateQueryCol = new QueryColumn(dateColumn, refinedDateSQLFun);
					QueryColumn nonDateQueryCol = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
						
					// This second column on the same dimension applies DISTINCT_COUNT with no
					// grouping, so the query below is expected to return exactly one row holding
					// the number of category values.
					QueryColumn nonDateQryDCCol = new QueryColumn(nonDateColumn, QueryFunction.DISTINCT_COUNT);
			        
					if(grpMeaFun != null)
					{
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
						QueryData nonDateQryDCData = insightDBAPIImpl.getQueryData(new QueryColumn[]{nonDateQryDCCol}, null, null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
						
						GrowthByCategoryDate growthByCategoryDate =null;
						QueryRowData[] nonDateQryDCRowDataArr = nonDateQryDCData.getSQLRowData();
						if(nonDateQryDCRowDataArr != null && nonDateQryDCRowDataArr.length==1)
						{
							CellInfo nonDateQryCellInfo = nonDateQryDCRowDataArr[0].getCellInfoMap().get(nonDateQryDCCol.getDBAliasColName());
							if(nonDateQryCellInfo!=null && nonDateQryCellInfo.getValue()!=null)
							{
								// parseInt throws on a non-numeric value, and the outer catch
								// turns that into INSIGHT_FAILED. For example, with a count of 8
								// the growth query runs only if the threshold is 8 or more; a
								// count of 0 also passes this test.
								Integer dc = Integer.parseInt(nonDateQryCellInfo.getValue());
								// category-wise growth only when the number of distinct values is within the threshold
								if(dc<=InsightConstants.GROWTH_CATEGORY_VALUES_COUNT_THRESHOLD)
								{
									// The count query above always uses the implementation
									// obtained with false, whereas this growth query picks one by
									// whether the measure is a formula column.
									insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn()); 
									growthByCategoryDate = (GrowthByCategoryDate) insightDBAPIImpl.getLargestChange(meaQueryCol, dateQueryCol, nonDateQueryCol, dbProp, insightMeta, Boolean.FALSE);
								}
							}
						}
						
						Set<String> allowedCriteria = getAllowedCriteria(dateColumn,nonDateColumn,insightMeta);
						// Narration runs even when growthByCategoryDate stayed null, which happens
						// when the count query did not return exactly one row, its cell was null,
						// or the count exceeded the threshold.
						Map<String, Insight> catValVSInsight = InsightNarrator.getOnlyOneNonDateColTrendInsightNarration(measureCol, nonDateColumn, growthByCategoryDate, allowedCriteria, refinedDateSQLFun, insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
						insights.addAll(catValVSInsight.values());
					}
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
	 	catch (Exception e)
		{
	 		throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
	}
	
	/**
	 * Accepts a measure only when its aggregate function resolves to SUM, it has no window, its
	 * scalar type is not PERCENT, and the dimensions split into at least one date and at least one
	 * non-date column.
	 */
	public boolean validate(InsightMeasure measureCol,InsightDimension[] dimensionCols)
	{
		// get date and non-date cols
		Pair<InsightDimension[], InsightDimension[]> dimIndeces = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols);
		InsightDimension[] dateColIndeces = dimIndeces.getFirst();
		InsightDimension[] nonDateColIndeces = dimIndeces.getSecond();
		
		QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		
		QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
				
		boolean testMesure = (grpMeaFun!=null) && (grpMeaFun == QueryFunction.SUM);
		boolean window = InsightFinderUtil.isWindowPresent(measureCol);
		boolean notPercent = measureCol.getScalarDatatype()!=Datatype.PERCENT;
		
		return notPercent && !window && dateColIndeces.length > 0 && nonDateColIndeces.length>0 && testMesure;
	}
	
	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	 /**
	  * Groups rows by the non-date value, selecting it with a COUNT of the date column, and
	  * collects those values into a set. The HashSet drops duplicate values, and a null row array
	  * gives an empty set.
	  */
	 private Set<String> getAllowedCriteria(InsightDimension dateColumn, InsightDimension nonDateColumn, InsightMeta insightMeta ) throws NLPException {
    Set<String> nonDateValues = new HashSet<String>();

    QueryColumn nonDateQueryColumn = new QueryColumn(nonDateColumn, QueryFunction.ACTUAL);
    QueryColumn timePoints=new QueryColumn(dateColumn, QueryFunction.COUNT);

    List<QueryColumn> selColumns = new ArrayList<QueryColumn>();
    selColumns.add(nonDateQueryColumn);
    selColumns.add(timePoints);

    List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
    groupByCols.add(nonDateQueryColumn);
    Integer criteriaLimit = SingleDateSIngleDimensionCategoryHelper.MAX_CRITERIA_LIMIT;

    try 
    {
      InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);	
      // The arguments 2 and Sort.DESCENDING set the row order, and criteriaLimit caps how many
      // category values can come back.
      QueryData queryData = insightDBAPIImpl.getQueryData(selColumns.toArray(new QueryColumn[selColumns.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), 2, Sort.DESCENDING, null, null, criteriaLimit, dbProp, insightMeta, Boolean.FALSE);
      
      QueryRowData[] queryRowData = queryData.getSQLRowData();
      
      if(queryRowData!=null)
      {
    	  for(QueryRowData row:queryRowData)
      	  {
    		 CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
    	     nonDateValues.add(cellInfo.getValue());
    	  }
      }
    }
    catch (NLPException ne)
	{
		throw ne;
	}
    catch (Exception ex)
    {
      NLPException nlpException = new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
      throw nlpException;
    }

    return nonDateValues;
  }
	 
	/**
	 * This label and the sub-category label are passed to InsightNarrator in getInsights. They are
	 * the same as in LargestSingleInclineDeclineInsight; only the log name tells the two finders
	 * apart.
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
		return "CRITERIA_WISE_INCLINE_DECLINE";
	}
	
}

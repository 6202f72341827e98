/*
 * Finds time-over-time growth insights for one measure against one date dimension and turns them
 * into narrated Insight objects. getInsights checks a feature flag, then, for each measure that
 * validate accepts, picks the date column and finds a high-growth and a low-growth period. It
 * takes one of two paths: the computation engine when the ZIA_INSIGHTS_CE_ENGINE_ENABLE user
 * property is true, otherwise two growth queries on the database API. Both paths need at least
 * three periods before they narrate anything. A TimeOverTimeInsightConfig, when given, overrides
 * the meta, the preferred date index and the growth configuration.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.TimeOverTimeGrowth;
import com.zoho.nlp.computationengine.configuration.GrowthConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.params.TimeOverTimeGrowthParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteDBAPI;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.TimeOverTimeInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Reads the inherited fields insightPCMeta, insightConfiguration, insightDBAPIImpl and dbProp,
 * which the superclass constructors receive.
 */
public class TimeOverTimeInsight extends InsightFinder
{
	private static final Logger LOGGER = Logger.getLogger(InsightSQLiteDBAPI.class.getName());
	
	public TimeOverTimeInsight(InsightMeta insightsMeta , InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super(insightsMeta,insightDBAPIImpl, dbProp);
	}
	
	public TimeOverTimeInsight(InsightMeta insightsMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp)
	{
		super( insightsMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	/**
	 * Only measureCols[0] is examined; getInsights passes a one-element array per measure. The
	 * result is true only when the dimensions hold exactly one date column, there is no window
	 * function or a NORMAL one, and the aggregated function is SUM, COUNT, DISTINCT_COUNT, FORMULA
	 * or AVG. For example, two date dimensions give false even for a SUM measure.
	 */
	public boolean validate(InsightMeasure []measureCols,InsightDimension []dimensionCols)
	{
		InsightDimension []dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
		if(dateCols.length==1)
		{
			InsightMeasure measureCol = measureCols[0];
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol,meaFun);
			// Reads the window type null-safely; a measure without a window function counts as no
			// window.
			WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);

			return noWindow && (grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT || grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG));

		}
		return false;
	}
	
	@Override
	public Insight[] getInsights() throws NLPException 
	{
		// When the flag is off, an empty array is returned rather than null.
		List<Insight> insights = new ArrayList<Insight>();
        if(NLPUtil.isYOYInsightEnabled())
        {
            // This meta is only a default; a TimeOverTimeInsightConfig replaces it inside the
            // private overload.
            InsightMeta insightMeta = insightPCMeta;
            getInsights(insightMeta, insightConfiguration, insights);
        }
		return insights.toArray(new Insight[insights.size()]);
	}
	
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, List<Insight> insights) throws NLPException
	{
		try
		{
			Integer preferredDateColIndex = null;
			InsightDimension dateCol = null;
			GrowthConfiguration config = null;
			// The configured meta replaces the passed one even when it is null, and in that case
			// no insight is produced.
			if(insightConfiguration != null && insightConfiguration instanceof TimeOverTimeInsightConfig)
			{
				TimeOverTimeInsightConfig timeOverTimeInsightConfig = (TimeOverTimeInsightConfig) insightConfiguration;
				insightMeta = timeOverTimeInsightConfig.getInsightMeta();
				preferredDateColIndex = timeOverTimeInsightConfig.getTargetDateDimIndex();
				config = timeOverTimeInsightConfig.getGrowthConfiguration();
			}
			if(insightMeta != null && !insightMeta.isMetaBlackListed())
			{
				InsightMeasure []measureCols = insightMeta.getMeasures();
				InsightDimension []dimensionCols = insightMeta.getDimensions();
				Object []minValues = null;
				Object []maxValues = null;
				for(int i=0;i<measureCols.length;i++)
				{
					InsightMeasure measure = measureCols[i];
					if(validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols))
					{
						// The preferred index points into all dimensions, not only the date ones,
						// and is used without checking that it names a date column.
						if(preferredDateColIndex != null)
						{
							dateCol = dimensionCols[preferredDateColIndex.intValue()];
						}
						else
						{
							InsightDimension []dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
							// validate has already ensured there is exactly one date column, so
							// index 0 exists here.
							dateCol = dateCols[0];
						}
						// The first of these grouping functions is later converted for the
						// narrator; all of them group the dates in the database path.
						QueryFunction dateFuns[] = InsightFinderUtil.getDateGrpFunctions(dateCol,null, dbProp, insightMeta);
						
						InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
						if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE",false))
						{
							ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
							ComputationMeasure computationMeasure =  ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
							ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
							
							// Stays null when the meta has no criteria, and is passed to the
							// engine as null.
							ComputationCriteria []computationCriterias = null;
							InsightCriteria insightCriterias[] = insightMeta.getCriteria();
							if(insightCriterias != null && insightCriterias.length > 0)
							{
								List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
								for(InsightCriteria criteria : insightCriterias)
								{
									criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
								}
								computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							}
							// A default is built only when the configuration gave none. It maps
							// the date grouping to a period ordered by growth percentage; for
							// example, ABS_MONTH gives Period.MONTH. Any other function leaves
							// config null.
							if(config == null && dateCol.getFunction()!= null)
							{
								switch(dateCol.getFunction()) 
								{
									case YEAR : 
										config = new GrowthConfiguration(GrowthConfiguration.Period.YEAR, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
										break;
									case ABS_QUARTER : 
										config = new GrowthConfiguration(GrowthConfiguration.Period.QUARTER, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
										break;
									case ABS_MONTH : 
										config = new GrowthConfiguration(GrowthConfiguration.Period.MONTH, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
										break;	
									case ABS_WEEK :
										config = new GrowthConfiguration(GrowthConfiguration.Period.WEEK, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
										break;
									case FULLDATE : 
										config = new GrowthConfiguration(GrowthConfiguration.Period.DAY, GrowthConfiguration.OrderBy.GROWTH_PERCENTAGE);
										break;
								}
							}
							TimeOverTimeGrowthParams timeOverTimeGrowthParams = new TimeOverTimeGrowthParams(computationMeasure, computationDimension, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), config);
							TimeOverTimeGrowth timeOverTimeGrowth = computationEngine.getTimeOverTimeGrowth(timeOverTimeGrowthParams);
							Map<String, Pair<String,String>> categoryGrowthMap = timeOverTimeGrowth.getCategoryGrowthMap();
							// Fewer than three periods in the engine's map gives no insight, and
							// the return also skips every later measure.
							if(categoryGrowthMap.size() < 3)
							{
								return;
							}
							// The low-growth period is taken as the first key, in the map's
							// iteration order, whose growth value is non-null.
							String lowGrowthDate = null;
							for(String key : categoryGrowthMap.keySet())
							{
								if(categoryGrowthMap.get(key).getSecond() != null)
								{
									lowGrowthDate = key;
									break;
								}
							}
							// key of the last entry in the growth map
							String highGrowthDate = categoryGrowthMap.entrySet().stream().reduce((one, two) -> two).get().getKey();

							// Growth values arrive as strings; a non-numeric one throws
							// NumberFormatException, which the catch below wraps as
							// INSIGHT_FAILED.
							Double lowGrowthValue = Double.parseDouble(categoryGrowthMap.get(lowGrowthDate).getSecond());
							Double highGrowthValue = Double.parseDouble(categoryGrowthMap.get(highGrowthDate).getSecond());
							
							GenericDouble highGrowthNumeric = new GenericDouble(highGrowthValue);
							GenericDouble lowGrowthNumeric = new GenericDouble(lowGrowthValue);
							// Both numbers are formatted with two digits for narration.
							highGrowthNumeric.setFormatDigits(2);
							lowGrowthNumeric.setFormatDigits(2);
							
							// The group uses this finder's category and subcategory labels, so
							// both paths file insights under the same group.
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							// The narrator receives the same arguments in both paths, so only the
							// source of the two periods and values differs.
							Insight insight = InsightNarrator.getTimeOverTimeInsight(measure, dateCol, highGrowthNumeric, lowGrowthNumeric, highGrowthDate, lowGrowthDate, measure.getFunction(),InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, null, dbProp.getInsightConfiguration());
							insights.add(insight);
							
						}
						else
						{
							// Chooses the API by whether the measure is a formula column; the
							// queries below still use the instance's insightDBAPIImpl.
							InsightDBAPIFactory.getInsightDBAPIInterface(measure.isFormulaColumn());
							// The dates are grouped by the date group functions, so this counts
							// distinct periods. For example, three dates in the same period count
							// as one.
							int noOfDates = noOfDates(dateCol, insightMeta);
							// As with the engine path, this return also skips every later measure.
							// Fewer than three distinct periods gives no insight.
							if(noOfDates < 3)
							{
								return;
							}
							// The measure is aggregated through getAggMeasureFunction: an average
							// measure is averaged, every other one summed.
							QueryColumn measQryCol = new QueryColumn(measure,InsightFinderUtil.getAggMeasureFunction(measure, InsightFinderUtil.getSQLFunction(measure.getFunction()) == QueryFunction.AVG ? QueryFunction.AVG : QueryFunction.SUM));
							QueryColumn dateQryCol = new QueryColumn(dateCol,dateFuns);
						
						
							// minValues comes from the ascending growth query and maxValues from
							// the descending one; in each, element 0 is read as the period and
							// element 1 as the growth value.
							minValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol,dateQryCol,1,Sort.ASCENDING, 2, dbProp, insightMeta);
							maxValues = this.insightDBAPIImpl.getTimeOverTimeGrowth(measQryCol,dateQryCol,1,Sort.DESCENDING, 1, dbProp, insightMeta);
							
							String highGrowthDate = new String(maxValues[0].toString());
							String lowGrowthDate = new String(minValues[0].toString());
							
							// Parsing the value's string form throws NumberFormatException on
							// non-numeric text, which becomes INSIGHT_FAILED.
							Double highGrowthValue = new Double(maxValues[1].toString());
							Double lowGrowthValue = new Double(minValues[1].toString());
							
							GenericDouble highGrowthNumeric = new GenericDouble(highGrowthValue);
							GenericDouble lowGrowthNumeric = new GenericDouble(lowGrowthValue);
							highGrowthNumeric.setFormatDigits(2);
							lowGrowthNumeric.setFormatDigits(2);
							
							InsightGroup insightGroup = new InsightsNarrationEngine().getMeasureInsightGroup(measure, insightMeta.getCriteria(), insightMeta, getInsightCategoryLabel(), getInsightSubCategoryLabel(), dbProp);
							Insight insight = InsightNarrator.getTimeOverTimeInsight(measure, dateCol, highGrowthNumeric, lowGrowthNumeric, highGrowthDate, lowGrowthDate, measure.getFunction(),InsightFinderUtil.getFunction(dateFuns[0]), insightGroup, null, dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	
	@Override
	public Boolean isThreadSafe()
	{
		// Reports TRUE, so callers may run this finder concurrently.
		return Boolean.TRUE;
	}
	
	@Override
	 public String getInsightCategoryLabel()
	{
		// Passed as the category label to getMeasureInsightGroup in both paths.
		return "DATE_INSIGHT_CATEGORY";
	}
	
	@Override
	 public String getInsightSubCategoryLabel()
	{
		// Subcategory label for the same insight group.
		return "MINMAX";
	}	

	@Override
	public String getDescriptiveNameForLog() 
	{
		return "TIME_OVER_TIME";
	}
	
	/**
	 * Counts distinct periods by running a grouped query that selects the date column under the
	 * same grouping functions the growth query uses; each returned row is one period. A null
	 * result or null rows gives 0, which makes the caller return. The API comes from the factory's
	 * non-formula choice, not from the instance field.
	 */
	private int noOfDates(InsightColumn dateColumn, InsightMeta insightMeta) throws Exception
	{
		InsightDimension dateDim = (InsightDimension) dateColumn;
		QueryColumn dateQueryColumn = new QueryColumn(dateDim, InsightFinderUtil.getDateGrpFunctions(dateDim, null, dbProp, insightMeta));
		List<QueryColumn> selectColumns = new ArrayList<QueryColumn>();
		selectColumns.add(dateQueryColumn);
		List<QueryColumn> groupByColumns = new ArrayList<QueryColumn>();
		groupByColumns.add(dateQueryColumn);
		
		InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
		// All the filter, sort and limit arguments are null, so every grouped row is returned and
		// counted.
		QueryData countQueryData = insightDBAPIImpl.getQueryData(selectColumns.toArray(new QueryColumn[selectColumns.size()]), groupByColumns.toArray(new QueryColumn[groupByColumns.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
		if(countQueryData != null)
		{
			QueryRowData rowData[] = countQueryData.getSQLRowData();
			if(rowData != null)
			{
				return rowData.length;
			}
		}
		return 0;		
	}
}

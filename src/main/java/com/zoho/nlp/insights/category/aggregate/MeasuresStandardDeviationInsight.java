/*
 * Produces one standard-deviation insight that compares exactly two summed measures of the query
 * metadata. getInsights takes the metadata and two optional column indexes from a
 * MeasureStandardDeviationInsightConfig. validate and getValidMeasures then decide whether exactly
 * two measures qualify, and handleStdDevInsight computes both deviations and narrates a single
 * insight from them. The deviations come from the computation engine or from a database query,
 * chosen by the ZIA_INSIGHTS_CE_ENGINE_ENABLE user property. Results are gathered in a set passed
 * down the calls, not stored in fields.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.StandardDeviationParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.MeasureStandardDeviationInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

public class MeasuresStandardDeviationInsight extends InsightFinder {
	private static final Logger LOGGER = Logger.getLogger(MeasuresStandardDeviationInsight.class.getName());

	/**
	 * Constructor with insightPCMeta, insightDBAPIImpl and dbProp arguments
	 * @param insightPCMeta
	 * @param insightDBAPIImpl
	 * @param dbProp
	 */
	public MeasuresStandardDeviationInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * Constructor with insightPCMeta, insightConfiguration, insightDBAPIImpl and dbProp arguments
	 * @param insightPCMeta
	 * @param insightConfiguration
	 * @param insightDBAPIImpl
	 * @param dbProp
	 */
	public MeasuresStandardDeviationInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}
	
	/**
	 * This method gets insights
	 * @throws NLPException 
	 */
	@Override
	public Insight[] getInsights() throws NLPException
	{
		// A HashSet keeps no order, though at most one insight is produced per call here, since
		// handleStdDevInsight runs once and adds at most one.
		Set<Insight> insights = new HashSet<Insight>();
		InsightMeta insightMeta = insightPCMeta;
		// insightPCMeta and insightConfiguration are inherited from InsightFinder; the private
		// overload may swap the metadata for one held by the configuration.
		getInsights(insightMeta, insightConfiguration, insights);
		return insights.toArray(new Insight[insights.size()]);
	}

	
	/**
	 * This method generates measure standard deviation Insights
	 * @param insightMeta
	 * @param insightConfiguration 
	 * @param insights 
	 * @throws NLPException 
	 */
	private void getInsights(InsightMeta insightMeta, InsightConfiguration insightConfiguration, Set<Insight> insights) throws NLPException 
	{
		try
		{
			// Null indexes mean the two measures are used in the order getValidMeasures returns
			// them.
			Integer primaryMeaColIndex = null;
			Integer secondaryMeaColIndex = null;
			// A configuration of any other type is ignored, leaving the constructor metadata and
			// the default measure order.
			if(insightConfiguration != null && insightConfiguration instanceof MeasureStandardDeviationInsightConfig)
			{
				MeasureStandardDeviationInsightConfig measureStandardDeviationInsightConfig = (MeasureStandardDeviationInsightConfig) insightConfiguration;
				// A configuration without its own metadata keeps the metadata passed in.
				if(measureStandardDeviationInsightConfig.getInsightMeta() != null)
				{
					insightMeta = measureStandardDeviationInsightConfig.getInsightMeta();
				}
				primaryMeaColIndex = measureStandardDeviationInsightConfig.getPrimaryMeaColIndex();
				secondaryMeaColIndex = measureStandardDeviationInsightConfig.getSecondaryMeaColIndex();
			}

			// Blacklisted metadata yields no insight and no error.
			if(!insightMeta.isMetaBlackListed())
			{
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();

				// validate counts measures that also pass the window and PERCENT checks, but
				// getValidMeasures drops those two checks, so its set can hold more than two
				// measures even when validate succeeds.
				if(validate(measureCols, dimensionCols))
				{
					Set<InsightMeasure> sumInsightColsSet = getValidMeasures(measureCols,dimensionCols, dbProp);
					// Example: three measures aggregated with SUM, one of them of PERCENT
					// datatype. validate counts two and returns true, getValidMeasures keeps all
					// three, and this size check skips the insight.
					if(sumInsightColsSet.size() == 2)
					{
						// The array order follows the measure column order, and the configured indexes
						// refer to that order. An index other than 0 or 1 throws, and the catch
						// below reports it as INSIGHT_FAILED.
						InsightMeasure[] sumInsightColsArr = sumInsightColsSet.toArray(new InsightMeasure[sumInsightColsSet.size()]);
						InsightMeasure firstMeasureCol = sumInsightColsArr[0];
						InsightMeasure secondMeasureCol = sumInsightColsArr[1];
						// Both indexes may name the same entry, e.g. 1 and 1, in which case the
						// same measure is passed as first and second.
						if(primaryMeaColIndex != null)
						{
							firstMeasureCol = sumInsightColsArr[primaryMeaColIndex];
						}
						if(secondaryMeaColIndex != null)
						{
							secondMeasureCol = sumInsightColsArr[secondaryMeaColIndex];
						}
						handleStdDevInsight(insights, firstMeasureCol, secondMeasureCol, dbProp, insightMeta);
					}
				}
			}
		}
		catch (Exception e) 
		{
			// Exceptions from the body are rewrapped here as INSIGHT_FAILED, with the original as
			// cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
	}

	/**
	 * This method validates whether given metadata contains two normal aggregation measure
	 * @param measureCols
	 * @param dimensionCols
	 * @return
	 */
	public static boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		
		// Exactly two measures must match, so one or three qualifying measures both fail.
		int sumMeasureColCount = 0;
		for(InsightMeasure measureCol:measureCols)
		{
			
			Function function = measureCol.getFunction();
			WindowFunction windowFunction = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;		
			// getSQLFunction maps the measure's function, and getAggMeasureFunction derives the
			// aggregate from that result; the aggregate must be SUM.
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
			// A measure counts only if it has no window function or a NORMAL one, is not PERCENT,
			// and aggregates with SUM. Without dimensions, a measure whose SQL function is SUM or
			// null is also rejected; with any dimension, only the aggregate function decides.
			if(
				(windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)) &&
				notPercent &&
				(dimensionCols.length > 0 || ( sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) &&
			   (sqlMeaAggFun == QueryFunction.SUM)
			)
			{
				sumMeasureColCount = sumMeasureColCount + 1;
			}
		}

		return sumMeasureColCount == 2;	
	}
	
	/**
	 * This method handles standard deviation insight 
	 * @param insights
	 * @param firstMeaCol
	 * @param secondMeaCol
	 * @param dbProp
	 * @param insightMeta
	 * @throws NLPException 
	 */
	private void handleStdDevInsight(Set<Insight> insights, InsightMeasure firstMeaCol,
			InsightMeasure secondMeaCol, DBProp dbProp, InsightMeta insightMeta) throws NLPException {
			try
			{
				// Both measures must carry Function.DIMENSION. For any other function, or a null
				// one, the method returns without adding an insight.
				Function firstMeaFun = firstMeaCol.getFunction();
				Function secondMeaFun = secondMeaCol.getFunction();
				if(firstMeaFun != null && secondMeaFun != null && firstMeaFun == Function.DIMENSION && secondMeaFun == Function.DIMENSION)
				{
					InsightsOverallConfiguration insightConfiguration = dbProp.getInsightConfiguration();
					// The user property defaults to false, so the database branch below runs
					// unless it is set.
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false))
					{
						ComputationEngine computationEngine = insightConfiguration.getComputationEngine();
						ComputationMeasure computationMeasure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(firstMeaCol);
						ComputationMeasure computationMeasure2 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(secondMeaCol);
						// Both deviation requests share the criteria converted from the metadata
						// and the same engine configuration.
						ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
						StandardDeviationParams firstStandardDeviationParams = new StandardDeviationParams(computationMeasure1, computationCriterias, insightConfiguration.getcNEngineConfiguration());
						StandardDeviationParams secondStandardDeviationParams = new StandardDeviationParams(computationMeasure2, computationCriterias, insightConfiguration.getcNEngineConfiguration());
						Double firstStdev = computationEngine.getStDev(firstStandardDeviationParams).getStDev();
						Double secondStdev = computationEngine.getStDev(secondStandardDeviationParams).getStDev();
						// On this branch the insight is added only when the first deviation is
						// non-null.
						if(firstStdev != null && secondMeaCol != null)
						{
							InsightGroup insightGroup1 = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);
							Insight insight1 = InsightNarrator.getStdDevInsightNarration(firstMeaCol, firstStdev, secondMeaCol, secondStdev, insightGroup1, dbProp.getInsightConfiguration());
							insights.add(insight1);
						}
					}
					else
					{
						// The database API comes from the factory with false, not from the
						// constructor argument; MinMaxInsight passes the measure's
						// isFormulaColumn() at this point.
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);
						QueryColumn firstMeaQryCol = new QueryColumn(firstMeaCol,QueryFunction.ACTUAL);
						// Each measure is queried on its own as an ACTUAL column with
						// Boolean.FALSE as last argument, so this branch makes two database calls.
						Double firstMeaStdDev = insightDBAPIImpl.getStdDev(firstMeaQryCol, dbProp, insightMeta, Boolean.FALSE);

						QueryColumn secondMeaQryCol = new QueryColumn(secondMeaCol,QueryFunction.ACTUAL);
						Double secondMeaStdDev = insightDBAPIImpl.getStdDev(secondMeaQryCol, dbProp, insightMeta, Boolean.FALSE);

						InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(), dbProp);

						// This branch adds the insight with whatever values the two calls
						// returned.
						Insight insight = InsightNarrator.getStdDevInsightNarration(firstMeaCol, firstMeaStdDev, secondMeaCol, secondMeaStdDev, insightGroup, dbProp.getInsightConfiguration());

						insights.add(insight);
					}
				}
			}
			catch(NLPException ne){
				throw ne;		
			}
			catch(Exception e)
			{
				NLPException ne = new NLPException(InsightExceptions.INSIGHT_FAILED,e,"Exception occured while handling standard deviation insights");
				throw ne;
			}
	}

	@Override
	public Boolean isThreadSafe() {
		// The methods here read fields but keep per-call state in locals and in the set passed
		// down.
		return Boolean.TRUE;
	} 
	
	/**
	 * This method gets valid measure columns
	 * @param measureCols @param dimensionCols @param dbProp @return
	 */
	private Set<InsightMeasure> getValidMeasures(InsightMeasure[] measureCols,InsightDimension[] dimensionCols, DBProp dbProp) 
	{
	// A LinkedHashSet keeps the measure column order, which the configured indexes refer to, and
	// collapses measures that are equal.
	Set<InsightMeasure> measureList = new LinkedHashSet<InsightMeasure>();
		for(InsightMeasure measureCol:measureCols)
		{
		Function function = measureCol.getFunction();
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			// Same dimension and aggregate test as validate, without the window-function and
			// PERCENT checks.
			if(
				(dimensionCols.length > 0 || ( sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM)) && 
				 (sqlMeaAggFun == QueryFunction.SUM)
			)

			{
				measureList.add(measureCol);
			}
		}
		return measureList;
	}

	
	@Override
	public String getInsightCategoryLabel() {
		// This label and the subcategory label are passed to getCommonInsightGroup for the insight
		// built here.
		return "AGGREGATE_INSIGHT_CATEGORY";
	}
	
	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}
	
	@Override
	public String getDescriptiveNameForLog() {
		return "AGGREGATE_MEASURE_STANDARD_DEVIATION";
	}
}

/*
 * Builds grand-total insight data for each measure that validate accepts. The computation engine
 * sums the measure under the meta's criteria, grouped by a single date dimension when there is
 * one, and a SumInsight is kept when a sum comes back. getInsightData picks the meta for
 * SumInsightConfig and checks for child tables once. For each measure it then sets the child-table
 * flag and fiscal year on the engine configuration before calling getSum, so those settings have
 * to come first.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Grand total of each summed measure over the rows that match the meta's criteria, grouped by the
 * date dimension when there is exactly one.
 */
public class SumIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(SumIF.class.getName());

	public SumIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta, dbProp);
	}

	public SumIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * A non-percent measure without a window function whose aggregate is SUM or FORMULA. With no
	 * dimension, a measure that is itself summed is left out: its total is the answer already.
	 */
	public boolean validate(InsightMeasure[] measureCols, InsightDimension[] dimensionCols)
	{
		// Only the first element is read; callers wrap each measure in a one-element array.
		InsightMeasure measureCol = measureCols[0];
		WindowFunction wf = measureCol.getWindowFunction() != null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
		boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
		// The aggregate is derived from the SQL function, so the final check tests this derived
		// value and not sqlMeaFun.
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
		// dimensionCols must not be null. Trace: with no dimensions, a function mapping to SUM or
		// to null fails the middle test. The same SUM measure with one dimension passes that test
		// and then needs its aggregate to be SUM or FORMULA.
		return notPercent && noWindow && (dimensionCols.length > 0 || (sqlMeaFun != null && sqlMeaFun != QueryFunction.SUM))
				&& (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.FORMULA);
	}

	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel()
	{
		return "GRAND_TOTAL";
	}

	@Override
	public String getDescriptiveNameForLog()
	{
		return "AGGREGATE_SUM";
	}

	@Override
	public String getTimeStatsKey()
	{
		return "SUM_INSIGHT";
	}

	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		Set<DescriptiveID> insightData = new LinkedHashSet<>();
		InsightMeta insightMeta = getInsightMeta(SumInsightConfig.class);
		try
		{
			if(insightMeta.isMetaBlackListed())
			{
				return new DescriptiveID[0];
			}
			InsightDimension[] dimensions = insightMeta.getDimensions();
			// This is computed once for the whole meta and combined below with each measure's
			// formula flag. A failure here is wrapped as INSIGHT_FAILED.
			boolean isChildTableInvolved = insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails());
			for(InsightMeasure measureCol : insightMeta.getMeasures())
			{
				if(!validate(InsightFinderUtil.getInsightMetaArr(measureCol), dimensions))
				{
					continue;
				}
				traceValidated();
				LOGGER.log(Level.INFO, "validated");
				DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
				// The split depends only on the meta's dimensions, so every iteration gets the
				// same two arrays.
				Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
				InsightDimension[] dateDimensions = dateAndNonDateDimensions.getFirst();
				InsightDimension[] nonDateDimensions = dateAndNonDateDimensions.getSecond();
				ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
				ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
				ComputationCriteria[] computationCriterias = ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria());
				CEConfiguration cNEngineConfiguration = insightsOverallConfiguration.getcNEngineConfiguration();
				// The flag is set again for each measure because it depends on the formula flag.
				// For example, a plain measure over a meta without child tables gives false.
				cNEngineConfiguration.setChildTableInvolved(measureCol.isFormulaColumn() || isChildTableInvolved);
				cNEngineConfiguration.setComputationFiscalYear(insightsOverallConfiguration.getFiscalYear());
				// One date dimension is shown and groups the sum; else one non-date dimension is
				// only shown.
				ComputationDimension dimension = null;
				InsightDimension displayDimension = null;
				// Trace: [date, region] has one date dimension, which groups the sum and is shown.
				// [region] shows region with dimension left null. [date, date] shows nothing and
				// leaves dimension null.
				if(dateDimensions.length == 1)
				{
					displayDimension = dateDimensions[0];
					dimension = ComputationEngineConversion.convertInsightDimToComputationDim(displayDimension);
				}
				else if(nonDateDimensions.length == 1)
				{
					displayDimension = nonDateDimensions[0];
				}
				Aggregate aggregate = computationEngine.getSum(new AggregateParams(computationMeasure, dimension, computationCriterias, cNEngineConfiguration));
				// A null sum adds no data. The display dimension is passed even when it did not
				// group the sum.
				if(aggregate != null && aggregate.getSum() != null)
				{
					insightData.add(new SumInsight(measureCol, displayDimension, aggregate, insightsOverallConfiguration));
				}
			}
		}
		catch(NLPException ne)
		{
			throw ne;
		}
		catch(Exception e)
		{
			// Any failure ends the loop, and data gathered for earlier measures is lost.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
}

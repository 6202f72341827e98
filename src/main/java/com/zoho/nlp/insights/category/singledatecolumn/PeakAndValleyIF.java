/*
 * Finds peak-and-valley insights over a date column. Each measure of the insight metadata that
 * passes validate is paired with a date column and that column's first date grouping function. The
 * measure, the date column and any criteria are converted into computation-engine types and sent
 * to the engine's peak-valley computation. Each non-null result becomes a PeakAndValleyInsight. A
 * PeakAndValleyInsightConfig can replace the metadata and force the date column. Any failure other
 * than NLPException is wrapped, which ends the whole run.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.computationengine.CategoryPeakValley;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryPeakValleyParams;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.PeakAndValleyInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.PeakAndValleyInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDateFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeakAndValleyIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(PeakAndValleyIF.class.getName());
	
	public PeakAndValleyIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta,dbProp);
	}
	
	public PeakAndValleyIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta,insightConfiguration,dbProp);
	}
	
	/**
	 * Looser than the forecast check: any date column is enough, with no seasonal split and no
	 * PERCENT exclusion. The measure still needs no window function or a NORMAL one, and one of
	 * the listed group aggregates. Only measures[0] is examined, and without date dimensions the
	 * result is false.
	 */
	public boolean validate(InsightMeasure[] measures, InsightDimension[] dimensions)
	{
		InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getFirst();
		if(dateCols.length > 0)
		{
			InsightMeasure measureCol = measures[0];
			
			// The measure's function is mapped to its SQL form and then to the group-level
			// aggregate that the check below compares.
			QueryFunction meaFun = InsightFinderUtil.getSQLFunction(measureCol.getFunction());
			QueryFunction grpMeaFun = InsightFinderUtil.getAggMeasureFunction(measureCol, meaFun);
			
			WindowFunction wf = (measureCol.getWindowFunction()!=null) ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			boolean noWindow = (( wf==null) || wf.equals(WindowFunction.NORMAL));
			
			return noWindow && grpMeaFun != null && (grpMeaFun == QueryFunction.SUM || grpMeaFun == QueryFunction.COUNT || grpMeaFun == QueryFunction.DISTINCT_COUNT 
					|| grpMeaFun == QueryFunction.FORMULA || grpMeaFun == QueryFunction.AVG 
					|| grpMeaFun == QueryFunction.MIN || grpMeaFun == QueryFunction.MAX || grpMeaFun == QueryFunction.MEDIAN
					|| grpMeaFun == QueryFunction.STANDARD_DEVIATION ||
					grpMeaFun == QueryFunction.MODE || grpMeaFun == QueryFunction.PERCENTILE || grpMeaFun == QueryFunction.VARIANCE);
		}
		return false;
	}
	
	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}
	
	/**
	 * Both strings are parsed and compared with Double.equals, so "1" and "1.0" match while "0.0"
	 * and "-0.0" do not; text that cannot be parsed throws NumberFormatException.
	 */
	private boolean isMinMaxSame(String minValue, String maxValue) {
		Double min = Double.parseDouble(minValue);
		Double max = Double.parseDouble(maxValue);

		return (min.equals(max));
	}
	
	/**
	 * Builds an INFO_PEAK_VALLEY_UNACCOUNTED narration holding exactly one column, one date
	 * function taken from dateColumn and one number. The number is measValue parsed as a double
	 * and tagged with the measure column's format, so measValue must parse or
	 * NumberFormatException is thrown.
	 */
	private InsightNarrationHolder getUnaccountedInfo(InsightColumn measureColumn, InsightColumn dateColumn, String measValue) {
		InsightNarrationHolder info = null;

		info = new InsightNarrationHolder("INSIGHT_PEAK_VALLEY_CAT", "INFO_PEAK_VALLEY_UNACCOUNTED");

		InsNRCol insNRCol = new InsNRCol(measureColumn);
		InsNRDateFun insNRDateFun = new InsNRDateFun(dateColumn.getFunction());
		Double measDouble = Double.parseDouble(measValue);
		InsNRNum insNRNum = new InsNRNum(measureColumn.getFormat(), new GenericDouble(measDouble), InsightNarrationType.NUMBER);

		info.setInsightCols(new InsNRCol[] { insNRCol });
		info.setInsightDateFuns(new InsNRDateFun[] { insNRDateFun });
		info.setInsightNumVals(new InsNRNum[] { insNRNum });

		return info;
	}
	
	@Override
	public String getInsightCategoryLabel()
	{
		return "DATE_INSIGHT_CATEGORY";
	}


	@Override
	public String getInsightSubCategoryLabel()
	{
		return "MINMAX";
	}


	@Override
	public String getDescriptiveNameForLog()
	{
		return "DATE_MIN_MAX";
	}


	@Override
	public String getTimeStatsKey()
	{
		return "PEAK_AND_VALLEY_INSIGHT";
	}

	/**
	 * The inherited insightConfig is cast to DescriptiveIC, so it must be null or of that type;
	 * results are returned only when the whole run succeeds.
	 */
	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		List<DescriptiveID> insightData = new ArrayList<>();
		InsightMeta insightMeta = this.insightPCMeta;
		getInsightData(insightMeta, (DescriptiveIC)insightConfig, insightData);
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
	
	private void getInsightData(InsightMeta insightMeta, DescriptiveIC descriptiveIC, List<DescriptiveID> insightData) throws com.zoho.nlp.exception.NLPException
	{
		try
		{
			Integer targetDateColIndex=null;
			// Only a PeakAndValleyInsightConfig supplies overrides; otherwise the inherited
			// metadata and the first date column are used.
			if((descriptiveIC!=null) && (descriptiveIC instanceof PeakAndValleyInsightConfig)) 
			{
				PeakAndValleyInsightConfig peakAndValleyInsightConfig=(PeakAndValleyInsightConfig)descriptiveIC;
				if(peakAndValleyInsightConfig!=null){
					if(peakAndValleyInsightConfig.getInsightMeta()!=null){
						insightMeta = peakAndValleyInsightConfig.getInsightMeta();
					}
					targetDateColIndex=peakAndValleyInsightConfig.getTargetDateColIndex();
				}
			}

			// Blacklisted metadata gives an empty result without any engine call.
			if(!insightMeta.isMetaBlackListed())
			{
				InsightMeasure[] measureCols = insightMeta.getMeasures();
				InsightDimension[] dimensionCols = insightMeta.getDimensions();
				
				for(int i=0; i< measureCols.length; i++)
				{
					InsightMeasure measure = measureCols[i];
					
					LOGGER.log(Level.INFO, "validating...");
					
					// Validation runs for each measure in turn, so rejected measures are skipped
					// while the loop goes on.
					if(validate(InsightFinderUtil.getInsightMetaArr(measure), dimensionCols))
					{
						insightsTracer.addMessageAction(InsightStatsUtil
								.getDisplayStatsConstants(this.getTimeStatsKey()),
								new StringTrace("Validated"));
						
						LOGGER.log(Level.INFO, "validated");
						
						InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
						// The default is the first date column in dimension order, which validate
						// ensured exists; unlike the forecast finder, no seasonal filtering is
						// applied.
						InsightDimension dateCol = dateCols[0];
						// The target index selects from the full dimension array, not from the
						// date subset, and that column is not re-validated.
						if(targetDateColIndex!=null){
							dateCol=dimensionCols[targetDateColIndex];
						}
						
						// Grouping functions are derived from the chosen column, the DB properties
						// and the metadata, which may be the replaced one; only element 0 is used
						// below.
						QueryFunction[] dateFuns =InsightFinderUtil.getDateGrpFunctions(dateCol, null,this.dbProp , insightMeta);

						DescriptiveIOConf insightOverallConfiguration = (DescriptiveIOConf) this.dbProp.getInsightConfiguration();
						
						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();
						
						ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
						ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						
						// Stays null when there are no criteria, so the engine receives null
						// rather than an empty array.
						ComputationCriteria[] computationCriterias = null;
						InsightCriteria[] insightCriterias = insightMeta.getCriteria();
						if(insightCriterias!=null && insightCriterias.length>0){
							List<ComputationCriteria> criteriaList = new ArrayList<ComputationCriteria>();
							for(InsightCriteria criteria : insightCriterias) {
								criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
							}
							
							computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
							
						}
						
						// Bundles the converted date dimension with the configured sorted category
						// values, the MAX_CATEGORY_INSIGHTS limit and DEFAULT_VALUE_DATE_CATEGORY.
						CategoryConfiguration categoryConfiguration = new CategoryConfiguration(computationDimension, insightOverallConfiguration.getSortedCategoryValues(), InsightConstants.MAX_CATEGORY_INSIGHTS, InsightConstants.DEFAULT_VALUE_DATE_CATEGORY);
						
						CategoryPeakValleyParams categoryPeakValleyParams = new CategoryPeakValleyParams(computationMeasure, computationDimension,null, computationCriterias, insightOverallConfiguration.getcNEngineConfiguration(), categoryConfiguration);
						// A second dimension is converted from the same date column and registered
						// separately as the params' date dimension.
						ComputationDimension dateDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);
						// When no grouping function exists, dateFunction stays null, and
						// getComputationColumnFunction receives that null for both dimensions.
						Function dateFunction = null;
						if( dateFuns!=null && dateFuns.length>0){
							dateFunction = InsightFinderUtil.getFunction(dateFuns[0]);
						}
						// Both dimensions get the function built from the same dateFunction, so
						// the category dimension and the date dimension are grouped alike.
						computationDimension.setFunction(ComputationEngineConversion.getComputationColumnFunction(dateFunction));
						dateDimension.setFunction(ComputationEngineConversion.getComputationColumnFunction(dateFunction));
						categoryPeakValleyParams.setdateDimension(dateDimension);
						CategoryPeakValley peakValley = computationEngine.getPeakValley(categoryPeakValleyParams);
						
						// A null engine result is skipped, so that measure contributes no insight.
						if(peakValley != null)
						{
							LOGGER.log(Level.INFO, "Computation Output is not null");
							PeakAndValleyInsight peakAndValleyInsight = new PeakAndValleyInsight(measure, dateCol, peakValley, insightOverallConfiguration,insightMeta);
							// setDateFunction is called only when a grouping function was found;
							// otherwise the insight is added without it.
							if ( dateFuns!=null && dateFuns.length>0)
							{
								peakAndValleyInsight.setDateFunction(dateFunction);
							}
							insightData.add(peakAndValleyInsight);
						}
					}
				}
			}
		}
		catch(NLPException ne)
		{
			// NLPException passes through unchanged; anything else becomes INSIGHT_FAILED with the
			// original cause attached.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
}

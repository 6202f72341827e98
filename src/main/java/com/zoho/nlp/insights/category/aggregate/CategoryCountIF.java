/*
 * Produces grand-total insights, one for each measure of an insight meta that passes validate. To
 * pass, a measure must have SUM or FORMULA as its derived aggregate, must not be a percent column,
 * and must have no window function or a NORMAL one. getInsightData delegates to getInsightsData,
 * which may swap in the meta carried by a SumInsightConfig. It converts criteria and measures into
 * computation-engine types, configures the CEConfiguration obtained from dbProp, asks the engine
 * for a sum and wraps a non-null result in a SumInsight. Failures other than NLPException are
 * rethrown as INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.AggregateParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.DescriptiveIC;
import com.zoho.nlp.insights.finder.DescriptiveIF;
import com.zoho.nlp.insights.finder.InsightConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.SumInsightConfig;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.insightdata.SumInsight;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CategoryCountIF extends DescriptiveIF
{
	private static final Logger LOGGER = Logger.getLogger(SumIF.class.getName());
	public CategoryCountIF(InsightMeta insightPCMeta, DBProp dbProp)
	{
		super(insightPCMeta,dbProp);
	}
	
	public CategoryCountIF(InsightMeta insightPCMeta, DescriptiveIC insightConfiguration, DBProp dbProp)
	{
		super(insightPCMeta, insightConfiguration, dbProp);
	}

	/**
	 * Only element zero is read, so the array needs at least one element; getInsightsData passes a
	 * one-measure array built by getInsightMetaArr. The accepted aggregate comes from mapping the
	 * measure's function through getSQLFunction and then getAggMeasureFunction. A non-percent
	 * measure whose derived aggregate is SUM and that has no window function passes. The same
	 * measure marked PERCENT, or carrying a non-NORMAL window type, fails.
	 */
	public boolean validate(InsightMeasure[] measureCols)
	{
		InsightMeasure measureCol = measureCols[0];
		 Function function = measureCol.getFunction();
		 WindowFunction wf =  null;
		 if(measureCol.getWindowFunction() != null){
			wf =  measureCol.getWindowFunction().getWindowFunctionType();
		 }
		 // A measure with no window function at all is treated the same as one whose type is
		 // NORMAL.
		 boolean noWindow = wf == null || wf.equals(WindowFunction.NORMAL);
		QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
		boolean notPercent = measureCol.getColumnType() != ColumnType.PERCENT;
		return notPercent && noWindow && (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.FORMULA );
	}
	@Override
	public Boolean isThreadSafe()
	{
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel()
	{
		return "EXPLAINDATA_INSIGHT_CATEGORY";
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
		return "";
	}
	
	@Override
	public DescriptiveID[] getInsightData() throws NLPException
	{
		// The LinkedHashSet keeps insights in the order measures are processed and drops entries
		// that compare equal.
		Set<DescriptiveID> insightData = new LinkedHashSet<DescriptiveID>();
		InsightMeta insightMeta = insightPCMeta;
		getInsightsData(insightMeta, insightConfig, insightData);
		return insightData.toArray(new DescriptiveID[insightData.size()]);
	}
	
	private void getInsightsData(InsightMeta insightMeta, InsightConf insightsConf, Set<DescriptiveID> insightData) throws NLPException
	{
		try
		{
			// A SumInsightConfig that carries its own meta overrides insightPCMeta. Otherwise the
			// meta given to the constructor is used. The instanceof test is already false for
			// null.
			if(insightsConf != null && insightsConf instanceof SumInsightConfig) 
			{
				SumInsightConfig sumInsightConfig = (SumInsightConfig) insightsConf;
				if(sumInsightConfig.getInsightMeta() != null)
				{
					insightMeta=sumInsightConfig.getInsightMeta();
				}
				
			}
			// A blacklisted meta adds nothing, so getInsightData returns an empty array.
			if(!insightMeta.isMetaBlackListed()) 
			{
				InsightMeasure[] measures = insightMeta.getMeasures();
				InsightDimension[] dimensions = insightMeta.getDimensions();
	 			// Child-table presence is computed once per meta, outside the measure loop, and
	 			// decides below how measures and dimensions are prepared for the engine.
	 			boolean isChildTableInvolved = insightMeta.hasChildTables(InsightsDataModelAPIFactory.getAnalyticsDataModelImpl(), dbProp.getdBDetails());
				for(InsightMeasure measureCol : measures)
				{	
					LOGGER.log(Level.INFO, "validating...");
					// Each measure is validated on its own, and measures that fail are skipped
					// without producing anything.
					if(validate(InsightFinderUtil.getInsightMetaArr(measureCol)))
					{
						insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()), new StringTrace("Validated"));
						LOGGER.log(Level.INFO, "validated");
						DescriptiveIOConf insightsOverallConfiguration = (DescriptiveIOConf) dbProp.getInsightConfiguration();
						// The date group decides both the grouping dimension sent to the engine
						// and the dimension shown with the insight; the non-date group is
						// consulted only when there is no single date dimension.
						Pair<InsightDimension[], InsightDimension[]> dateAndNonDateDimensions = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions);
						InsightDimension[] dateDimensions  =  dateAndNonDateDimensions.getFirst();
						InsightDimension[] nonDateDimensions =  dateAndNonDateDimensions.getSecond();
						ComputationEngine computationEngine = dbProp.getInsightConfiguration().getComputationEngine();
		 			    ComputationMeasure computationMeasure=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
		 			    ComputationCriteria[] computationCriterias=null;
		 			    // Criteria are converted only when the meta has at least one. Otherwise
		 			    // computationCriterias stays null when handed to AggregateParams.
		 			    if(insightMeta.getCriteria()!=null && insightMeta.getCriteria().length>0)
		 			    {
		 			    	List<ComputationCriteria> criteriaList=new ArrayList<>();
			 			    for(InsightCriteria criteria:insightMeta.getCriteria())
			 			    {
			 			    	criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
			 			    }
			 			    computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
		 			    }
		 			    List<ComputationMeasure> computationMeasureList=new ArrayList<>();
		 			    List<ComputationDimension> computationDimensionList=new ArrayList<>();
		 			    // This CEConfiguration object comes from the configuration held by dbProp
		 			    // and is changed below (child-table flag, fiscal year). Those settings
		 			    // therefore stay on whatever object the getter returns.
		 			    CEConfiguration cNEngineConfiguration=dbProp.getInsightConfiguration().getcNEngineConfiguration();
						// For a plain measure without child tables, every measure is forced to
						// ACTUAL, every non-null dimension is kept, and the child-table flag is
						// cleared. Formula measures, or metas with child tables, keep their
						// functions, keep at most the one date dimension, and set the flag.
						if(!measureCol.isFormulaColumn() && !isChildTableInvolved)
						{
							for(InsightMeasure measure:insightMeta.getMeasures())
							{
								ComputationMeasure computationMeasure1=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
								computationMeasure1.setFunction(com.zoho.nlp.computationengine.data.Function.ACTUAL);
								computationMeasureList.add(computationMeasure1);
							}
							for(InsightDimension dimension:insightMeta.getDimensions())
							{
								if(dimension!=null)
								{
									ComputationDimension computationDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dimension);
									computationDimensionList.add(computationDimension);
								}
							}
							cNEngineConfiguration.setChildTableInvolved(false);
						}
						else
						{
							for(InsightMeasure measure:insightMeta.getMeasures())
							{
								ComputationMeasure computationMeasure1=ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measure);
								computationMeasureList.add(computationMeasure1);
							}
							// The date dimension is added only when there is exactly one and it is
							// not null.
							if(dateDimensions != null && dateDimensions.length == 1 && dateDimensions[0] != null)
							{
								ComputationDimension computationDimension=ComputationEngineConversion.convertInsightDimToComputationDim(dateDimensions[0]);
								computationDimensionList.add(computationDimension);
							}
							cNEngineConfiguration.setChildTableInvolved(true);
						}
						// The fiscal year is copied from the insight configuration before every
						// engine call.
						cNEngineConfiguration.setComputationFiscalYear(dbProp.getInsightConfiguration().getFiscalYear());
						ComputationDimension dimension = null;
						InsightDimension displayDimension = null;
						Function dateFunction = null;
						Function measureFunction=measureCol.isFormulaColumn()? Function.FORMULA : Function.SUM;
						// With exactly one date dimension, it both groups the engine sum and is
						// displayed. With none, a single non-date dimension is only displayed and
						// the engine gets a null dimension. For example, dimensions [Region] give
						// an ungrouped sum shown with Region. Any other mix leaves both null.
						if(dateDimensions != null && dateDimensions.length == 1)
						{
							displayDimension = dateDimensions[0];
							dateFunction = displayDimension.getFunction();
							dimension=ComputationEngineConversion.convertInsightDimToComputationDim(dateDimensions[0]);
						}
						else if(nonDateDimensions.length == 1)
						{
							displayDimension = nonDateDimensions[0];
						}
						 AggregateParams aggParams=new  AggregateParams(computationMeasure,dimension, computationCriterias, cNEngineConfiguration);
						// An insight is added only when the engine returns an Aggregate whose sum
						// is non-null.
						Aggregate aggregate=  computationEngine.getSum(aggParams);
						if(aggregate!= null && aggregate.getSum() !=null )
						{
							SumInsight sumInsight = new SumInsight(measureCol, displayDimension, aggregate, insightsOverallConfiguration);
							insightData.add(sumInsight);
						}
					}
				}	
			}
		}
		catch(NLPException ne)
		{
			// NLPException is rethrown unchanged so its own code reaches the caller.
			throw ne;
		}
		catch(Exception e)
		{
			// Any other exception is wrapped as INSIGHT_FAILED, with the original kept as the
			// cause.
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
}

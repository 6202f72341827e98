/*
 * Finds correlation insights between measures across time for one insight meta. The public
 * getInsights resolves the meta, letting a MeasureCorrelationInsightConfig supply its own, and
 * stops on a blacklisted meta or one without a date dimension. It then groups eligible measures by
 * aggregate function. Each group with at least two measures is correlated either pair by pair
 * through the ComputationEngine, when a user property enables it, or all at once through
 * MeasCorrealtionHelper. Each resulting pair is narrated into an Insight, and failures other than
 * NLPException surface as an NLPException with INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.Correlation;
import com.zoho.nlp.computationengine.configuration.CorrelationConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CorrelationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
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
import com.zoho.nlp.insights.finder.MeasureCorrelationInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class MeasureCorrelationInsight extends InsightFinder{

	private static final Logger LOGGER = Logger.getLogger( MeasureCorrelationInsight.class.getName() );
	public MeasureCorrelationInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	/**
	 * This variant also takes an InsightConfiguration, which getInsights checks for a meta
	 * override.
	 */
	public MeasureCorrelationInsight(InsightMeta insightPCMeta, InsightConfiguration insightConfiguration, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightConfiguration, insightDBAPIImpl, dbProp);
	}

	@Override
	public Insight[] getInsights() throws NLPException{
	
		// LinkedHashSet keeps narration order and drops insights equal to ones already added.
		Set<Insight> insights = new LinkedHashSet<>();
		
		InsightMeta insightMeta = insightPCMeta;
		
		getInsights(insightMeta,insightConfiguration,insights);
		
		return insights.toArray(new Insight[insights.size()]);
	
	}
	/**
	 * Fills insights in place. The insightMeta and insightConfiguration parameters shadow the
	 * fields, so reassigning insightMeta below affects only this call.
	 */
	private void getInsights(InsightMeta insightMeta,InsightConfiguration insightConfiguration,Set<Insight> insights) throws NLPException{
		try{
			// Only a MeasureCorrelationInsightConfig with a non-null meta replaces the finder's
			// own meta; any other configuration is ignored here.
			if(insightConfiguration!=null && insightConfiguration instanceof MeasureCorrelationInsightConfig)
			{
				MeasureCorrelationInsightConfig measureCorrelationInsightConfig = (MeasureCorrelationInsightConfig) insightConfiguration;
				if(measureCorrelationInsightConfig.getInsightMeta()!=null)
				{
					insightMeta = measureCorrelationInsightConfig.getInsightMeta();
				}
			}
			if(insightMeta.isMetaBlackListed()) return ;		//checking at if blacklisting
			InsightMeasure[] measureCols = insightMeta.getMeasures();					//fetching measure columns form meta
			InsightDimension[] dimensionCols = insightMeta.getDimensions();			//fetching dimension columns form meta
			// The first element of the returned pair holds the date dimensions, and only the first
			// of those is used below.
			InsightDimension[] dateCols = InsightFinderUtil.getDateAndNonDateDimIndeces(dimensionCols).getFirst();
																									// getting date dimension columns
			InsightDimension dateCol = dateCols.length > 0 ? dateCols[0] : null;      //fetching date column from dimension columns		
																			
			if(dateCol == null) return;			//if date column is null terminating the process

			// Groups come in first-seen order because getValidMeasures builds a LinkedHashMap.
			Map<QueryFunction, List<InsightMeasure>> validMeasureMap  = getValidMeasures(measureCols);
			for(Map.Entry<QueryFunction, List<InsightMeasure>> entry : validMeasureMap.entrySet()) {			//valid measure columns grouped by aggregate function
				QueryFunction key = entry.getKey();
				List<InsightMeasure> validMeasures = entry.getValue();
				if( validMeasures.size() < 2) continue;	//if valid Measures is less than two due to less than two measure columns
															//are available CONTINUING with next Query function	
				else 
				{
					// Launch CE related insights here
					InsightsOverallConfiguration insightOverallConfiguration = dbProp.getInsightConfiguration();
					// The property defaults to false, so the helper path below runs unless it is
					// set.
					if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE", false)) {

						ComputationEngine computationEngine = insightOverallConfiguration.getComputationEngine();

						// Visits each unordered pair once; for three measures that is (0,1), (0,2)
						// and (1,2).
						for (int i = 0; i < validMeasures.size()-1; i++) {
							for (int j = i + 1; j < validMeasures.size(); j++) {
								InsightMeasure insightMeasure1 = validMeasures.get(i),
											   insightMeasure2 = validMeasures.get(j);
								// Without an engine the pair is skipped and produces no insight.
								if(computationEngine!=null) {
									ComputationMeasure measure1 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure1);
									ComputationMeasure measure2 = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeasure2);
									
									ComputationCriteria[] computationCriterias = null;
									// Criteria are converted again for every pair, and null is
									// passed when the meta has none.
									if (insightMeta.getCriteria() != null && insightMeta.getCriteria().length > 0) {
										List<ComputationCriteria> criteriaList = new ArrayList<>();
										for(InsightCriteria criteria  : insightMeta.getCriteria()) {
											criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
										}
										computationCriterias = criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
									}
									ComputationDimension dateDimension = ComputationEngineConversion.convertInsightDimToComputationDim(dateCol);

									Pair<ComputationMeasure, ComputationMeasure> measurePair = new Pair<>(measure1,measure2);
									

									CorrelationConfiguration correlationConfiguration = new CorrelationConfiguration();
									// The overall configuration's algorithm choice is translated
									// into the engine's form, so both paths take the algorithm
									// from the same getter.
									correlationConfiguration.setCorrelationAlgorithm(ComputationEngineConversion.getCorrelationConfiguration(insightOverallConfiguration.getCorrelationAlgorithm()));
									CorrelationParams correlationParams = new CorrelationParams(measurePair, dateDimension,
											computationCriterias,insightOverallConfiguration.getcNEngineConfiguration(), correlationConfiguration);
									Correlation correlation  = computationEngine.getCorrelation(correlationParams);

									// A null result yields no insight. The names used in the
									// narration come from the returned correlation, not from the
									// measures sent in.
									if(correlation!=null) {
										Pair<String, String> actualValues = correlation.getMeasurePair();
										InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(),getInsightSubCategoryLabel(), dbProp);
										Insight insight = InsightNarrator.getCorrelationInsightNarration(actualValues.getFirst(), actualValues.getSecond(), correlation.getCorrelationValue(),insightGroup, dbProp.getInsightConfiguration());
										insights.add(insight);
									}
									
								}
							}
						}
						
					}else {


						// This path queries through a new DB interface from the factory, not the
						// one this finder was built with.
						InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(false);

						//initializing measure correlation helper with correlation algorithm, db api and prop
						MeasCorrealtionHelper mch = new MeasCorrealtionHelper(insightOverallConfiguration.getCorrelationAlgorithm(),insightDBAPIImpl, dbProp);

						// The helper filters again and keeps only measures whose aggregate is SUM
						// or COUNT. A DISTINCT_COUNT group therefore makes it return false and
						// adds nothing here.
						Boolean analyze = mch.analyzeMeasureCorrelation(validMeasures.toArray(new InsightMeasure[validMeasures.size()]), dateCol, insightMeta);
						if(analyze) {					//if measureCorrealtionhelper data return data properly (or) inputs are sufficient

							CorrelatedEntity [] correlatedEntitys = mch.getCorrelatedMeasures();
							// One insight group serves every pair from this measure group.
							InsightGroup insightGroup = new InsightsNarrationEngine().getCommonInsightGroup(insightMeta, getInsightCategoryLabel(),getInsightSubCategoryLabel(), dbProp);
																					// narrating correlated entities into insight
							for(CorrelatedEntity correlatedEntity : correlatedEntitys) {

								Pair<String, String> measurePair = correlatedEntity.getCorrelatedEntites();	//pair of correlated measure names
								Insight insight = InsightNarrator.getCorrelationInsightNarration(measurePair.getFirst(), measurePair.getSecond(), correlatedEntity.getCorrelation() , insightGroup, dbProp.getInsightConfiguration());
								insights.add(insight);

							}
						}
					}
				}
			}
			return ;
		}
		catch(NLPException ne)
		{
			// NLPException passes through unchanged. Any other exception, such as a failed query
			// or a number parse in the helper, is wrapped as INSIGHT_FAILED below.
			throw ne;
		}
		catch(Exception e)
		{
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}
	/**
	 * Reports that instances may run on several threads; getInsights keeps its working state in
	 * locals and in a new helper per group.
	 */
	@Override
	public Boolean isThreadSafe() {
		
		return Boolean.TRUE;
	}

	/**
	 * Keeps measures whose window function is absent or NORMAL, whose scalar type is not PERCENT,
	 * and whose aggregate is SUM, COUNT or DISTINCT_COUNT. They are grouped by that aggregate, so
	 * only like-aggregated measures are correlated together. Example: SUM a, COUNT b, SUM c gives
	 * {SUM: [a, c], COUNT: [b]}, and only the SUM group reaches the two-measure minimum.
	 */
	private Map<QueryFunction, List<InsightMeasure>> getValidMeasures(InsightMeasure[] measureCols) {

		Map<QueryFunction, List<InsightMeasure>> validMeasuresMap = new LinkedHashMap<QueryFunction, List<InsightMeasure>>();

		for( InsightMeasure measureCol : measureCols) {

			Function function = measureCol.getFunction();
			// getWindowFunction is dereferenced only when non-null, and the resulting window type
			// decides eligibility below.
			WindowFunction windowFunction = measureCol.getWindowFunction()!=null ? measureCol.getWindowFunction().getWindowFunctionType() : null;
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);

			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);

			if(windowFunction == null || windowFunction.equals(WindowFunction.NORMAL)){

				boolean notPercent = measureCol.getScalarDatatype() != Datatype.PERCENT;
				if(notPercent && (sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT || sqlMeaAggFun == QueryFunction.DISTINCT_COUNT)) {
					if(validMeasuresMap.containsKey(sqlMeaAggFun)){

						validMeasuresMap.get(sqlMeaAggFun).add(measureCol);

					} else {

						ArrayList<InsightMeasure> validMeasures = new ArrayList<InsightMeasure>();
						validMeasures.add(measureCol);
						validMeasuresMap.put(sqlMeaAggFun, validMeasures);

					}
				}
			}
		}
		return validMeasuresMap;
	}

	/**
	 * The category and subcategory labels feed getCommonInsightGroup for every insight this finder
	 * narrates.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}
	@Override
	public String getInsightSubCategoryLabel() {
		return "CORRELATION";
	}

	/**
	 * Name under which this finder appears in logs.
	 */
	@Override
	public String getDescriptiveNameForLog() {

		return "CORRELATION_BW_MEASURES";
	}

}

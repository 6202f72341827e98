/*
 * Finds, for each measure summed across exactly two non-date dimensions, the primary-dimension
 * value whose measure varies least, and turns it into a narrated insight when that variation is
 * below 15. Variation is a coefficient of variation: standard deviation over mean, as a
 * percentage. getInsights first reads optional overrides from the configuration. Each measure that
 * passes validate then takes one of two paths. If a user property enables it, the computation
 * engine returns per-category values directly. Otherwise two grouped database queries are turned
 * into maps by getDataMap and combined by getMostSteadyValue. All values that tie at the lowest
 * figure are reported together.
 */
package com.zoho.nlp.insights.category.multinondatecolumn;

import com.zoho.nlp.computationengine.CategoryCoEffVariation;
import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.CategoryCoEffVariationParams;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIFactory;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightConfiguration;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.finder.LowVarianceMultiDimensionInsightConfig;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LowVarianceMultiDimensionInsight extends InsightFinder {

	/**
	 * Cut-off percentage and also the starting minimum of both scans, so only a value strictly
	 * below 15 can lower it. For example, values 20, 12 and 8 leave a minimum of 8.
	 */
	private static final Double THRESHOLD_VARIANCE_PERCENTAGE=15.0d;

	public LowVarianceMultiDimensionInsight(InsightMeta insightPCMeta, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta, insightDBAPIImpl, dbProp);
	}

	public LowVarianceMultiDimensionInsight(InsightMeta insightPCMeta,InsightConfiguration insightConfiguration,InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		super(insightPCMeta,insightConfiguration,insightDBAPIImpl, dbProp);
	}


	/**
	 * Returns true only when all three hold: the measure has no window function or a NORMAL one,
	 * exactly two non-date dimensions are present, and its aggregate resolves to SUM. getInsights
	 * passes dimensions it has already reduced to non-date ones, and the split here leaves them
	 * unchanged.
	 */
	public boolean validate(InsightMeasure measureCol, InsightDimension[] dimensions) {

		InsightDimension[] nonDateCols=InsightFinderUtil.getDateAndNonDateDimIndeces(dimensions).getSecond();
		Function function=measureCol.getFunction();
		WindowFunction wf=measureCol.getWindowFunction()!=null? measureCol.getWindowFunction().getWindowFunctionType():null;
		boolean noWindow=(wf==null || wf.equals(WindowFunction.NORMAL));
		QueryFunction sqlMeaFun=InsightFinderUtil.getSQLFunction(function);
		QueryFunction sqlMeaAggFun=InsightFinderUtil.getAggMeasureFunction(measureCol,sqlMeaFun);
		return  (noWindow && (nonDateCols.length==2) && sqlMeaAggFun==QueryFunction.SUM);
	}

	@Override
	public Insight[]  getInsights() throws NLPException {

		List<Insight> insights=new ArrayList<Insight>();
		InsightMeta insightMeta=insightPCMeta;
		getInsights(insightMeta, insightConfiguration,insights);
		
		
		return insights.toArray(new Insight[insights.size()]);
	}
	
	/**
	 * A LowVarianceMultiDimensionInsightConfig may replace the metadata and choose which non-date
	 * dimension is primary and which is secondary (colour); otherwise they are indices 0 and 1.
	 * The indices are not range-checked. An index outside 0..1 throws, and the exception is
	 * rewrapped below as INSIGHT_FAILED.
	 */
	private void getInsights(InsightMeta insightMeta,InsightConfiguration insightConfiguration, List<Insight> insights)throws NLPException{
	
	try {
		Integer primaryDimIndex = null;
		Integer secondaryDimIndex = null;
		if (insightConfiguration != null && insightConfiguration instanceof LowVarianceMultiDimensionInsightConfig) {
			LowVarianceMultiDimensionInsightConfig lowVarianceMultiDimensionInsightConfig = (LowVarianceMultiDimensionInsightConfig) insightConfiguration;
			
			if(lowVarianceMultiDimensionInsightConfig.getInsightMeta()!=null){
				insightMeta=lowVarianceMultiDimensionInsightConfig.getInsightMeta();
			}
			
			primaryDimIndex = lowVarianceMultiDimensionInsightConfig.getPrimiaryDimIndex();
			secondaryDimIndex = lowVarianceMultiDimensionInsightConfig.getSecondaryDimIndex();
		}

		// Blacklisted metadata yields no insights and leaves the list empty.
		if(!insightMeta.isMetaBlackListed()){
		
		InsightMeasure[] measureCols=insightMeta.getMeasures();
		InsightDimension[] dimensionCols=InsightFinderUtil.getDateAndNonDateDimIndeces(insightMeta.getDimensions()).getSecond();
		for(InsightMeasure measureCol:measureCols){
			if(validate(measureCol,dimensionCols)){

				InsightDimension primaryDimension;
				if(primaryDimIndex!=null) {
					primaryDimension=dimensionCols[primaryDimIndex];
				}else{
					primaryDimension=dimensionCols[0];
				}
				InsightDimension colorDimension;
				if(secondaryDimIndex!=null) {
					colorDimension=dimensionCols[secondaryDimIndex];
				}else{
					colorDimension=dimensionCols[1];
				}
				InsightsOverallConfiguration insightOverallConfiguration=dbProp.getInsightConfiguration();
				// Defaults to false, so the database path runs unless the property is set.
				if(NLPUtil.getUserPropertyBooleanValue("ZIA_INSIGHTS_CE_ENGINE_ENABLE",false))
				{
					ComputationEngine computationEngine=insightOverallConfiguration.getComputationEngine();
					ComputationMeasure computationMeasure= ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(measureCol);
					ComputationDimension primaryDim=ComputationEngineConversion.convertInsightDimToComputationDim(primaryDimension);
					ComputationDimension secondaryDimension=ComputationEngineConversion.convertInsightDimToComputationDim(colorDimension);
					// Stays null when the metadata has no criteria or an empty array.
					ComputationCriteria[] computationCriterias=null;
					InsightCriteria[] insightCriterias=insightMeta.getCriteria();
					if (insightCriterias!=null && insightCriterias.length>0){
						List<ComputationCriteria> criteriaList=new ArrayList<>();
						for (InsightCriteria criteria:insightCriterias){
							criteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(criteria));
						}
						computationCriterias=criteriaList.toArray(new ComputationCriteria[criteriaList.size()]);
					}
					
					CategoryCoEffVariationParams categoryCoEffVariationParams=new CategoryCoEffVariationParams(computationMeasure,primaryDim,secondaryDimension,computationCriterias,insightOverallConfiguration.getcNEngineConfiguration());
					CategoryCoEffVariation categoryCoEffVariation=computationEngine.getCV(categoryCoEffVariationParams);

					Map<String, Double> cvMap = categoryCoEffVariation.getCategoryCVMap();
					Double minCV=THRESHOLD_VARIANCE_PERCENTAGE;
					Set<String> steadyValues=new HashSet<>();

					// Keeps the smallest non-null value and every key that shares it. For example,
					// {A:9.5, B:4.2, C:4.2, D:null} ends with 4.2 and {B, C}, whatever the map's
					// iteration order.
					for(String key:cvMap.keySet()){
						Double cv=cvMap.get(key);
						if(cv!=null) {
							// The equality check runs before the less-than check. A key equal to
							// the current minimum joins the set, while a lower key clears it and
							// starts over. A key at exactly 15 can join, but it is dropped below
							// unless nothing lower appears.
							if (cv.equals(minCV)) { // when there are more than one equal values
								steadyValues.add(key);
							}
							if (cv < minCV) {
								minCV = cv;
								steadyValues.clear();
								steadyValues.add(key);
							}
						}
					}

					Pair<Double, String[]> pair = new Pair<Double,String[]>(minCV,steadyValues.toArray(new String[steadyValues.size()]));
					// The pair is never null here. The strict comparison rejects a minimum that
					// stayed at 15, which happens whenever no value fell below it.
					if(pair!=null && pair.getFirst()<THRESHOLD_VARIANCE_PERCENTAGE && pair.getSecond().length>0) {
						// The percentage is formatted to two digits for the narration, for example
						// 4.2 shown as 4.20.
						GenericDouble roundedPct = new GenericDouble(pair.getFirst());
						roundedPct.setFormatDigits(2);
						InsightGroup insightGroup=(new InsightsNarrationEngine()).getMeasureInsightGroup(measureCol, insightMeta.getCriteria(),insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(),dbProp);
						Insight insight = InsightNarrator.getLowVarianceInsightMultiDimension(measureCol, colorDimension, primaryDimension, pair.getSecond(), roundedPct, insightGroup,dbProp.getInsightConfiguration());

						insights.add(insight);
					}
				}
				else
				{
					// Both queries group by the primary dimension only. The secondary dimension
					// reaches nothing on this path except the narrator.
					QueryColumn primaryDimensionQueryCol = new QueryColumn(primaryDimension, QueryFunction.ACTUAL);
					// The aggregate comes from getAggMeasureFunction, starting from
					// STANDARD_DEVIATION.
					QueryColumn measureQueryCol = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.STANDARD_DEVIATION));
					List<QueryColumn> selectCols = new ArrayList<QueryColumn>();
					selectCols.add(primaryDimensionQueryCol);
					selectCols.add(measureQueryCol);

					List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
					groupByCols.add(primaryDimensionQueryCol);
					// The DB API is chosen by whether the measure is a formula column, not taken
					// from the instance field passed to the constructor.
					InsightDBAPIInterface insightDBAPIImpl = InsightDBAPIFactory.getInsightDBAPIInterface(measureCol.isFormulaColumn());

					QueryData stddevQueryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
					Map<String, Double> stdevMap = getDataMap(stddevQueryData, primaryDimensionQueryCol, measureQueryCol);

					// The lists are reused for the mean query. primaryDimensionQueryCol is kept so
					// its alias still matches when getDataMap reads the rows.
					selectCols.clear();
					groupByCols.clear();
					measureQueryCol = new QueryColumn(measureCol, QueryFunction.AVG);
					selectCols.add(primaryDimensionQueryCol);
					selectCols.add(measureQueryCol);
					groupByCols.add(primaryDimensionQueryCol);
					QueryData meanQueryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), groupByCols.toArray(new QueryColumn[groupByCols.size()]), null, null, null, null, null, dbProp, insightMeta, Boolean.FALSE);
					Map<String, Double> meanMap = getDataMap(meanQueryData, primaryDimensionQueryCol, measureQueryCol);

					// A group that dropped out of one query (null key or value) makes the sizes
					// differ, and the measure is then skipped. getMostSteadyValue also checks that
					// the key sets are identical.
					if (stdevMap.size() == meanMap.size()) {
						Pair<Double, String[]> steadyValue = getMostSteadyValue(stdevMap, meanMap);
						if(steadyValue!=null && steadyValue.getFirst()<THRESHOLD_VARIANCE_PERCENTAGE && steadyValue.getSecond().length>0) {
							GenericDouble roundedPct = new GenericDouble(steadyValue.getFirst());
							roundedPct.setFormatDigits(2);
							InsightGroup insightGroup=(new InsightsNarrationEngine()).getMeasureInsightGroup(measureCol, insightMeta.getCriteria(),insightMeta, this.getInsightCategoryLabel(), this.getInsightSubCategoryLabel(),dbProp);
							Insight insight = InsightNarrator.getLowVarianceInsightMultiDimension(measureCol, colorDimension, primaryDimension, steadyValue.getSecond(), roundedPct, insightGroup,dbProp.getInsightConfiguration());
							insights.add(insight);
						}
					}

				}


			}

		}
		}
		}catch(NLPException ne){
		// Rethrown as is, so it is not wrapped a second time by the generic handler below.
		throw ne;
		}
		catch(Exception e){
			throw new NLPException(InsightExceptions.INSIGHT_FAILED,e);
		}
		
	}
	
	/**
	 * Maps each primary-dimension value to its measure value, reading both by alias. Rows with a
	 * null key or value are skipped. A repeated key keeps the last row's value. Non-numeric text
	 * makes parseDouble throw, which surfaces as INSIGHT_FAILED.
	 */
	private Map<String, Double> getDataMap(QueryData queryData, QueryColumn nonDateCol, QueryColumn measureCol) {

		Map<String, Double> dataMap = new HashMap<String, Double>();

		QueryRowData[] queryRowData = queryData.getSQLRowData();
		for (QueryRowData row : queryRowData) {

			String key = row.getData(nonDateCol.getDBAliasColName()).getValue();
			String valueString = row.getData(measureCol.getDBAliasColName()).getValue();

			if (key != null && valueString != null) {

				Double value = Double.parseDouble(valueString);

				dataMap.put(key, value);
			}
		}
		return dataMap;
	}

	/**
	 * Returns null when the two maps have different key sets. Otherwise it returns the lowest
	 * percentage and its keys, or 15 with an empty array when no key scores below 15.
	 */
	private Pair<Double, String[]> getMostSteadyValue(Map<String, Double> stdevMap, Map<String, Double> meanMap) {

		Set<String> steadyValues=new HashSet<>();

		Set<String> keySet = stdevMap.keySet();
		Set<String> keySet2 = meanMap.keySet();

		if (keySet.containsAll(keySet2) && keySet2.containsAll(keySet)) {

			Double minCV = THRESHOLD_VARIANCE_PERCENTAGE;
			for (String key : keySet) {

				// The value is |sd / mean| × 100. With sd 3 and mean 40 it is 7.5; with mean -20
				// the absolute value gives 15, which ties the start and is never reported alone. A
				// zero mean gives an infinite or NaN result, which is skipped.
				Double cv = (Math.abs(stdevMap.get(key) / meanMap.get(key)) * 100);

				if (!Double.isInfinite(cv) && !Double.isNaN(cv)) {

					if (cv.equals(minCV)) { // when there are more than one equal values
						steadyValues.add(key);
					}
					if (cv < minCV) {
						minCV = cv;
						steadyValues.clear();
						steadyValues.add(key);
					}
				}
			}
			Pair<Double,String[]> pair= new Pair<Double,String[]>(minCV,steadyValues.toArray(new String[steadyValues.size()]));//Pair return CV value of most steady and its corresponding value (key)
			return pair;
		}

		return null;

	}

	@Override
	public Boolean isThreadSafe() {
		return true;
	}

	/**
	 * The category and subcategory labels are passed to the narration engine when the insight
	 * group is built.
	 */
	@Override
	public String getInsightCategoryLabel() {
		return "MULTI_DIMENSION_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "VARIANCE";
	}

	@Override
	public String getDescriptiveNameForLog(){
		// Identifies this finder in log output.
		return "VARIANCE_ACROSS_TWO_TEXT_DIMENSION";
	}

}

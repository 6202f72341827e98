/*
 * Runs the implicit-entity rule engines one after another on the same measure, dimension and
 * criteria sets, creating a new engine of each kind per call. The order is criteria, dimension,
 * measure, forecast and trend, Wh, then visualization. Every engine reads and changes the shared
 * sets, so each later engine sees what the earlier ones added or removed. The mapper combination,
 * entity map, visualization type and database details pass unchanged to all six.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.util.Map;
import java.util.Set;

public class RulesEngine 
{
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails) throws Exception
	{
		// Criteria rules run first, so the dimension step sees the criteria they leave. It uses
		// them when checking for a criterion on the lone dimension and for an existing date
		// criterion.
		CriteriaRulesEngine criteriaRulesEngine = new CriteriaRulesEngine();
		criteriaRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
		
		DimensionRulesEngine dimensionRulesEngine = new DimensionRulesEngine();
		dimensionRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
		
		// Measure rules run on the measures left after the dimension step, including any it added.
		MeasureRulesEngine measureRulesEngine = new MeasureRulesEngine();
		measureRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
		
		// Forecast, trend and correlation entities get their date dimension and criteria once
		// the measures are settled.
		ForecastAndTrendRulesEngine forecastAndTrendRulesEngine = new ForecastAndTrendRulesEngine();
		forecastAndTrendRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
		
		// The Wh rules run after the criteria, dimension, measure and forecast rules.
		WhRulesEngine whRulesEngine = new WhRulesEngine();
		whRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
		
		// The chart type is settled last, on the final set of dimensions.
		VisualizationRulesEngine visualizationRulesEngine = new VisualizationRulesEngine();
		visualizationRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, visualizationType, dBDetails);
	}

}

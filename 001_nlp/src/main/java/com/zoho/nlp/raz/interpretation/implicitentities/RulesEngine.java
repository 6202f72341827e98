package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.interpreter.CriteriaInfo;
import com.zoho.nlp.raz.dataholder.interpreter.DimensionInfo;
import com.zoho.nlp.raz.dataholder.interpreter.MeasureInfo;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;

import java.util.HashMap;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs the rule engines in a fixed order over the same mutable sets.
 */
public class RulesEngine 
{
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, HashMap<Integer, QDEntityInfo> idQDEntityMap, Long dbID, Long clusterId, HttpServletRequest request) throws Exception
	{
		// Order matters. Each engine sees what the earlier ones added or removed. For example, a
		// measure added by the dimension rules is then checked by the measure rules.
		CriteriaRulesEngine criteriaRulesEngine = new CriteriaRulesEngine();
		criteriaRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, dbID, clusterId, request);
		
		DimensionRulesEngine dimensionRulesEngine = new DimensionRulesEngine();
		dimensionRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, dbID, clusterId, request);
		
		MeasureRulesEngine measureRulesEngine = new MeasureRulesEngine();
		measureRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, dbID, clusterId, request);
		
		// The Wh rules run last, over the sets as left by the criteria, dimension and measure
		// rules.
		WhRulesEngine whRulesEngine = new WhRulesEngine();
		whRulesEngine.applyRules(measureInfoSet, dimensionInfoSet, criteriaInfoSet, mapperCombination, idQDEntityMap, dbID, clusterId, request);
	}

}

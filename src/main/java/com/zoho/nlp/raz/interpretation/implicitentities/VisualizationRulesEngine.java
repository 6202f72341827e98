/*
 * Settles the visualization type once implicit entities are in place. A list view always becomes a
 * summary. A widget with dimensions becomes a bar chart or a pivot table. Other types, and a
 * widget with no dimension, stay as they are.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;

import java.util.Map;
import java.util.Set;

public class VisualizationRulesEngine extends AbstractRulesEngine {

	@Override
	public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails) throws Exception {
		
		if(visualizationType.getVisualizationType() == VisualizationType.LIST) {
			visualizationType.setVisualizationType(VisualizationType.SUMMARY);
		}
		
		// One or two dimensions give CHART__BAR, and three or more give PIVOT.
		if(visualizationType.getVisualizationType() == VisualizationType.WIDGET && dimensionInfoSet.size() > 0) {
			if(dimensionInfoSet.size() <= 2) {
				visualizationType.setVisualizationType(VisualizationType.CHART__BAR);
			} else {
				visualizationType.setVisualizationType(VisualizationType.PIVOT);
			}
		}
	}

}

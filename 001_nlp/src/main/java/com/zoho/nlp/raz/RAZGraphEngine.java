/*
 * Picks a visualization type for a query. A type passed in that is neither null nor UNKNOWN is
 * returned unchanged. Otherwise a lone dimension or a lone measure whose metadata has no column ID
 * gives a table chart, but only when table view is allowed. Every other case falls back to
 * UNKNOWN.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.raz.dataholder.Dimension;
import com.zoho.nlp.raz.dataholder.Measure;
import com.zoho.nlp.raz.interpretation.VisualizationType;
import com.zoho.nlp.raz.util.RAZUtil;

public class RAZGraphEngine {
    
    public static VisualizationType getVisualizationType(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, VisualizationType visualizationType){
    	if(visualizationType != null && visualizationType != VisualizationType.UNKNOWN){
            return visualizationType;
        }
        if(dimensions.length == 1 && measures.length == 0){
        	if(RAZUtil.isTableViewAllowed()) {
        		Long columnID = dimensions[0].getMetaDataInformation().getColumnID();
            	if(columnID == null) {
            		return VisualizationType.CHART__TABLE;
            	}
        	}
        }
        else if(measures.length == 1 && dimensions.length == 0){
        	if(RAZUtil.isTableViewAllowed()) {
        		Long columnID = measures[0].getMetaDataInformation().getColumnID();
            	if(columnID == null) {
            		return VisualizationType.CHART__TABLE;
            	}
        	}
        }
        // Also reached when there is exactly one field but table view is disallowed or the field
        // has a column ID.
        return VisualizationType.UNKNOWN;
    }
}

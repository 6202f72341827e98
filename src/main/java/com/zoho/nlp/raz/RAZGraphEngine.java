/*
 * Picks a chart type for a set of dimensions, measures and criteria by checking cases in a fixed
 * order and returning at the first match. A caller-supplied type wins, and axis positions force
 * UNKNOWN. A single column yields a table only when its metadata has no column ID. Otherwise
 * detection falls to ReportsTypeFinder when enabled.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.raz.autosuggestion.suggester.reportstype.ReportsTypeFinder;
import com.zoho.nlp.raz.util.RAZUtil;

public class RAZGraphEngine {
    /**
     * Interprets the Graph type from the entities and returns it. The
     * interpretation may be based on the effectiveness of the graphing that can
     * be done.
     *
     * @param dimensions dimension array
     * @param measures measure array
     * @param criteria criteria array
     * @param detectVisualization boolean to check is visualization is need to be applied
     * @param visualizationType visulization type
     * 
     * @return the effective type
     */
    public static VisualizationType getVisualizationType(Dimension[] dimensions, Measure[] measures, Criteria[] criteria, Boolean detectVisualization,VisualizationType visualizationType) {

        // A null or UNKNOWN type falls through to detection, and any other value is returned as
        // is.
        if(visualizationType != null && visualizationType != VisualizationType.UNKNOWN){
            return visualizationType;
        }
        else if(hasAxisPosition(dimensions) || hasAxisPosition(measures)){
            return VisualizationType.UNKNOWN;
        }
        else if ((dimensions.length == 1) && (measures.length == 0)) {
            // The table result needs both table view allowed and a null column ID. For example,
            // one dimension with column ID 42 returns UNKNOWN.
            if(RAZUtil.isTableViewAllowed()){
                Long columnID = dimensions[0].getMetaDataInformation().getColumnID();
                if (columnID == null) {
                    return VisualizationType.CHART__TABLE;
                }
            }
            return VisualizationType.UNKNOWN;
        } else if ((measures.length == 1) && (dimensions.length == 0)) {
            if(RAZUtil.isTableViewAllowed()){
                Long columnID = measures[0].getMetaDataInformation().getColumnID();
                if (columnID == null) {
                    return VisualizationType.CHART__TABLE;
                }
            }
            return VisualizationType.UNKNOWN;
        } else if ((detectVisualization != null) && (detectVisualization)) {
            // Candidate names are tried in order, and the first that maps to a non-null type wins.
            // If none maps, the result is UNKNOWN.
            String[] visType = ReportsTypeFinder.getVisualizationType(dimensions,measures);
            for(int i=0;i<visType.length;i++){
                VisualizationType visulizationType = ReportsTypeFinder.getVisualizationType(visType[i]);
                if(visulizationType != null){
                    return visulizationType;
                }
            }
            return VisualizationType.UNKNOWN;
        } else {
            return VisualizationType.UNKNOWN;
        }
    }
    /**
     * A null array gives false. Elements that are neither a Dimension nor a Measure are skipped.
     */
    private static boolean hasAxisPosition(Column[] columns){
        if(columns != null){
            for(Column column : columns){
                if(column instanceof Dimension && ((Dimension)column).getAxisPosition() != null){
                    return Boolean.TRUE;
                }
                if(column instanceof Measure && ((Measure)column).getAxisPosition() != null){
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
}

/*
 * Builds a Criteria from an existing one and tags it with the chart-holder marker interface.
 */
package com.zoho.nlp.raz.narrationEngine.dataHolder;

import com.zoho.nlp.dataholder.Criteria;

public class CriteriaChartInfoHolder extends Criteria implements ColumnChartInfoHolder{
    
    public CriteriaChartInfoHolder(Criteria criteria) {
        super(criteria);
    }
    
}

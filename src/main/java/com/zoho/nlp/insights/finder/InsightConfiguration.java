/*
 * Common base of insight configurations: it keeps the InsightMeta given at construction and
 * returns it for the InsightConf interface.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.db.meta.InsightMeta;

public abstract class InsightConfiguration implements InsightConf {

    private InsightMeta insightMeta;

    public InsightConfiguration(InsightMeta insightMeta){
        this.insightMeta = insightMeta;
    }

    @Override
    public InsightMeta getInsightMeta(){
        return this.insightMeta;
    }
    
}

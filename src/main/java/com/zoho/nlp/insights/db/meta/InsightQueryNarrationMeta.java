/*
 * Insight meta for query narration, with its own table name.
 */
package com.zoho.nlp.insights.db.meta;

public class InsightQueryNarrationMeta extends InsightMeta {
    @Override
    public String getTableName() {
        return "InsightQueryNarrationMeta";
    }
}

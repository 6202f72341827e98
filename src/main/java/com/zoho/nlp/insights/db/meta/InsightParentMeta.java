/*
 * Meta for the parent table, always named InsightParentTable.
 */
package com.zoho.nlp.insights.db.meta;

public class InsightParentMeta extends InsightMeta {

	@Override
	public String getTableName() {
		return "InsightParentTable";
	}

}

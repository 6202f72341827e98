/*
 * Child table meta whose name is InsightChildTable plus the index; for example, index 2 gives
 * InsightChildTable2.
 */
package com.zoho.nlp.insights.db.meta;

public class InsightChildMeta extends InsightMeta {

	private int childIndex;
	
	public InsightChildMeta(int childIndex) {
		this.childIndex = childIndex;
	}
	
	@Override
	public String getTableName() {
		return "InsightChildTable" + childIndex;
	}

}

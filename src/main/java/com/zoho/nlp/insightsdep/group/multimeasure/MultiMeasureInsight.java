/*
 * Wraps a single multi-measure compare result that is attached through the setter after
 * construction; the getter returns null until then.
 */
package com.zoho.nlp.insightsdep.group.multimeasure;

public class MultiMeasureInsight {
	
	private MultiMeasureCompareInsight multiMeasureCompareInsight;
	
	public void setMultiMeasureCompareInsight(MultiMeasureCompareInsight multiMeasureCompareInsight) {
		
		this.multiMeasureCompareInsight= multiMeasureCompareInsight;
	}
	
	public MultiMeasureCompareInsight getMultiMeasureCompareInsight() {
		
		return this.multiMeasureCompareInsight;
	}
}

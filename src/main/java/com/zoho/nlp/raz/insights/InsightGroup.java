/*
 * Pairs a measure column with a dimension column and holds a protected Insight whose concrete type
 * is chosen once by the constructor's insight type.
 */
package com.zoho.nlp.raz.insights;

public class InsightGroup {

	protected Insight insight;
	protected InsightColumn measureCol;
	protected InsightColumn dimensionCol;
	
	public InsightGroup(InsightColumn meaureCol, InsightColumn dimensionCol, InsightType insightType) {
		this.measureCol = meaureCol;
		this.dimensionCol = dimensionCol;
		initializeInsight(insightType);
	}
	
	public InsightColumn getMeasureCol() {
		return measureCol;
	}

	public InsightColumn getDimensionCol() {
		return dimensionCol;
	}

	/**
	 * A null insightType leaves insight null; any type other than DATE_INSIGHT gets a
	 * NonDateInsight.
	 */
	private void initializeInsight(InsightType insightType) {
		if(insightType != null) {
			switch(insightType) {
				case DATE_INSIGHT : 
									this.insight = new DateInsight();
									break;
				case NON_DATE_INSIGHT :
									this.insight = new NonDateInsight();
									break;
				default : 
						this.insight = new NonDateInsight();
						break;
			}
		}
	}
}

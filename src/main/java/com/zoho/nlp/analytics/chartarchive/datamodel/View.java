package com.zoho.nlp.analytics.chartarchive.datamodel;

/**
 * A saved chart of the chart archive, known by its id.
 */
public class View {

	private Long viewID;

	public View(Long viewID) {
		this.viewID = viewID;
	}

	public Long getViewID() {
		return viewID;
	}
}

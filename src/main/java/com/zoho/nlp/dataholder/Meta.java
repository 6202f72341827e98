package com.zoho.nlp.dataholder;

/**
 * The measures, dimensions and criteria of one query, as read from a complex query's meta and
 * turned back into query details. Every part stays null until set.
 */
public class Meta {

	private Measure[] measures;
	private Dimension[] dimensions;
	private Criteria[] criteria;

	public Measure[] getMeasures() {
		return measures;
	}

	public void setMeasures(Measure[] measures) {
		this.measures = measures;
	}

	public Dimension[] getDimensions() {
		return dimensions;
	}

	public void setDimensions(Dimension[] dimensions) {
		this.dimensions = dimensions;
	}

	public Criteria[] getCriteria() {
		return criteria;
	}

	public void setCriteria(Criteria[] criteria) {
		this.criteria = criteria;
	}
}

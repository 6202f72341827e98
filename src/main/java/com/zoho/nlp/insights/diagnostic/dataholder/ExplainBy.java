package com.zoho.nlp.insights.diagnostic.dataholder;

/**
 * One column to explain the analysed measure by, and the factor its values are grouped by (null
 * until one is chosen).
 */
public class ExplainBy {

	private final ExplainByColumn explainByColumn;
	private ExplainByFactor explainByFactor;

	public ExplainBy(ExplainByColumn explainByColumn) {
		this(explainByColumn, null);
	}

	public ExplainBy(ExplainByColumn explainByColumn, ExplainByFactor explainByFactor) {
		this.explainByColumn = explainByColumn;
		this.explainByFactor = explainByFactor;
	}

	public ExplainByColumn getExplainByColumn() {
		return explainByColumn;
	}

	public ExplainByFactor getExplainByFactor() {
		return explainByFactor;
	}

	public void setExplainByFactor(ExplainByFactor explainByFactor) {
		this.explainByFactor = explainByFactor;
	}

	@Override
	public String toString() {
		return String.valueOf(explainByColumn);
	}
}

package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;

/**
 * What a diagnostic request asks about: the measure to analyse, the columns to explain it by,
 * the criteria of the two periods (the target criteria first, the comparator criteria second) and
 * the direction of the change to explain. Key influencers given by the caller (a "why" request)
 * are used as they are; otherwise they are found from the data.
 */
public class DiagnosticEntities {

	public enum Change {
		INCREASE, DECREASE
	}

	private final AnalyzeColumn analyzeColumn;
	private ExplainBy[] explainBy;
	private final DiagnosticCriteria[] diagnosticCriteria;
	private final Change change;
	private KeyInfluencer[] keyInfluencers;

	public DiagnosticEntities(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, DiagnosticCriteria[] diagnosticCriteria, Change change) {
		this.analyzeColumn = analyzeColumn;
		this.explainBy = explainBy;
		this.diagnosticCriteria = diagnosticCriteria;
		this.change = change;
	}

	public AnalyzeColumn getAnalyzeColumn() {
		return analyzeColumn;
	}

	/**
	 * Null until the columns are given or found.
	 */
	public ExplainBy[] getExplainByColumns() {
		return explainBy;
	}

	public void setExplainBy(ExplainBy[] explainBy) {
		this.explainBy = explainBy;
	}

	public DiagnosticCriteria[] getDiagnosticCriteria() {
		return diagnosticCriteria;
	}

	/**
	 * The first diagnostic criteria; null when there are none.
	 */
	public DiagnosticCriteria getTargetDiagnosticCriteria() {
		return diagnosticCriteria != null && diagnosticCriteria.length > 0 ? diagnosticCriteria[0] : null;
	}

	/**
	 * The second diagnostic criteria; null when there is none.
	 */
	public DiagnosticCriteria getComparatorCriteria() {
		return diagnosticCriteria != null && diagnosticCriteria.length > 1 ? diagnosticCriteria[1] : null;
	}

	public Change getChange() {
		return change;
	}

	/**
	 * Null unless the caller gave the key influencers.
	 */
	public KeyInfluencer[] getKeyInfluencers() {
		return keyInfluencers;
	}

	public void setKeyInfluencers(KeyInfluencer[] keyInfluencers) {
		this.keyInfluencers = keyInfluencers;
	}
}

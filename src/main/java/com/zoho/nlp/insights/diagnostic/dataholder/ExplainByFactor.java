package com.zoho.nlp.insights.diagnostic.dataholder;

import com.zoho.nlp.insights.diagnostic.DiagnosticFactor;

/**
 * How the values of an explain-by column are grouped for the analysis (its top or bottom values,
 * or its default ranges); the factor is null when the column's values are taken as they are.
 */
public class ExplainByFactor {

	private final DiagnosticFactor diagnosticFactor;

	public ExplainByFactor(DiagnosticFactor diagnosticFactor) {
		this.diagnosticFactor = diagnosticFactor;
	}

	public DiagnosticFactor getDiagnosticFactor() {
		return diagnosticFactor;
	}
}

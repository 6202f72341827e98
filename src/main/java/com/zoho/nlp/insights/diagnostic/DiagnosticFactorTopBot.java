package com.zoho.nlp.insights.diagnostic;

/**
 * Whether a categorical diagnostic factor takes the top or the bottom values of its measure.
 */
public enum DiagnosticFactorTopBot {
	TOP, BOTTOM
}

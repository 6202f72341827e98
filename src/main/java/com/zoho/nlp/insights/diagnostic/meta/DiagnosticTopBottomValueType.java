package com.zoho.nlp.insights.diagnostic.meta;

/**
 * How a diagnostic top/bottom factor counts its values: VALUE takes that many values, PERCENTAGE
 * that share of them.
 */
public enum DiagnosticTopBottomValueType {
	VALUE, PERCENTAGE
}

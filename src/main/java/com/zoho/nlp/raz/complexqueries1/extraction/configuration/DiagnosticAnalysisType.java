/*
 * Two analysis modes that DiagnosticsConfig writes by name as analysis_type.
 */
package com.zoho.nlp.raz.complexqueries1.extraction.configuration;

public enum DiagnosticAnalysisType {
    ONE_VS_ONE,
    ONE_VS_OTHERS
}

package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows the average change measured against its standard deviation. It has no title, subtitle or table: only the narration carries content.
 */
public class AvgChangeOverStdDevResponse extends DiagnosticResponse {
}

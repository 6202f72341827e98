package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows an outlier drilled down into the values behind it. It has no title, subtitle or table: only the narration carries content.
 */
public class OutlierDrillDownResponse extends DiagnosticResponse {
}

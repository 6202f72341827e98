package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows how the measure's values fall into ranges on the target date. It has no title, subtitle or table: only the narration carries content.
 */
public class MeasureRangeBucketResponse extends DiagnosticResponse {
}

package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows the values that contributed most to a key influencer. It has no title, subtitle or table: only the narration carries content.
 */
public class TopContributorsOfKeyInfInsightResponse extends DiagnosticResponse {
}

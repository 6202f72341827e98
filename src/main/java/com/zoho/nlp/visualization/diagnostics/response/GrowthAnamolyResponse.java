package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows a key influencer whose growth stands apart from the others' average growth. It has no title, subtitle or table: only the narration carries content.
 */
public class GrowthAnamolyResponse extends DiagnosticResponse {
}

package com.zoho.nlp.visualization.diagnostics.response;

/**
 * Shows the change in the count of a key influencer's values between the target date and the date before it. It has no title, subtitle or table: only the narration carries content.
 */
public class ChangeInCountOverPreviousDateResponse extends DiagnosticResponse {
}

/*
 * Holds the fixed user-facing messages returned when diagnosis, insights or recommendation
 * requests cannot be answered. Several carry <br> and <b> tags, so they must reach the display as
 * HTML without being escaped. If passed through an escaper like HTMLResponse's escapeHtml, the
 * tags would show as text.
 */
package com.zoho.nlp.raz.complexqueries1;

public class ComplexQueryErrorConstants {

	/**
	 * The four diagnosis messages come in pairs. The plain forms suggest saving the report and
	 * setting up key driver settings, while the IN_REPORT forms only suggest configuring the
	 * factors.
	 */
	public static final String DIAGNOSIS_NO_KEY_INF_ERROR = "Sorry, we could not identify any significant influencers to explain this change. <br><br>We suggest you to <b>save</b> the report and configure the <b>Key Driver</b> settings within <b>Zia Insights</b>, to better explain the influencers behind this change.";
	public static final String DIAGNOSIS_INSUFFICIENT_DATA_ERROR = "Sorry, we could not process the analysis due to insufficient data. <br><br>We suggest you to <b>save</b> the report and configure the <b>Key Driver</b> settings within <b>Zia Insights</b>, to better explain the influencers behind this change.";
	public static final String DIAGNOSIS_NO_KEY_INF_IN_REPORT_ERROR = "Sorry, we could not identify any significant influencers to explain this change. Try configuring the factors.";
	public static final String DIAGNOSIS_INSUFFICIENT_DATA_IN_REPORT_ERROR = "Sorry, we could not process the analysis due to insufficient data. Try configuring the factors.";
	/**
	 * Insights failures: no data, too many data points, or a disabled column.
	 */
	public static final String INSIGHTS_NO_DATA_ERROR = "Sorry, couldn't generate insights, as there is no data.";
	public static final String INSIGHTS_EXCEED_MAX_DATA_ERROR = "Sorry, couldn't generate insights, as data points limit exceeded.";
	public static final String INSIGHTS_COLUMN_RESTRICTION_ERROR = "Sorry, couldn't generate insights. This column has been disabled in Zia Insights, for the above report. <br><br>You can enable this in Zia Insights settings of the report and try again.";
	public static final String INSIGHT_CATEGORY_DISABLED_ERROR = "Sorry, your request cannot be handled. This insight skill has been disabled in Zia Insights, for the above report. <br><br>You can enable this in Zia Insights settings of the report and try again.";
	public static final String DIAGNOSTICS_DISABLED_FOR_REPORT_ERROR = "Sorry, your request cannot be answered. Please enable the <b>Key Driver Analysis</b> for this report in <b>Zia Insights Settings</b> and try again.";
	public static final String RECOMMENDATIONS_DISABLED_FOR_REPORT_ERROR = "Sorry, your request cannot be answered. Please enable the Recommendations skill for this report in <b>Zia Insights Settings > Key Driver Analysis</b> and try again.";
}

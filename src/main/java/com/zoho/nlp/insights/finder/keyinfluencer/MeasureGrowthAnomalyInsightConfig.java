package com.zoho.nlp.insights.finder.keyinfluencer;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Asks a diagnostic request for the measure growth anomaly insight; only the distinct type sets this
 * configuration apart.
 */
public class MeasureGrowthAnomalyInsightConfig extends DiagnosticIC {

}

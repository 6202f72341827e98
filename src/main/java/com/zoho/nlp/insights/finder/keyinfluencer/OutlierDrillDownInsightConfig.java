package com.zoho.nlp.insights.finder.keyinfluencer;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Asks a diagnostic request for the outlier drill-down insight; only the distinct type sets this
 * configuration apart.
 */
public class OutlierDrillDownInsightConfig extends DiagnosticIC {

}

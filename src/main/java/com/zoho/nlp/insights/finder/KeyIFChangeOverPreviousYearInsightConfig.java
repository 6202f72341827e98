package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Asks a diagnostic request for the key influencer change over the previous date insight; only the distinct type sets this
 * configuration apart.
 */
public class KeyIFChangeOverPreviousYearInsightConfig extends DiagnosticIC {

}

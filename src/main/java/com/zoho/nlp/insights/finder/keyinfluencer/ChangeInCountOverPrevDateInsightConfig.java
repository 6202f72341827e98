package com.zoho.nlp.insights.finder.keyinfluencer;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Asks a diagnostic request for the change in count over the previous date insight; only the distinct type sets this
 * configuration apart.
 */
public class ChangeInCountOverPrevDateInsightConfig extends DiagnosticIC {

}

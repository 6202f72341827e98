package com.zoho.nlp.insights.finder.keyinfluencer;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Asks a diagnostic request for the top contributors of a key influencer insight; only the distinct type sets this
 * configuration apart.
 */
public class TopContributorsOfKeyInfInsightConfig extends DiagnosticIC {

}

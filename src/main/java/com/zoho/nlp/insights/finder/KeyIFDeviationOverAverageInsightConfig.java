package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticIC;

/**
 * Class to hold metadata about deviation over average based key influencers insight.
 * 
 */
public class KeyIFDeviationOverAverageInsightConfig extends DiagnosticIC{

}

package com.zoho.nlp.insights.diagnostic.dataholder;

/**
 * A per-request choice of one diagnostic insight finder. The subclasses carry no settings: the
 * generator picks the finder from the configuration's type.
 */
public abstract class DiagnosticIC {

}

package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.exception.DiagnosticExceptions;
import com.zoho.nlp.insights.trace.InsightsTracer;

/**
 * Picks the key influencers processor for a diagnostic request from its comparator criteria.
 */
public class KeyInfluencersProcessorFactory {

	private KeyInfluencersProcessorFactory() {
	}

	/**
	 * A request with a comparator criteria compares the drivers of the target period with those of
	 * the comparator period. Without one there is nothing to compare the target with, and the
	 * request fails with INSUFFICIENT_DATA_EXCEPTION.
	 */
	public static KeyInfluencersProcessor getKeyInfluencers(DiagnosticCriteria comparatorCriteria, InsightsTracer insightsTracer) throws NLPException {
		if (comparatorCriteria == null) {
			throw new NLPException(DiagnosticExceptions.INSUFFICIENT_DATA_EXCEPTION);
		}
		return new ComparatorKeyInfProcessor(insightsTracer);
	}
}

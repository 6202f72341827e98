package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.stats.ListStats;

/**
 * Finds the key influencers of the analysed measure for a diagnostic request.
 */
public interface KeyInfluencersProcessor {

	/**
	 * The stats of the key driver computations made, shared with the request's tracer.
	 */
	ListStats getPythonStatsList();

	/**
	 * Never null; empty when no influencer is found.
	 */
	KeyInfluencer[] processKeyInfluencers(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf dc,
			DBDetails dbDetails, Object serviceContext) throws Exception;
}

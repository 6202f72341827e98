/*
 * Contract for returning the causal columns as IDHolders from a JSON diagnostic context, database
 * details and an insight id.
 */
package com.zoho.nlp.insights.diagnostic.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import org.json.JSONObject;

public interface DiagnosticProcessorInterface {
	IDHolder[] getCausalColumns(JSONObject diagContext, DBDetails dbDetails, Object insightId);
}

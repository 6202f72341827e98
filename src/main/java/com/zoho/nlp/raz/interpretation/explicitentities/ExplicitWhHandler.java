/*
 * Adds the ID of the query's QDWhType to the given implicit column entity set when the query has
 * one; otherwise the set is left unchanged.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.raz.dataholder.core.QDWhType;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;

import java.util.Set;

public class ExplicitWhHandler {
	public void populateWhMatches(QueryDetails queryDetails, Set<Integer> implicitColumnEntities) {
		QDWhType qdWhType = queryDetails.getQdWhType();
		if (qdWhType != null) {
			implicitColumnEntities.add(qdWhType.getId());
		}
	}
}

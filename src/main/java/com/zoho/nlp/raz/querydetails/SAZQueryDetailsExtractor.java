package com.zoho.nlp.raz.querydetails;

import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.conversation.action.extraction.SAZExtractionAPI;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the filters the SAZ extraction API finds in a query into criteria entity infos: each
 * filter key becomes a criteria column token and its value (or values) the criteria values. The
 * free search term the API reports under "search_term" becomes a criteria on "name".
 */
public class SAZQueryDetailsExtractor {

	private static final Logger LOGGER = Logger.getLogger(SAZQueryDetailsExtractor.class.getName());

	/**
	 * Null for a query without sentence or standardized tokens, and on any failure; an empty list
	 * when the API gives no filters (it is off, or found none).
	 */
	public List<QDEntityInfo> extract(QueryDetails qd) {
		try {
			if (qd == null || qd.getSentence() == null || qd.getSentence().getStandardizedTokens() == null) {
				return null;
			}
			List<QDEntityInfo> qdEntityInfoList = new ArrayList<>();
			JSONObject filters = SAZExtractionAPI.getSAZExtractionAPIOutput(qd.getSentence().getStandardizedTokens());
			if (filters == null) {
				return qdEntityInfoList;
			}
			SDPQueryDetailsExtractor criteriaBuilder = new SDPQueryDetailsExtractor();
			for (String key : filters.keySet()) {
				Object value = filters.get(key);
				JSONArray values = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(String.valueOf(value));
				String criteriaKey = key.equals(RAZConstants.ACTION_SKILL_SAZ_DEFAULT_CRITERIA_KEY) ? RAZConstants.ACTION_SKILL_SAZ_CRITERIA_KEY : key;
				QDCriteria qdCriteria = criteriaBuilder.getQDCriteriaEntity(new JSONObject().put("key", criteriaKey).put("value", values));
				if (qdCriteria != null) {
					qdEntityInfoList.add(qdCriteria);
				}
			}
			return qdEntityInfoList;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting QD Entity info list from SAZ extraction API output", e);
		}
		return null;
	}
}

package com.zoho.nlp.autosuggestion.jsonhanlder;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.raz.autosuggestion.SuggestionHolder;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * com.zoho.nlp.raz.autosuggestion.jsonhanlder.ASJSONHandlerFactory picks an implementation for each query from its "resv" value.
 */
public interface ASJSONHandlerInterface {

	String getServerInfo(final String queryJSON);

	/**
	 * Strings are immutable, so callers must use the returned query JSON. This also holds for
	 * setSenInfo and updateEnterQuery.
	 */
	String setServerInfo(final String queryJSON, String serverInfo);

	String getSenInfo(final String queryJSON);

	String setSenInfo(final String queryString, final String senInfoKey);

	String updateEnterQuery(String queryJSON, String enterQuery);

	/**
	 * The entered query tokens ("eqt") of a query or suggestions JSON as JSON array text; null when
	 * it has none.
	 */
	String getEQT(String queryJSON);

	ASQueryDetails getASQueryDetails(final String queryJSON, Boolean isSpanEnabled, Boolean isTemplateEnabled,
			Boolean isNerEnabled, Long start, Long end) throws JSONException, Exception;

	/**
	 * The form the interpretation and conversation flows call: the database is given by its
	 * details instead of its IDs.
	 */
	ASQueryDetails getASQueryDetails(final String queryJSON, Boolean isSpanEnabled, Boolean isTemplateEnabled,
			Boolean isNerEnabled, DBDetails dbDetails) throws JSONException, Exception;

	String getSuggestionJSON(final SuggestionHolder suggestionHolder, String queryStr, Long start, Long end)
			throws JSONException, Exception;
	
	String getSuggestionJSONForError(JSONArray errorsJsonArray, String queryStr, String errorCode, String errorMessage)
			throws JSONException;

}

/*
 * Declares, through abstract methods alone, the contract an action skill uses to match query
 * tokens against searchable views, criteria keys and common entities, and to build follow-up
 * queries. Implementations work on the passed QueryDetails, and DBDetails is passed to the token
 * and column matching calls. This class holds no state and sets no call order.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.viewsmetadata.SearchableViewsMetaData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ActionSkillMatchesHandler {

	public abstract HashMap<String, List<String>> getkeyVsToken(QueryDetails qd);

	public abstract SearchableViewsMetaData getFinalSearchableObject(QueryDetails qd);

	public abstract void standardizeCriteriaKeys(QueryDetails qd);

	/**
	 * Two overloads share this name. They differ only in whether the value comes as a single
	 * string or as a JSON array, and both return a boolean.
	 */
	public abstract boolean getCriteriaWithKey(QueryDetails qd, String key, String value);

	public abstract boolean getCriteriaWithKey(QueryDetails qd, String key, JSONArray array);

	public abstract Set<Pair> getMatchedTypeIdHolders(String token, int sourceId, DBDetails dbDetails);

	/**
	 * Takes an array of entity ids and returns a list of pair sets for the column name.
	 */
	public abstract List<Set<Pair>> getMatchedIdHoldersForColumnName(String columnName, int[] matchedEntities,
			DBDetails dbDetails);

	public abstract String getMatchedToken(String joinedToken, DBDetails dbDetails);

	public abstract QDFilter[] getQDCriteriaEntity(QueryDetails qd, JSONObject value);

	/**
	 * Takes a handler argument besides the instance it is called on. The result is a
	 * LinkedHashMap, so its entries keep their insertion order.
	 */
	public abstract LinkedHashMap<String, String> populateMatchesForEntities(SkillObjectHolder skillObjectHolder,
			ActionSkillMatchesHandler actionSkillMatchesHandler, QueryDetails queryDetails,
			QDFilter filteredEntityInfo, DBDetails dbDetails);

	/**
	 * The input is keyed by stage, and each stage holds its own string map. The result is one flat
	 * string map.
	 */
	public abstract HashMap<String, String> filterStageWiseMatches(QueryDetails queryDetails,
			HashMap<String, HashMap<String, String>> stageWiseMatches);

	/**
	 * Receives the current and previous query details plus the skill configuration, and returns a
	 * JSON array for the given key.
	 */
	public abstract JSONArray getValueForKey(SkillObjectHolder skillObjectHolder, QueryDetails queryDetails,
			QueryDetails previousQueryDetails, String key, Object value, DBDetails dbDetails,
			SkillConfiguration skillConfigurations);

	public abstract String getCriteriaValueWithKey(QueryDetails queryDetails, String key);

	public abstract QDCommonEntity getCommonEntityWithType(QueryDetails queryDetails, String commonEntityType);

	public abstract boolean isGenerationEnabledForKey(QueryDetails queryDetails, String moduleName, String key,
			String commonEntityType);

	/**
	 * Builds a string from the current and previous query details and the client output JSON. The
	 * service context is passed as a plain Object.
	 */
	public abstract String populateFollowupQueriesForAction(SkillObjectHolder skillObjectHolder,
			QueryDetails currentQueryDetails, QueryDetails previousQueryDetails, JSONObject clientOutput,
			Object serviceContext, DBDetails dbDetails);

}

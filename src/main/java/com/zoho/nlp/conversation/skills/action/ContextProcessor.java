/*
 * Handles a context payload sent as JSON instead of a natural-language query. processSkill writes
 * the payload's values and client input into the current query details. getConversationResponse
 * returns a chitchat response carrying any stored follow-up queries, and populateFollowupQueries
 * builds follow-ups through a base action engine. The doNeedFollowup field links these steps, so
 * processSkill must run before populateFollowupQueries on the same instance for any follow-ups to
 * be produced.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ContextProcessor extends ConversationSkillProcessor {

	private static final Logger LOGGER = Logger.getLogger(ContextProcessor.class.getName());

	/**
	 * Set only when the payload has values, from the helper's result. It stays false otherwise and
	 * is read by populateFollowupQueries.
	 */
	private Boolean doNeedFollowup = false ;

	@Override
	public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
			Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {

		// The sentence must be a JSON object that contains an output object. org.json throws
		// JSONException if either is missing, and nothing here catches it.
		JSONObject queryObj = new JSONObject(sentence);
		JSONObject outputObj = queryObj.getJSONObject("output");

		// Values and client input are handled independently. A payload with both runs both
		// updates, values first.
		if (outputObj.has("values")) {
			doNeedFollowup =  ActionSkillHelper.updatePayloadValuesIntoQueryDetails(queryDetails, actionSkillMatchesHandler, outputObj, dbDetails);
		}
		if (outputObj.has("clientInput")) {
			ActionSkillHelper.updatePayloadClientInputIntoQueryDetails(skillObjectHolder, queryDetails, actionSkillMatchesHandler,
					outputObj, dbDetails);
		}
	}

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
			DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response) throws Exception {
		JSONObject convResponseJson = new JSONObject();
		try {
			ConvResponse convResponse = new ConvResponse();
			convResponse.setInput("");
			List<ConvInterpretation> interpretations = new ArrayList<>();
			ConvInterpretation interpretation = new ConvInterpretation();
			// The response holds one interpretation flagged as chitchat, with an empty input
			// string.
			interpretation.setIsChitchat(true);
			interpretations.add(interpretation);
			convResponse.setConvInterpretations(interpretations);
			// If serialization throws, the method returns the empty object created above. If only
			// the follow-up step throws, the serialized response is still returned.
			convResponseJson = (JSONObject) SerializationUtils.toJSON(convResponse, ConvSerializer.getMapper());
			addFollowupQueriesToResponse(queryDetails, convResponseJson);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in processing payload context request.", e);
		}
		return convResponseJson;
	}

	@Override
	public String[] getMissingEntities() {
		return new String[0];
	}

	@Override
	public Boolean validateandProcessAdditionalData(String sentence, String missingEntityKey, Language language,
			Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
			SkillConfiguration skillConfigurations, Object response) {
		return true;
	}

	@Override
	public Boolean isQDCopyNeeded() {
		return false;
	}

	// ##############################################################################################################################
	// Common Methods
	// ##############################################################################################################################

	public void addFollowupQueriesToResponse(QueryDetails queryDetails, JSONObject convRespObj) {
		// Copies the first token of each common entity typed FOLLOW_QUERIES (matched ignoring
		// case) into followupQueries. If several entities match, the last one wins because put
		// replaces the key. A null query details, null response or null entity list leaves the
		// response unchanged.
		if (queryDetails != null && convRespObj != null && queryDetails.getQdEntityInfoList() != null) {
			for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
				if (qdEntityInfo instanceof QDCommonEntity commonEntity) {
					if (commonEntity.getCommonEntityType() != null
							&& commonEntity.getCommonEntityType().equalsIgnoreCase("FOLLOW_QUERIES")) {
						convRespObj.put("followupQueries", ((commonEntity).getTokens()[0]));
					}
				}
			}
		}
	}

	@Override
	public void populateFollowupQueries(String query, SkillObjectHolder skillObjectHolder, QueryDetails queryDetails,
			QueryDetails previousQueryDetails, ActionSkillMatchesHandler actionSkillMatchesHandler,
			JSONObject clientOutput, JSONObject convRes, Object serviceContext, DBDetails dbDetails) {
		try {
			// The passed clientOutput is discarded and rebuilt from the query details with no
			// missing entities. A fresh base ActionSkillEngine then generates the follow-ups, and
			// any exception is logged, not rethrown.
			if (doNeedFollowup) {
				ActionSkillEngine actionSkillEngine = new ActionSkillEngine();
				clientOutput = actionSkillEngine.getClientOutput(skillObjectHolder, actionSkillMatchesHandler, queryDetails,
						new String[0], serviceContext, dbDetails);
				actionSkillEngine.populateFollowupQueries(query, skillObjectHolder, queryDetails, previousQueryDetails,
						actionSkillMatchesHandler, clientOutput, convRes, serviceContext, dbDetails);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured in generating followup questions in Context processor", e);
		}
	}
}

/*
 * Builds an info_retreiver request that asks the model to pull values for known keys out of the
 * user's standardized query. It then passes that request, with ConvUtil's model details, to
 * OpenAIQueryDetailsExtractor to obtain the entity list. Unlike the function-call extractor, it
 * merges the keys of all actions into one schema named action_params. Its instruction text tells
 * the model to include only keys stated in the query and to leave the rest null. It uses the same
 * ModelPromptDataExtractor calls and reuses
 * NLAFunctionCallQueryDetailsExtractor.getSamplingParams, so sampling settings match across both
 * request types.
 */
package com.zoho.nlp.raz.querydetails;

import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;
import com.zoho.nlp.conversation.modules.KeyDetails;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.ModelDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.modelpromptsDetails.ModelPromptDataExtractor;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.util.NLPUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NLAInfoRetreiverQueryDetailsExtractor {
	private static final Logger LOGGER = Logger.getLogger(NLAInfoRetreiverQueryDetailsExtractor.class.getName());



	/**
	 * Follows the same flow as the function-call extractor. The prompt string and the model
	 * details from ConvUtil go together to getEntityInfoList, and previousQueryDetails and
	 * followupDetails pass through unchanged.
	 */
	public static List<QDEntityInfo> extract(QueryDetails details, SkillObjectHolder skillObjectHolder,
											 Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails,
											 SkillConfiguration skillConfigurations,
											 FollowupDetails followupDetails) {

		String nlaInfoRetreiverPrompt = getNLAInfoRetreiverPrompt(dbDetails, details.getSentence().getStandardizedQuery(), skillObjectHolder);
		ModelDetails modelDetails = ConvUtil.getActionModelDetails(skillConfigurations,details,previousQueryDetails);
		return OpenAIQueryDetailsExtractor.getEntityInfoList(skillObjectHolder, nlaInfoRetreiverPrompt,  details,
				serviceContext,  dbDetails, previousQueryDetails,
				modelDetails,followupDetails);

	}

	/**
	 * The query is placed under instruction rather than action_query as in the function-call
	 * prompt, and the constraints value comes from this class's own getActionConstraintsSchema.
	 */
	private static String getNLAInfoRetreiverPrompt(DBDetails dbDetails, String userQuery,
													SkillObjectHolder skillObjectHolder) {
		JSONObject nlaInfoRetreiverPrompt = new JSONObject();

		nlaInfoRetreiverPrompt.put("type", "info_retreiver");

		ModelPromptDataExtractor modelPromptDataExtractor = NLPUtil.getDataSourceForFunctionCall(dbDetails);
		HashMap<String, ActionDetails> conversationActionDetails = modelPromptDataExtractor.getConversationActionDetails(userQuery, skillObjectHolder);
		HashMap<String, KeyDescription> keyVsDescriptionDetails = modelPromptDataExtractor.getKeyVsDescriptionActionDetails(skillObjectHolder);

		nlaInfoRetreiverPrompt.put("uuid", "123");
		nlaInfoRetreiverPrompt.put("instruction", userQuery);
		nlaInfoRetreiverPrompt.put("constraints", getActionConstraintsSchema(conversationActionDetails,
				keyVsDescriptionDetails));
		nlaInfoRetreiverPrompt.put("sampling_params", NLAFunctionCallQueryDetailsExtractor.getSamplingParams());

		return nlaInfoRetreiverPrompt.toString();

	}

	/**
	 * Produces {schema:{name, description, parameters}} with one schema object, not the per-action
	 * array used for function calls. The parameters value is the JSON text returned by
	 * getParmatersForExtraction, so it is stored as a string rather than as a nested object.
	 */
	private static JSONObject getActionConstraintsSchema(HashMap<String, ActionDetails> conversationActionDetails,
														 HashMap<String, KeyDescription> keyVsDescriptionDetails) {
		JSONArray schemasList = new JSONArray();
		JSONObject schemaJSON = new JSONObject();
		schemaJSON.put("name", "action_params");
		schemaJSON.put("description", "Extract specific information from a user query and format it as JSON. " +
						"Include only keys and values explicitly mentioned. Leave unspecified values as null");
		schemaJSON.put("parameters", getParmatersForExtraction(conversationActionDetails, keyVsDescriptionDetails));
		schemasList.put(schemaJSON);
		return new JSONObject().put("schema", schemaJSON);
	}

	/**
	 * Flattens the keys of every module of every action into one object keyed by key name. A key
	 * shared by several actions or modules therefore appears once, with the attributes of its last
	 * occurrence in HashMap iteration order. As in the function-call schema, only keys with an
	 * entry in keyVsDescriptionDetails are included, and each attribute is added only when
	 * non-null. Example: action X with keys a and b and action Y with keys b and c, where only b
	 * and c have entries, give {b:{...}, c:{...}}; with no actions the result is {}.
	 */
	private static String getParmatersForExtraction(HashMap<String, ActionDetails> conversationActionDetails,
														   HashMap<String, KeyDescription> keyVsDescriptionDetails) {
		JSONObject moduleInfo = new JSONObject();
		for (Map.Entry<String, ActionDetails> entry : conversationActionDetails.entrySet()) {
			ActionDetails actionDetails = entry.getValue();
			ModuleDetails[] moduleDetails = actionDetails.getModuleDetailsArr();
			for(ModuleDetails moduleDetail : moduleDetails) {
				KeyDetails[] keyDetails = moduleDetail.getModuleKeys();
				for(KeyDetails keyDetail : keyDetails) {
					JSONObject moduleKeyDetails = new JSONObject();
					if (keyVsDescriptionDetails.containsKey(keyDetail.getKeyName())){
						if (keyVsDescriptionDetails.get(keyDetail.getKeyName()).getDescription() != null){
							moduleKeyDetails.put("description",
									keyVsDescriptionDetails.get(keyDetail.getKeyName()).getDescription());
						}
						if (keyDetail.getReturnType() != null){
							moduleKeyDetails.put("type", keyDetail.getReturnType());
						}
						if(keyDetail.getSynonyms() != null){
							moduleKeyDetails.put("enums", keyDetail.getSynonyms());
						}
						if(keyDetail.getDefaultStr() != null) {
							moduleKeyDetails.put("default", keyDetail.getDefaultStr());
						}
						moduleInfo.put(keyDetail.getKeyName(), moduleKeyDetails);
					}
				}
			}
		}
		// Serialized here, so the caller receives text rather than a JSONObject.
		return moduleInfo.toString();
	}
}

/*
 * Builds a JSON request of type function_call from the user's standardized query and from the
 * actions and keys that the data source for the given DB details offers. It then hands that
 * request, with the model details chosen by ConvUtil, to OpenAIQueryDetailsExtractor, which
 * returns the entity list. getNLAFunctionCallPrompt asks a ModelPromptDataExtractor for action
 * details and key descriptions and turns them into a constraints schema through
 * getActionConstraintsSchema. getSamplingParams is public and also used by the info retriever
 * extractor, so a change to it affects both request types. No mutable state is kept, and every
 * piece is rebuilt on each call.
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

public class NLAFunctionCallQueryDetailsExtractor {
	private static final Logger LOGGER = Logger.getLogger(NLAFunctionCallQueryDetailsExtractor.class.getName());



	/**
	 * Builds the prompt string, resolves model details from the skill configuration and the
	 * current and previous query, and passes both to getEntityInfoList. previousQueryDetails and
	 * followupDetails go through unchanged, and details must carry a sentence because its
	 * standardized query is read here.
	 */
	public static List<QDEntityInfo> extract(QueryDetails details, SkillObjectHolder skillObjectHolder,
											 Object serviceContext, DBDetails dbDetails, QueryDetails previousQueryDetails,
											 SkillConfiguration skillConfigurations,
											 FollowupDetails followupDetails) {

		String nlaFunctionCallPrompt = getNLAFunctionCallPrompt(dbDetails, details.getSentence().getStandardizedQuery(), skillObjectHolder);
		ModelDetails modelDetails = ConvUtil.getActionModelDetails(skillConfigurations,details,previousQueryDetails);
		return OpenAIQueryDetailsExtractor.getEntityInfoList(skillObjectHolder, nlaFunctionCallPrompt,  details,
				serviceContext,  dbDetails, previousQueryDetails,
				modelDetails,followupDetails);

	}

	/**
	 * Returns serialized JSON with the keys type, uuid, action_query, constraints and
	 * sampling_params. The data source is picked from dbDetails, and the user query goes both to
	 * its action lookup and into action_query.
	 */
	private static String getNLAFunctionCallPrompt(DBDetails dbDetails, String userQuery,
												   SkillObjectHolder skillObjectHolder) {
		JSONObject nlaFunctionCallPrompt = new JSONObject();

		nlaFunctionCallPrompt.put("type", "function_call");

		ModelPromptDataExtractor modelPromptDataExtractor = NLPUtil.getDataSourceForFunctionCall(dbDetails);
		HashMap<String, ActionDetails> conversationActionDetails = modelPromptDataExtractor.getConversationActionDetails(userQuery, skillObjectHolder);
		HashMap<String, KeyDescription> keyVsDescriptionDetails = modelPromptDataExtractor.getKeyVsDescriptionActionDetails(skillObjectHolder);

		nlaFunctionCallPrompt.put("uuid", "123");
		nlaFunctionCallPrompt.put("action_query", userQuery);
		nlaFunctionCallPrompt.put("constraints", getActionConstraintsSchema(conversationActionDetails,
				keyVsDescriptionDetails));
		nlaFunctionCallPrompt.put("sampling_params", getSamplingParams());

		return nlaFunctionCallPrompt.toString();

	}

	/**
	 * Emits one schema object per action, in the HashMap's iteration order, which is unspecified.
	 * A module key becomes a parameter only when keyVsDescriptionDetails has an entry for its
	 * name, and keys without one are dropped. Parameters are keyed by key name, so a key found in
	 * two modules of one action is written once, and the later one wins. Example: an action with
	 * keys a and b, where only a has an entry, gives parameters {a:{...}}; if neither has one,
	 * parameters is omitted.
	 */
	private static JSONObject getActionConstraintsSchema(HashMap<String, ActionDetails> conversationActionDetails,
														 HashMap<String, KeyDescription> keyVsDescriptionDetails) {
		JSONArray schemasList = new JSONArray();

		for (Map.Entry<String, ActionDetails> entry : conversationActionDetails.entrySet()) {
			JSONObject schemaJSON = new JSONObject();
			ActionDetails actionDetails = entry.getValue();
			schemaJSON.put("action", actionDetails.getActionName());
			schemaJSON.put("description", actionDetails.getDescription());
			ModuleDetails[] moduleDetails = actionDetails.getModuleDetailsArr();
			JSONObject moduleInfo = new JSONObject();
			for(ModuleDetails moduleDetail : moduleDetails) {
				KeyDetails[] keyDetails = moduleDetail.getModuleKeys();
				for(KeyDetails keyDetail : keyDetails) {
					JSONObject moduleKeyDetails = new JSONObject();
					// Each attribute below is set only when it is non-null, so a listed key can
					// end up as an empty object {} when none is present.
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
			// An action with no described keys gets no parameters field at all rather than an
			// empty object.
			if(moduleInfo.length() != 0) {
				schemaJSON.put("parameters", moduleInfo);
			}
			schemasList.put(schemaJSON);
		}
		// Wraps the array as {schema:[...]}, which becomes the constraints value of the prompt.
		return new JSONObject().put("schema", schemasList);
	}


	/**
	 * Temperature 0 with top_p 1 and top_k 1 makes the model take only the single most likely
	 * token, which gives repeatable output. A new object is returned on each call.
	 */
	public static JSONObject getSamplingParams() {
		JSONObject samplingParamsInfo = new JSONObject();
		samplingParamsInfo.put("temperature", 0);
		samplingParamsInfo.put("top_p", 1);
		samplingParamsInfo.put("top_k", 1);
		return samplingParamsInfo;
	}
}

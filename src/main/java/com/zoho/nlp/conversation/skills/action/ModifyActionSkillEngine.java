/*
 * Runs a modify action as three protected hooks in a fixed order. processSubskill prepares the
 * query details, getOpenAIModifiedOutput gets the modified information as JSON from a helper
 * implementation, and setPopulatedInformationIntoQueryDetails writes it back. Here the first and
 * last hooks are empty and the prompt is null, so a subclass adds behavior by overriding them. The
 * conversation response does not depend on these hooks and always carries a fixed apology.
 */
package com.zoho.nlp.conversation.skills.action;

import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.raz.conversation.response.ConvInterpretation;
import com.zoho.nlp.raz.conversation.response.ConvResponse;
import com.zoho.nlp.conversation.serializer.ConvSerializer;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.data.bind.serialization.SerializationUtils;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ModifyActionSkillEngine extends ConversationSkillProcessor {

	private static final Logger LOGGER = Logger.getLogger(ModifyActionSkillEngine.class.getName());

	@Override
	public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
			Object response, SkillConfiguration skillConfigurations) {
		// An exception in any step is logged and the remaining steps are skipped. A failed fetch
		// therefore never reaches the write-back hook.
		try {
			processSubskill(queryDetails, dbDetails);
			JSONObject modifiedInformation = getOpenAIModifiedOutput(serviceContext, skillConfigurations, dbDetails);
			setPopulatedInformationIntoQueryDetails(queryDetails, modifiedInformation, dbDetails);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in processing modify action", e);
		}
	}

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response)
			throws Exception {
		JSONObject convResponseJson = new JSONObject();
		try {
			ConvResponse convResponse = new ConvResponse();
			// The input echoes the query tokens after tokenization, joined back into one string.
			String standardizedQuery = DataModelUtil.arrayToString(queryDetails.getSentence().getTokensAfterTokenization());
			convResponse.setInput(standardizedQuery);
			List<ConvInterpretation> interpretations = new ArrayList<>();
			// The interpretation text is fixed HTML asking the user to rephrase, whatever
			// processSkill produced.
			ConvInterpretation interpretation = NLPConversation.getConvInterpretation("<div style=\"margin: 0;\">Sorry, could not understand your question. Can you please provide more details or try rephrasing the question?</div>",
					true);
			interpretations.add(interpretation);
			convResponse.setConvInterpretations(interpretations);
			// On any failure, the empty object created above is returned instead of throwing.
			convResponseJson = (JSONObject) SerializationUtils.toJSON(convResponse, ConvSerializer.getMapper());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unexpected exception occurred in getting modify action conversation response.", e);
		}
		return convResponseJson;
	}

	@Override
	public String[] getMissingEntities() {
		return new String[0];
	}

	@Override
	public Boolean validateandProcessAdditionalData(String sentence, String missingEntityKey, Language language, Object serviceContext, DBDetails dbDetails,
			Map<String, Object> userPropertiesMap, SkillConfiguration skillConfigurations, Object response) {
		return null;
	}

	/**
	 * Empty hook, so by default the modified information is not written anywhere.
	 */
	protected void setPopulatedInformationIntoQueryDetails(QueryDetails queryDetails, JSONObject populatedDetails, DBDetails dbDetails) {
	}
	
	/**
	 * Empty hook that runs before the helper is called.
	 */
	protected void processSubskill(QueryDetails queryDetails, DBDetails dbDetails) {
	}
	
	/**
	 * Looks up the helper implementation from NLPUtil on every call. It passes the helper the
	 * inherited skill holder, the current and previous query details, and the prompt from the hook
	 * below.
	 */
	protected JSONObject getOpenAIModifiedOutput(Object serviceContext, SkillConfiguration skillConfigurations, DBDetails dbDetails) {
		ModifyActionSkillHelper openAIModifyActionSkillHelper = NLPUtil.getOpenAIModifyActionImplementation();
		String openAIPromptForModifyingInformation = getOpenAIPromptForModifyingInformation();
		return openAIModifyActionSkillHelper.getOpenAIModifiedInformationOutput(skillObjectHolder, queryDetails, previousQueryDetails, openAIPromptForModifyingInformation, serviceContext,
				skillConfigurations, dbDetails);
	}
	
	/**
	 * The default prompt is null; a subclass returns its own prompt here.
	 */
	protected String getOpenAIPromptForModifyingInformation() {
		return null;
	}
}

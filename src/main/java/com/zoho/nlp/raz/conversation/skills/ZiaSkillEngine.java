/*
 * Answers data questions through a RAZEngine. processSkill builds the engine, interprets the
 * sentence against the previous query details and records whether DIAGNOSTIC_INSIGHTS is allowed;
 * the response methods then read that engine's queries. getOutputResponse looks for a complex
 * query that produced no queries while insights as a skill is off, asks a SpacyClassifier for the
 * skill type, and hands INSIGHTS cases to a freshly configured InsightsSkillEngine. Other cases,
 * including classifier failures, go to getOutputResponseFromService. processSkill must run before
 * the response methods, since they read nlpEngine and the flag it sets.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.conversation.NLPConversation;
import com.zoho.nlp.conversation.skills.ConversationSkillProcessor;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.conversation.RAZConversation;
import com.zoho.nlp.raz.conversation.classifier.SpacyClassifier;
import com.zoho.nlp.raz.engine.RAZEngine;

import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ZiaSkillEngine extends ConversationSkillProcessor {

	private static final Logger LOGGER = Logger.getLogger(ZiaSkillEngine.class.getName());
	/**
	 * Set only by processSkill and replaced on each call; null until then.
	 */
	protected RAZEngine nlpEngine;
	/**
	 * False until processSkill runs, and false whenever the configuration is null or disallows
	 * DIAGNOSTIC_INSIGHTS.
	 */
	private Boolean isInsightsAsSkillEnabled = false;

	public ZiaSkillEngine() {
		super();
	}

	@Override
	public void processSkill(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
	        Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfigurations) {
		try {
			// Each call builds a fresh RAZEngine and tags its query details as "ZIA". Exceptions
			// are logged and rethrown, so callers do not go on to use a failed engine.
			nlpEngine = new RAZEngine(dbDetails, Boolean.TRUE);
			nlpEngine.setUserPropertiesMap(userPropertiesMap);
			nlpEngine.setSkillInfoHolder(skillInfoHolder);
			nlpEngine.interpret(sentence, previousQueryDetails, serviceContext, language, skillConfigurations);
			nlpEngine.getQueryDetails().setSkillType("ZIA");
			isInsightsAsSkillEnabled = skillConfigurations != null
					&& skillConfigurations.isSkillAllowed("DIAGNOSTIC_INSIGHTS");
		} catch (Exception ex) {
			Logger.getLogger(ZiaSkillEngine.class.getName()).log(Level.SEVERE, null, ex);
			throw new IllegalStateException(ex);
		}
	}

	public RAZEngine getRazEngine() {
		return nlpEngine;
	}

	@Override
	public JSONObject getConversationResponse(String sentence, Language language, Object serviceContext,
	        DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object resp) throws Exception {
		// Needs processSkill to have run, since nlpEngine is dereferenced, and an nlpConversation
		// that is a RAZConversation.
		return ((RAZConversation) nlpConversation).getConversationResponse(sentence, nlpEngine.getQueries(), dbDetails);
	}

	@Override
	public String[] getMissingEntities() {
		return new String[0];
	}

	@Override
	public Boolean validateandProcessAdditionalData(String sentence, String missingEntity, Language language,
	        Object serviceContext, DBDetails dbDetails, Map<String, Object> userPropertiesMap,
	        SkillConfiguration skillConfigurations, Object response) {
		return Boolean.TRUE;
	}

	public void setNlpConversation(NLPConversation nlpConversation) {
		this.nlpConversation = nlpConversation;
	}

	@Override
	public JSONObject getOutputResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
	        Map<String, Object> userPropertiesMap, Object response) throws Exception {
		// The shorter overload passes a null SkillConfiguration to the full one.
		return getOutputResponse(sentence, language, serviceContext, dbDetails, userPropertiesMap, response, null);
	}

	@Override
	public JSONObject getOutputResponse(String sentence, Language language, Object serviceContext, DBDetails dbDetails,
	        Map<String, Object> userPropertiesMap, Object response, SkillConfiguration skillConfiguration)
	        throws Exception {

		try {
			// All five conditions must hold for the older insights route, e.g. a complex query
			// with null queries and DIAGNOSTIC_INSIGHTS disallowed; a non-null query list, even an
			// empty one, skips it.
			if (nlpEngine != null && nlpEngine.getQueryDetails() != null && nlpEngine.getQueryDetails().isComplexQuery()
					&& !isInsightsAsSkillEnabled && nlpEngine.getQueries() == null) {
				LOGGER.log(Level.INFO, "Insights as skill is not enabled, so switching to old insights flow");
				SpacyClassifier spacyClassifier = new SpacyClassifier();
				spacyClassifier.setParams(queryDetails, previousQueryDetails, null, scopedSkillDetailsFromClient,
						dbDetails, serviceContext);
				String skillType = spacyClassifier.getSkillType(sentence, null);
				LOGGER.log(Level.INFO, "Skill Type identified from Spacy Identifier: {0}", skillType);
				// Only an exact INSIGHTS result switches flows; null or any other type falls
				// through to the service call.
				if (Objects.equals(skillType, "INSIGHTS")) {
					InsightsSkillEngine insightsSkillEngine = new InsightsSkillEngine();
					// The insights engine gets this engine's inherited state, so it answers from
					// the same conversation and query details.
					insightsSkillEngine.setParams(nlpConversation, queryDetails, previousQueryDetails, dbDetails,
							preProcessedInfo, classifierSkillType, asInterpreter, tokenizedOrgASSpans, refinedASSpans,
							aSJSONHandler, skillInfoHolder, actionSkillMatchesHandler, skillObjectHolder,
							actionExtractionQueryDetails, clientInformation, scopedSkillDetailsFromClient);
					return insightsSkillEngine.getOutputResponse(sentence, language, serviceContext, dbDetails,
							userPropertiesMap, response);
				}
			}
		} catch (Exception e) {
			// Classification errors are logged without stopping the reply; control falls through
			// to the service path.
			LOGGER.log(Level.SEVERE, "Exception occured in identifying old flow insights skill", e);
		}
		return getOutputResponseFromService(sentence, language, serviceContext, dbDetails, userPropertiesMap, response,
				skillConfiguration);
	}

	public JSONObject getOutputResponseFromService(String sentence, Language language, Object serviceContext,
			DBDetails dbDetails, Map<String, Object> userPropertiesMap, Object response,
			SkillConfiguration skillConfiguration) throws Exception {
		// Returns null in this class, so non-insights replies from getOutputResponse are null
		// unless a subclass overrides it.
		return null;
	}

}

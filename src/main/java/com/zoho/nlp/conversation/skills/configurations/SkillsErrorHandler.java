package com.zoho.nlp.conversation.skills.configurations;

import com.zoho.nlp.dbdetails.DBDetails;

import org.json.JSONObject;

/**
 * Looks up error messages and error info by code, name, both, or by skill plus configuration.
 * NLPSkillsErrorHandlerImpl returns null from every method, so null is a possible result of each
 * lookup.
 */
public interface SkillsErrorHandler {
	
	/**
	 * To get the error message from error code
	 * @param errorCode given error code
	 * @return message to be shown
	 */
	public String getErrorMessage(int errorCode);
	
	/**
	 * To get the error message from error name
	 * @param errorName error name
	 * @return message to be shown
	 */
	public String getErrorMessage(String errorName);
	
	/**
	 * To get the error message from error code and error name
	 * @param errorCode given error code
	 * @param errorName error name
	 * @return message to be shown
	 */
	public String getErrorMessage(int errorCode, String errorName);
	
	/**
	 * Method to get error message for particular skill
	 * @param skillName name of the skill
	 * @param skillConfiguration skill configuration
	 * @return message to be shown
	 */
	public String getErrorMessage(String skillName, SkillConfiguration skillConfiguration);
	
	/**
	 * Method to get the error info for particular skill
	 * @param skillName name of the skill
	 * @param skillConfigurations skill configuration
	 * @param serviceContext service context
	 * @param dbDetails db details
	 * @return error info json
	 */
	public JSONObject getErrorInfo(String skillName, SkillConfiguration skillConfigurations, Object serviceContext, DBDetails dbDetails);

	/**
	 * Method to get the error info for particular skill
	 * @param skillName name of the skill
	 * @param skillConfigurations skill configuration
	 * @param serviceContext service context
	 * @param dbDetails db details
	 * @param preferredAIVendor preferred AI vendor
	 * @return error info json
	 */
	public JSONObject getErrorInfo(String skillName, SkillConfiguration skillConfigurations, Object serviceContext,
			DBDetails dbDetails, String preferredAIVendor);
}

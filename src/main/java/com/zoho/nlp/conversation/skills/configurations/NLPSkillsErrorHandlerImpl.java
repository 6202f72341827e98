package com.zoho.nlp.conversation.skills.configurations;

import com.zoho.nlp.dbdetails.DBDetails;

import org.json.JSONObject;

/**
 * Every method returns null, so this handler supplies no message and no error info for any code,
 * name or skill.
 */
public class NLPSkillsErrorHandlerImpl implements SkillsErrorHandler {
	
	/**
	 * To get the error message from error code
	 * @param errorCode given error code
	 * @return message to be shown
	 */
	@Override
	public String getErrorMessage(int errorCode) {
		return null;
	}
	
	/**
	 * To get the error message from error name
	 * @param errorName error name
	 * @return message to be shown
	 */
	@Override
	public String getErrorMessage(String errorName) {
		return null;
	}
	
	/**
	 * To get the error message from error code and error name
	 * @param errorCode given error code
	 * @param errorName error name
	 * @return message to be shown
	 */
	@Override
	public String getErrorMessage(int errorCode, String errorName) {
		return null;
	}
	
	/**
	 * Method to get error message for particular skill
	 * @param skillName name of the skill
	 * @param skillConfiguration skill configuration
	 * @return message to be shown
	 */
	@Override
	public String getErrorMessage(String skillName, SkillConfiguration skillConfiguration) {
		return null;
	}
	
	/**
	 * Method to get the error info for particular skill
	 * @param skillName name of the skill
	 * @param skillConfigurations skill configuration
	 * @param serviceContext service context
	 * @param dbDetails db details
	 * @return error info json
	 */
	@Override
	public JSONObject getErrorInfo(String skillName, SkillConfiguration skillConfigurations, Object serviceContext, DBDetails dbDetails) {
		// Both getErrorInfo overloads return null whatever the arguments, including the preferred
		// vendor.
		return null;
	}

	/**
	 * Method to get the error info for particular skill
	 * @param skillName name of the skill
	 * @param skillConfigurations skill configuration
	 * @param serviceContext service context
	 * @param dbDetails db details
	 * @param preferredAIVendor preferred AI vendor
	 * @return error info json
	 */
	@Override
	public JSONObject getErrorInfo(String skillName, SkillConfiguration skillConfigurations, Object serviceContext,
			DBDetails dbDetails, String preferredAIVendor) {
		return null;
	}
}

package com.zoho.nlp.conversation.skills.action.UIComponents;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static builders for the JSON card components. Every call makes a new JSONObject, so callers can
 * add keys to it, as the GenAI error card does with a button.
 */
public class UIComponentsUtil {
	
	private static final Logger LOGGER = Logger.getLogger(UIComponentsUtil.class.getName());
	/**
	 * To get the text component
	 * @param message to be shown in the card
	 * @return text component with message
	 */
	public static JSONObject getTextComponent(String message){
		return getTextComponent(message, null);
	}
	
	/**
	 * To get the text component
	 * @param message to be shown in the card
	 * @param errorType type of the error
	 * @return text component with message and error type
	 */
	public static JSONObject getTextComponent(String message, String errorType){
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "textContent");
		componentObj.put("text", message);
		// With org.json, putting a null value removes the key. So the one-argument overload yields
		// no "errorType" key at all, and a null message yields no "text" key.
		componentObj.put("errorType", errorType);
		return componentObj;
	}

	/**
	 * To get the HTML component
	 * @param message HTML content to be shown in the card
	 * @return HTML component with content
	 */
	public static JSONObject getHTMLComponent(String message){
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "HTMLContent");
		componentObj.put("content", message);
		return componentObj;
	}
	
	/**
	 * To get the HTML component
	 * @param message HTML content to be shown in the card
	 * @param errorType type of the error
	 * @return HTML component with content and error type
	 */
	public static JSONObject getHTMLComponent(String message, String errorType){
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "HTMLContent");
		componentObj.put("content", message);
		componentObj.put("errorType", errorType);
		return componentObj;
	}
	
	/**
	 * To get the query/table details component
	 * @param query to be shown in query card
	 * @param title for query card component
	 * @return query and title
	 */
	public static JSONObject getQueryTableComponent(String query, String title){
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "code");
		componentObj.put("query", query);
		componentObj.put("title", title);
		// "componentGroup" is the string "0" here and on the formula and confirmation cards. The
		// GenAI error card puts an object with "featureId" there instead.
		componentObj.put("componentGroup", "0");
		return componentObj;
	}

	/**
	 * To get the formula details component
	 * @param query to be shown in query card
	 * @param formulaType type of the formula
	 * @param title for query card component
	 * @param tableObjId for fetching the field details
	 * @return query, formula type, title and table id
	 */
	public static JSONObject getFormulaComponent(String query, String formulaType, String title, String tableObjId){
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentType", "code");
		componentObj.put("formulaType", formulaType);
		componentObj.put("query", query);
		componentObj.put("title", title);
		componentObj.put("tableObjId", tableObjId);
		componentObj.put("componentGroup", "0");
		return componentObj;
	}
	
	/**
	 * To get the button component
	 * @param buttonName its button name
	 * @param executeMessage what message to send to backend for this button
	 * @return button component obj with button name and execute message
	 */
	public static JSONObject getButtonComponent(String buttonName, String executeMessage) {
		JSONObject componentObj = new JSONObject();
		// No componentType is set. A button only appears as an entry in a confirmation card's
		// "buttons" array.
		componentObj.put("text", buttonName);
		componentObj.put("execute", executeMessage);
		return componentObj;
	}
	
	/**
	 * To get the confirmation component
	 * @param message body for confirmation card
	 * @param buttons confirmation button array
	 * @return confirmation card details
	 */
	public static JSONObject getConfirmationComponent(String message, JSONArray buttons) {
		JSONObject componentObj = new JSONObject();
		componentObj.put("componentGroup", "0");
		componentObj.put("componentType", "confirmation");
		componentObj.put("text", message);
		componentObj.put("buttons", buttons);
		return componentObj;
	}
	
	/**
	 * To get the confirmation component for GenAI Errors
	 * @param skillErrorInfoJSON skill error info json object
	 * @return confirmation card details
	 */
	public static JSONObject getConfirmationComponentForGenAIErrors(JSONObject skillErrorInfoJSON) {
		JSONObject componentObj = new JSONObject();
		JSONObject componentGrp = new JSONObject();
		try {
			// optInt returns 0 when "featureGroupId" is missing or not numeric, so the card then
			// carries featureId 0.
			Integer featureGroupId = skillErrorInfoJSON.optInt("featureGroupId");
			componentGrp.put("featureId", featureGroupId);
			componentObj.put("componentGroup", componentGrp);
			
			JSONArray buttonsObjArr = new JSONArray();
			JSONObject buttonObj = UIComponentsUtil.getButtonComponent("Open GenAI Configuration", "GENAINOTENABLED");
			buttonObj.put("isCapNotNeeded", true);
			buttonsObjArr.put(buttonObj);
			// Unlike getConfirmationComponent, no "text" key is set. The card holds only the
			// group, the type and the one button.
			componentObj.put("componentType", "confirmation");
			componentObj.put("buttons", buttonsObjArr);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while creating confirmation component for GenAI errors", e);
		}
		return componentObj;
	}
}

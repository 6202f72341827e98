/*
 * Decides whether a user sentence continues the previous query. It sends the sentence, wrapped
 * with the previous query's action and module, to a chat model through the subclass-supplied
 * getChatGPTResponse, then reads back an isFollowUp flag. For a follow-up, the previous query's
 * skill type is reused; otherwise the skill type stays null. getSkillType stores its result in the
 * skillDetails field and getFollowupDetails reads it later, so getSkillType must run first on the
 * same instance. Extraction is always reported as not needed, and the classifier as needed.
 */
package com.zoho.nlp.raz.conversation.classifier;

import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class OpenAIActionSkillHelper extends com.zoho.nlp.conversation.classifier.SkillIdentifier {
	
    private static final Logger LOGGER = Logger.getLogger(OpenAISkillIdentifier.class.getName());
    /**
     * Result of the last model reply. It stays null until getSkillType gets a non-null response,
     * and getFollowupDetails reads it.
     */
    private SkillDetails skillDetails;
    
    public OpenAIActionSkillHelper() {
    }
    
    @Override
    public String getSkillType(String sentence,SkillConfiguration skillConfigurations) {
        NLPTracer.startMethodAction("OpenAIActionSkillHelper.getSkillType", new StringTrace(""),Boolean.TRUE);
        Long startTime = System.currentTimeMillis();
        String skillType = null;
        try {
            // A null or blank sentence skips the model call and returns null without touching
            // skillDetails, so details from an earlier call on this instance stay in place.
            if(sentence != null && !sentence.trim().isEmpty()) {
            	JSONArray inputJSONArr = getOpenAIInputArr(sentence, previousQueryDetails);
                NLPTracer.addMessageAction("OpenAIActionSkillHelper.getSkillType", new StringTrace("Action Skill Helper Classifier Input: " + inputJSONArr));
                // dbDetails and serviceContext are inherited state that must be set before this
                // call, and the cast expects getDbId to yield a Long. Any exception here is caught
                // below and leaves skillType null.
                JSONObject response = getChatGPTResponse(inputJSONArr.toString(),null,(Long)dbDetails.getDbId(),serviceContext);
                LOGGER.log(Level.INFO, "Action Skill Helper response : {0}", response);
                if(response != null) {
                	
                	// A missing isFollowUp key counts as false, so such a reply is treated as a
                	// new query.
                	Boolean isFollowUp = response.optBoolean("isFollowUp",false);
                	FollowupDetails followupDetails = new FollowupDetails(isFollowUp);
                	// For example, a reply {"isFollowUp":true} after a query of skill X yields X,
                	// while false yields null.
                	skillType = getSkillType(followupDetails);
                	skillDetails = new SkillDetails(null,skillType,null,null,followupDetails);
                    NLPTracer.addMessageAction("OpenAIActionSkillHelper.getSkillType", new StringTrace("Action Skill Helper Classifier Output: " + response));
                }
            }
        } 
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding skill type using OpenAI", e);
        }
        Long endTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("OpenAIActionSkillHelper.getSkillType", new StringTrace(""), startTime, endTime, TimeNotation.MILLI_SECOND,Boolean.TRUE);
        return skillType;
    }
    
    public abstract JSONObject getChatGPTResponse(String userInput, String dataModel,Long dbId, Object serviceContext);

	@Override
	public Boolean isExtractionNeeded(String sentence,String skillType, FollowupDetails followupDetails) {
		return Boolean.FALSE;
	}

	@Override
	public Boolean isClassifierNeeded() {
		return Boolean.TRUE;
	}
	
	/**
	 * previousQueryDetails must be non-null whenever the flag is true, because it is dereferenced
	 * without a check.
	 */
	public String getSkillType(FollowupDetails followupDetails) {
		if(followupDetails.getIsFollowup()) {
			return previousQueryDetails.getSkillType();
		}
		return null;
	}
	
	/**
	 * Builds a one-message chat array. When the previous query has an action or module, the
	 * content is an object such as {"previous":{"action":"a","module":"m"},"query":"..."};
	 * otherwise it is the raw query string.
	 */
	private JSONArray getOpenAIInputArr(String userQuery,QueryDetails previousQueryDetails) {
		
		JSONArray chat = new JSONArray();
		
        JSONObject inputJSON = new JSONObject();
        
        JSONObject prevQueryActionModule = new JSONObject();
       
		if(previousQueryDetails != null) {
			String action = previousQueryDetails.getActionType();
			String module = previousQueryDetails.getActionModule();
			if(action != null) {
				prevQueryActionModule.put("action", action);
			}
			if(module != null) {
				prevQueryActionModule.put("module", module);
			}
			
	        if(prevQueryActionModule.length() > 0) {
	        	inputJSON.put("previous", prevQueryActionModule);
	        }
		}
		

        JSONObject userJSON = new JSONObject();
        userJSON.put("role", "user");
        // prevQueryActionModule stays empty both when there is no previous query and when the
        // previous query has neither field, so both cases send plain text.
        if(prevQueryActionModule.length() > 0) {
        	inputJSON.put("query", userQuery);
        	userJSON.put("content", inputJSON);
        }
        else {
        	userJSON.put("content", userQuery);
        }
        chat.put(userJSON);
        return chat;
	}

	/**
	 * With stored details, it returns their FollowupDetails unchanged and, for a non-follow-up,
	 * switches the previous query's context to NORMAL as a side effect. Without stored details, it
	 * returns a fresh non-follow-up.
	 */
	@Override
	public FollowupDetails getFollowupDetails(String sentence,String skillType) {
		FollowupDetails followupDetails ;
		if (skillDetails != null) {
			followupDetails = skillDetails.getFollowupDetails();
			if(followupDetails != null && !followupDetails.getIsFollowup() && previousQueryDetails != null) {
				previousQueryDetails.setContextType(ContextType.NORMAL);
			}
			return skillDetails.getFollowupDetails();
		}
		else {
			followupDetails = new FollowupDetails(Boolean.FALSE);
		}
		return followupDetails;
	}

    
}

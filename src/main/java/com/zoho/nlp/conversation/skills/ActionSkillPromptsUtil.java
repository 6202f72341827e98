/*
 * Maps an action name or property key to a prompt read from the NLP properties through
 * NLPUtil.getPropertyValue. Title prompts come back as raw strings, with the slideshow title key
 * as the fallback. Skill classifier prompts are parsed into a JSONObject by one shared helper,
 * which four fixed-key getters call.
 */
package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ActionSkillPromptsUtil {

    private static final Logger LOGGER = Logger.getLogger(ActionSkillPromptsUtil.class.getName());

    /**
     * A null extractionType throws NullPointerException from the String switch. Any other unknown
     * value, or a mailschedule property that is null or empty, falls back to the slideshow title
     * key; if that key is also unset, the result is null.
     */
    public static String getTitleExtractionPrompt(String extractionType) {
        String title= null;
        switch (extractionType) {
            case "slideshow":
            title= NLPUtil.getPropertyValue("za.zia.action.slideshowtitle.extraction");
            break;
            case "mailschedule":
            title= NLPUtil.getPropertyValue("za.zia.action.mailschedule.extraction");
            break;
           default:
            break;
        }
        if(title == null || title.isEmpty()){
            title = NLPUtil.getPropertyValue("za.zia.action.slideshowtitle.extraction");
        }
        return title;
    }
    
    public static JSONObject getActionSkillIdentifierPrompt(String key){
        String propertyVal= NLPUtil.getPropertyValue(key);
        try {
            // An unset key gives null without logging. Only a value that fails to parse reaches
            // the catch, which also returns null and logs no exception detail.
            if (propertyVal != null) {
                return new JSONObject(propertyVal);
            } else {
                return null;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching action query prompt details");
            return null;
        }
    }

    public static JSONObject getMainActionSkillIdentifierPrompt(){
        JSONObject actionExtractionPrompt = getActionSkillIdentifierPrompt("za.zia.action.skill.classifier.prompt");
        return actionExtractionPrompt;
    }

    public static JSONObject getZiaActionSkillIdentifierPrompt(){
        JSONObject actionExtractionPrompt = getActionSkillIdentifierPrompt("za.zia.action.zia.skill.classifier.prompt");
        return actionExtractionPrompt;
    }

    public static JSONObject getSlideshowActionSkillIdentifierPrompt(){
        JSONObject actionExtractionPrompt = getActionSkillIdentifierPrompt("za.zia.action.slideshow.skill.classifier.prompt");
        return actionExtractionPrompt;
    }

    public static JSONObject getDashboardActionSkillIdentifierPrompt(){
        JSONObject actionExtractionPrompt = getActionSkillIdentifierPrompt("za.zia.action.dashboard.skill.classifier.prompt");
        return actionExtractionPrompt;
    }
    
}

/*
 * Holds one conversation skill's name, class name, parameter map and a lookup from entity name to
 * its FormHolder, built once in the constructor.
 */
package com.zoho.nlp.raz.conversation.skills;

import com.zoho.nlp.resource.models.NLPNERModel;

import java.util.HashMap;

public class ConversationSkillConfig {
	private String skillName;
    private String className;
    private NLPNERModel nerModel;
    private HashMap<String, Object> paramsMap;
    private HashMap<String, FormHolder> entityVsformHolderMap;

    public ConversationSkillConfig(String skillName, String className, HashMap<String, Object> paramsMap, FormHolder[] formHolderArr) {
    	this.skillName = skillName;
        this.className = className;
        this.paramsMap = paramsMap;
        entityVsformHolderMap = new HashMap<>();
        // A null array throws here; FormHolders with the same entity name leave only the last one,
        // and getFormHolder returns null for an unknown name.
        for(FormHolder formHolder : formHolderArr) {
            entityVsformHolderMap.put(formHolder.getEntityName(), formHolder);
        }
    }

    public String getClassName() { return className; }

    public HashMap<String, Object> getParamsMap() { return paramsMap; }

    public FormHolder getFormHolder(String entityName) { return entityVsformHolderMap.get(entityName); }

	public String getSkillName() {
		return skillName;
	}

	public NLPNERModel getNerModel() {
		return nerModel;
	}
    
    
}

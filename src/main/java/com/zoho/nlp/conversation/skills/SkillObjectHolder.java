package com.zoho.nlp.conversation.skills;

import com.zoho.nlp.conversation.modules.ActionDetails;
import com.zoho.nlp.conversation.modules.KeyDescription;

import java.util.HashMap;

/**
 * The loaded conversation skills: the actions with their modules and keys, and the key
 * descriptions, as read from the conversation module configuration XML (a module's sub-skills
 * and supported skills are holders of their own). The action lookup is filled only by
 * process(), so getActionDetails returns null for every name until then.
 */
public class SkillObjectHolder {

	private ActionDetails[] actionDetailsArr;
	private KeyDescription[] keyDescriptionArr;

	private HashMap<String, ActionDetails> actionNameVsActionDetails;

	public SkillObjectHolder(ActionDetails[] actionDetailsArr, KeyDescription[] keyDescriptionArr) {
		this.actionDetailsArr = actionDetailsArr;
		this.keyDescriptionArr = keyDescriptionArr;
		this.actionNameVsActionDetails = new HashMap<String, ActionDetails>();
	}

	/**
	 * Indexes the actions by their lowercased name and processes each (its modules and keys).
	 * Two actions differing only in case share one entry, and the later one wins.
	 */
	public void process() {
		for (ActionDetails actionDetails : actionDetailsArr) {
			this.actionNameVsActionDetails.put(actionDetails.getActionName().toLowerCase(), actionDetails);
			actionDetails.process();
		}
	}

	public ActionDetails[] getActionDetailsArr() {
		return actionDetailsArr;
	}

	public KeyDescription[] getKeyDescriptionArr() {
		return keyDescriptionArr;
	}

	/**
	 * The action by its lowercased name; null for an unknown or null name.
	 */
	public ActionDetails getActionDetails(String actionName) {
		if (actionName != null && this.actionNameVsActionDetails.containsKey(actionName)) {
			return this.actionNameVsActionDetails.get(actionName);
		}
		return null;
	}
}

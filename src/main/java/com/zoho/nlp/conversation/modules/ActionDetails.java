package com.zoho.nlp.conversation.modules;

import com.zoho.nlp.conversation.skills.action.guidedconversation.GuidedConversation;

import java.util.HashMap;

/**
 * Configuration for one action (an &lt;action&gt; tag, e.g. "create" or "share") and the modules
 * it applies to. The module lookup is filled only by process(), so getModuleDetails returns null
 * for every name until then.
 */
public class ActionDetails {

	private String actionName;
	private String description;
	private String className;
	private ModuleDetails[] moduleDetailsArr;
	private boolean disableGuidedConversation;
	private boolean multipleMatches;
	private boolean followUpExtractionEnabled;
	private String guidedConversationId;
	private GuidedConversation guidedConversation;

	private HashMap<String, ModuleDetails> moduleNameVsModuleDetails;

	public ActionDetails(String actionName, String description, String className, ModuleDetails[] moduleDetailsArr, boolean disableGuidedConversation) {
		this.actionName = actionName;
		this.description = description;
		this.className = className;
		this.moduleDetailsArr = moduleDetailsArr;
		this.disableGuidedConversation = disableGuidedConversation;
		this.moduleNameVsModuleDetails = new HashMap<String, ModuleDetails>();
	}

	/**
	 * Indexes the modules by their lowercased name and processes each. Two modules differing
	 * only in case share one entry, and the later one wins.
	 */
	public void process() {
		if (moduleDetailsArr == null) {
			return;
		}
		for (ModuleDetails moduleDetails : moduleDetailsArr) {
			this.moduleNameVsModuleDetails.put(moduleDetails.getModuleName().toLowerCase(), moduleDetails);
			moduleDetails.process();
		}
	}

	public String getActionName() {
		return actionName;
	}

	public String getDescription() {
		return description;
	}

	public String getClassName() {
		return className;
	}

	public ModuleDetails[] getModuleDetailsArr() {
		return moduleDetailsArr;
	}

	/**
	 * The module of this action by its lowercased name; null for an unknown or null name.
	 */
	public ModuleDetails getModuleDetails(String moduleName) {
		if (moduleName != null && this.moduleNameVsModuleDetails.containsKey(moduleName)) {
			return this.moduleNameVsModuleDetails.get(moduleName);
		}
		return null;
	}

	public boolean isMultipleMatches() {
		return multipleMatches;
	}

	public void setMultipleMatches(boolean multipleMatches) {
		this.multipleMatches = multipleMatches;
	}

	public boolean isFollowUpExtractionEnabled() {
		return followUpExtractionEnabled;
	}

	public void setFollowUpExtractionEnabled(boolean followUpExtractionEnabled) {
		this.followUpExtractionEnabled = followUpExtractionEnabled;
	}

	public String getGuidedConversationId() {
		return guidedConversationId;
	}

	public void setGuidedConversationId(String guidedConversationId) {
		this.guidedConversationId = guidedConversationId;
	}

	public GuidedConversation getGuidedConversation() {
		return guidedConversation;
	}

	public void setGuidedConversation(GuidedConversation guidedConversation) {
		this.guidedConversation = guidedConversation;
	}
}

/*
 * One node in a tree of skill settings. It holds a name, optional model overrides and a disabled
 * flag. It also holds child nodes for sub-skills or modules, and a flag for whether children not
 * listed under it are permitted.
 */
package com.zoho.nlp.conversation.skills.configurations;

public class SkillConfigDetails {
	private SkillConfigDetails[] subSkillsArr;
	private String skillName;
	private ModelDetails modelDetails;
	private Boolean isDisabled;
	private final Boolean othersAllowed;

	/**
	 * A name-only node is enabled and lets unlisted children through; it has no children or model
	 * overrides.
	 */
	public SkillConfigDetails(String skillName) {
		this.skillName = skillName;
		this.othersAllowed = true;
		this.isDisabled = false;
	}
	
	public SkillConfigDetails(SkillConfigDetails[] subSkillsArr, String skillName, ModelDetails modelDetails, Boolean isDisabled, Boolean othersAllowed) {
		super();
		this.subSkillsArr = subSkillsArr;
		this.skillName = skillName;
		this.modelDetails = modelDetails;
		// A null flag here defaults to disabled, while a null othersAllowed defaults to true.
		this.isDisabled = isDisabled != null ? isDisabled : true;
		this.othersAllowed = othersAllowed != null ? othersAllowed : true;
	}

	public SkillConfigDetails[] getSubSkillsArr() {
		return subSkillsArr;
	}

	public String getSkillName() {
		return skillName;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}
	
	public Boolean isDisabled() {
		return isDisabled;
	}

	public Boolean isOthersAllowed() {
		return othersAllowed;
	}
}

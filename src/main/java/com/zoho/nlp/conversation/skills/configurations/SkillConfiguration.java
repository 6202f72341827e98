/*
 * Holds a skill setup: a mode, a tree of SkillConfigDetails, a default skill and default model
 * details. It answers two questions by walking that tree one path element at a time, comparing
 * names case-insensitively and taking the first match on each level. The first is whether a skill,
 * sub-skill or module path is permitted; this falls back to the othersAllowed flag of the level
 * where the path leaves the tree. The second is which model settings apply; this starts from the
 * defaults and lets each matched level override them.
 */
package com.zoho.nlp.conversation.skills.configurations;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class  SkillConfiguration {
	private SkillConfigurationModes skillConfigurationMode;
	private SkillConfigDetails[] allowedSkillsArr;
	private String defaultSkill;
	private ModelDetails modelDetails;
	/**
	 * Decides top-level skills missing from allowedSkillsArr; constructors taking a Boolean treat
	 * null as true, while the no-argument and mode-only constructors leave it false.
	 */
	private boolean othersAllowed;
	private boolean isInsightsEnabled;
	private static final Logger LOGGER = Logger.getLogger(SkillConfiguration.class.getName());

	public SkillConfiguration()
	{
	}
	
	/**
	 * Only the mode and the default skill "ZIA" are set; the skill array and model details stay
	 * null.
	 */
	public SkillConfiguration(SkillConfigurationModes skillConfigurationMode)
	{
		this.skillConfigurationMode = skillConfigurationMode;
		this.defaultSkill = "ZIA";
	}
	public SkillConfiguration(SkillConfigDetails[] allowedSkillsArr,String defaultSkill, ModelDetails modelDetails, Boolean othersAllowed)
	{
		this(null,allowedSkillsArr, defaultSkill, modelDetails, othersAllowed);
	}

	public SkillConfiguration(SkillConfigurationModes skillConfigurationMode, SkillConfigDetails[] allowedSkillsArr, String defaultSkill,
			ModelDetails modelDetails, Boolean othersAllowed) {
		this.skillConfigurationMode = skillConfigurationMode;
		this.allowedSkillsArr = allowedSkillsArr;
		this.defaultSkill = defaultSkill;
		this.modelDetails = modelDetails;
		this.othersAllowed = othersAllowed != null ? othersAllowed : true;
	}
	
	public SkillConfiguration(SkillConfigurationModes skillConfigurationMode, SkillConfigDetails[] allowedSkillsArr, String defaultSkill,
			ModelDetails modelDetails, Boolean othersAllowed, Boolean isInsightsEnabled) {
		this.skillConfigurationMode = skillConfigurationMode;
		this.allowedSkillsArr = allowedSkillsArr;
		this.defaultSkill = defaultSkill;
		this.modelDetails = modelDetails;
		this.othersAllowed = othersAllowed != null ? othersAllowed : true;
		this.isInsightsEnabled = isInsightsEnabled;
	}

	public SkillConfigurationModes getSkillConfigurationMode()
	{
		return skillConfigurationMode;
	}
	
	public String getDefaultSkill()
	{
		return defaultSkill;
	}
	
	public ModelDetails getDefaultModelDetails()
	{
		return modelDetails;
	}
	public boolean isOthersAllowed()
	{
		return othersAllowed;
	}
	
	public boolean isSkillAllowed(String skill)
	{
		return isSkillAllowedRecursive(allowedSkillsArr, new String[]{skill},0, othersAllowed);
	}
	
	/**
	 * Example: entry A with children [B] and A's othersAllowed false gives true for (A, b) and
	 * false for (A, C); with no A listed, the top-level othersAllowed decides.
	 */
	public boolean isSubSkillAllowed(String skill, String subSkill) 
	{
		return isSkillAllowedRecursive(allowedSkillsArr, new String[]{skill, subSkill},0, othersAllowed);
	}
	
	public boolean isModuleAllowed(String skill, String subSkill, String module) 
	{
		return isSkillAllowedRecursive(allowedSkillsArr, new String[]{skill, subSkill, module},0, othersAllowed);
	}
	/**
	 * Checks level by level whether the given skill path is allowed
	 * @param otherSkillsAllowed -other skills allowed on this level
	 */
	private boolean isSkillAllowedRecursive(SkillConfigDetails[] allowedSkills, String[] elements, int i, boolean otherSkillsAllowed)
	{
		// A null array means nothing is listed at this level, so the flag inherited from the
		// parent decides.
		if (allowedSkills == null || i >= elements.length) {
			return otherSkillsAllowed;
		}
		for (SkillConfigDetails obj : allowedSkills) {
			if(obj != null)
			{
				if(obj.getSkillName().equalsIgnoreCase(elements[i]))
				{
					SkillConfigDetails[] arr = obj.getSubSkillsArr();
					// Matching the last element, or a matched entry with no children, allows the
					// rest of the path, so (A, anything) passes when A has no children.
					if (i == elements.length-1 || (arr == null || arr.length == 0)) {
						return true;
					}
					else
					{
						// The next level is judged by the matched entry's own othersAllowed, not
						// by the caller's flag.
						return isSkillAllowedRecursive(obj.getSubSkillsArr(), elements, i+1, obj.isOthersAllowed());
					}
				}
			}
		}
		// No entry matched on this level, so the inherited flag decides; null entries are skipped.
		return otherSkillsAllowed;
	}

	/**
	 * Starts from the configuration-wide model details, which must be set, then applies overrides
	 * along the path.
	 */
	public ModelDetails getSkillConfig(String skill) {
		return getModelDetails(allowedSkillsArr,new String[] {skill}, 0, modelDetails.getModel(), modelDetails.getVersion(), 
				modelDetails.getFeatureName(), modelDetails.getFeatureId(), modelDetails.getAiVendor());
	}

	public ModelDetails getSubSkillConfig(String skill, String subSkill) {
		return getModelDetails(allowedSkillsArr, new String[]{skill, subSkill}, 0, modelDetails.getModel(), modelDetails.getVersion(),
				modelDetails.getFeatureName(), modelDetails.getFeatureId(), modelDetails.getAiVendor());
	}

	public ModelDetails getModuleConfig(String skill, String subSkill, String module) {
		return getModelDetails(allowedSkillsArr, new String[]{skill, subSkill, module}, 0, modelDetails.getModel(), modelDetails.getVersion(),
				modelDetails.getFeatureName(), modelDetails.getFeatureId(), modelDetails.getAiVendor());
	}
	
	/**
	 * This method is to get the details of ModelDetails,
	 * overriding the inherited values with those set on each matching level
	 */
	private ModelDetails getModelDetails(SkillConfigDetails[] allowedSkills, String[] elements, int i, String model, String version, String featureName, String featureId, String aiVendor)
	{
		// With nothing listed at this level, the values gathered so far are returned unchanged.
		if (allowedSkills == null) {
			return new ModelDetails(model, version, featureName, featureId, aiVendor);
		}
		for (SkillConfigDetails obj : allowedSkills) {
			if (obj != null) {
				if(obj.getSkillName().equalsIgnoreCase(elements[i]))
				{
					// A matched entry overrides an inherited field only when its own value is
					// non-null. Example: defaults m1/v1 and "A" setting only v2 give m1/v2.
					// Matched entries without modelDetails override nothing.
					if (obj.getModelDetails() != null) {
					model = obj.getModelDetails().getModel() != null ? obj.getModelDetails().getModel() : model;
					version = obj.getModelDetails().getVersion() != null ? obj.getModelDetails().getVersion() : version;
					featureName = obj.getModelDetails().getFeatureName() != null ? obj.getModelDetails().getFeatureName() : featureName;
					featureId = obj.getModelDetails().getFeatureId() != null ? obj.getModelDetails().getFeatureId() : featureId;
					aiVendor = obj.getModelDetails().getAiVendor() != null ? obj.getModelDetails().getAiVendor() : aiVendor;
					}
					// Stops after the last path element or at a matched entry with no children, so
					// deeper elements never change the result.
					if (i == elements.length-1 || obj.getSubSkillsArr() == null) {
						return new ModelDetails(model, version, featureName, featureId, aiVendor);
					}
					else
					{
						return getModelDetails(obj.getSubSkillsArr(), elements, i+1, model, version, featureName, featureId, aiVendor);
					}
				}
			}
		}
		// No entry matched here, so the accumulated values are returned; example: defaults m1/v1,
		// A sets m2, path (A, Z) with no Z under A gives m2/v1.
		return new ModelDetails(model, version, featureName, featureId, aiVendor);
	}

	/**
	 * Lists only top-level names in array order, skipping null entries and null names; the list is
	 * empty when nothing is configured.
	 */
	public List<String> getAllowedSkills() {
		List<String> allowedSkillList = new ArrayList<String>();
		if (allowedSkillsArr != null && allowedSkillsArr.length > 0) {
			for (SkillConfigDetails obj : allowedSkillsArr) {
				if (obj != null && obj.getSkillName() != null) {
					allowedSkillList.add(obj.getSkillName());
				}
			}
		}
		return allowedSkillList;
	}

	/**
	 * Returns each top-level skill whose subtree contains subSkill at any depth, compared
	 * case-insensitively; an exception during the scan is logged and the names found so far are
	 * returned.
	 */
	public List<String> getAllowedSkillsWithSubSkill(String subSkill) {
		List<String> skillName = new ArrayList<>();
		try {
			if (allowedSkillsArr != null) {
				for (SkillConfigDetails skillConfigDetail : allowedSkillsArr) {
					if (skillConfigDetail != null && skillConfigDetail.getSkillName() != null && hasSubSkill(skillConfigDetail,subSkill)) {
						skillName.add(skillConfigDetail.getSkillName());
					}
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while fetching allowed skills with sub-skill:", e);
		}
		return skillName;
	}
	
	/**
	 * Depth-first search: each child is checked by name, then through its own children before the
	 * next sibling, returning true at the first match.
	 */
	private boolean hasSubSkill(SkillConfigDetails skillConfigDetail, String subSkill) {
		if (skillConfigDetail.getSubSkillsArr() != null) {
			for (SkillConfigDetails obj : skillConfigDetail.getSubSkillsArr()) {
				if (obj != null && obj.getSkillName().equalsIgnoreCase(subSkill)) {
					return true;
				}
				if (obj != null && hasSubSkill(obj, subSkill)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isInsightsEnabled() {
		return isInsightsEnabled;
	}

}

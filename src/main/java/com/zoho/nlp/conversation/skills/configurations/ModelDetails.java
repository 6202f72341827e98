/*
 * Read-only holder of the model, version, feature name, feature id and AI vendor for a skill.
 * SkillConfiguration builds new instances of it, merging defaults with per-level overrides while
 * it walks its skill tree.
 */
package com.zoho.nlp.conversation.skills.configurations;

public class ModelDetails{
	private String model;
	private String version;
	private String featureName;
	private String featureId;
	private String aiVendor;
	
	public ModelDetails() {
	}

	public ModelDetails(String model, String version) {
		super();
		this.model = model;
		this.version = version;
	}
	
	public ModelDetails(String model, String version, String featureName, String featureId, String aiVendor) {
		super();
		this.model = model;
		this.version = version;
		this.featureName = featureName;
		this.featureId = featureId;
		this.aiVendor = aiVendor;
	}
	
	public String getModel() {
		return model;
	}

	public String getVersion() {
		return version;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getFeatureId() {
		return featureId;
	}

	public String getAiVendor() {
		return aiVendor;
	}

	/**
	 * True when model, version or vendor is null or zero-length. Feature name and feature id are
	 * not checked, so an instance with only those set still counts as empty.
	 */
	public Boolean isEmpty() {
		return ((model == null || model.isEmpty()) || (version == null || version.isEmpty()) || (aiVendor == null || aiVendor.isEmpty()));
	}
	
}

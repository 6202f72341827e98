/*
 * Holds the settings for one named key of a module: its synonyms, its ModuleKeyEnum values, its
 * flags and guided-conversation data, its default-value settings and its nested AttributeKey
 * children. Nearly every member is a plain accessor. The two that work together are process() and
 * isAttributeKey(). process() copies the names of the attributeKeys array into attributeKeysSet,
 * and isAttributeKey() then answers lookups against that set. A caller must therefore set the
 * attribute keys and then call process() before relying on isAttributeKey().
 * ModuleDetails.process() makes that call for each key it owns.
 */
package com.zoho.nlp.conversation.modules;

import com.zoho.nlp.conversation.skills.action.guidedconversation.GuidedConversation;

import java.util.HashSet;

public class KeyDetails {

	private Long id;
	private String name;
	private ModuleKeyEnum[] enums;
	private String[] synonyms;
	private boolean matchesNeeded;
	private boolean mandatory;
	private boolean disableGuidedConversation;
	private GuidedConversation guidedConversation;
	private String listResponseType;
	private String guided_conversation_id;
	private String formTextInput;
	private String[] formListInput;
	private boolean defaultValue;
	private String returnType;
	private Object defaultStr;
	private String generateValueImpl;
	private boolean isKeyResolved;
	private AttributeKey[] attributeKeys;
	private String resolveTo;
	private boolean isDefaultKey;
	private boolean populateDetails;

	/**
	 * Derived from attributeKeys by process(). It stays empty, or null after the no-arg
	 * constructor, until process() runs.
	 */
	private HashSet<String> attributeKeysSet;
	
	public KeyDetails() {

	}

	/**
	 * The only constructor that creates attributeKeysSet. Every other named constructor chains to
	 * it, so only the no-arg constructor leaves the set null.
	 */
	public KeyDetails(String keyName) {
		this.name = keyName;
		this.enums = null;
		this.synonyms = null;
		this.matchesNeeded = false;
		this.mandatory = false;
		this.isKeyResolved = false;
		this.attributeKeysSet = new HashSet<>();
	}
	
	public KeyDetails(String keyName, String[] synonyms) {
		this(keyName);
		this.synonyms = synonyms;
		this.enums = null;
		this.mandatory = false;
		this.matchesNeeded = false;
		this.isKeyResolved = false;
	}
	
	public KeyDetails(String keyName, ModuleKeyEnum[] enums, String[] synonyms) {
		this(keyName, synonyms);
		this.enums = enums;
		this.mandatory = false;
		this.matchesNeeded = false;
	}
	
	public KeyDetails(Long id, String keyName, ModuleKeyEnum[] enums, String[] synonyms) {
		this(keyName, enums, synonyms);
		this.id = id;
	}
	
	/**
	 * defaultValue is a Boolean that is unboxed into a primitive field, so passing null throws a
	 * NullPointerException.
	 */
	public KeyDetails(String keyName, String[] synonyms, ModuleKeyEnum[] enums, boolean matchesNeeded, boolean mandatory, Boolean defaultValue, String returnType) {
		this(keyName, enums, synonyms);
		this.matchesNeeded = matchesNeeded;
		this.mandatory = mandatory;
		this.defaultValue = defaultValue;
		this.returnType = returnType;
	}
	
	public String getKeyName() {
		return name;
	}

	public ModuleKeyEnum[] getEnums() {
		return enums;
	}

	public void setEnums(ModuleKeyEnum[] enums) {
		this.enums = enums;
	}

	public String[] getSynonyms() {
		return synonyms;
	}

	public void setSynonyms(String[] synonyms) {
		this.synonyms = synonyms;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public boolean isMatchesNeeded() {
		return matchesNeeded;
	}
	
	public void setIsMatchesNeeded(boolean isMatchesNeeded) {
		this.matchesNeeded = isMatchesNeeded;
	}

	public void setIsMandatory(boolean isMandatory) {
		this.mandatory = isMandatory;
	}

	public GuidedConversation getGuidedConversation() {
		return guidedConversation;
	}

	public void setGuidedConversation(GuidedConversation guidedConversation) {
		this.guidedConversation = guidedConversation;
	}

	public boolean isGuidedConversationDisabled() {
		return this.disableGuidedConversation;
	}

	public void setDisableGuidedConversation(boolean disableGuidedConversation) {
		this.disableGuidedConversation = disableGuidedConversation;
	}

	public void setListResponseType(String listResponseType) {
		this.listResponseType = listResponseType;
	}
	
	public String getListResponseType() {
		return this.listResponseType;
	}

	public void setFormTextInput(String textInput) {
		this.formTextInput = textInput;
	}

	public void setFormListInput(String[] formListInput) {
		this.formListInput = formListInput;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Takes a primitive long, so the id can be changed through this setter but never cleared back
	 * to null.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String[] getFormListInput() {
		return formListInput;
	}

	public String getFormTextInput() {
		return formTextInput;
	}

	public void setGuidedConversationId(String guided_conversation_id) {
		this.guided_conversation_id = guided_conversation_id;
	}

	public String getGuidedConversationId() {
		return this.guided_conversation_id;
	}

	public boolean useDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Scans enums in array order and returns the first entry whose isDefault() is true. If enums
	 * is null or no entry is a default, it returns null.
	 */
	public ModuleKeyEnum getDefaultEnum() {
		if (enums != null) {
			for (ModuleKeyEnum moduleKeyEnum: enums) {
				if (moduleKeyEnum.isDefault()) {
					return moduleKeyEnum;
				}
			}
		}
		return null;
	}


	public String getReturnType() {
		return this.returnType;
	}

	public Object getDefaultStr() {
		return defaultStr;
	}

	public void setDefaultStr(Object defaultStr) {
		this.defaultStr = defaultStr;
	}

	public String getGenerateValueImpl() {
		return generateValueImpl;
	}

	public void setGenerateValueImpl(String generateValImpl) {
		this.generateValueImpl = generateValImpl;
	}

	public boolean getIsKeyResolved() {
		return isKeyResolved;
	}

	public void setIsKeyResolved(boolean isKeyResolved) {
		this.isKeyResolved = isKeyResolved;
	}

	public void setKeyName(String name) {
		this.name = name;
	}

	public AttributeKey[] getAttributeKeys() {
		return attributeKeys;
	}

	public void setAttributeKeys(AttributeKey[] attributeKeys) {
		this.attributeKeys = attributeKeys;
	}

	public String getResolveToKey() {
		return resolveTo;
	}

	public void setResolveToKey(String resolveTo) {
		this.resolveTo = resolveTo;
	}

	public boolean isDefaultKey() {
		return isDefaultKey;
	}

	public void setDefaultKey(boolean isDefaultKey) {
		this.isDefaultKey = isDefaultKey;
	}

	/**
	 * Does nothing when attributeKeys is null or empty. Names are only ever added and never
	 * removed, so after setAttributeKeys and a second call the set also still holds names from the
	 * earlier array. Duplicate names collapse to one entry.
	 */
	public void process() {
		if (attributeKeys != null && attributeKeys.length > 0) {
			// the no-arg constructor leaves the set uninitialised
			if (this.attributeKeysSet == null) {
				this.attributeKeysSet = new HashSet<>();
			}
			for (AttributeKey attributeKey: attributeKeys) {
				this.attributeKeysSet.add(attributeKey.getKeyName());
			}
		}
	}

	/**
	 * Returns false until process() has filled the set. The match is exact and case-sensitive
	 * against AttributeKey.getKeyName(), so "Owner" and "owner" are different keys.
	 */
	public boolean isAttributeKey(String attributeKey) {
		if (this.attributeKeysSet != null && this.attributeKeysSet.size() > 0 ) {
			return this.attributeKeysSet.contains(attributeKey);
		}
		return false;
	}

	public void setPopulateDetails (boolean setPopulateDetails) {
		this.populateDetails = setPopulateDetails;
	}

	public boolean isPopulateDetails () {
		return this.populateDetails;
	}
	
}

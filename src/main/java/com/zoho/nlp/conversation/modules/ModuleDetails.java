/*
 * Describes one module as a name, an optional class name and synonyms, the array of KeyDetails it
 * understands, two SkillObjectHolder groups and several Boolean switches. The constructors only
 * store the values they are given. process() must run before getKeyDetails() can find anything,
 * because it builds the lowercase name-to-KeyDetails index. It also cascades process() to each key
 * and to both skill holders. addKeyDetails() merges arrays but does not change the stored keys, so
 * a caller has to set the result and process again.
 */
package com.zoho.nlp.conversation.modules;

import com.zoho.nlp.conversation.skills.SkillObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModuleDetails {
	
	private Long id;
	private String name;
	private String className;
	private String[] synonyms;
	private KeyDetails[] moduleKeysArr; 
	private SkillObjectHolder subSkillsObj;
	private SkillObjectHolder supportedSkills;
	private Boolean isIndividual;
	private Boolean isExtractionNeeded;
	private Boolean isMainEnabled;
	private Boolean isDefaultSkill;
	private Boolean isFollowUpExtractionEnabled;
	private String[] supportedActions;
	
	
	/**
	 * Index filled only by process(), keyed by each key name converted to lowercase.
	 */
	private HashMap<String, KeyDetails> keyNameVsKeyDetails;
	
	public ModuleDetails(String name, KeyDetails[] moduleKeys) {
		this.name = name;
		this.moduleKeysArr = moduleKeys;
		this.className = null;
		this.keyNameVsKeyDetails = new HashMap<String, KeyDetails>();
		// Defaults that apply to every constructor. The nine-argument constructor then overwrites
		// isExtractionNeeded with its argument, which may be null.
		this.isExtractionNeeded = Boolean.TRUE; 
		this.isFollowUpExtractionEnabled = Boolean.FALSE; 
	}
	
	public ModuleDetails(String name, KeyDetails[] moduleKeys, String className) {
		this(name, moduleKeys);
		this.className = className;
	}

	public ModuleDetails(Long id, String name, KeyDetails[] moduleKeys, String className) {
		this(name, moduleKeys, className);
		this.id = id;
	}
	
	public ModuleDetails(Long id, String moduleName, KeyDetails[] moduleKeys, String className, SkillObjectHolder subSkillsObj, SkillObjectHolder supportedSkills,  Boolean isIndividualSkill, Boolean isMainSkillEnabled, Boolean isExtractionNeeded) {
		this(moduleName, moduleKeys, className);
		this.subSkillsObj = subSkillsObj;
		this.isIndividual = isIndividualSkill;
		this.isMainEnabled = isMainSkillEnabled;
		this.supportedSkills = supportedSkills;
		this.isExtractionNeeded = isExtractionNeeded;
		this.id = id;
	}
	
	/**
	 * moduleKeysArr and each key name must be non-null, or this throws a NullPointerException. If
	 * two keys differ only in case, such as "Stage" and "stage", the later one replaces the
	 * earlier in the index, although both still get processed.
	 */
	public void process() {
		for (KeyDetails keyDetails: moduleKeysArr) {
			this.keyNameVsKeyDetails.put(keyDetails.getKeyName().toLowerCase(), keyDetails);
			keyDetails.process();
		}
		if (this.subSkillsObj != null) {
			this.subSkillsObj.process();
		}
		if (this.supportedSkills != null) {
			this.supportedSkills.process();
		}
		
	}

	public Long getId() {
		return id;
	}
	
	public String getModuleName() {
		return name;
	}
	
	public String getClassName() {
		return className;
	}

	public String[] getSynonyms() {
		return synonyms;
	}

	public KeyDetails[] getModuleKeys() {
		return moduleKeysArr;
	}
	
	
	public void setModuleKeys(KeyDetails[] keyDetails) {
		this.moduleKeysArr = keyDetails;
	}
	
	public SkillObjectHolder getSubSkillsObj() {
		return this.subSkillsObj;
	}
	
	public Boolean getIsIndividual() {
		return this.isIndividual;
	}
	
	public Boolean getIsMainEnabled() {
		return this.isMainEnabled;
	}
	
	public void setSynonyms(String[] synonyms) {
		this.synonyms = synonyms;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	/**
	 * The lookup is exact against lowercase keys, so a caller must pass the name in lowercase:
	 * "stage" finds a key declared as "Stage", but "Stage" does not. It returns null for a null
	 * name or before process() has run.
	 */
	public KeyDetails getKeyDetails(String keyName) {
		if(keyName != null && this.keyNameVsKeyDetails.containsKey(keyName)) {
			return this.keyNameVsKeyDetails.get(keyName);
		}
		return null;
	}
	
	public void setIsDefaultSkill(Boolean isDefault) {
		this.isDefaultSkill = isDefault;
	}
	
	public SkillObjectHolder getSupportedSkills() {
		return this.supportedSkills;
	}

	public Boolean getIsDefaultSkill() {
		return this.isDefaultSkill;
	}

	public Boolean getIsExtractionNeeded() {
		return this.isExtractionNeeded;
	}

	public Boolean isFollowUpExtractionEnabled() {
		return this.isFollowUpExtractionEnabled;
	}

	public void setFollowUpExtractionEnabled(Boolean followUpExtractionEnabled) {
		this.isFollowUpExtractionEnabled = followUpExtractionEnabled;
	}

	public String[] getSupportedActions() {
		return supportedActions;
	}
	
	public void setSupportedActions(String[] supportedActions) {
		this.supportedActions = supportedActions;
	}

	/**
	 * Merges by key name with case-sensitive matching, unlike the index. The stored keys are put
	 * into the map after the new ones, so on a name clash the stored one wins. For example, stored
	 * [a] and new [a', b] give {a, b}, using the stored a. Order follows HashMap iteration, so it
	 * is unspecified. A null argument throws, while a null stored array is skipped.
	 */
	public KeyDetails[] addKeyDetails(KeyDetails[] keyDetailsArr){
		ArrayList<KeyDetails> keyDetailsList = new ArrayList<>();
		HashMap<String, KeyDetails> nameVsKeyDetails = new HashMap<>();
		for(KeyDetails newKeyDetails: keyDetailsArr){
			nameVsKeyDetails.put(newKeyDetails.getKeyName(),newKeyDetails);
		}
		if(this.moduleKeysArr != null && this.moduleKeysArr.length>0){
			for(KeyDetails existingKeyDetails: this.moduleKeysArr){
				nameVsKeyDetails.put(existingKeyDetails.getKeyName(), existingKeyDetails);
			}
		}
		for(Map.Entry<String,KeyDetails> entry : nameVsKeyDetails.entrySet()){
			keyDetailsList.add(entry.getValue());
		}
		return keyDetailsList.toArray(new KeyDetails[keyDetailsList.size()]);
	}

	
}

/*
 * Turns a user sentence into SkillDetails. A subclass supplies the skill type and follow-up
 * information. This class picks which skill tree (SkillObjectHolder) applies, records any scoped
 * action and module on the current query, runs extraction when needed, and packages the action,
 * module and flags. setParams must be called before getSkillDetails, which reads the fields it
 * stores. With a caller-given scope, the skill type is checked against that module's supported
 * skills and may be replaced by its default. Without one, a scope is recovered from the previous
 * query's SCOPED_DETAILS entity or its action and module.
 */
package com.zoho.nlp.raz.conversation.classifier;

import com.zoho.nlp.conversation.classifier.FollowupDetails;
import com.zoho.nlp.conversation.classifier.SkillDetails;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.modules.ModuleDetails;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ExtractionEngine;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;

import org.json.JSONObject;

public abstract class SkillIdentifier {

	protected QueryDetails currentQueryDetails = null;

	protected QueryDetails previousQueryDetails = null;
	
	/**
	 * Scope given by the caller. When non-null, it limits skill types to the module's supported
	 * skills and may have its extraction flag forced on.
	 */
	protected SkillDetails scopedSkillDetails = null;

	protected DBDetails dbDetails = null;
	
	protected Object serviceContext = null;
	
	/**
	 * Skill tree chosen by the last getSkillDetails call. It is not reassigned when a scope is
	 * given and the skill type is FOLLOW_UP.
	 */
	protected SkillObjectHolder skillObjectHolder = null;
	
    public void setParams(QueryDetails currentQueryDetails, QueryDetails previousQueryDetails,SkillDetails scopedSkillDetails,DBDetails dbDetails,Object serviceContext) {
        this.currentQueryDetails = currentQueryDetails;
        this.previousQueryDetails = previousQueryDetails;
        this.scopedSkillDetails = scopedSkillDetails;
        this.dbDetails = dbDetails;
        this.serviceContext = serviceContext;
    }
    
	public SkillDetails getSkillDetails(String sentence,SkillConfiguration skillConfigurations) {
		// A null sentence throws here. A blank one returns an empty SkillDetails without
		// consulting the subclass.
		if(!sentence.trim().equals("")) {
			String skillType = getSkillType(sentence);
			FollowupDetails followupDetails = getFollowupDetails(sentence, skillType);
			// When a scope is given, a FOLLOW_UP skill type skips both branches and keeps the
			// skill tree from any earlier call.
			if(scopedSkillDetails != null && !skillType.equals("FOLLOW_UP")) {
				ModuleDetails moduleDetails = SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(), scopedSkillDetails.getAction(),scopedSkillDetails.getModule());
				SkillObjectHolder supportedSkills = moduleDetails.getSupportedSkills();
				// If the scoped module does not support the skill, the module's default replaces
				// it. With no default, the type is kept and extraction is forced on, which
				// isExtractionNeeded checks first.
				Boolean isSupported = SkillAPI.isModuleExisit(supportedSkills, "default", skillType);
				if(!isSupported) {
					ModuleDetails defaultModuleDetails = SkillAPI.getDefaultModuleDetails(supportedSkills, "default");
					if(defaultModuleDetails != null) {
						skillType = defaultModuleDetails.getModuleName();
					}
					else {
						scopedSkillDetails.setIsExtactionNeeded(Boolean.TRUE);
					}
				}
				// The scoped module's sub-skills become the tree passed to extraction, and the
				// scope is copied onto the current query so a later turn can recover it.
				skillObjectHolder = moduleDetails.getSubSkillsObj();
				addScopedDetailsToQD(scopedSkillDetails.getAction(),scopedSkillDetails.getModule());
			}
			else if(scopedSkillDetails == null) {
				skillObjectHolder = ConversationSkillXMLLoader.getSkillObjectHolder();	
				if(previousQueryDetails != null) {
					// The entity's first token, such as {"ACTION":"create","MODULE":"task"},
					// overrides the previous query's own action and module, but only when both
					// keys exist. JSON that fails to parse is ignored and the fallback values
					// stay.
					QDCommonEntity qdScopedDetails = ConvUtil.getCommonEntityByType(previousQueryDetails, "SCOPED_DETAILS");
					String scopedAction = previousQueryDetails.getActionType();
					String scopedModule = previousQueryDetails.getActionModule();
					Boolean hasInQueryDetails = Boolean.FALSE;
					if(qdScopedDetails != null) {
						String[] scopedTokensArr = qdScopedDetails.getTokens();
						if(scopedTokensArr != null && scopedTokensArr.length > 0) {
							String scopedJsonStr = scopedTokensArr[0];
							try {
								JSONObject scopedJson = new JSONObject(scopedJsonStr);
								Boolean hasDetails = Boolean.TRUE;
								if(!scopedJson.has("ACTION")) {
									hasDetails = Boolean.FALSE;
								}
								if(!scopedJson.has("MODULE")) {
									hasDetails = Boolean.FALSE;
								}
								if(hasDetails) {
									scopedAction = scopedJson.getString("ACTION");
									scopedModule = scopedJson.getString("MODULE");
									hasInQueryDetails = Boolean.TRUE;
								}
							}catch(Exception e) {
								
							}
						}
					}
					ModuleDetails moduleDetails = SkillAPI.getModuleDetails(ConversationSkillXMLLoader.getSkillObjectHolder(),scopedAction, scopedModule);
					// The recovered scope applies only to modules flagged both individual and
					// main-enabled; otherwise the global tree set above stays.
					if(moduleDetails != null && moduleDetails.getIsIndividual() && moduleDetails.getIsMainEnabled()) {
						addScopedDetailsToQD(scopedAction,scopedModule);
						skillObjectHolder = moduleDetails.getSubSkillsObj();
					}
					
				}
				
			}
			// extractedQueryDetails stays null when extraction is skipped, which makes
			// getSkillDetails fall back to default values.
			Boolean isExtractionNeeded = isExtractionNeeded(sentence,skillType,followupDetails);
			QueryDetails extractedQueryDetails = null;
			if(isExtractionNeeded) {
				extractedQueryDetails = getExtractionOutput(sentence,skillObjectHolder,skillType,followupDetails,skillConfigurations);
			}
			return getSkillDetails(sentence,skillType,followupDetails,extractedQueryDetails,isExtractionNeeded);
		}
		return new SkillDetails(null,null,null,null,null);
	}
	
	/**
	 * Lower-cases both values and stores them as a single JSON token on the current query's
	 * SCOPED_DETAILS entity, the shape getSkillDetails reads back from a previous query. A null
	 * value removes its key in org.json, so that scope cannot be recovered later.
	 */
	private void addScopedDetailsToQD(String action, String module) {
		if(action != null) {
			action = action.toLowerCase();
		}
		if(module != null) {
			module = module.toLowerCase();
		}
		JSONObject scopedJson = new JSONObject();
		scopedJson.put("ACTION", action);
		scopedJson.put("MODULE", module);
		QDCommonEntity currQdScopedDetails = ConvUtil.createAndGetQDCommonEntity(currentQueryDetails, "SCOPED_DETAILS", null);
		String[] currTokens = new String[1];
		currTokens[0] = scopedJson.toString();
		currQdScopedDetails.setTokens(currTokens);
		currentQueryDetails.addEntityInfo(currQdScopedDetails);
	}
	
	/**
	 * A forced flag on the scoped details wins. Otherwise the answer comes from the global skill
	 * tree's "default" entry for the skill type, even when a scoped tree was chosen.
	 */
	public Boolean isExtractionNeeded(String sentence,String skillType, FollowupDetails followupDetails) {
		if(scopedSkillDetails != null && scopedSkillDetails.getIsExtactionNeeded()) {
			return Boolean.TRUE;
		}
		return SkillAPI.isExtractionNeeded(ConversationSkillXMLLoader.getSkillObjectHolder(), "default", skillType) ;
	}
	
	public QueryDetails getExtractionOutput(String sentence,SkillObjectHolder skillObjectHolder,String skillType, FollowupDetails followupDetails,SkillConfiguration skillConfigurations) {
		ExtractionEngine extractionEngine = new ExtractionEngine();
		QueryDetails extractedQueryDetails = extractionEngine.getExtractedInformation(sentence,skillObjectHolder,skillType, followupDetails,serviceContext,dbDetails,previousQueryDetails,skillConfigurations);
		return extractedQueryDetails;
	}
	
	/**
	 * With extraction output, the action and module come from it; otherwise they are "default" and
	 * the skill type. For example, skill REPORT gives action default and module REPORT.
	 */
	public SkillDetails getSkillDetails(String sentence,String skillType, FollowupDetails followupDetails,QueryDetails extractedQueryDetails,Boolean isExtractionNeeded) {
		String action = null;
		String module = null;
		if(extractedQueryDetails != null) {
			Pair<String,String> currPair = ConvUtil.getActionAndModuleFromQueryDetails(extractedQueryDetails);
			action = currPair.getFirst();
			module = currPair.getSecond();
		}
		else {
			action = "default";
			module = skillType;
		}
		SkillDetails skillDetails = new SkillDetails(null, skillType, action, module, followupDetails);
		skillDetails.setIsExtactionNeeded(isExtractionNeeded);
		return skillDetails;
	}
	
	/**
	 * Must return non-null when scopedSkillDetails is set, because getSkillDetails calls equals on
	 * the result.
	 */
	public abstract String getSkillType(String sentence);
	
	public abstract FollowupDetails getFollowupDetails(String sentence,String skillType);

	public SkillObjectHolder getSkillObjectHolder() {
		return skillObjectHolder;
	}
	
}

package com.zoho.nlp.conversation.classifier;

import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.resources.ConvUtil;
import com.zoho.nlp.conversation.skills.ExtractionEngine;
import com.zoho.nlp.conversation.skills.SkillAPI;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import org.json.JSONObject;

/**
 * Base classifier. Subclasses supply getSkillType and getFollowupDetails. setParams overwrites the
 * per-sentence state, so call it before each getSkillDetails.
 */
public abstract class SkillIdentifier
{
    protected QueryDetails currentQueryDetails = null;         // Query details of the current sentence
    protected QueryDetails previousQueryDetails = null;        // Query details of the previous sentence
    protected ASQueryDetails asQueryDetails = null;            // Query details retrieved from Auto Suggestion.
    protected SkillDetails scopedSkillDetails = null;          // Scoped Skill details.
    protected DBDetails dbDetails = null;                      // DB details for a particular application
    protected Object serviceContext = null;                    // ServiceContext details for a particular application
    protected SkillObjectHolder skillObjectHolder = null;      // SkillObjectHolder for the action extraction 
    protected QueryDetails extractedQueryDetails = null;       // ExtractedQueryDetails for default extraction
    
    /**
     * Set the details required for a particular implementation
     * @param currentQueryDetails
     * @param previousQueryDetails
     * @param asQueryDetails
     * @param scopedSkillDetails
     * @param dbDetails
     * @param serviceContext 
     */
    public void setParams(QueryDetails currentQueryDetails, QueryDetails previousQueryDetails, ASQueryDetails asQueryDetails, SkillDetails scopedSkillDetails, DBDetails dbDetails, Object serviceContext)
    {
        this.currentQueryDetails = currentQueryDetails;
        this.previousQueryDetails = previousQueryDetails;
        this.asQueryDetails = asQueryDetails;
        this.scopedSkillDetails = scopedSkillDetails;
        this.dbDetails = dbDetails;
        this.serviceContext = serviceContext;
        // Cleared so a result from an earlier sentence cannot leak into this one.
        // skillObjectHolder is not reset here.
        this.extractedQueryDetails = null;
    }
    
    /**
     * Performs the Action Extraction for the given sentence. Action extraction is executed only when needed. <br>
     * Steps
     * 1. Call the subclass(App/Domain specific classifier) to find the Skill type for the given sentence
     * 2. Call the method getFollowupDetails of the app/Domain to find the followup details of the sentence
     * 3. Call isExtractionNeeded to check whether the extraction is needed for the skill type and followup details
     * 4. Call the getExtractionOutput to perform the action extraction if isExtractionNeeded returns true
     * 5. Call the getSkillDetails to fill the SkillDetails object with the necessary details.
     * @param sentence
     * @param skillConfigurations
     * @return 
     */
    public SkillDetails getSkillDetails(String sentence, SkillConfiguration skillConfigurations) throws ClassNotFoundException
    {
        // The sentence must be non-null. A blank or whitespace-only sentence skips classification
        // and returns SkillDetails with every field null.
        if(!sentence.trim().equals(""))
        {
            String skillType = null;
            String subSkill = null;
            String action = null;
            FollowupDetails followupDetails = null;
            String defaultResponse = null;
            
            if(isClassifierNeeded())
            {
                // getSkillType must run first because getFollowupDetails takes its result. The
                // other hooks are read only after classification.
                skillType = getSkillType(sentence,skillConfigurations);
                followupDetails = getFollowupDetails(sentence, skillType);
                defaultResponse = getDefaultResponse();
                subSkill = getSubSkill();
                action = getAction();
                clearQueryDetailsForNonFollowup();
            }
            else 
            {
                // previousQueryDetails is non-null here because the default isClassifierNeeded
                // returns FALSE only when it exists. Overrides that return FALSE must guarantee
                // the same.
                skillType = previousQueryDetails.getSkillType();
                // This path reuses the previous skill type, and only a FORM or CONTINUE context
                // counts as a followup. On this path subSkill, action and defaultResponse stay
                // null.
                if(previousQueryDetails.getContextType() !=null && (previousQueryDetails.getContextType() == ContextType.CONTINUE || previousQueryDetails.getContextType() == ContextType.FORM))
                {
                    followupDetails = new FollowupDetails(Boolean.TRUE);
                }
                else
                {
                    followupDetails = new FollowupDetails(Boolean.FALSE);
                }
            }
            
            // Stays FALSE when no skill type was found, so no extraction happens.
            Boolean isExtractionNeeded = Boolean.FALSE;
            if(skillType != null)
            {
                // Refreshed for every sentence that has a skill type. getSkillObjectHolder returns
                // the last value that was set.
                skillObjectHolder = ConversationSkillXMLLoader.getSkillObjectHolder();
                if(previousQueryDetails!= null) {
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
                            }
                            catch(Exception ex) {
                                // No need for any action, if the exception occurs
                            }
                        }
                    }
                    if(scopedAction != null && scopedModule != null) {
                        addScopedDetailsToQD(scopedAction, scopedModule, hasInQueryDetails);
                    }
                    addClientPayloadToQD();
                }
                    
                // Overridable hook. The default is defined below.
                isExtractionNeeded = isExtractionNeeded(sentence, skillType, followupDetails);
                if(isExtractionNeeded)
                {
                    // Extraction runs only when the configuration allows ACTION as a whole or any
                    // of its sub-skills. A null configuration never extracts.
                    if(skillConfigurations != null && (skillConfigurations.isSkillAllowed("ACTION") || !skillConfigurations.getAllowedSkillsWithSubSkill("ACTION").isEmpty())) {
                        extractedQueryDetails = getExtractionOutput(sentence,skillObjectHolder,skillType, followupDetails, skillConfigurations);
                    }
                    else {
                        String supportedSkillName = ConvUtil.getSupportedSkillName(skillType, subSkill);
                        // When extraction is not allowed, extractedQueryDetails stays null. Error
                        // info, if there is any, is left in the thread-local under SKILL_ERROR_MSG
                        // for later stages.
                        JSONObject errorInfoJSON = SkillAPI.getErrorInfoDetails(supportedSkillName, skillConfigurations, serviceContext, dbDetails, "openai");
                        if(errorInfoJSON != null) {
                            NLPThreadLocal.setAttribute("SKILL_ERROR_MSG",errorInfoJSON);
                        }
                    }   
                }
            }
            // When extraction did not run, the action falls back to "default" in the overload
            // below.
            return getSkillDetails(skillType, subSkill, action, followupDetails, extractedQueryDetails, isExtractionNeeded, defaultResponse);
        }
        return new SkillDetails(null,null,null,null,null);
    }
    
    /**
     * Stores the lowercased action and module as JSON in the single token of SCOPED_DETAILS, e.g.
     * "Create" becomes "create". org.json drops keys whose value is null, and the reader in
     * getSkillDetails needs both ACTION and MODULE.
     */
    private void addScopedDetailsToQD(String action, String module, Boolean isAskZia) {
        if(action != null) {
            action= action.toLowerCase();
        }
        if(module != null) {
            module = module.toLowerCase();
        }
        JSONObject scopedJson = new JSONObject();
        scopedJson.put("ACTION", action);
        scopedJson.put("MODULE", module);
        scopedJson.put("isAskZia", isAskZia);
        QDCommonEntity currQdScopedDetails = ConvUtil.createAndGetQDCommonEntity(currentQueryDetails, "SCOPED_DETAILS", null);
        String[] currTokens = new String[1];
        currTokens[0] = scopedJson.toString();
        currQdScopedDetails.setTokens(currTokens);
        currentQueryDetails.addEntityInfo(currQdScopedDetails);
    }
    
    /**
     * Copies only the first token of the previous CLIENT_INPUT_PAYLOAD into the current query
     * details. Nothing is added when that entity is absent or has no tokens.
     */
    private void addClientPayloadToQD() {
        QDCommonEntity qdClientDetails = ConvUtil.getCommonEntityByType(previousQueryDetails, "CLIENT_INPUT_PAYLOAD");
        if(qdClientDetails != null) {
            String[] tokensArr = qdClientDetails.getTokens();
            if(tokensArr != null && tokensArr.length > 0) {
                QDCommonEntity currQDClientDetails = ConvUtil.createAndGetQDCommonEntity(currentQueryDetails, "CLIENT_INPUT_PAYLOAD", null);
                String[] currTokens = new String[1];
                currTokens[0] = tokensArr[0];
                currQDClientDetails.setTokens(currTokens);
                currentQueryDetails.addEntityInfo(currQDClientDetails);
            }
        }
    }
    
    /**
     * Determines whether the extraction is needed for the given sentence
     * The default implementation returns true if the scoped skill requires extraction, otherwise it asks SkillAPI for the skill type. 
     * However if a particular app needs more specific implementation, that method must be overriden by that particular app
     * @param sentence
     * @param skillType
     * @param followupDetails
     * @return 
     */
    public Boolean isExtractionNeeded(String sentence, String skillType, FollowupDetails followupDetails)
    {
        // A scoped skill that needs extraction forces it whatever the skill object configuration
        // says.
        if(scopedSkillDetails != null && scopedSkillDetails.getIsExtactionNeeded()) {
            return Boolean.TRUE;
        }
        return SkillAPI.isExtractionNeeded(ConversationSkillXMLLoader.getSkillObjectHolder(),"default",skillType);
    }
    
     /**
     * Determine the Extraction Output of the given sentence using the given Skill Type and Followup details
     * @param sentence
     * @param skillObjectHolder
     * @param skillType
     * @param followupDetails
     * @param skillConfiguration
     * @return 
     */
    public QueryDetails getExtractionOutput(String sentence,SkillObjectHolder skillObjectHolder, String skillType, FollowupDetails followupDetails, SkillConfiguration skillConfiguration)
    {
        ExtractionEngine extractionEngine = new ExtractionEngine();
        // These hooks return null to mean "keep as is", so the given values are used unchanged.
        QueryDetails currPrevQueryDetails = getUpdatedPreviousQueryDetails(skillType, followupDetails);
        if(currPrevQueryDetails == null) {
            currPrevQueryDetails = previousQueryDetails;
        }
        FollowupDetails currentFollowupDetails = getUpdatedFollowupDetails(followupDetails);
        if(currentFollowupDetails == null) {
            currentFollowupDetails = followupDetails;
        }
        QueryDetails extractedQueryDetails=extractionEngine.getExtractedInformation(sentence,skillObjectHolder,skillType,currentFollowupDetails,serviceContext,dbDetails,currPrevQueryDetails, skillConfiguration);
        return extractedQueryDetails;
    }
    
    /**
     * It uses the given parameters to initialize the SkillDetails object. The default implementation uses the extractedQueryDetails if given to find the action and module parameters.
     * But if an implementation doesn't submit this information , then that particular implementation needs to override this method
     * @param skillType
     * @param subSkill
     * @param skillAction
     * @param followupDetails
     * @param extractedQueryDetails
     * @param isExtractionNeeded
     * @param defaultResponse
     * @return 
     */
    public SkillDetails getSkillDetails(String skillType, String subSkill, String skillAction, FollowupDetails followupDetails, QueryDetails extractedQueryDetails,Boolean isExtractionNeeded, String defaultResponse)
    {
        String action = null,module = null;
        Pair<String,String> currPair = null;
        if(extractedQueryDetails != null) {
            currPair = ConvUtil.getActionAndModuleFromQueryDetails(extractedQueryDetails);
        }
        if(currPair!=null) {
            action = currPair.getFirst();
            module  = currPair.getSecond();
        }
        else {
            // When there is no extracted action and module, the action is "default". The module is
            // the sub-skill for skill type ACTION (any case) and the skill type otherwise. For
            // example, "FAQ" gives module "FAQ", and "action" with no sub-skill gives a null
            // module.
            action = "default";
            if("ACTION".equalsIgnoreCase(skillType)) {
                module = subSkill;
            }
            else {
                module = skillType;
            }
        }
        // The service name is always null here.
        SkillDetails skillDetails = new SkillDetails(null,skillType,action,module,followupDetails);
        skillDetails.setIsExtactionNeeded(isExtractionNeeded);
        skillDetails.setDefaultResponse(defaultResponse);
        return skillDetails;
    }
    
    /**
     * Returns the skill type of the given sentence
     * @param sentence
     * @param skillConfigurations
     * @return 
     */
    public abstract String getSkillType(String sentence, SkillConfiguration skillConfigurations);
    
    /**
     * Returns the FollowupDetails corresponding to the given skill type.
     * @param sentence
     * @param skillType
     * @return 
     */
    public abstract FollowupDetails getFollowupDetails(String sentence, String skillType);
    
    /**
     * Default hooks for subclasses: null means no value, and getSkillDetails handles null for each
     * of them.
     */
    public String getDefaultResponse()
    {
        return null;
    }
    
    public String getSubSkill() {
        return null;
    }
    
    public String getAction() {
        return null;
    }
    
    /**
     * Returns the SkillObjectHolder for the given sentence. Using this, action extraction will be performed
     * @return 
     */
    public SkillObjectHolder getSkillObjectHolder()
    {
        return skillObjectHolder;
    }
    
    /**
     * Returns the QueryDetails obtained from the Extraction.
     * @return 
     */
    public QueryDetails getExtractedQueryDetails()
    {
        return extractedQueryDetails;
    }
    
    
    public Boolean isGeneralClassifier() {
        return Boolean.TRUE;
    }
    
    /**
     * Determines whether the classifier is needed or not for any domain/application. The default implementation returns false if the previous query is a FORM or CONTINUE followup, else true
     * But if the implementation for any application wants to control the classifier, it should override this method
     * @return 
     */
    public Boolean isClassifierNeeded()
    {
        // A previous FORM or CONTINUE context skips the classifier and reuses the previous skill
        // type. A missing previous query or context means the sentence is classified.
        if(previousQueryDetails != null && previousQueryDetails.getContextType() != null && (previousQueryDetails.getContextType() == ContextType.FORM || previousQueryDetails.getContextType() == ContextType.CONTINUE)) // Follow up
        {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
    
    /**
     * Returning null keeps previousQueryDetails as the extraction input.
     */
    public QueryDetails getUpdatedPreviousQueryDetails(String skillType, FollowupDetails followupDetails)
    {
        return null;
    }
    
    public JSONObject getClientInformation(SkillDetails skillDetails, JSONObject clientInformation)
    {
        return null;
    }

    /**
     * To update the followup details. This will be used, if the details needs to be updated, after the processing in the derived class
     * @param followupDetails
     * @return 
     */
    public FollowupDetails getUpdatedFollowupDetails(FollowupDetails followupDetails)
    {
        // Returning null keeps the given followupDetails.
        return null;
    }

    /**
     * This method will be used to identify whether the previous query details has to be cleared based on the SkillDetails
     * @param skillDetails
     * @return 
     */
    public Boolean clearQueryDetailsForNonFollowup(SkillDetails skillDetails)
    {
        // The default always asks for the previous query details to be cleared.
        return Boolean.TRUE;
    }

    /**
     * A no-op hook, called only on the classifier path right after the skill type is found.
     */
    public void clearQueryDetailsForNonFollowup()
    {
        
    }

    public Boolean isDashboardAskZia() { 
        // The module is matched against "DASHBOARD" ignoring case. No scoped skill gives FALSE.
        if(scopedSkillDetails != null && (scopedSkillDetails.getModule() != null && scopedSkillDetails.getModule().equalsIgnoreCase("DASHBOARD"))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}

package com.zoho.nlp.conversation.classifier;

/**
 * Information about the recognized skill
 * 
 * isExtractionNeeded - In some case extraction might not be required. For ex, if there is already another app specific extraction is performed.
 * 
 * defaultResponse    - To execute the actual skill like NLP Action or Chitchat Action , we need the action. If some prior actions are performed and if there is
 * no need to execute the NLP Execution, we will return the response returned from the previous Action. For ex, if we know the query is out of scope, then 
 * we will return the defaultResponse
 */

public class SkillDetails
{
    /**
     * SkillIdentifier always builds this with a null serviceName.
     */
    private String serviceName, action, module, skillType;
    private FollowupDetails followupDetails;
    private Boolean isExtactionNeeded;
    private String defaultResponse ;

    /**
     * Extraction starts as not needed and there is no default response; callers set these
     * afterwards.
     */
    public SkillDetails(String serviceName, String skillType, String action, String module, FollowupDetails followupDetails)
    {
        this.serviceName = serviceName;
        this.skillType = skillType;
        this.action = action;
        this.module = module;
        this.followupDetails = followupDetails;
        this.isExtactionNeeded = Boolean.FALSE;
        this.defaultResponse = null;
    }
    
     /**
      * Same as the constructor above, but also stores the response to return when the actual skill
      * is not executed.
      */
     public SkillDetails(String serviceName, String skillType, String action, String module, FollowupDetails followupDetails, String defaultResponse)
    {
        this.serviceName = serviceName;
        this.skillType = skillType;
        this.action = action;
        this.module = module;
        this.followupDetails = followupDetails;
        this.isExtactionNeeded = Boolean.FALSE;
        this.defaultResponse = defaultResponse;
    }


    public String getServiceName()
    {
        return serviceName;
    }

    public String getAction()
    {
        return action;
    }

    public String getSkillType()
    {
        return skillType;
    }
    
    public String getModule()
    {
        return module;
    }

    public FollowupDetails getFollowupDetails()
    {
        return followupDetails;
    }

    /**
     * A missing followupDetails means the sentence is not a followup.
     */
    public Boolean isFollowup() {
        if(followupDetails != null) {
            return followupDetails.getIsFollowup();
        }
        return Boolean.FALSE;
    }
    
     /**
      * Keep this non-null, because SkillIdentifier.isExtractionNeeded unboxes it inside a
      * condition.
      */
     public Boolean getIsExtactionNeeded()
    {
        return isExtactionNeeded;
    }
     
     public void setIsExtactionNeeded(Boolean isExtactionNeeded)
     {
         this.isExtactionNeeded = isExtactionNeeded;
     }
     
    public void setDefaultResponse(String defaultResponse)
    {
        this.defaultResponse = defaultResponse;
    }
    
    public String getDefaultResponse()
    {
        return defaultResponse;
    }
}

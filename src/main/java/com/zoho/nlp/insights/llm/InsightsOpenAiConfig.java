/*
 * Carries the LLM availability result for a request: whether it is enabled, the model name, an
 * error message and key, and an admin flag. The engine classes read it to decide between calling
 * the model and returning an error.
 */
package com.zoho.nlp.insights.llm;

public class InsightsOpenAiConfig {
	private Boolean isOpenAIEnabled;	
	private String errorMessage;
	private String errorKey;
	private Boolean isOrgAdminOrSuperAdmin;
	private String modelName;
	
	/**
	 * The default state is enabled and admin, with no model name and no error.
	 */
	public InsightsOpenAiConfig(){
	this.isOpenAIEnabled = true;
	this.isOrgAdminOrSuperAdmin= true;
	this.errorMessage = null;
	this.errorKey = null;
	this.modelName = null;
	}
	
	/**
	 * A null isOpenAIEnabled is stored as given; KeyDriversFinder and KeyInsightsExtraction unbox
	 * it in an if, which would throw a NullPointerException.
	 */
	public InsightsOpenAiConfig(Boolean isOpenAIEnabled,String modelName,String errorMessage, String errorKey, Boolean isOrgAdminOrSuperAdmin)
	{
		this.isOpenAIEnabled= isOpenAIEnabled;
		this.modelName= modelName;
		this.errorMessage= errorMessage;
		this.errorKey =errorKey;
		this.isOrgAdminOrSuperAdmin=isOrgAdminOrSuperAdmin;
	}
	
	/**
	 * Setting a message also marks the LLM disabled, so the engine getLLMResponse methods return
	 * this message under errorMsg.
	 */
	public void setErrorMessage(String errorMessage)
	{
		isOpenAIEnabled= false;
		this.errorMessage = errorMessage;
	}
	
	public Boolean getIsOpenAIEnabled() 
	{
		return isOpenAIEnabled;
	}


	public String getErrorMessage() {
		return errorMessage;
	}
	public Boolean getIsOrgAdminOrSuperAdmin() {
		return isOrgAdminOrSuperAdmin;
	}

	public void setIsOrgAdminOrSuperAdmin(Boolean isOrgAdminOrSuperAdmin) {
		this.isOrgAdminOrSuperAdmin = isOrgAdminOrSuperAdmin;
	}

	public String getErrorKey() {
		return errorKey;
	}

	public void setErrorKey(String errorKey) {
		this.errorKey = errorKey;
	}

	public void setModelName(String modelName) 
	{
		this.modelName= modelName;
	}

	public String getModelName() 
	{
		return this.modelName;
	}
}

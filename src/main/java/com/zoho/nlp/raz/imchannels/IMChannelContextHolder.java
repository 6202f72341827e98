package com.zoho.nlp.raz.imchannels;

/**
 * Plain bean of query context. The strings and previousCategory start null and count starts at 0.
 * No setter validates its input.
 */
public class IMChannelContextHolder {

	private String workspaceType;
	private String org;
	/**
	 * No range is enforced, so any int, negative included, is stored.
	 */
	private int count;
	private String inputQuery;
	private IMChannelQueryType previousCategory;
	private String queryDetails;

	/**
	 * @return String return the workspaceType
	 */
	public String getWorkspaceType() {
		return workspaceType;
	}

	/**
	 * @param workspaceType the workspaceType to set
	 */
	public void setWorkspaceType(String workspaceType) {
		this.workspaceType = workspaceType;
	}

	/**
	 * @return String return the org
	 */
	public String getOrg() {
		return org;
	}

	/**
	 * @param org the org to set
	 */
	public void setOrg(String org) {
		this.org = org;
	}

	/**
	 * @return int return the count
	 */
	public int getCount() {
		return count;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * @return String return the inputQuery
	 */
	public String getInputQuery() {
		return inputQuery;
	}

	/**
	 * @param inputQuery the inputQuery to set
	 */
	public void setInputQuery(String inputQuery) {
		this.inputQuery = inputQuery;
	}

	/**
	 * @param category the previousCategory to set
	 */
	public void setPreviousCategory(IMChannelQueryType category) {
		this.previousCategory = category;
	}

	public IMChannelQueryType getPreviousCategory() {
		return previousCategory;
	}

	public String getQueryDetails(){
		return queryDetails;
	}

	public void setQueryDetails(String queryDetails){
		this.queryDetails=queryDetails;
	}

}

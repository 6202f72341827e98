package com.zoho.nlp.raz.imchannels;

/**
 * Plain bean of three identifier strings. Each starts null and is stored unchecked.
 */
public class InsightGenerationDetails {

	private String parentObjId;
	private String workspaceId;
	private String objKey;

	/**
	 * @return String return the parentObjId
	 */
	public String getParentObjId() {
		return parentObjId;
	}

	/**
	 * @param parentObjId the parentObjId to set
	 */
	public void setParentObjId(String parentObjId) {
		this.parentObjId = parentObjId;
	}

	/**
	 * @return String return the workspaceId
	 */
	public String getWorkspaceId() {
		return workspaceId;
	}

	/**
	 * @param workspaceId the workspaceId to set
	 */
	public void setWorkspaceId(String workspaceId) {
		this.workspaceId = workspaceId;
	}

	/**
	 * @return String return the objKey
	 */
	public String getObjKey() {
		return objKey;
	}

	/**
	 * @param objKey the objKey to set
	 */
	public void setObjKey(String objKey) {
		this.objKey = objKey;
	}

}

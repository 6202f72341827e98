package com.zoho.nlp.raz.imchannels;

/**
 * Plain bean of chart text. Every field starts null, and setters store values as given with no
 * checks.
 */
public class IMChannelChartDetails {
	private String askZiaQuery;
	private String chartInformation;
	private String showingInfo;

	/**
	 * @return String return the askZiaQuery
	 */
	public String getAskZiaQuery() {
		return askZiaQuery;
	}

	/**
	 * @param askZiaQuery the askZiaQuery to set
	 */
	public void setAskZiaQuery(String askZiaQuery) {
		this.askZiaQuery = askZiaQuery;
	}

	/**
	 * @return String return the chartInformation
	 */
	public String getChartInformation() {
		return chartInformation;
	}

	/**
	 * @param chartInformation the chartInformation to set
	 */
	public void setChartInformation(String chartInformation) {
		this.chartInformation = chartInformation;
	}

	/**
	 * @return String return the showingInfo
	 */
	public String getShowingInfo() {
		return showingInfo;
	}

	/**
	 * @param showingInfo the showingInfo to set
	 */
	public void setShowingInfo(String showingInfo) {
		this.showingInfo = showingInfo;
	}

}

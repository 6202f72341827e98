package com.zoho.nlp.raz.imchannels;

/**
 * Groups context, chart details and insight details into one object.
 */
public class IMChannelRedisDataHolder {

	private IMChannelContextHolder context;
	private IMChannelChartDetails chartDetails;
	private InsightGenerationDetails insightsInfo;

	/**
	 * Every part is created empty here, so getters return non-null objects until a setter is
	 * passed null.
	 */
	public IMChannelRedisDataHolder() {
		this.context = new IMChannelContextHolder();
		this.chartDetails = new IMChannelChartDetails();
		this.insightsInfo = new InsightGenerationDetails();
	}

	/**
	 * @return IMChannelContextHolder return the context
	 */
	public IMChannelContextHolder getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public void setContext(IMChannelContextHolder context) {
		this.context = context;
	}

	/**
	 * @return IMChannelChartDetails return the chartDetails
	 */
	public IMChannelChartDetails getChartDetails() {
		return chartDetails;
	}

	/**
	 * @param chartDetails the chartDetails to set
	 */
	public void setChartDetails(IMChannelChartDetails chartDetails) {
		this.chartDetails = chartDetails;
	}

	/**
	 * @return InsightGenerationDetails return the insightsInfo
	 */
	public InsightGenerationDetails getInsightsInfo() {
		return insightsInfo;
	}

	/**
	 * @param insightsInfo the insightsInfo to set
	 */
	public void setInsightsInfo(InsightGenerationDetails insightsInfo) {
		this.insightsInfo = insightsInfo;
	}

}

package com.zoho.nlp.viewsmetadata;

import java.io.Serializable;
import java.util.Objects;

/**
 * Id of one view title in the views metadata trie: the module it belongs to and the id of the key
 * it was stored under (both from ActionSkillModuleHandler), plus the id of the view itself, set
 * through the setter of its module (chart, summary view, pivot, tabular view, dashboard, folder,
 * table, query table, slideshow or mail schedule).
 */
public class ViewDataIDHolder implements Serializable {

	private final Long module;
	private final Long uniqueKey;

	private String reportId;
	private String summaryViewId;
	private String pivotViewId;
	private String tabularViewId;
	private String dashboardId;
	private String folderId;
	private String tableId;
	private String queryTableId;
	private String slideshowId;
	private String mailScheduleId;

	public ViewDataIDHolder(Long module, Long uniqueKey) {
		this.module = module;
		this.uniqueKey = uniqueKey;
	}

	public Long getModule() {
		return module;
	}

	public Long getUniqueKey() {
		return uniqueKey;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getSummaryViewId() {
		return summaryViewId;
	}

	public void setSummaryViewId(String summaryViewId) {
		this.summaryViewId = summaryViewId;
	}

	public String getPivotViewId() {
		return pivotViewId;
	}

	public void setPivotViewId(String pivotViewId) {
		this.pivotViewId = pivotViewId;
	}

	public String getTabularViewId() {
		return tabularViewId;
	}

	public void setTabularViewId(String tabularViewId) {
		this.tabularViewId = tabularViewId;
	}

	public String getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(String dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getQueryTableId() {
		return queryTableId;
	}

	public void setQueryTableId(String queryTableId) {
		this.queryTableId = queryTableId;
	}

	public String getSlideshowId() {
		return slideshowId;
	}

	public void setSlideshowId(String slideshowId) {
		this.slideshowId = slideshowId;
	}

	public String getMailScheduleId() {
		return mailScheduleId;
	}

	public void setMailScheduleId(String mailScheduleId) {
		this.mailScheduleId = mailScheduleId;
	}

	/**
	 * Trie leaves compare by their DataIDHolder, which compares this id: two holders are equal
	 * when module, key and every view id are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ViewDataIDHolder)) {
			return false;
		}
		ViewDataIDHolder other = (ViewDataIDHolder) obj;
		return Objects.equals(module, other.module) && Objects.equals(uniqueKey, other.uniqueKey)
				&& Objects.equals(reportId, other.reportId) && Objects.equals(summaryViewId, other.summaryViewId)
				&& Objects.equals(pivotViewId, other.pivotViewId) && Objects.equals(tabularViewId, other.tabularViewId)
				&& Objects.equals(dashboardId, other.dashboardId) && Objects.equals(folderId, other.folderId)
				&& Objects.equals(tableId, other.tableId) && Objects.equals(queryTableId, other.queryTableId)
				&& Objects.equals(slideshowId, other.slideshowId) && Objects.equals(mailScheduleId, other.mailScheduleId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(module, uniqueKey, reportId, summaryViewId, pivotViewId, tabularViewId, dashboardId,
				folderId, tableId, queryTableId, slideshowId, mailScheduleId);
	}
}

/*
 * Builds the set of insight finders run for a single date column, where the category's priority
 * decides how many are included. Five finders are always added, two time-series finders are added
 * unless the priority is LOW, and a year-over-year finder is added only when the priority is HIGH.
 * Every finder is built from the same meta and DB properties held by the InsightCategory base.
 */
package com.zoho.nlp.insights.category.singledatecolumn;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

public class SingleDateInsightCategory extends InsightCategory {
	public static final String INSIGHT_CATEGORY_NAME = "DATE_INSIGHT_CATEGORY";

	public SingleDateInsightCategory(InsightMeta insightPCMeta, DBProp dbProp) {
		super(insightPCMeta, dbProp);
	}
	@Override
	public String getCategoryTag() {
		return INSIGHT_CATEGORY_NAME;
	}
	@Override
	public InsightFinder[] getInsightFinders() {
		List<InsightFinder> insightList = new ArrayList<>();
		InsightFinder  peakAndValleyIF= new PeakAndValleyIF(insightPCMeta,dbProp);
		InsightFinder  percentChangeRecentPeriodIF= new PercentChangeRecentPeriodIF(insightPCMeta,dbProp);
		InsightFinder percentChangeOverTimeIF= new PercentChangeOverTimeIF(insightPCMeta,dbProp);
		InsightFinder  timeOverTimeIF= new TimeOverTimeIF(insightPCMeta,dbProp);
		InsightFinder  thresholdForSingleDimDateIF= new ThresholdForSingleDimDateIF(insightPCMeta,dbProp);
		insightList.add(peakAndValleyIF);
		insightList.add(percentChangeRecentPeriodIF);
		insightList.add(percentChangeOverTimeIF);
		insightList.add(timeOverTimeIF);
		insightList.add(thresholdForSingleDimDateIF);
		
		// The priority is read once, so both checks below see the same value.
		InsightPriority insightPriority = getInsightPriority();
		// Any priority other than LOW adds the trend/seasonality/forecast finder and the outlier
		// finder, so a LOW category returns five finders and others return at least seven.
		if (insightPriority != InsightPriority.LOW){
			InsightFinder  timeSeriesIF= new TimeSeriesIF(insightPCMeta,dbProp);
			insightList.add(timeSeriesIF);
			InsightFinder insTimeSeriesOutlierIF = new TimeSeriesOutliersIF(insightPCMeta,dbProp);
			insightList.add(insTimeSeriesOutlierIF);
		}
		// HIGH also passes the check above, so a HIGH category returns eight finders.
		if (insightPriority == InsightPriority.HIGH){
			InsightFinder  yoyIF= new YearOverYearIF(insightPCMeta,dbProp);
			insightList.add(yoyIF);
		}
        
		// The array keeps the order in which finders were added.
		return insightList.toArray(new InsightFinder[insightList.size()]);
	}   
}

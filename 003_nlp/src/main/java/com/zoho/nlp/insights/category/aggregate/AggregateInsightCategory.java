/*
 * Defines the aggregate insight category, whose tag the generator uses as its deduplication key,
 * and lists the finders that compute aggregate insights over the data. Five finders are always
 * returned, in a fixed order. Measure correlation is appended unless the category's priority is
 * LOW, and the mode and standard-deviation finders are appended when drill-down is allowed. Every
 * finder receives the same parent-child meta, DB API and DB properties as the category.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.insights.InsightCategory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.group.InsightPriority;

import java.util.ArrayList;
import java.util.List;

public class AggregateInsightCategory extends InsightCategory {

	public static final String INSIGHT_CATEGORY_NAME = "AGGREGATE_INSIGHT_CATEGORY";

	public AggregateInsightCategory(InsightPCMeta insightMetaData, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {

		super(insightMetaData, insightDBAPIImpl, dbProp);
	}

	@Override
	public String getCategoryTag() {

		return AggregateInsightCategory.INSIGHT_CATEGORY_NAME;
	}

	@Override
	public InsightFinder[] getInsightFinders() {

		InsightPriority insightPriority = this.getInsightPriority();
		List<InsightFinder> insightFinders = new ArrayList<>();

		insightFinders.add(new SumInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		insightFinders.add(new DimCountInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		insightFinders.add(new MinMaxInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		insightFinders.add(new CorrelatedMeasurePercentageInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		insightFinders.add(new MeaCountInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));

		// Example: LOW priority with drill-down allowed gives seven finders, and any other
		// priority without drill-down gives six.
		if (insightPriority != InsightPriority.LOW) {

			insightFinders.add(new MeasureCorrelationInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		}

		if (this.allowDrillDown()) {

			insightFinders.add(new ModeInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
			insightFinders.add(new MeasuresStandardDeviationInsight(this.insightPCMeta, this.insightDBAPIImpl, this.dbProp));
		}

		return insightFinders.toArray(new InsightFinder[insightFinders.size()]);
	}
}

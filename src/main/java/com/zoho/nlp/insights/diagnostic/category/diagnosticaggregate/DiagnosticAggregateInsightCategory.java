/*
 * Defines the aggregate diagnostic category. It supplies two insight finders, KeyInfluencerIF then
 * DiagnosticAverageIF, each built from the category's meta and the diagnostic configuration taken
 * from the DB properties.
 */
package com.zoho.nlp.insights.diagnostic.category.diagnosticaggregate;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.category.DiagnosticInsightCategory;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticInsightFinder;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;

import java.util.ArrayList;
import java.util.List;

public class DiagnosticAggregateInsightCategory extends DiagnosticInsightCategory {
	
	public static final String INSIGHT_CATEGORY_NAME ="DIAGNOSTIC_AGGREGATE_INSIGHT_CATEGORY";

	public DiagnosticAggregateInsightCategory(DiagnosticInsightMeta insightMetaData,DBProp dbProp) {
		super(insightMetaData, dbProp);
	}

	
	//The Unique Tag Name for the Insight Category
	@Override
	public String getCategoryTag() {
		// This literal matches INSIGHT_CATEGORY_NAME but does not reference it, so changing one
		// leaves the other stale. The generator dedupes categories on this tag.
		return "DIAGNOSTIC_AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public DiagnosticInsightFinder[] getInsightFinders() {
		List<DiagnosticInsightFinder> insightFinders = new ArrayList<>();

		// Each call builds fresh finder instances, always in this order.
		insightFinders.add(new KeyInfluencerIF(diagnosticInsightMeta,dbProp.getDiagnosticConfiguration(),dbProp));
		insightFinders.add(new DiagnosticAverageIF(diagnosticInsightMeta,dbProp.getDiagnosticConfiguration(),dbProp));

		return insightFinders.toArray(new DiagnosticInsightFinder[insightFinders.size()]);
	}
}

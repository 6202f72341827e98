/*
 * Builds the array of diagnostic insight categories for one diagnostic meta and its DB properties.
 * generateInsightCategories fills a map keyed by category tag through addCategories, then returns
 * the map's values as an array. addCategories registers one category, the aggregate category.
 */
package com.zoho.nlp.insights.diagnostic.category;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.category.diagnosticaggregate.DiagnosticAggregateInsightCategory;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiagnosticInsightCategoryGenerator extends AbstractDiagnosticInsightCategoryGenerator{

	public DiagnosticInsightCategoryGenerator(DiagnosticInsightMeta diagnosticInsightMeta,DBProp dbProp) {
		super(diagnosticInsightMeta,dbProp);
	}

	@Override
	public DiagnosticInsightCategory[] generateInsightCategories() {
		// The map is keyed by tag so each category is kept once, and LinkedHashMap keeps the
		// returned array in the order categories were added.
		Map<String, DiagnosticInsightCategory> insightCategoryMap = new LinkedHashMap<String, DiagnosticInsightCategory>();

		DiagnosticInsightMeta diagnosticInsightMeta = this.diagnosticInsightMeta;
		addCategories(insightCategoryMap, diagnosticInsightMeta);

		Collection<DiagnosticInsightCategory> categoryCollection = insightCategoryMap.values();
		return categoryCollection.toArray(new DiagnosticInsightCategory[categoryCollection.size()]);
	}

	private void addCategories(Map<String, DiagnosticInsightCategory> insightCategoryMap,
			DiagnosticInsightMeta diagnosticInsightMeta) {
		addCategory(insightCategoryMap, new DiagnosticAggregateInsightCategory(diagnosticInsightMeta, dbProp));
	}
	
	private void addCategory(Map<String, DiagnosticInsightCategory> insightCategoryMap, DiagnosticInsightCategory insightCategory) {
		String categoryTag = insightCategory.getCategoryTag();
		// When a tag is already present, the first category added wins and later ones with that
		// tag are dropped without notice.
		if (! insightCategoryMap.containsKey(categoryTag))
			insightCategoryMap.put(categoryTag, insightCategory);
	}


}

/*
 * Drives diagnostic insight generation: a factory picks a category generator for the given meta,
 * its categories supply finders, and every finder is queued on one executor whose output is
 * wrapped and kept in the insights field. getInsights returns something only after
 * generateInsights has run; before that, or when the first call fails, it returns null.
 */
package com.zoho.nlp.insights.diagnostic;

import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.category.AbstractDiagnosticInsightCategoryGenerator;
import com.zoho.nlp.insights.diagnostic.category.DiagnosticInsightCategory;
import com.zoho.nlp.insights.diagnostic.category.DiagnosticInsightCategoryGeneratorFactory;
import com.zoho.nlp.insights.diagnostic.causalengine.DiagnosticQueryInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticInsightExecutor;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticInsightFinder;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DiagnosticInsightsGenerator {
	private final DBProp dbProp;
	/**
	 * Overwritten by each successful generateInsights call and left unchanged when a call throws.
	 */
	private DiagnosticInsights insights;
	private static final Logger LOGGER = Logger.getLogger(DiagnosticInsightsGenerator.class.getName());

	public DiagnosticInsightsGenerator(DBProp dbProp) {
		this.dbProp = dbProp;
	}

	/**
	 * To get the generated insights
	 * @return the generated insights
	 */
	public DiagnosticInsights getInsights() {
		return insights;
	}
	

	/**
	 * To generate the insights
	 */
	public void generateInsights(DiagnosticInsightMeta diagnosticInsightMeta) {
		// Passing a null configuration leaves the language null further down.
		generateInsights(diagnosticInsightMeta, null);
	}

	public void generateInsights(DiagnosticInsightMeta diagnosticInsightMeta, DiagnosticOverallConfiguration diagnosticConfiguration) {
		try {

			AbstractDiagnosticInsightCategoryGenerator diagnosticInsightCategoryGenerator = DiagnosticInsightCategoryGeneratorFactory.getDiagnosticInsightCategoryGenerator(diagnosticInsightMeta, dbProp);
			DiagnosticInsightCategory[] insightCategories = diagnosticInsightCategoryGenerator.generateInsightCategories();
			// The language is optional; without a configuration the query insights are built with
			// a null language.
			Language lang = diagnosticConfiguration != null ? diagnosticConfiguration.getLanguage() : null;
			insights = generateInsights(insightCategories, diagnosticInsightMeta, lang);
		} catch (Exception e) {
			// Errors are logged, not rethrown, so callers must check getInsights for null or a
			// result left over from an earlier call.
			LOGGER.log(Level.SEVERE, "Exception occured while generating insights", e);
		}

	}

	/**
	 * To generate the Insights from the finders of the given categories
	 *
	 * @param insightCategories
	 * @param diagnosticInsightMetaData
	 * @param lang
	 *
	 * @return the generated insights
	 */
	private DiagnosticInsights generateInsights ( DiagnosticInsightCategory[] insightCategories,DiagnosticInsightMeta diagnosticInsightMetaData,Language lang){
		new DiagnosticQueryInsights(diagnosticInsightMetaData,dbProp.getdBDetails(),lang);
		DiagnosticInsightExecutor diagnosticInsightExecutor = new DiagnosticInsightExecutor(Boolean.FALSE);

		for (DiagnosticInsightCategory category : insightCategories) {

			// The finder count is recorded per category tag in thread-local state before that
			// category's finders join the executor.
			InsightThreadLocalUtil.addInsightCategoryVsFinderCount(category.getCategoryTag(), category.getInsightFinders().length);
			DiagnosticInsightFinder[] insightsFinders = category.getInsightFinders();
			diagnosticInsightExecutor.addInsightFinders(insightsFinders);
		}

		// The finders of all categories run through the single executor, so the result combines
		// them into one DiagnosticID array.
		DiagnosticID[] diagnosticInsightData			= diagnosticInsightExecutor.generate();
		DiagnosticInsights                  insights                       = new DiagnosticInsights(diagnosticInsightData, null);

		return insights;
	}


}

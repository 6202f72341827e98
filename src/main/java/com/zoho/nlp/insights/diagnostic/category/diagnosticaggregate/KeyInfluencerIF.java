/*
 * Builds at most one key-influencer insight for a diagnostic request. getInsightData hands the
 * KeyInfluencer from getKeyInfluencers() to getInsightsData, which pairs its influencer column
 * with its data in a one-entry map and validates the target measure. When validation passes and
 * the measure's function is not FORMULA, getKeyInfluencers wraps the measure, the map and the
 * DiagnosticIOConf read from dbProp into a KeyInfluencerInsight and adds it to the shared result
 * set. Failures other than NLPException come out as an NLPException with INSIGHT_FAILED.
 */
package com.zoho.nlp.insights.diagnostic.category.diagnosticaggregate;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencerData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.finder.DiagnosticIF;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.KeyInfluencerInsight;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KeyInfluencerIF extends DiagnosticIF {

	private static final Logger LOGGER = Logger.getLogger(KeyInfluencerIF.class.getName());

	public KeyInfluencerIF(ReportEntities reportEntities, KeyInfluencer KeyInfluencers,
			DiagnosticEntities diagnosticEntities, DBProp dbProp) {
		super(reportEntities, KeyInfluencers, diagnosticEntities, dbProp);
	}

	/**
	 * True only when both arguments are non-null and the column's type is one of the measure
	 * column types but not DATE. A null measure therefore returns false, which keeps the
	 * dereference in getInsightsData from failing.
	 */
	public boolean validate(InsightColumn analyzeColumn, KeyInfluencer keyInfluencers) {
		if (analyzeColumn != null && keyInfluencers != null) {
			ColumnType columnType = analyzeColumn.getColumnType();
			if (InsightFinderUtil.getMeasureColumnTypes().contains(columnType) && !(columnType == ColumnType.DATE)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Boolean isThreadSafe() {
		return Boolean.TRUE;
	}

	@Override
	public String getInsightCategoryLabel() {
		return "AGGREGATE_INSIGHT_CATEGORY";
	}

	@Override
	public String getInsightSubCategoryLabel() {
		return "CAUSALFACTORS";
	}

	@Override
	public String getDescriptiveNameForLog() {
		return "CAUSALFACTORS_FOR_MEASURES";
	}

	@Override
	public String getTimeStatsKey() {
		return "KEY_INFLUENCER_INSIGHT";
	}

	@Override
	public InsightData[] getInsightData() throws NLPException {
		Set<DiagnosticID> insightData = new LinkedHashSet<>();
		// The cast runs before the try block in getInsightsData, so a configuration of another
		// type throws ClassCastException directly instead of being wrapped as INSIGHT_FAILED.
		getInsightsData(getKeyInfluencers(), (DiagnosticIOConf) dbProp.getInsightConfiguration(), insightData);
		// The array is empty when validation fails or the measure uses FORMULA; otherwise it holds
		// the single insight.
		return insightData.toArray(new DiagnosticID[insightData.size()]);
	}

	private void getInsightsData(KeyInfluencer keyInfluencer, DiagnosticIOConf insightConfiguration,
			Set<DiagnosticID> diagnosticInsightData) throws NLPException {
		try {
			List<InsightColumn> causalFactorColumns = new ArrayList<>();
			Map<InsightColumn,KeyInfluencerData> causalFactorsMap = new HashMap<>();
			InsightColumn analyzeColumn = null;

			// The influencer column becomes the only key in the map, with its KeyInfluencerData as
			// the value, and the target measure is the column under analysis.
			InsightColumn causalFactors = keyInfluencer.getKeyInfluencerColumn();
			KeyInfluencerData category = keyInfluencer.getKeyInfluencerData();
			causalFactorColumns.add(causalFactors);
			causalFactorsMap.put(causalFactors, category);
			analyzeColumn = keyInfluencer.getTargetInsightMeasure();
			if (!causalFactorColumns.isEmpty()) {
				LOGGER.log(Level.INFO, "validating...");

				if (validate(analyzeColumn, keyInfluencer)) {
					insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(getTimeStatsKey()),
							new StringTrace("Validated"));
					LOGGER.log(Level.INFO, "validated");
					// Measures computed by a formula produce no insight, even when they pass
					// validation.
					if (!analyzeColumn.getFunction().equals(Function.FORMULA)) {
						getKeyInfluencers(analyzeColumn, causalFactorsMap,
								diagnosticInsightData);
					}
				}
			}
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, e);
		}
	}

	private void getKeyInfluencers(InsightColumn analyzeColumn,
			Map<InsightColumn,KeyInfluencerData> causalFactorsMap, Set<DiagnosticID> diagnosticInsightData) throws Exception {
		DiagnosticIOConf insightConfiguration = (DiagnosticIOConf) dbProp.getInsightConfiguration();
		Set<String> causalFactorsName = new LinkedHashSet<>();
		if (causalFactorsName != null) {
			// The insight receives the whole influencer-to-data map rather than a single column.
			KeyInfluencerInsight keyInfluencerInsight = new KeyInfluencerInsight(analyzeColumn, causalFactorsMap,
					insightConfiguration);
			diagnosticInsightData.add(keyInfluencerInsight);

		}
	}

}

/*
 * Collects the drivers of every explain-by column into one list. processKeyInfluencers converts
 * the first two diagnostic criteria to insight criteria. findKeyDrivers then fetches, for each
 * column alone, its rows for both periods with DiagnosticDataFinder and runs KeyInfluencersFinder
 * on the pair. ComparatorKeyInfProcessor's causal-effect step then filters and orders the pooled
 * drivers. The tracer is used without a null check, so it must be given.
 */
package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.ReportEntities;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.datafinder.AbstractDiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.datafinder.DiagnosticDataFinder;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.ListStats;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The fallback when the explain-by columns taken together give no key influencer: each column is
 * fetched on its own for the target and for the comparator period and examined for the change
 * between them, and the drivers are then kept and ordered as the comparator processor does.
 */
public class IndivExplainByKeyInfluencersProcessor implements KeyInfluencersProcessor {

	private static final Logger LOGGER = Logger.getLogger(IndivExplainByKeyInfluencersProcessor.class.getName());

	private final InsightsTracer insightsTracer;
	/**
	 * The list is only stored and returned; nothing in this class adds stats to it.
	 */
	private final ListStats pythonStatsList;

	/**
	 * Shares the stats list of the processor it stands in for.
	 */
	public IndivExplainByKeyInfluencersProcessor(InsightsTracer insightsTracer, ListStats pythonStatsList) {
		this.insightsTracer = insightsTracer;
		this.pythonStatsList = pythonStatsList;
	}

	@Override
	public ListStats getPythonStatsList() {
		return pythonStatsList;
	}

	/**
	 * Assumes at least two diagnostic criteria: the target first, the comparator second.
	 */
	@Override
	public KeyInfluencer[] processKeyInfluencers(ReportEntities reportEntities, DiagnosticEntities diagnosticEntities, DiagnosticIOConf dc,
			DBDetails dbDetails, Object serviceContext) throws Exception {
		LOGGER.log(Level.INFO, "Individual ExplainBy KeyInfProcessor Flow");
		insightsTracer.startMethodAction("Key Influencers Generation with Individual ExplainBy Columns", new StringTrace(""));
		// With fewer than two criteria this indexing throws ArrayIndexOutOfBoundsException before
		// any data is fetched.
		DiagnosticCriteria targetCriteria = diagnosticEntities.getDiagnosticCriteria()[0];
		DiagnosticCriteria comparatorCriteria = diagnosticEntities.getDiagnosticCriteria()[1];
		// Both criteria are converted once here and reused for every explain-by column in
		// findKeyDrivers.
		KeyInfluencer[] targetKeyInfluencers = findKeyDrivers(diagnosticEntities, DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(targetCriteria),
				DiagnosticUtil.convertDiagnosticCriteriaToInsightCriteria(comparatorCriteria), dc, reportEntities, dbDetails, serviceContext);
		insightsTracer.addMessageAction("Key Influencers Generation with Individual ExplainBy Columns", new StringTrace(String.format(
				"TargetCriteria Key Influencers: %s", Arrays.toString(targetKeyInfluencers))));
		// Each driver already measures the change from the comparator period to the target, so all
		// of them go in as target drivers and the comparator list is empty.
		KeyInfluencer[] keyInfluencers = new ComparatorKeyInfProcessor(insightsTracer).getKeyInfluencersBasedOnCausalEffect(targetKeyInfluencers,
				new KeyInfluencer[0], diagnosticEntities);
		insightsTracer.endMethodAction("Key Influencers Generation with Individual ExplainBy Columns", new StringTrace(""));
		return keyInfluencers;
	}

	private KeyInfluencer[] findKeyDrivers(DiagnosticEntities diagnosticEntities, InsightCriteria criteria, InsightCriteria comparatorCriteria, DiagnosticIOConf dc,
			ReportEntities reportEntities, DBDetails dbDetails, Object serviceContext) throws Exception {
		AnalyzeColumn analyzeColumn = diagnosticEntities.getAnalyzeColumn();
		// Both finders are built once and reused for every column. KeyInfluencersFinder ignores
		// the service context it is given.
		AbstractDiagnosticDataFinder diagnosticDataFinder = new DiagnosticDataFinder(insightsTracer);
		AbstractKeyInfluencersFinder keyInfluencersFinder = new KeyInfluencersFinder(insightsTracer, serviceContext);
		List<KeyInfluencer> keyInfluencers = new ArrayList<>();
		// With no explain-by columns the loop never runs and an empty array is returned.
		for (ExplainBy explainBy : diagnosticEntities.getExplainByColumns()) {
			// Fetching one column at a time means each period's rows hold only the date dimension,
			// if any, that column and the measures. For a dimension column Region the rows are
			// laid out as date, Region, then the analysed measure.
			ExplainBy[] singleExplainBy = new ExplainBy[] { explainBy };
			RAZData razData = diagnosticDataFinder.getIndvlExplBYDiagnosticDataFinder(analyzeColumn, singleExplainBy, criteria, dc, reportEntities, dbDetails,
					serviceContext);
			RAZData comparatorRazData = diagnosticDataFinder.getIndvlExplBYDiagnosticDataFinder(analyzeColumn, singleExplainBy, comparatorCriteria, dc, reportEntities,
					dbDetails, serviceContext);
			// If either period's result is not row-wise, for example null, that column adds no
			// driver and the loop goes on with the next one.
			if (razData instanceof DataRowWise && comparatorRazData instanceof DataRowWise) {
				// Parallel is false because each call covers a single column. The drivers stay in
				// explain-by column order, each column's in the order the finder gives them.
				keyInfluencers.addAll(Arrays.asList(keyInfluencersFinder.getKeyDrivers(analyzeColumn, singleExplainBy, razData, comparatorRazData, false)));
			}
		}
		return keyInfluencers.toArray(new KeyInfluencer[0]);
	}
}

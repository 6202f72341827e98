/*
 * Finds causal factors in sampled data and maps them to database column IDs. getCausalColumns
 * sends the sampled JSON, as a string, to DiagnosticCausalFactors.getCausalOutput, condenses the
 * result through diagnosticOutput and stores that map in the per-thread slot. It then looks up
 * IDHolders from the stored map. getDiagnosticInfo reads the same slot and gives the calling
 * thread's latest map.
 */
package com.zoho.nlp.insights.diagnostic.data;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.stats.MapStats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticProcessor implements DiagnosticProcessorInterface {

	protected ExplainByColumn[] explainByColumns;
	protected AnalyzeColumn analyzeColumn;
	protected DiagnosticCriteria[] criteria;
	protected DBDetails dbDetails;

	public DiagnosticProcessor(AnalyzeColumn analyzeColumns, ExplainByColumn[] refinedExplainByColumns,
			DiagnosticCriteria[] criteria, DBDetails dbDetails) {
		this.analyzeColumn = analyzeColumns;
		this.explainByColumns = refinedExplainByColumns;
		this.criteria = criteria;
		this.dbDetails = dbDetails;
	}
	
	private static final Logger LOGGER = Logger.getLogger(DiagnosticProcessor.class.getName());
	/**
	 * Kept per thread, so runs on other threads do not overwrite it. Each run on a thread overwrites
	 * that thread's value, and it stays null until the thread's first run gets past
	 * diagnosticOutput.
	 */
	private static final ThreadLocal<Map<String, Object>> diagnosticInfo = new ThreadLocal<>();

	/**
	 * The ID lookup receives the dbDetails parameter, not the field of the same name.
	 */
	@Override
	public IDHolder[] getCausalColumns(JSONObject sampledData, DBDetails dbDetails, Object serviceContext) {

		LOGGER.log(Level.INFO, "Starting diagnostic process to get causal columns info.");

		// Any exception, including a missing JSON key, is logged and becomes a null return, so
		// callers must check for null. This thread's map is assigned before the ID lookup, so it can
		// hold this run's output even when the return is null.
		try {
			JSONObject jsonOutput = DiagnosticCausalFactors.getCausalOutput(sampledData.toString(),
					new MapStats(), new InsightsTracer());
			diagnosticInfo.set(diagnosticOutput(jsonOutput));
			IDHolder[] causalFactorsIdHolder = DiagnosticCausalFactors.getCausalColumnsIDHolders(diagnosticInfo.get(),
					dbDetails);

			LOGGER.log(Level.INFO, "Diagnostic process completed. Retrieved causal columns info.");
			return causalFactorsIdHolder;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "An error occurred during the diagnostic process.", e);
			return null;
		}
	}
	
	/**
	 * Builds a map with five keys from the causal output. getJSONArray, getString and getDouble
	 * throw on a missing key, and the caller catches that.
	 */
	private Map<String, Object> diagnosticOutput(JSONObject causalOutput) {
        Map<String, Object> resultMap = new HashMap<>();

        JSONArray causalFactors = causalOutput.getJSONArray("CausalFactors");
        String analyzeColumn = causalOutput.getString("AnalyzeColumn");
        // Read with get and String.valueOf, so either a number or a string is accepted.
        String timeTaken = String.valueOf(causalOutput.get("time_taken"));

        Map<String, Double> causalEffectValueMap = new HashMap<>();
        for (int i = 0; i < causalFactors.length(); i++) {
            JSONObject causalFactor = causalFactors.getJSONObject(i);
            double causalEffectValue = causalFactor.getDouble("causalEffectValue");
            
            // Only an effect of exactly zero is left out of the map. Values are rounded to two
            // decimals with Locale.ROOT, so the text always uses a dot and Double.valueOf can
            // parse it. For example, 0.4567 becomes 0.46, while -0.004 becomes -0.0 and is still
            // kept.
            if (causalEffectValue != 0.0) {
                // A repeated column name keeps the value of its last nonzero entry.
                String columnName = causalFactor.getString("columnName");
                causalEffectValueMap.put(columnName, Double.valueOf(String.format(Locale.ROOT, "%.2f", causalEffectValue)));
            }

        }

        List<String> explainColumn = new ArrayList<>();
        for(ExplainByColumn exp : explainByColumns) {
        	explainColumn.add(exp.getColumnName());
        }

        resultMap.put("analyzeColumn", analyzeColumn);
        resultMap.put("explainByColumns", explainColumn);
        // Unlike causalEffectValueMap, this is the whole array, including entries whose effect is
        // zero.
        resultMap.put("causalFactors", causalFactors);
        resultMap.put("timeTaken", timeTaken);
        resultMap.put("causalEffectValueMap", causalEffectValueMap);

        return resultMap;
    }
	
    /**
     * Returns null on a thread where no run has reached the set call yet. Otherwise it returns the
     * stored map itself, so changes a caller makes are seen by later reads on that thread.
     */
    public static Map<String, Object> getDiagnosticInfo() {
		return diagnosticInfo.get();
    }

}

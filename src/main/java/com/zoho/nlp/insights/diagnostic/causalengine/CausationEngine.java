/*
 * Finds causal factors for an analyzed column in three steps. It resolves the analyze and
 * explain-by columns against the database details, drops explain-by columns with an eliminator
 * built from the configuration, and samples data for the columns that remain. It then hands that
 * sample to a diagnostic processor that returns the factor holders. The constructors only forward
 * the database details, configuration and service context to the superclass, and the four-argument
 * lookup reads them back from its fields. The shorter lookup delegates to the longer one.
 */
package com.zoho.nlp.insights.diagnostic.causalengine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.data.DataSamplingInterface;
import com.zoho.nlp.insights.diagnostic.data.DiagnosticProcessor;
import com.zoho.nlp.insights.diagnostic.data.DiagnosticProcessorInterface;
import com.zoho.nlp.insights.diagnostic.data.GetDiagnosticData;
import com.zoho.nlp.insights.diagnostic.data.SampleData;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ColumnProcessorUtil;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.insights.diagnostic.meta.eliminatorengine.ColumnEliminatorEngine;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CausationEngine extends CausationAbstractEngine {

    private static final Logger LOGGER = Logger.getLogger(CausationEngine.class.getName());

    /**
     * Passes null in place of a configuration, so callers of this constructor rely on the
     * configuration argument of each lookup.
     */
    public CausationEngine(DBDetails dBDetails, Object serviceContext) {
        super(dBDetails, null, serviceContext);
    }

    public CausationEngine(DBDetails dBDetails, DiagnosticOverallConfiguration diagnoaticConfiguraton, Object serviceContext) {
        super(dBDetails, diagnoaticConfiguraton, serviceContext);
    }

    /**
     * No service context is given here, so the lookup passes whatever the superclass holds for it
     * into sampling and processing.
     */
    public CausationEngine(DBDetails dBDetails, DiagnosticOverallConfiguration diagnoaticConfiguraton) {
        super(dBDetails, diagnoaticConfiguraton);
    }

    /**
     * Criteria are passed as null. The configuration used is the argument, or the one given at
     * construction when the argument is null.
     */
    @Override
    public IDHolder[] getCausalFactors(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByCols, DiagnosticOverallConfiguration diagnoaticConfiguraton) throws NLPException {
        return getCausalFactors(analyzeColumn, explainByCols, null, diagnoaticConfiguraton != null ? diagnoaticConfiguraton : this.diagnosticConfiguration);
    }

    @Override
    public IDHolder[] getCausalFactors(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByColumns, DiagnosticCriteria[] criteria, DiagnosticOverallConfiguration diagnoaticConfiguraton) {
        try {
            // Both column kinds are resolved against the database details before elimination, so
            // the eliminator sees the processed columns.
            AnalyzeColumn analyzeColumns = ColumnProcessorUtil.processAnalyzeColumn(analyzeColumn, this.dbDetails);
            ExplainByColumn[] explainColumns = ColumnProcessorUtil.processExplainByColumns(explainByColumns, this.dbDetails);
            // Columns are eliminated before sampling, so data is fetched only for the explain-by
            // columns that remain.
            ColumnEliminatorEngine columnEliminatorEngine = new ColumnEliminatorEngine(diagnoaticConfiguraton);
            ExplainByColumn[] refinedExplainByColumns = columnEliminatorEngine.getRefinedColumns(explainColumns);
            // A null or empty result skips sampling entirely and falls through to the null return
            // below.
            if (refinedExplainByColumns != null && refinedExplainByColumns.length > 0) {
                DataSamplingInterface dataSamplingInterface = new GetDiagnosticData(diagnoaticConfiguraton);
                SampleData sampledData = dataSamplingInterface.getSampledData(analyzeColumns, refinedExplainByColumns, criteria, this.dbDetails, this.serviceContext);
                DiagnosticProcessorInterface diagnosticProcess = new DiagnosticProcessor(analyzeColumns, refinedExplainByColumns, criteria, this.dbDetails);
                // The processor receives the sample as JSON, not as the SampleData object.
                IDHolder[] causalFactors = diagnosticProcess.getCausalColumns(sampledData.toJSON(), this.dbDetails, this.serviceContext);
                return causalFactors;
            }
        } catch (Exception e) {
            // Every exception is logged and swallowed here. That is why this overload declares no
            // checked exception.
            LOGGER.log(Level.SEVERE, "Exception in Diagnostic Engine", e);
            // A caller sees an empty array on failure but null when no column survived
            // elimination, so both results must be handled.
            return new IDHolder[0];
        }
        // Reached only when elimination left no explain-by columns.
        return null;
    }
}

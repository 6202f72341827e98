/*
 * Base class for causal-factor engines that holds the database details, the diagnostic
 * configuration and an untyped service context for subclasses to use. Each constructor delegates
 * to the three-argument one, passing null for any omitted piece, and that constructor sets
 * serviceName to "RAZ". Subclasses supply two getCausalFactors overloads, with and without
 * diagnostic criteria, each returning an IDHolder array.
 */
package com.zoho.nlp.insights.diagnostic.causalengine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticCriteria;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainByColumn;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;

import java.util.logging.Logger;

public abstract class CausationAbstractEngine {

    /**
     * Held as a plain Object, so a subclass must cast it to whatever type its service needs. It is
     * null when one of the two-argument-free constructors is used.
     */
    protected Object serviceContext;
    protected DiagnosticOverallConfiguration diagnosticConfiguration;
    protected DBDetails dbDetails;
    protected String serviceName;
    private static final Logger LOGGER = Logger.getLogger(CausationAbstractEngine.class.getName());

    /**
     * Every other constructor ends up here, so serviceName is "RAZ" after construction whichever
     * overload is called.
     */
    public CausationAbstractEngine(DBDetails dBDetails, DiagnosticOverallConfiguration diagnoaticConfiguraton, Object serviceContext) {
        this.dbDetails = dBDetails;
        this.diagnosticConfiguration = diagnoaticConfiguraton;
        this.serviceContext = serviceContext;
        this.serviceName = "RAZ";
    }

    public CausationAbstractEngine(DBDetails dBDetails, DiagnosticOverallConfiguration diagnoaticConfiguraton) {
        this(dBDetails, diagnoaticConfiguraton, null);
    }

    public CausationAbstractEngine(DiagnosticOverallConfiguration diagnoaticConfiguraton) {
        this(null, diagnoaticConfiguraton, null);
    }

    public CausationAbstractEngine(DiagnosticOverallConfiguration diagnoaticConfiguraton, Object serviceContext) {
        this(null, diagnoaticConfiguraton, serviceContext);
    }

    /**
     * The configuration is passed in per call as well as being held in the field, so an
     * implementation may use either.
     */
    public abstract IDHolder[] getCausalFactors(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByColumn, DiagnosticCriteria[] criteria, DiagnosticOverallConfiguration diagnoaticConfiguraton) throws NLPException;

    public abstract IDHolder[] getCausalFactors(AnalyzeColumn analyzeColumn, ExplainByColumn[] explainByColumn, DiagnosticOverallConfiguration diagnoaticConfiguraton) throws NLPException;
}

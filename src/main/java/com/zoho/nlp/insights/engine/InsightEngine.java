/*
 * Produces insights without a local table: the inputs go into a parent meta with no child or
 * formula metas, and generation runs through the supplied data API. A DefaultDBProp is built from
 * the database details, configuration and context. The generator then generates, ranks and returns
 * the insights, and the engine times that span. Stats and an error log are created locally rather
 * than in thread-local state, and they are attached to the result only after generation succeeds.
 * The dashboard entry point returns null.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ErrorLog;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.InsightGenerator;
import com.zoho.nlp.insights.InsightStats;
import com.zoho.nlp.insights.QueryInsights;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.DashboardMeta;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.DefaultDBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.insights.db.meta.InsightPCMeta;
import com.zoho.nlp.insights.db.meta.InsightParentMeta;

import java.util.logging.Logger;

public class InsightEngine extends InsightAbstractEngine {

    private static final Logger LOGGER = Logger.getLogger(InsightEngine.class.getName());

    public InsightEngine(DBDetails dbDetails, InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration, Object serviceContext) {
        super(dbDetails, insightDataAPIImpl, insightConfiguration, serviceContext);
    }

    public InsightEngine(DBDetails dbDetails, InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration) {
       super(dbDetails, insightDataAPIImpl, insightConfiguration, null);
    }

    public InsightEngine(InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration) {
        super(null, insightDataAPIImpl, insightConfiguration);
    }

    public InsightEngine(InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration, Object serviceContext) {
        super(null, insightDataAPIImpl, insightConfiguration , serviceContext);
    }

    /**
     * Returns the ranked insights, or null if the generator returned none; a result with zero
     * insights is returned as is, not turned into an exception.
     */
    @Override
    public QueryInsights getInsights(InsightDimension[] insightDimensions, InsightMeasure[] insightMeasures, InsightCriteria[] insightCriteria) throws NLPException {
        QueryInsights queryInsights = null;
        InsightStats timeStats = new InsightStats();
        // Nothing in this method writes to this log, so the result always carries an empty error
        // log.
        ErrorLog errorLog = new ErrorLog();
        try {
            InsightParentMeta insightParentMeta = new InsightParentMeta();
            insightParentMeta.setMeasures(insightMeasures);
            insightParentMeta.setDimensions(insightDimensions);
            insightParentMeta.setCriteria(insightCriteria);
            
            // Only the parent is set; no child or formula metas are added, so the inputs are used
            // exactly as given.
            InsightPCMeta insightPCMeta = new InsightPCMeta(insightParentMeta);
            
            // Unlike the SQLite engine, no connection is opened here; dbDetails may be null when a
            // constructor without details was used.
            DBProp dbProp = new DefaultDBProp(dbDetails, insightConfiguration, serviceContext);
            Long startInsightsFinder = System.currentTimeMillis();
            InsightGenerator insightGenerator = new InsightGenerator(dbProp);
            insightGenerator.generateInsights(insightPCMeta, insightDataAPIImpl);
            insightGenerator.rankInsights();
            queryInsights = insightGenerator.getQueryInsights();
            Long endInsightsFinder = System.currentTimeMillis();
            // A single timing entry covers generation plus ranking.
            timeStats.addModuleTimeLog("Insigt Finder", (endInsightsFinder-startInsightsFinder));
            
        } catch (Exception e) {
            throw new NLPException(InsightExceptions.INSIGHTS_EXECUTION_EXCEPTION, e);
        }
        // Stats and the error log are attached only when a result exists.
        if (queryInsights != null) {
            queryInsights.setTimeStats(timeStats);
            queryInsights.setErrorLog(errorLog);
        }
        return queryInsights;
    }

    @Override
    public QueryInsights getDashboardInsights(DashboardMeta dashboardMeta) throws NLPException {
        return null;
    }

}

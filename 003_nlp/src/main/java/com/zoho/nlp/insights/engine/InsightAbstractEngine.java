/*
 * Abstract base for insight engines: it holds the database details, the data API, the
 * configuration, an optional request context and a service name that subclasses read when they
 * build insights. All four constructors funnel into the four-argument one, so every field is set
 * in one place. Subclasses must supply both entry points: insights for a set of dimensions,
 * measures and criteria, and insights for a dashboard.
 */
package com.zoho.nlp.insights.engine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.QueryInsights;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.DashboardMeta;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;

import java.util.logging.Logger;

public abstract class InsightAbstractEngine {
    
    protected DBDetails dbDetails;
    protected InsightDBAPIInterface insightDataAPIImpl;
    protected Object serviceContext;    
    protected InsightConfiguration insightConfiguration;
    protected String serviceName;
    private static final Logger LOGGER = Logger.getLogger(InsightAbstractEngine.class.getName());
    
    /**
     * Main constructor that the other three chain to; any of the arguments may be null here, as
     * the shorter constructors pass null for the details or the context.
     */
    public InsightAbstractEngine(DBDetails dbDetails,InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration, Object serviceContext){
        this.dbDetails=dbDetails;
        this.insightDataAPIImpl=insightDataAPIImpl;
        this.insightConfiguration=insightConfiguration;
        this.serviceContext=serviceContext;
        // Set to the same literal in every constructor; the field is protected, so a subclass can
        // replace it after construction.
        this.serviceName = "RAZ";
    }
        
    public InsightAbstractEngine(DBDetails dbDetails,InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration){
        this(dbDetails, insightDataAPIImpl, insightConfiguration, null);
    }
    
    /**
     * Leaves both the database details and the service context null.
     */
    public InsightAbstractEngine(InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration){
       this(null, insightDataAPIImpl, insightConfiguration);
    }
    
    public InsightAbstractEngine(InsightDBAPIInterface insightDataAPIImpl, InsightConfiguration insightConfiguration, Object serviceContext){
       this(null, insightDataAPIImpl, insightConfiguration , serviceContext);
    }
    
    /**
     * Takes the three input arrays and returns the generated insights, or throws NLPException when
     * generation fails.
     */
    public abstract QueryInsights getInsights(InsightDimension[] insightDimensions,InsightMeasure[] insightMeasures,InsightCriteria[] insightCriteria) throws NLPException;
    
    public abstract QueryInsights getDashboardInsights(DashboardMeta dashboardMeta) throws NLPException;
    
}

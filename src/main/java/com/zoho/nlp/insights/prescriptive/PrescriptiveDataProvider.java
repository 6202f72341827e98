/*
 * Loads the full, unsampled data set for prescriptive analysis. It drops PII-flagged measures and
 * dimensions through PrescriptiveUtil, converts the rest and the criteria into RAZ query objects
 * with InsightColumnUtil, and asks the provider from AnalyticsDataProviderFactory for the data.
 * The injected tracer records the start, the load time and the end of the PRESCRIPTIVE_DATA_FINDER
 * action.
 */
package com.zoho.nlp.insights.prescriptive;

import com.zoho.nlp.analytics.data.AnalyticsDataProvider;
import com.zoho.nlp.analytics.data.AnalyticsDataProviderFactory;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PrescriptiveDataProvider extends AbstractPrescriptiveDataProvider {

    private static final Logger LOGGER = Logger.getLogger(PrescriptiveDataProvider.class.getName());
    /**
     * Each call opens and closes the PRESCRIPTIVE_DATA_FINDER action on this tracer, so the action
     * names in the start and end calls must stay identical.
     */
    private InsightsTracer prescriptiveTracer;

    public PrescriptiveDataProvider(InsightsTracer prescriptiveTracer){
        this.prescriptiveTracer = prescriptiveTracer;
    }

    @Override
    public RAZData getPrescriptiveData(InsightMeasure insightMeasures[], InsightDimension insightDimensions[], InsightCriteria insightCriteria[],
                                       DBDetails dBDetails, Object serviceContext) throws Exception {

        try{
            prescriptiveTracer.startMethodAction("PRESCRIPTIVE_DATA_FINDER", new StringTrace(""));
            // Only measures and dimensions are filtered for PII; the criteria below are converted
            // as given.
            Pair<InsightMeasure[], InsightDimension[]> pIIPurifiedColumns = PrescriptiveUtil.pIIColumnRemoval(insightMeasures, insightDimensions);
            Measure razMeasures[] = InsightColumnUtil.getRAZMeasures(pIIPurifiedColumns.getFirst(),dBDetails);
            Dimension razDimensions[] = InsightColumnUtil.getRAZDimensions(pIIPurifiedColumns.getSecond(),dBDetails);
            Criteria razCriteria[] = InsightColumnUtil.getRAZCriteria(insightCriteria,dBDetails);

            AnalyticsDataProvider razDataProvider = AnalyticsDataProviderFactory.getRAZDataProvider();
            // Stays null when the factory returns no provider, so the method then ends the trace
            // action normally and returns null.
            RAZData razData = null;
            if(razDataProvider != null){
                try {
                    // serviceContext must be a Map, or the cast below throws ClassCastException;
                    // the decimal-limit entry is written into the caller's own map and remains
                    // there after this call.
                    Long prescriptiveDataLoadStart = System.currentTimeMillis();
                    ((Map<String,Integer>)serviceContext).put("limitDecimalPoint", 2); //To limit decimal places to 2
                    razData = razDataProvider.getData(razDimensions, razMeasures, razCriteria, dBDetails, serviceContext);
                    Long prescriptiveDataLoadEnd = System.currentTimeMillis();
                    // Wall-clock milliseconds around the context update and getData, e.g. start
                    // 1000 and end 1250 give the trace message "Data Load Time(in ms) : 250".
                    Long prescriptiveDataLoadTime = (prescriptiveDataLoadEnd-prescriptiveDataLoadStart);
                    prescriptiveTracer.addMessageAction("PRESCRIPTIVE_DATA_FINDER",new StringTrace(String.format("Data Load Time(in ms) : %s", prescriptiveDataLoadTime)));
                }
                catch (NLPException e) {
                    // NLPException reaches the caller unchanged, without the trace action being
                    // ended here.
                    throw e;
                }
            }
            prescriptiveTracer.endMethodAction("PRESCRIPTIVE_DATA_FINDER", new StringTrace(""));
            return razData;
        }
        catch (ClassNotFoundException | IllegalAccessException | InstantiationException ex) {
            // Only these three reflective exceptions are caught: they are logged, the trace action
            // is closed, and control falls through to return null. Any other exception propagates.
            LOGGER.log(Level.SEVERE, "Exception while populating data for Prescriptive Analysis", ex);
            prescriptiveTracer.endMethodAction("PRESCRIPTIVE_DATA_FINDER", new StringTrace(""));
        }
        // Reached only after one of the caught reflective exceptions.
        return null;
    }
}

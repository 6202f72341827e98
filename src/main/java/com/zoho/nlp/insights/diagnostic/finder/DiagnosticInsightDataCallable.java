/*
 * Adapts one DiagnosticIF finder to a Callable so a pool thread can run it: call times
 * getInsightData in milliseconds, adds the elapsed time to the thread-local finder time log under
 * the finder's class name, and returns the DiagnosticID array as the future's value.
 */
package com.zoho.nlp.insights.diagnostic.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.InsightDataCallable;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiagnosticInsightDataCallable implements Callable{
   private static final Logger LOGGER = Logger.getLogger(DiagnosticInsightDataCallable.class.getName());
    
    private final DiagnosticIF insightFinder;
   
    public DiagnosticInsightDataCallable(DiagnosticIF insightFinder) {
        this.insightFinder = insightFinder;
    }

    @Override
    public Object call() throws Exception {
        try {
            Long start = System.currentTimeMillis();
            DiagnosticID[] insights = (DiagnosticID[]) insightFinder.getInsightData();
            Long end = System.currentTimeMillis();
            InsightThreadLocalUtil.addFinderTimeLog(insightFinder.getClass().getName(), end-start);
            return insights;
        } catch (NLPException ex) {
            Logger.getLogger(InsightDataCallable.class.getName()).log(Level.SEVERE, "Exception While processing Insight in MultiThreaded Mode", ex);
            return null;
        }
    }
}

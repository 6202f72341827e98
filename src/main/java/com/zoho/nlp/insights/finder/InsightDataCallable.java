/*
 * Wraps one descriptive finder so it can be submitted to an executor pool, records its run time on
 * success, and turns an NLPException into a null result.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one descriptive finder on a pool thread and returns its insight data; null when the finder
 * fails with an NLPException.
 */
public class InsightDataCallable implements Callable {

    private static final Logger LOGGER = Logger.getLogger(InsightDataCallable.class.getName());

    private final DescriptiveIF insightFinder;

    public InsightDataCallable(DescriptiveIF insightFinder) {
        this.insightFinder = insightFinder;
    }

    @Override
    public Object call() {
        try {
            // Only a successful run is timed; when the finder throws, nothing is logged to the
            // time log.
            Long start = System.currentTimeMillis();
            // Any other runtime error, including a failed cast of the result, is not caught and
            // reaches the future.
            DescriptiveID[] insights = (DescriptiveID[]) insightFinder.getInsightData();
            Long end = System.currentTimeMillis();
            // The time goes to the pool thread's thread-local log, keyed by the finder's class
            // name.
            InsightThreadLocalUtil.addFinderTimeLog(insightFinder.getClass().getName(), end - start);
            return insights;
        } catch (NLPException ex) {
            LOGGER.log(Level.SEVERE, "Exception While processing Insight in MultiThreaded Mode", ex);
            return null;
        }
    }
}

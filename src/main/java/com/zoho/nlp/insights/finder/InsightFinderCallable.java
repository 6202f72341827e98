/*
 * Runs an InsightFinder's getInsights as a Callable and returns the resulting Insight array, or
 * null after logging an NLPException. On success, it passes the elapsed wall-clock milliseconds
 * with the finder's runtime class name to InsightThreadLocalUtil.addFinderTimeLog. A failed run
 * records no time.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The raw Callable type makes the Future's result an Object, so callers must cast it to Insight[]
 * and check for null.
 */
public class InsightFinderCallable implements Callable {

    private static final Logger LOGGER = Logger.getLogger(InsightFinderCallable.class.getName());
    private final InsightFinder insightFinder;

    public InsightFinderCallable(InsightFinder insightFinder) {
        this.insightFinder = insightFinder;
    }

    @Override
    public Object call() {
        try {
            Long st = System.currentTimeMillis();
            Insight[] insights = insightFinder.getInsights();
            Long end = System.currentTimeMillis();
            InsightThreadLocalUtil.addFinderTimeLog(insightFinder.getClass().getName(), end - st);
            return insights;
        } catch (NLPException ex) {
            Logger.getLogger(InsightFinderCallable.class.getName()).log(Level.SEVERE, "Exception While processing Insight in MultiThreaded Mode", ex);
            // A null return means the finder failed; the exception is logged here and not
            // rethrown.
            return null;
        }
    }

}

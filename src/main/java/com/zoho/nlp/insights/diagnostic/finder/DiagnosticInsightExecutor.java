/*
 * Collects DiagnosticID results from diagnostic finders, either in parallel on a shared pool or
 * one after another on the calling thread. Finders are first registered through addInsightFinders,
 * which gives each one this executor's tracer and sorts it into the inherited thread-safe or
 * non-thread-safe list. generate then runs the finders and joins their results into one array.
 * Only thread-safe finders ever go to the pool; non-thread-safe ones run one by one on the
 * caller's thread in both modes. A finder that throws is logged and adds nothing, and in most
 * cases the remaining finders still run.
 */
package com.zoho.nlp.insights.diagnostic.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.finder.AbstractInsightExectuor;
import com.zoho.nlp.insights.finder.InsightFinder;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DiagnosticInsightExecutor extends AbstractInsightExectuor{
    
    private static final Logger LOGGER = Logger.getLogger(DiagnosticInsightExecutor.class.getName());
    
    /**
     * One pool is shared by every instance of this class, so at most five thread-safe finders run
     * at once across all concurrent generate calls, and further tasks wait in the pool's queue.
     */
    private static final java.util.concurrent.ExecutorService EXECUTOR = java.util.concurrent.Executors
            .newFixedThreadPool(5);
    
    public DiagnosticInsightExecutor(Boolean useMultiThreading, InsightsTracer diagnosticInsightTracer){
        super(useMultiThreading, diagnosticInsightTracer);
    }
    
    public DiagnosticInsightExecutor(Boolean useMultiThreading){
        super(useMultiThreading);
    }
    
    /**
     * May be called more than once, and each call appends to the existing lists. A null array is
     * ignored, and so is each null entry.
     */
    public void addInsightFinders(DiagnosticIF[] insightFinders) {
        segregateInsightFinders(insightFinders);
    }
    
    private void segregateInsightFinders(DiagnosticIF[] insightFinders) {
        if (insightFinders != null) {
            for (DiagnosticIF insightFinder : insightFinders) {
                if (insightFinder != null) {
                    // The tracer is attached before sorting, so finders in either list report to
                    // this executor's tracer when they run.
                    insightFinder.setInsightsTracer(insightsTracer);
                    boolean threadSafe = insightFinder.isThreadSafe();
                    // threadSafe is a primitive, so the comparison unboxes Boolean.TRUE and simply
                    // tests for true.
                    if(threadSafe==Boolean.TRUE) {
                        threadSafeInsightFinderList.add(insightFinder);
                    }
                    else{
                        nonThreadSafeInsightFinderList.add(insightFinder);
                    }
                }
            }
        }
    }
    
    /**
     * Results come back in a fixed order: thread-safe finders in registration order, then
     * non-thread-safe ones. In both modes the Diagnostic Insight Executor tracer action wraps the
     * whole run.
     */
    public DiagnosticID[] generate() {
        insightsTracer.startMethodAction("Diagnostic Insight Executor",new StringTrace(""));
        List<DiagnosticID> insightList = new ArrayList<>();
        if (multiThreadingAllowd) {
            try {
                ArrayList taskList = new ArrayList<>();
                for (InsightFinder insightFinder : threadSafeInsightFinderList) {
                    Callable insightDataCallable = new DiagnosticInsightDataCallable((DiagnosticIF)insightFinder);
                    taskList.add(insightDataCallable);
                }
                List taskResults = null;
                try {
                    // invokeAll blocks until every task has finished and returns the futures in
                    // task order. Its InterruptedException is also caught here, so a failure only
                    // leaves taskResults null: the thread-safe results are lost, but the
                    // non-thread-safe finders below still run.
                    taskResults = EXECUTOR.invokeAll(taskList);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception occured while running executor for finding geo matches", e);
                }
                if (taskResults != null) {
                    for (Object testResultObj : taskResults) {
                        if (testResultObj != null) {
                            Future future = (Future) testResultObj;
                            // get rethrows an exception the callable let escape as an
                            // ExecutionException. It is logged here, so only that finder's
                            // results are lost and the remaining futures and finders still run.
                            try {
                                // After invokeAll every future is already complete, so get returns
                                // without waiting. A null array, from a callable that caught an
                                // NLPException, adds nothing.
                                DiagnosticID[] insights =(DiagnosticID[]) future.get();
                                if (insights != null) {
                                    insightList.addAll(Arrays.asList(insights));
                                }
                            } catch (ExecutionException e) {
                                LOGGER.log(Level.SEVERE, "Exception for threadSafe Insights", e);
                            }
                        }
                    }
                }
                // In this mode, non-thread-safe finders run one by one on the calling thread after
                // the pool work is done, with no tracer actions and no timing stats.
                for (InsightFinder abstractInsightFinder : nonThreadSafeInsightFinderList) {
                    try {
                        DiagnosticID[] insightData = (DiagnosticID[]) ((DiagnosticIF)abstractInsightFinder).getInsightData();
                        if (insightData != null) {
                            insightList.addAll(Arrays.asList(insightData));
                        }
                    } catch (NLPException ex) {
                        // An NLPException goes only to the thread-local error log, not to LOGGER.
                        InsightThreadLocalUtil.logError(abstractInsightFinder.getClass().getName(), ex.getMessage());
                    } catch (Exception e) {
                        // A non-NLP exception is logged and the remaining finders still run.
                        InsightThreadLocalUtil.logError(abstractInsightFinder.getClass().getName(), e.getMessage());
                        LOGGER.log(Level.SEVERE, String.format("Exception occurred while generating %s Insight", abstractInsightFinder.getClass().getName()), e);
                    }
                }

            } catch (InterruptedException e) {
                LOGGER.log(Level.SEVERE, "Exception occured while finding geo matches", e);
            }
        } else {
            // In sequential mode, each finder is wrapped in a tracer action named by the display
            // form of its time-stats key.
            long insightFindersStart = System.currentTimeMillis();
            for (InsightFinder insightFinder : threadSafeInsightFinderList) {

                try {
                    insightsTracer.startMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                    Long start = System.currentTimeMillis();
                    DiagnosticID[] insightData = (DiagnosticID[]) ((DiagnosticIF)insightFinder).getInsightData();
                    Long end = System.currentTimeMillis();
                    // Timing, stats and results are recorded only for a non-empty array. A finder
                    // that returns null or an empty array still gets its end action below.
                    if (insightData != null && insightData.length > 0) {
                        InsightThreadLocalUtil.addFinderTimeLog(((DiagnosticIF)insightFinder).getDescriptiveNameForLog(), end-start);
                        insightsTracer.updateStats(insightFinder.getTimeStatsKey(), new LongStats(end-start, Boolean.TRUE, Operation.UPDATE));
                        insightList.addAll(Arrays.asList(insightData));
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace("DiagnosticData added"));
                    }
                    insightsTracer.endMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                } catch (Exception ex) {
                    // An NLPException supplies its own error message and any other exception its
                    // toString; the tracer action is then closed as failed with that text.
                    String exceptionMessage;
                    if (ex instanceof NLPException) {
                        exceptionMessage = ((NLPException) ex).getErrorMessage();
                    } else {
                        exceptionMessage = ex.toString();
                    }
                    insightsTracer.exceptionEndMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(exceptionMessage));
                    InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                    LOGGER.log(Level.SEVERE, String.format("Exception occurred while generating %s Insight", insightFinder.getClass().getName()), ex);
                }
            }
            // Non-thread-safe finders run next in the same way. A failure here is recorded in the
            // tracer and in the thread-local error log, but not in LOGGER.
            for (InsightFinder abstractInsightFinder : nonThreadSafeInsightFinderList) {
                try {
                    insightsTracer.startMethodAction(InsightStatsUtil.getDisplayStatsConstants(abstractInsightFinder.getTimeStatsKey()), new StringTrace(""));
                    Long start = System.currentTimeMillis();
                    DiagnosticID[] insightData = (DiagnosticID[]) ((DiagnosticIF)abstractInsightFinder).getInsightData();
                    Long end = System.currentTimeMillis();
                    if (insightData != null && insightData.length > 0) {
                        InsightThreadLocalUtil.addFinderTimeLog(((DiagnosticIF)abstractInsightFinder).getDescriptiveNameForLog(), end-start);
                        insightsTracer.updateStats(abstractInsightFinder.getTimeStatsKey(), new LongStats(end-start, Boolean.TRUE, Operation.UPDATE));
                        insightList.addAll(Arrays.asList(insightData));
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(abstractInsightFinder.getTimeStatsKey()), new StringTrace("DiagnosticData added"));
                    }
                } catch (Exception ex) {
                    String exceptionMessage;
                    if (ex instanceof NLPException) {
                        exceptionMessage = ((NLPException) ex).getErrorMessage();
                    } else {
                        exceptionMessage = ex.toString();
                    }
                    insightsTracer.exceptionEndMethodAction(InsightStatsUtil.getDisplayStatsConstants(abstractInsightFinder.getTimeStatsKey()), new StringTrace(exceptionMessage));
                    InsightThreadLocalUtil.logError(abstractInsightFinder.getClass().getName(), ex.getMessage());
                }
            }
            long insightFindersEnd = System.currentTimeMillis();
                    // The INSIGHT GENERATOR stat spans both loops and is recorded only in
                    // sequential mode. For example, 120 ms for the thread-safe finders plus 30 ms
                    // for the rest records 150.
                    insightsTracer.updateStats("INSIGHT GENERATOR", new LongStats(insightFindersEnd - insightFindersStart, Boolean.TRUE, Operation.UPDATE));

        }
        insightsTracer.endMethodAction("Diagnostic Insight Executor", new StringTrace(""));
        // An empty list yields a zero-length array, so the result is never null.
        return insightList.toArray(new DiagnosticID[insightList.size()]);
    }
}

/*
 * Sorts insight finders into a thread-safe list and a non-thread-safe list held by
 * AbstractInsightExectuor, then runs them and concatenates their results. execute calls
 * getInsights and returns Insight objects, while generate calls getInsightData on finders cast to
 * DescriptiveIF and returns DescriptiveID objects, adding trace events, time logs and stats when
 * it runs sequentially. With multi-threading allowed, thread-safe finders run as tasks on one
 * shared pool and the others run afterwards on the calling thread; otherwise all of them run in
 * turn on the caller's thread. Finders must be added before either run method is called, and
 * nothing here empties the lists.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.InsightStatsUtil;
import com.zoho.nlp.insights.insightdata.DescriptiveID;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.stats.LongStats;
import com.zoho.nlp.stats.Operation;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.visualization.narration.InsightData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightExecutor extends AbstractInsightExectuor {

    private static final Logger LOGGER = Logger.getLogger(InsightExecutor.class.getName());

    /**
     * Static, so every InsightExecutor shares these five threads. With more than five thread-safe
     * finders, or several executors running at once, the extra tasks wait in the pool's queue.
     * Nothing here shuts the pool down.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);

    public InsightExecutor(Boolean useMultiThreading,
            InsightsTracer insightsTracer) {
        super(useMultiThreading, insightsTracer);
    }

    public InsightExecutor(Boolean useMultiThreading) {
        super(useMultiThreading);
    }

    /**
     * Each non-null DescriptiveIF receives this executor's tracer and is filed by isThreadSafe; a
     * null array and null entries are skipped.
     */
    public void addInsightFinders(DescriptiveIF[] insightFinders) {
        segregateInsightFinders(insightFinders);
    }

    /**
     * Finders of the older kind, which narrate their insights themselves (run by execute). A null
     * array and null entries are skipped.
     */
    public void addInsightFinders(InsightFinder[] insightFinders) {
        if (insightFinders != null) {
            for (InsightFinder insightFinder : insightFinders) {
                if (insightFinder != null) {
                    if (insightFinder.isThreadSafe() == Boolean.TRUE) {
                        threadSafeInsightFinderList.add(insightFinder);
                    } else {
                        nonThreadSafeInsightFinderList.add(insightFinder);
                    }
                }
            }
        }
    }

    /**
     * Runs the finders added through addInsightFinders(InsightFinder[]) and returns their narrated
     * insights; thread-safe ones run in the pool when multi-threading is allowed.
     */
    public Insight[] execute() {
        List<Insight> insightList = new ArrayList<>();
        // multiThreadingAllowd is held by the superclass and chooses between the pooled path and
        // the sequential path below.
        if(multiThreadingAllowd) {
            try {
                ArrayList taskList = new ArrayList();
                // One InsightFinderCallable is created per thread-safe finder, and each future's
                // value is cast to Insight[] when it is read.
                for (InsightFinder insightFinder : this.threadSafeInsightFinderList) {
                    Callable insightFinderCallable = new InsightFinderCallable(insightFinder);
                    taskList.add(insightFinderCallable);
                }
                List taskResults = null;
                try {
                    // invokeAll blocks until every task has completed, normally or by failure, and
                    // returns the futures in task order. Pooled results therefore keep the
                    // finder-list order, and get() below does not wait.
                    taskResults = EXECUTOR.invokeAll(taskList);
                }
                catch (Exception e) {
                    // Any failure here, interruption included, leaves taskResults null: the pooled
                    // results are lost and only the non-thread-safe finders contribute. Re-setting
                    // the interrupt flag keeps the interruption visible to the caller.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    LOGGER.log(Level.SEVERE, "Exception occured while running executor for finding geo matches", e);
                }

                if (taskResults != null) {
                    for (Object testResultObj : taskResults) {
                        if (testResultObj != null) {
                            Future future = (Future) testResultObj;
                            // get() throws ExecutionException if the finder failed. That failure is
                            // logged, and the remaining futures and the non-thread-safe finders
                            // still run.
                            try {
                                Insight[] insights = (Insight[]) future.get();
                                if (insights != null) {
                                    insightList.addAll(Arrays.asList(insights));
                                }
                            } catch (ExecutionException e) {
                                LOGGER.log(Level.SEVERE, "Exception for threadSafe Insights", e);
                            }
                        }
                    }
                }

                // These finders run only after the pool has finished, one by one on the caller's
                // thread. Only NLPException is caught, recorded in the thread-local error log and
                // logged; any unchecked exception ends execute.
                for (InsightFinder insightFinder : this.nonThreadSafeInsightFinderList) {
                    try {
                        Insight[] tempInsights = insightFinder.getInsights();
                        if (tempInsights != null) {
                            insightList.addAll(Arrays.asList(tempInsights));
                        }
                    } catch (NLPException ex) {
                        InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                        LOGGER.log(Level.SEVERE, "Exception for nonThreadSafe Insights", ex);
                    }
                }
            } catch (InterruptedException e) {
                // Reached when future.get() is interrupted. The remaining futures and all
                // non-thread-safe finders are skipped, and the insights gathered so far are still
                // returned.
                LOGGER.log(Level.SEVERE, "Exception occured while finding geo matches", e);
            }
        }
        else {
            Long start;
            Long end;
            // Thread-safe finders first, then the others, each in turn on the calling thread.
            List<InsightFinder> insightFinders = new ArrayList<>(this.threadSafeInsightFinderList);
            insightFinders.addAll(this.nonThreadSafeInsightFinderList);
            for (InsightFinder insightFinder : insightFinders) {
                try {
                    start = System.currentTimeMillis();
                    Insight[] tempInsights = insightFinder.getInsights();
                    end = System.currentTimeMillis();

                    // Time is logged only for finders that produced at least one insight, and a
                    // null or empty result adds no entry. For example, a finder that takes 80 ms
                    // and returns two insights logs 80.
                    if(tempInsights != null && tempInsights.length>0) {
                        InsightThreadLocalUtil.addFinderTimeLog(insightFinder.getDescriptiveNameForLog(), end-start);
                    }
                    if (tempInsights != null) {
                        insightList.addAll(Arrays.asList(tempInsights));
                    }
                } catch (NLPException ex) {
                    InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                    LOGGER.log(Level.SEVERE, "Exception in Sequential Mode", ex);
                }
            }
        }
        // Never null: with no finders, or none producing anything, the caller gets an empty array.
        return insightList.toArray(new Insight[insightList.size()]);
    }

    /**
     * The tracer is handed over when the finder is added, so each finder keeps whichever
     * insightsTracer this executor held at that moment.
     */
    private void segregateInsightFinders(DescriptiveIF[] insightFinders) {

        if (insightFinders != null) {
            for (DescriptiveIF insightFinder : insightFinders) {

                if (insightFinder != null) {
                    insightFinder.setInsightsTracer(insightsTracer);
                    boolean threadSafe = insightFinder.isThreadSafe();
                    if (threadSafe == true) {
                        threadSafeInsightFinderList.add(insightFinder);
                    } else {
                        nonThreadSafeInsightFinderList.add(insightFinder);
                    }
                }
            }
        }
    }

    /**
     * Every finder in both lists is cast to DescriptiveIF, so any finder added only as an
     * InsightFinder makes this throw ClassCastException. Start and end trace actions named Insight
     * Executor bracket the whole run.
     */
    public DescriptiveID[] generate() {
        insightsTracer.startMethodAction("Insight Executor", new StringTrace(""));
        List<DescriptiveID> insightList = new ArrayList<>();
        if (multiThreadingAllowd == true) {
            try {

                ArrayList taskList = new ArrayList<>();

                for (InsightFinder insightFinder : threadSafeInsightFinderList) {
                    // InsightDataCallable wraps the finder, and each future's value must be a
                    // DescriptiveID[] to pass the cast below.
                    Callable insightDataCallable = new InsightDataCallable((DescriptiveIF) insightFinder);
                    taskList.add(insightDataCallable);
                }
                List taskResults = null;
                try {
                    taskResults = EXECUTOR.invokeAll(taskList);
                } catch (Exception e) {
                    // As in execute, a failure or interruption here leaves taskResults null, so
                    // thread-safe results are dropped while the non-thread-safe loop still runs.
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                    LOGGER.log(Level.SEVERE, "Exception occured while running executor for finding geo matches", e);
                }

                if (taskResults != null) {
                    for (Object testResultObj : taskResults) {
                        if (testResultObj != null) {
                            Future future = (Future) testResultObj;
                            // get rethrows a finder's failure as ExecutionException. It is logged,
                            // and the remaining futures and every non-thread-safe finder still
                            // run.
                            try {
                                DescriptiveID[] insights = (DescriptiveID[]) future.get();
                                if (insights != null) {
                                    insightList.addAll(Arrays.asList(insights));
                                }
                            } catch (ExecutionException e) {
                                LOGGER.log(Level.SEVERE, "Exception for threadSafe InsightData", e);
                            }

                        }
                    }
                }

                for (InsightFinder insightFinder : nonThreadSafeInsightFinderList) {
                    try {
                    	// getInsightData is declared to return InsightData[], but the cast when
                    	// adding needs the runtime array to be a DescriptiveID[]. Otherwise a
                    	// ClassCastException escapes, since only NLPException is caught.
                    	InsightData[] insightData = ((DescriptiveIF) insightFinder).getInsightData();
                        if (insightData != null) {
                            insightList.addAll(Arrays.asList((DescriptiveID[]) insightData));
                        }
                    } catch (NLPException ex) {
                        // On this pooled path a failed finder is only recorded in the thread-local
                        // error log, with no LOGGER entry and no trace event.
                        InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                    }
                }

            } catch (InterruptedException e) {
                // Only an interrupted future.get() lands here. The remaining futures and all
                // non-thread-safe finders are skipped, and the data collected so far is returned.
                LOGGER.log(Level.SEVERE, "Exception occured while finding geo matches", e);
            }
        } else {
            // Starts the total timer for both sequential loops, which is recorded as INSIGHT
            // GENERATOR after they finish.
            long insightFindersStart = System.currentTimeMillis();
            for (InsightFinder insightFinder : threadSafeInsightFinderList) {
                try {
                    // Each finder gets its own trace action named from its time-stats key. The
                    // action is closed by endMethodAction on success, or by
                    // exceptionEndMethodAction when getInsightData throws NLPException.
                    insightsTracer.startMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                    Long start = System.currentTimeMillis();
                    DescriptiveID[] insightData = (DescriptiveID[]) ((DescriptiveIF) insightFinder).getInsightData();
                    Long end = System.currentTimeMillis();
                    // Data and the trace message are added only for a non-empty result, but the
                    // time log and stats below are updated for every finder that returns, even
                    // with null or an empty array. For example, a finder that takes 120 ms and
                    // returns an empty array still records 120.
                    if (insightData != null && insightData.length > 0) {
                        insightList.addAll(Arrays.asList(insightData));
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace("InsightData added"));
                    }
                    InsightThreadLocalUtil.addFinderTimeLog(((DescriptiveIF) insightFinder).getDescriptiveNameForLog(),
                            (end - start));

                    // Feeds the elapsed milliseconds into the tracer's stats under this finder's
                    // time-stats key.
                    insightsTracer.updateStats(insightFinder.getTimeStatsKey(),
                            new LongStats(end - start, true, Operation.UPDATE));
                    insightsTracer.endMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                } catch (NLPException ex) {
                    insightsTracer.exceptionEndMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(ex.getErrorMessage()));
                    InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                }
            }

            // Same steps as the loop above, applied to the other list, so thread-safe finders'
            // data always comes before the rest in the result.
            for (InsightFinder insightFinder : nonThreadSafeInsightFinderList) {
                try {
                    insightsTracer.startMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                    Long start = System.currentTimeMillis();
                    DescriptiveID[] insightData = (DescriptiveID[]) ((DescriptiveIF) insightFinder).getInsightData();
                    Long end = System.currentTimeMillis();
                    if (insightData != null && insightData.length > 0) {
                        insightList.addAll(Arrays.asList(insightData));
                        insightsTracer.addMessageAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace("InsightData added"));
                    }
                    InsightThreadLocalUtil.addFinderTimeLog(((DescriptiveIF) insightFinder).getDescriptiveNameForLog(),
                            (end - start));

                    insightsTracer.updateStats(insightFinder.getTimeStatsKey(),
                            new LongStats(end - start, true, Operation.UPDATE));
                    insightsTracer.endMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(""));
                } catch (NLPException ex) {
                    insightsTracer.exceptionEndMethodAction(InsightStatsUtil.getDisplayStatsConstants(insightFinder.getTimeStatsKey()), new StringTrace(ex.getErrorMessage()));
                    InsightThreadLocalUtil.logError(insightFinder.getClass().getName(), ex.getMessage());
                }
            }

            long insightFindersEnd = System.currentTimeMillis();
            // Total elapsed time of both loops. This method records stats only on the sequential
            // path and none for the pooled one.
            insightsTracer.updateStats("INSIGHT GENERATOR", new LongStats(insightFindersEnd - insightFindersStart, true, Operation.UPDATE));

        }
        insightsTracer.endMethodAction("Insight Executor", new StringTrace(""));
        // Never null; the array is empty when no finder returned data.
        return insightList.toArray(new DescriptiveID[insightList.size()]);
    }

}

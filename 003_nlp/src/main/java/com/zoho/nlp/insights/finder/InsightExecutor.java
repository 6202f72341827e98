/*
 * Gathers insights from a set of finders and returns them as one array. Finders are first sorted
 * into a thread-safe list and a non-thread-safe list, and both lists are kept for the life of the
 * executor. In multithreaded mode, the thread-safe finders run as tasks on a five-thread pool
 * shared by every instance. The non-thread-safe finders then run one after another on the calling
 * thread. In sequential mode, both lists run in order on the calling thread and each finder's time
 * is logged.
 */
package com.zoho.nlp.insights.finder;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;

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

public class InsightExecutor {

    private List<InsightFinder> threadSafeInsightFinderList;
    private List<InsightFinder> nonThreadSafeInsightFinderList;
    private boolean multiThreadingAllowd;
    private static final Logger LOGGER = Logger.getLogger(InsightExecutor.class.getName());
    /**
     * Static, so all executors compete for these five threads; a sixth concurrent task waits in
     * the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(5);

    /**
     * The argument is unboxed here, so it must not be null.
     */
    public InsightExecutor(Boolean useMultiThreading) {
        this.multiThreadingAllowd = useMultiThreading;
        this.threadSafeInsightFinderList = new ArrayList<>();
        this.nonThreadSafeInsightFinderList = new ArrayList<>();
    }

    public void addInsightFinders(InsightFinder[] insightFinders) {
        segregateInsightFinders(insightFinders);
    }

    /**
     * A null array or null entries are ignored. Lists only grow, so calling this twice with the
     * same finder makes it run twice.
     */
    private void segregateInsightFinders(InsightFinder[] insightFinders) {
        if (insightFinders != null) {
            for (InsightFinder insightFinder : insightFinders) {
                if (insightFinder != null) {
                    boolean threadSafe = insightFinder.isThreadSafe();
                    if (threadSafe == Boolean.TRUE) {
                        this.threadSafeInsightFinderList.add(insightFinder);
                    }
                    else {
                        this.nonThreadSafeInsightFinderList.add(insightFinder);
                    }
                }
            }
        }
    }

    /**
     * Results keep list order: thread-safe finders first, then non-thread-safe ones. Each finder's
     * failure is caught so the rest still contribute.
     */
    public Insight[] execute() {
        List<Insight> insightList = new ArrayList<>();
        if(multiThreadingAllowd) {
            try {
                ArrayList taskList = new ArrayList();
                for (InsightFinder insightFinder : this.threadSafeInsightFinderList) {
                    Callable insightFinderCallable = new InsightFinderCallable(insightFinder);
                    taskList.add(insightFinderCallable);
                }
                List taskResults = null;
                try {
                    // Blocks until every task has finished or failed, so the loop below never
                    // waits on an unfinished task.
                    taskResults = EXECUTOR.invokeAll(taskList);
                }
                catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        // Restores the interrupt status for callers. With taskResults still null,
                        // no thread-safe insights are collected, but the non-thread-safe finders
                        // still run.
                        Thread.currentThread().interrupt();
                    }
                    LOGGER.log(Level.SEVERE, "Exception occured while running executor for finding geo matches", e);
                }

                // Null only when invokeAll threw above.
                if (taskResults != null) {
                    for (Object testResultObj : taskResults) {
                        if (testResultObj != null) {
                            Future future = (Future) testResultObj;
                            // get() throws ExecutionException if the finder failed. That finder is
                            // logged and skipped; the remaining futures and every non-thread-safe
                            // finder still run.
                            try {
                                Insight[] insights = (Insight[]) future.get();
                                if (insights != null) {
                                    insightList.addAll(Arrays.asList(insights));
                                }
                            } catch (ExecutionException ex) {
                                LOGGER.log(Level.SEVERE, "Exception for threadSafe Insights", ex);
                            }
                        }
                    }
                }

                // Runs on the calling thread only after every pool task is done, so these finders
                // never overlap with each other.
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
                LOGGER.log(Level.SEVERE, "Exception occured while finding geo matches", e);
            }
        }
        else {
            Long start;
            Long end;
            for (InsightFinder insightFinder : this.threadSafeInsightFinderList) {
                try {
                    start = System.currentTimeMillis();
                    Insight[] tempInsights = insightFinder.getInsights();
                    end = System.currentTimeMillis();

                    // Time is logged only when the finder produced something. For example, a
                    // finder that takes 40 ms and returns an empty array logs nothing, while one
                    // returning two insights logs 40 under its descriptive name.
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

            // Same timing and error handling as the loop above. Thread safety does not matter
            // here, since everything runs on one thread.
            for (InsightFinder insightFinder : this.nonThreadSafeInsightFinderList) {
                try {
                    start = System.currentTimeMillis();
                    Insight[] tempInsights = insightFinder.getInsights();
                    end = System.currentTimeMillis();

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
        // Returns an empty array, never null, when no finder produced insights.
        return insightList.toArray(new Insight[insightList.size()]);
    }

}

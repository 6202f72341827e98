package com.zoho.nlp.insights.trace;

import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.TraceDataInterface;
import com.zoho.nlp.trace.TraceManager;

import java.util.Map;

/**
 * The trace of one insights or computation request: method starts and ends, messages and stats,
 * kept in this tracer's own TraceManager, so two engines with their own tracers do not mix their
 * entries. Stats also go to the current thread's request stats, which getStats reads.
 */
public class InsightsTracer {

    private final TraceManager traceManager = new TraceManager();

    public void startMethodAction(String methodID, TraceDataInterface input) {
        traceManager.startMethod(methodID, input, Boolean.FALSE, null);
    }

    /**
     * The time from the matching start goes into the time log.
     */
    public void endMethodAction(String methodID, TraceDataInterface output) {
        traceManager.endMethod(methodID, output, Boolean.TRUE, null, null, null, Boolean.FALSE, null, false);
    }

    /**
     * Records the failure of the method, in red. Callers close the method with endMethodAction
     * afterwards (in their finally block), so this does not close it.
     */
    public void exceptionEndMethodAction(String methodID, TraceDataInterface message) {
        traceManager.addMessage(methodID, message, LogTextColor.RED);
    }

    public void addMessageAction(String methodID, TraceDataInterface message) {
        traceManager.addMessage(methodID, message, null);
    }

    public void updateStats(String statsKey, Stats stats) {
        traceManager.updateStats(statsKey, stats);
        NLPTracer.updateStats(statsKey, stats);
    }

    /**
     * The stats of this tracer (live map).
     */
    public Map<String, Stats> getStatsMap() {
        return traceManager.getStats();
    }

    /**
     * The stats of the current thread's request, from every tracer that ran on it.
     */
    public static Map<String, Stats> getStats() {
        return NLPTracer.getStats();
    }
}

/*
 * Records the current request's trace through static calls. Each call looks up the calling
 * thread's TraceManager and forwards to it, so entries land only in the trace of the thread that
 * makes the call. The overloads fill in defaults: no colour, no caller times, not counted for
 * performance stats, and no time-log choice, which leaves the manager to decide from the times and
 * from the matching start. A start and its end are paired by method ID, so an end must pass the
 * same ID as its start.
 */
package com.zoho.nlp.trace;

import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.Map;

/**
 * Records the trace of the current request into the thread's TraceManager: method starts and
 * ends with their inputs and outputs, messages, timings per method and per module, and stats.
 */
public class NLPTracer {

    /**
     * The manager is fetched on every call rather than kept, because each thread holds its own.
     */
    private static TraceManager getTraceManager() {
        return NLPThreadLocal.getTraceManager();
    }

    public static void startMethodAction(String methodID, TraceDataInterface input) {
        startMethodAction(methodID, input, Boolean.FALSE, null);
    }

    /**
     * isTimeLog puts the method into the time log when it ends.
     */
    public static void startMethodAction(String methodID, TraceDataInterface input, Boolean isTimeLog) {
        startMethodAction(methodID, input, isTimeLog, null);
    }

    public static void startMethodAction(String methodID, TraceDataInterface input, Boolean isTimeLog, LogTextColor logTextColor) {
        getTraceManager().startMethod(methodID, input, isTimeLog, logTextColor);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output) {
        // With no times given, the manager times the method from its matching start to now, in
        // milliseconds. It puts the method in the time log only if that start asked for it.
        getTraceManager().endMethod(methodID, output, null, null, null, null, Boolean.FALSE, null, false);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output, Long startTime, Long endTime, TimeNotation timeNotation) {
        endMethodAction(methodID, output, startTime, endTime, timeNotation, Boolean.FALSE, null);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output, Long startTime, Long endTime, TimeNotation timeNotation,
            Boolean includeForPerformanceStats) {
        endMethodAction(methodID, output, startTime, endTime, timeNotation, includeForPerformanceStats, null);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output, Long startTime, Long endTime, TimeNotation timeNotation,
            Boolean includeForPerformanceStats, LogTextColor logTextColor) {
        // isTimeLog is passed as null, so giving both a start and an end time puts the method into
        // the time log.
        getTraceManager().endMethod(methodID, output, null, startTime, endTime, timeNotation, includeForPerformanceStats, logTextColor, false);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output, Boolean isTimeLog, Long startTime, Long endTime,
            TimeNotation timeNotation, Boolean includeForPerformanceStats) {
        endMethodAction(methodID, output, isTimeLog, startTime, endTime, timeNotation, includeForPerformanceStats, null);
    }

    public static void endMethodAction(String methodID, TraceDataInterface output, Boolean isTimeLog, Long startTime, Long endTime,
            TimeNotation timeNotation, Boolean includeForPerformanceStats, LogTextColor logTextColor) {
        // An explicit isTimeLog overrides both the given times and the start's choice.
        getTraceManager().endMethod(methodID, output, isTimeLog, startTime, endTime, timeNotation, includeForPerformanceStats, logTextColor, false);
    }

    /**
     * Ends the method on a failure; the entry is shown as an exception, in red.
     */
    public static void exceptionEndMethodAction(String methodID, TraceDataInterface message) {
        getTraceManager().endMethod(methodID, message, null, null, null, null, Boolean.FALSE, LogTextColor.RED, true);
    }

    public static void timeMethodAction(String methodID, TraceDataInterface message, Long startTime, Long endTime, TimeNotation timeNotation) {
        // The entry is recorded at the current nesting depth; no method is opened or closed.
        getTraceManager().addTime(methodID, message, startTime, endTime, timeNotation, null);
    }

    public static void addMessageAction(String methodID, TraceDataInterface message) {
        getTraceManager().addMessage(methodID, message, null);
    }

    /**
     * Adds the time (callers pass nanoseconds) to the module's total in the time log.
     */
    public static void updatedModuleTimeLog(String module, Long time) {
        // The time must not be null, because Map.merge rejects a null value. Repeated calls for
        // one module add up: 3000 and then 2000 give 5000.
        getTraceManager().updateModuleTime(module, time);
    }

    public static void updateStats(String statsKey, Stats stats) {
        getTraceManager().updateStats(statsKey, stats);
    }

    public static Map<String, Stats> getStats() {
        return getTraceManager().getStats();
    }

    /**
     * Slot 0: the HTML trace; slot 1: the HTML time log.
     */
    public static String[] getHTMLTraceString() {
        return getTraceManager().getHTMLTraceString();
    }
}

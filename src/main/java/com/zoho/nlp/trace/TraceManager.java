package com.zoho.nlp.trace;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.insights.trace.stats.StatsManager;
import com.zoho.nlp.stats.Stats;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.AbstractTraceNode;
import com.zoho.nlp.trace.dataholder.TimeNode;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The trace of one request (one per thread, held by the thread local): the method inputs, outputs
 * and messages in the order they came, the timed methods, the time per module and the stats.
 * NLPTracer records into the current thread's manager.
 */
public class TraceManager {

    // The same JSON keys as RAZConstants.NLP_TRACER_JSON_*: RAZConstants needs the whole engine to load, the tracer must not.
    private static final String JSON_METHOD_ID = "Method ID";
    private static final String JSON_TOTAL_TIME = "Total Time";
    private static final String JSON_IS_INCLUDE_FOR_PERFORMANCE_STATS = "isIncludeForPerformanceStats";

    private final List<AbstractTraceNode> traceNodes = new ArrayList<>();
    private final List<Integer> traceDepths = new ArrayList<>();

    private final List<TimeNode> timeNodes = new ArrayList<>();
    private final List<Integer> timeDepths = new ArrayList<>();

    // Methods started and not yet ended, innermost first.
    private final Deque<OpenMethod> openMethods = new ArrayDeque<>();

    // Module name to total time; callers report nanoseconds.
    private final Map<String, Long> moduleTimeLog = new LinkedHashMap<>();

    private final StatsManager statsManager = new StatsManager();

    public void startMethod(String methodID, TraceDataInterface input, Boolean isTimeLog, LogTextColor logTextColor) {
        addTraceNode(new ActionNode(methodID, ActionNode.INPUT, input, logTextColor), openMethods.size());
        openMethods.push(new OpenMethod(methodID, System.currentTimeMillis(), Boolean.TRUE.equals(isTimeLog), logTextColor));
    }

    /**
     * Ends the innermost open method of this ID (methods opened inside it and never ended are
     * closed with it). With no times given, the time runs from its start to now. The method goes
     * into the time log when times are given or its start asked for it, unless isTimeLog is false.
     */
    public void endMethod(String methodID, TraceDataInterface output, Boolean isTimeLog, Long startTime, Long endTime,
            TimeNotation timeNotation, Boolean includeForPerformanceStats, LogTextColor logTextColor, boolean isException) {
        OpenMethod openMethod = closeMethod(methodID);
        int depth = openMethods.size();
        if (logTextColor == null) {
            logTextColor = isException ? LogTextColor.RED : (openMethod != null ? openMethod.logTextColor : null);
        }
        boolean timesGiven = startTime != null && endTime != null;
        if (!timesGiven) {
            endTime = System.currentTimeMillis();
            startTime = openMethod != null ? openMethod.startTime : endTime;
            timeNotation = TimeNotation.MILLI_SECOND;
        }
        if (isTimeLog == null) {
            isTimeLog = timesGiven || (openMethod != null && openMethod.isTimeLog);
        }
        addTraceNode(new ActionNode(methodID, isException ? ActionNode.EXCEPTION : ActionNode.OUTPUT, output, logTextColor), depth);
        if (isTimeLog) {
            timeNodes.add(new TimeNode(methodID, output, startTime, endTime, timeNotation, logTextColor,
                    Boolean.TRUE.equals(includeForPerformanceStats)));
            timeDepths.add(depth);
        }
    }

    public void addMessage(String methodID, TraceDataInterface message, LogTextColor logTextColor) {
        addTraceNode(new ActionNode(methodID, ActionNode.MESSAGE, message, logTextColor), openMethods.size());
    }

    /**
     * A step timed by the caller: shown in the trace and in the time log, without opening a method.
     */
    public void addTime(String methodID, TraceDataInterface message, Long startTime, Long endTime, TimeNotation timeNotation,
            LogTextColor logTextColor) {
        TimeNode timeNode = new TimeNode(methodID, message, startTime, endTime, timeNotation, logTextColor);
        addTraceNode(timeNode, openMethods.size());
        timeNodes.add(timeNode);
        timeDepths.add(openMethods.size());
    }

    /**
     * Adds the time to the module's total.
     */
    public void updateModuleTime(String module, Long time) {
        moduleTimeLog.merge(module, time, Long::sum);
    }

    public void updateStats(String statsKey, Stats stats) {
        statsManager.updateStats(statsKey, stats);
    }

    public Map<String, Stats> getStats() {
        return statsManager.getStatsMap();
    }

    /**
     * Slot 0 holds the HTML trace (nested lists, one level per open method), slot 1 the time log
     * (a table of the timed methods, then the total per module).
     */
    public String[] getHTMLTraceString() {
        StringBuilder traceBuilder = new StringBuilder("<ul>");
        int depth = 0;
        for (int i = 0; i < traceNodes.size(); i++) {
            int nodeDepth = traceDepths.get(i);
            for (; depth < nodeDepth; depth++) {
                traceBuilder.append("<ul>");
            }
            for (; depth > nodeDepth; depth--) {
                traceBuilder.append("</ul>");
            }
            traceBuilder.append(traceNodes.get(i).toHTMLString()[0]);
        }
        for (; depth > 0; depth--) {
            traceBuilder.append("</ul>");
        }
        traceBuilder.append("</ul>");

        StringBuilder timeLogBuilder = new StringBuilder("<table>");
        for (int i = 0; i < timeNodes.size(); i++) {
            timeLogBuilder.append(timeNodes.get(i).toHTMLString(timeDepths.get(i))[0]);
        }
        for (Map.Entry<String, Long> moduleTime : moduleTimeLog.entrySet()) {
            timeLogBuilder.append(NLPTracerUtil.getHtmlString(moduleTime.getKey(), moduleTime.getValue(), TimeNotation.NANO_SECOND, 0, LogTextColor.NONE));
        }
        timeLogBuilder.append("</table>");

        return new String[]{traceBuilder.toString(), timeLogBuilder.toString()};
    }

    /**
     * Stats flagged as time stats and the module totals (in milliseconds), as a JSON object.
     */
    public String getTimeStatsJson() {
        JSONObject timeStats = new JSONObject();
        for (Map.Entry<String, Stats> stats : getStats().entrySet()) {
            if (Boolean.TRUE.equals(stats.getValue().getIsTimeStats())) {
                timeStats.put(stats.getKey(), stats.getValue().getFormatedStats());
            }
        }
        for (Map.Entry<String, Long> moduleTime : moduleTimeLog.entrySet()) {
            timeStats.put(moduleTime.getKey(), NLPTracerUtil.getTimeInMilliseconds(TimeNotation.NANO_SECOND, moduleTime.getValue()));
        }
        return timeStats.toString();
    }

    /**
     * The timed methods in the order they ended, with their time in milliseconds.
     */
    public JSONArray toJSONArray() {
        JSONArray timeLog = new JSONArray();
        for (TimeNode timeNode : timeNodes) {
            JSONObject timeJSON = new JSONObject();
            timeJSON.put(JSON_METHOD_ID, timeNode.getMethodID());
            timeJSON.put(JSON_TOTAL_TIME,
                    NLPTracerUtil.getTimeInMilliseconds(timeNode.getTimeNotation(), timeNode.getStartTime(), timeNode.getEndTime()));
            timeJSON.put(JSON_IS_INCLUDE_FOR_PERFORMANCE_STATS, timeNode.isIncludeForPerformanceStats());
            timeLog.put(timeJSON);
        }
        return timeLog;
    }

    private void addTraceNode(AbstractTraceNode traceNode, int depth) {
        traceNodes.add(traceNode);
        traceDepths.add(depth);
    }

    private OpenMethod closeMethod(String methodID) {
        for (OpenMethod openMethod : openMethods) {
            if (openMethod.methodID.equals(methodID)) {
                // Pops everything opened inside it too.
                Iterator<OpenMethod> iterator = openMethods.iterator();
                while (iterator.next() != openMethod) {
                    iterator.remove();
                }
                iterator.remove();
                return openMethod;
            }
        }
        return null;
    }

    private static class OpenMethod {
        private final String methodID;
        private final Long startTime;
        private final boolean isTimeLog;
        private final LogTextColor logTextColor;

        private OpenMethod(String methodID, Long startTime, boolean isTimeLog, LogTextColor logTextColor) {
            this.methodID = methodID;
            this.startTime = startTime;
            this.isTimeLog = isTimeLog;
            this.logTextColor = logTextColor;
        }
    }

    /**
     * A method's input, output or exception, or a message. Items are written so NLPTracerUtil can
     * read them back: the method ID in the first span, then "Input&lt;br/&gt;", "Output: " or
     * "Exception: " and the data; a message as "Message: methodID&lt;br/&gt;" and the data.
     */
    private static class ActionNode extends AbstractTraceNode {
        private static final String INPUT = "Input";
        private static final String OUTPUT = "Output";
        private static final String EXCEPTION = "Exception";
        private static final String MESSAGE = "Message";

        private final String methodID;
        private final String action;
        private final TraceDataInterface data;
        private final LogTextColor logTextColor;

        private ActionNode(String methodID, String action, TraceDataInterface data, LogTextColor logTextColor) {
            this.methodID = methodID;
            this.action = action;
            this.data = data;
            this.logTextColor = logTextColor;
        }

        @Override
        public String[] toHTMLString() {
            String color = NLPTracerUtil.getColorCode(logTextColor);
            String dataSpan = NLPTracerUtil.getHtmlSpan(data != null ? data.toHTMLString() : "", color);
            StringBuilder htmlBuilder = new StringBuilder("<li>");
            if (MESSAGE.equals(action)) {
                htmlBuilder.append(MESSAGE).append(": ").append(IAMEncoder.encodeHTML(methodID)).append("<br/>");
            } else {
                htmlBuilder.append(NLPTracerUtil.getHtmlSpan(methodID, color)).append(" ").append(action);
                htmlBuilder.append(INPUT.equals(action) ? "<br/>" : ": ");
            }
            htmlBuilder.append(dataSpan).append("</li>");
            return new String[]{htmlBuilder.toString()};
        }

        @Override
        public String[] toHTMLString(boolean forInsightsTracer) {
            return toHTMLString();
        }

        @Override
        public String[] toHTMLString(int innerMethodNumber) {
            return toHTMLString();
        }

        @Override
        public String toString(int indentValue) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < indentValue; i++) {
                builder.append("\t");
            }
            return builder.append(methodID).append(" ").append(action).append(": ").append(data).toString();
        }
    }
}

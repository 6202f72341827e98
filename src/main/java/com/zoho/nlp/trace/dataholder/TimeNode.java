/*
 * Holds one timed trace entry: a method ID, an optional message, start and end times with their
 * time notation, a display color and a performance-stats flag. It renders either as an indented
 * plain-text line or as HTML, and each form shows elapsed milliseconds computed by NLPTracerUtil
 * from the stored times and notation. The shorter constructors set the stats flag to FALSE, and
 * the one without times sets both times to zero with milliseconds notation.
 */
package com.zoho.nlp.trace.dataholder;

import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.TraceDataInterface;
import com.zoho.nlp.trace.Util.NLPTracerUtil;

public class TimeNode extends AbstractTraceNode {

    private String methodID;
    private TraceDataInterface message;
    private TimeNotation timeNotation;
    private Long startTime;
    private Long endTime;
    private LogTextColor logTextColor;

    /**
     * Read only through isIncludeForPerformanceStats; this class never changes it after
     * construction.
     */
    private boolean includeForPerformanceStats;

    public TimeNode(String methodID, TraceDataInterface message,
            LogTextColor logTextColor) {
        this(methodID, message, logTextColor, Boolean.FALSE);
    }

    public TimeNode(String methodID, TraceDataInterface message,
            LogTextColor logTextColor, Boolean includeForPerformanceStats) {
        this.methodID = methodID;
        this.message = message; // Can be null
        // No setters exist, and the fields are private, so a node built with this constructor
        // keeps zero start and end times.
        this.startTime = 0l;
        this.endTime = 0l;
        this.timeNotation = TimeNotation.MILLI_SECOND;
        this.logTextColor = logTextColor;
        this.includeForPerformanceStats = includeForPerformanceStats;
    }

    public TimeNode(String methodID, TraceDataInterface message, Long startTime, Long endTime, TimeNotation timeNotation, LogTextColor logTextColor, Boolean includeForPerformanceStats) {
        this.methodID = methodID;
        this.message = message;  // Can be null
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeNotation = timeNotation;
        this.logTextColor = logTextColor;
        this.includeForPerformanceStats = includeForPerformanceStats;
    }

    public TimeNode(String methodID, TraceDataInterface message, Long startTime, Long endTime, TimeNotation timeNotation, LogTextColor logTextColor) {
        this(methodID, message, startTime, endTime, timeNotation, logTextColor, Boolean.FALSE);
    }

    @Override
    public String[] toHTMLString(boolean forZiaInsightsTracer) {
        // The flag is ignored, so the output is the same as the no-argument form.
        return toHTMLString();
    }

    @Override
    public String[] toHTMLString() {
        String color = NLPTracerUtil.getColorCode(logTextColor);

        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<li>");

        htmlBuilder.append("<tr><td>");
        htmlBuilder.append(NLPTracerUtil.getHtmlSpan(methodID, color));

        if (message != null) {
            // A non-null message must be a StringTrace, or this cast throws ClassCastException.
            StringTrace stringTrace = (StringTrace) message;
            htmlBuilder.append(" ").append(NLPTracerUtil.getHtmlSpan(stringTrace.toString(), color)); // Using 'toString' so no need for anything else
        }

        htmlBuilder.append("</td><td>");
        // The second cell holds the elapsed value, converted from the node's notation to
        // milliseconds.
        htmlBuilder.append(NLPTracerUtil.getHtmlSpan("" + NLPTracerUtil.getTimeInMilliseconds(timeNotation, startTime, endTime), color));

        htmlBuilder.append("</li>");

        return new String[]{htmlBuilder.toString()};
    }

    @Override
    public String toString(int indentValue) {
        StringBuilder indent = new StringBuilder();
        // Adds one tab per indent level, so zero or a negative value gives no indent.
        for (int i = 0; i < indentValue; i++) {
            indent.append("\t");
        }

        StringBuilder builder = new StringBuilder();
        // A null message prints as "null". The elapsed value is converted to milliseconds using
        // the node's own time notation.
        builder
                .append(indent)
                .append(message)
                .append("\t")
                .append(methodID)
                .append(" ")
                .append(String.valueOf(NLPTracerUtil.getTimeInMilliseconds(timeNotation, startTime, endTime)));
        return builder.toString();
    }

    @Override
    public String[] toHTMLString(int innerMethodNumber) {
        // Unlike the other renderers, this calls toString on the message directly, so a null
        // message throws NullPointerException here.
        String htmlTimeLog = NLPTracerUtil.getHtmlString(methodID, message.toString(), startTime, endTime, timeNotation, innerMethodNumber, logTextColor);
        return new String[]{htmlTimeLog};
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public TimeNotation getTimeNotation() {
        return timeNotation;
    }

    public String getMethodID() {
        return methodID;
    }

    public Boolean isIncludeForPerformanceStats() {
        return includeForPerformanceStats;
    }

    public String getMessage() {
        // A null message also throws NullPointerException here.
        return message.toString();
    }
}

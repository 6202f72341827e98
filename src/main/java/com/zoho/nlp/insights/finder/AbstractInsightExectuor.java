package com.zoho.nlp.insights.finder;

import com.zoho.nlp.insights.trace.InsightsTracer;

import java.util.ArrayList;
import java.util.List;

/**
 * What the insight executors share: the finders to run, split into those that may run in parallel
 * and those that must run one at a time, whether parallel runs are allowed, and the tracer of the
 * request (a new one when none is given).
 */
public abstract class AbstractInsightExectuor {

	protected final List<InsightFinder> threadSafeInsightFinderList = new ArrayList<>();
	protected final List<InsightFinder> nonThreadSafeInsightFinderList = new ArrayList<>();
	protected final boolean multiThreadingAllowd;
	protected final InsightsTracer insightsTracer;

	public AbstractInsightExectuor(Boolean useMultiThreading, InsightsTracer insightsTracer) {
		this.multiThreadingAllowd = Boolean.TRUE.equals(useMultiThreading);
		this.insightsTracer = insightsTracer != null ? insightsTracer : new InsightsTracer();
	}

	public AbstractInsightExectuor(Boolean useMultiThreading) {
		this(useMultiThreading, null);
	}
}

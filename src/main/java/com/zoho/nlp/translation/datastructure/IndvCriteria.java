package com.zoho.nlp.translation.datastructure;

/**
 * Base of the single-value criteria: whether the value itself belongs to the condition (closed,
 * as in "at least 5") or not (open, as in "more than 5"), and whether matching rows are kept or
 * left out.
 */
public abstract class IndvCriteria implements Cloneable {

	public enum Interval {
		OPEN_INTERVAL, CLOSED_INTERVAL;
	}

	public enum RelCondition {
		INCLUDE, EXCLUDE;
	}

	private Interval interval = Interval.CLOSED_INTERVAL;
	private RelCondition relCondition = RelCondition.INCLUDE;

	public Interval getInterval() {
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public RelCondition getRelCondition() {
		return relCondition;
	}

	public void setRelCondition(RelCondition relCondition) {
		this.relCondition = relCondition;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}

package com.zoho.nlp.insights.threshold;

import com.zoho.nlp.function.Function;

import java.util.Map;

/**
 * A threshold line set on a measure. Its value is either a static number, a number per cell
 * (keyed by the category or date value), a function of the measure itself (AVG, ...), or the
 * value of another measure. The scope tells whether the function or measure is taken over the
 * whole table or per cell.
 */
public class Threshold {

	public enum Scope {
		ENTIRE_TABLE, PER_CELL
	}

	/**
	 * How the threshold value is given.
	 */
	public enum ThresholdType {
		STATIC, PER_CELL, FUNCTION, MEASURE
	}

	private final String thresholdName;
	private final ThresholdType thresholdType;
	private final Scope scope;
	private final Function function;
	private final Double thesholdStaticValue;
	private final Map<String, Double> thresholdValuesPerCell;
	private final ThresholdMeasure thresholdMeasure;

	public Threshold(String thresholdName, ThresholdType thresholdType, Scope scope, Function function,
			Double thesholdStaticValue, Map<String, Double> thresholdValuesPerCell, ThresholdMeasure thresholdMeasure) {
		this.thresholdName = thresholdName;
		this.thresholdType = thresholdType;
		this.scope = scope;
		this.function = function;
		this.thesholdStaticValue = thesholdStaticValue;
		this.thresholdValuesPerCell = thresholdValuesPerCell;
		this.thresholdMeasure = thresholdMeasure;
	}

	public String getThresholdName() {
		return thresholdName;
	}

	public ThresholdType getThresholdType() {
		return thresholdType;
	}

	public Scope getScope() {
		return scope;
	}

	/**
	 * Null when the threshold is not computed from a function of the measure.
	 */
	public Function getFunction() {
		return function;
	}

	public Double getThesholdStaticValue() {
		return thesholdStaticValue;
	}

	/**
	 * Null unless the threshold has a value per cell.
	 */
	public Map<String, Double> getThresholdValuesPerCell() {
		return thresholdValuesPerCell;
	}

	/**
	 * Null unless the threshold is the value of another measure.
	 */
	public ThresholdMeasure getThresholdMeasure() {
		return thresholdMeasure;
	}
}

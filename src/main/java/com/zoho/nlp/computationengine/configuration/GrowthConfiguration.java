/*
 * Holds a growth comparison's period, its ordering, and whether discontinuous date values are
 * considered, all fixed at construction. Constructors that omit the ordering use DIMENSION, and
 * those that omit the flag use Boolean.FALSE.
 */
package com.zoho.nlp.computationengine.configuration;

/**
 * Configuration of growth operation for the computation engine.
 * 
 */
public class GrowthConfiguration {

    private final Period period;
    private final OrderBy orderBy;
    private final Boolean considerDiscontinuousDateValues;

    public static enum Period{
	YEAR, QUARTER, MONTH, WEEK, DAY
    }
    
     public static enum OrderBy{
	MEASURE, DIMENSION, GROWTH_PERCENTAGE
    }

    public GrowthConfiguration(Period period, OrderBy orderBy) {
	this.period = period;
	this.orderBy = orderBy;
	this.considerDiscontinuousDateValues = Boolean.FALSE;
    }

    public GrowthConfiguration(Period period, OrderBy orderBy, Boolean considerDiscontinuousDateValues) {
	this.period = period;
	this.orderBy = orderBy;
	this.considerDiscontinuousDateValues = considerDiscontinuousDateValues;
    }

    public GrowthConfiguration(Period period) {
	this.period = period;
	this.orderBy = OrderBy.DIMENSION;
	this.considerDiscontinuousDateValues = Boolean.FALSE;
    }

    public GrowthConfiguration(Period period, Boolean considerDiscontinuousDateValues) {
	this.period = period;
	this.orderBy = OrderBy.DIMENSION;
	this.considerDiscontinuousDateValues = considerDiscontinuousDateValues;
    }

    public OrderBy getOrderBy() {
	return orderBy;
    }

    public Period getPeriod(){
	return period;
    }

    /**
     * Returns the Boolean as given, so it is null if a constructor received null.
     */
    public Boolean considerDiscontinuousDateValues() {
	return considerDiscontinuousDateValues;
    }
}

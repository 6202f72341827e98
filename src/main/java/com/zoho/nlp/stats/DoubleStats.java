/*
 * Holds one Double value with the operation, function and count that decide how it is printed; the
 * fields are set only in the constructors. getStatsInStr prints the raw value, while
 * getFormatedStats divides by count for an UPDATE value with AVERAGE, so a running total and count
 * print as their mean.
 */
package com.zoho.nlp.stats;

public class DoubleStats extends Stats{
    private Double stats;
    
    private Function function;
    
    private Operation operation;
    
    private Integer count;
    
    /**
     * Calls no Stats constructor with a flag, so it relies on the superclass's no-argument
     * constructor; operation, function and count take the defaults DO_NOTHING, SUM and 1.
     */
    public  DoubleStats(Double stats){
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public DoubleStats(Double stats, Boolean isTimeStats){
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    public DoubleStats(Double stats, Boolean isTimeStats, Operation operation) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public DoubleStats(Double stats, Boolean isTimeStats, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = function;
        this.count = 1;
    }
    
    public DoubleStats(Double stats, Boolean isTimeStats, Operation operation, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = 1;
    }
    
    /**
     * The count is the divisor for averages; with 0 an average prints Infinity or NaN, and a null
     * count throws NullPointerException when that branch unboxes it.
     */
    public DoubleStats(Double stats, Boolean isTimeStats, Operation operation, Function function, Integer count) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = count;
    }
    
    public Double getStats(){
        return stats;
    }

    public Function getFunction() {
        return function;
    }

    public Operation getOperation() {
        return operation;
    }
    
    public Integer getCount() {
        return count;
    }
    
    @Override
    public String getStatsInStr(){
        if(stats != null){
            return stats+"";
        }
        return "";
    }
    
    @Override
    public String getFormatedStats() {
        if(stats != null) {
            // Example: a total of 10.0 with count 4 prints "2.5". Any other combination prints the
            // stored value unchanged.
            if(operation == Operation.UPDATE && function == Function.AVERAGE) {
                return (stats / count) + "";
            }
            return stats + "";
        }
        return "";
    }
}

/*
 * Holds one Long value with the operation, function and count that decide its printed form, all
 * fixed at construction. getStatsInStr prints the raw value; getFormatedStats prints the total
 * divided by count when the operation is UPDATE and the function is AVERAGE, otherwise the value
 * itself.
 */
package com.zoho.nlp.stats;

public class LongStats extends Stats{
    
    private Long stats;
    
    private Function function;
    
    private Operation operation;
    
    private Integer count;
    
    /**
     * Relies on the superclass's no-argument constructor; DO_NOTHING, SUM and a count of 1 are the
     * defaults here and wherever a constructor omits them.
     */
    public  LongStats(Long stats){
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public LongStats(Long stats, Boolean isTimeStats){
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    public LongStats(Long stats, Boolean isTimeStats, Operation operation) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public LongStats(Long stats, Boolean isTimeStats, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = function;
        this.count = 1;
    }
    
    public LongStats(Long stats, Boolean isTimeStats, Operation operation, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = 1;
    }
    
    
    /**
     * The Integer count is widened to long for the division; a count of 0 makes an average throw
     * ArithmeticException, and a null count throws NullPointerException.
     */
    public LongStats(Long stats, Boolean isTimeStats, Operation operation, Function function, Integer count) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = count;
    }
    
    public Long getStats(){
        return stats;
    }
    
    @Override
    public String getStatsInStr(){
        if(stats != null){
            return stats+"";
        }
        return "";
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
    public String getFormatedStats() {
        if(stats != null){
            // Long division truncates toward zero: a total of 10 with count 4 prints "2", and -10
            // with count 4 prints "-2".
            if(operation == Operation.UPDATE && function == Function.AVERAGE) {
                return (stats / count) + "";
            }
            return stats+"";
        }
        return "";
    }
    
    
}

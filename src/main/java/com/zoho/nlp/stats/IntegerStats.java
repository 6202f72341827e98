/*
 * Holds one Integer value with the operation, function and count that decide how it is printed;
 * nothing outside the constructors sets them. getStatsInStr gives the raw number, and
 * getFormatedStats gives total divided by count for an UPDATE value with AVERAGE.
 */
package com.zoho.nlp.stats;

public class IntegerStats extends Stats{
    
    private Integer stats;
    
    private Function function;
    
    private Operation operation;
    
    private Integer count;
    
    /**
     * Uses the superclass's no-argument constructor; the constructors that omit them default
     * operation to DO_NOTHING, function to SUM and count to 1.
     */
    public  IntegerStats(Integer stats){
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public IntegerStats(Integer stats, Boolean isTimeStats){
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = Function.SUM;
        this.count = 1;
    }
    public IntegerStats(Integer stats, Boolean isTimeStats, Operation operation) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = Function.SUM;
        this.count = 1;
    }
    
    public IntegerStats(Integer stats, Boolean isTimeStats, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = Operation.DO_NOTHING;
        this.function = function;
        this.count = 1;
    }
    
    public IntegerStats(Integer stats, Boolean isTimeStats, Operation operation, Function function) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = 1;
    }
    
    /**
     * The count given here is the divisor for averages; a count of 0 makes an average throw
     * ArithmeticException, and a null count throws NullPointerException there.
     */
    public IntegerStats(Integer stats, Boolean isTimeStats, Operation operation, Function function, Integer count) {
        super(isTimeStats);
        this.stats = stats;
        this.operation = operation;
        this.function = function;
        this.count = count;
    }
    
    public Integer getStats(){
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
        if(stats != null){
            // Integer division truncates: a total of 10 with count 4 prints "2", and a total of 3
            // with count 4 prints "0".
            if(operation == Operation.UPDATE && function == Function.AVERAGE) {
                return (stats / count) + "";
            }
            return stats+"";
        }
        return "";
    }
    
}

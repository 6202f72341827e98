/*
 * Mutable holder for the parameters that qualify one concept condition in a complex query: a
 * threshold with its bounds, a time grain and period count, a top or bottom limit, a drill-down
 * focus, a deviation, a correlation algorithm and a direction. Every field starts as null, or
 * false for the drill-down flag, and changes only through its setter. Setters store values as
 * given and never check them against each other, so code that reads a threshold must itself check
 * whether the bounds it needs are null.
 */
package com.zoho.nlp.raz.complexqueries;

import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.raz.complexqueries1.extraction.configuration.Direction;

public class ComplexQueryConceptCondition {
    /**
     * Decides which numeric fields a reader should use: BETWEEN pairs with minValue and maxValue,
     * while ABOVE, BELOW and EQUAL would read value; nothing here enforces that pairing.
     */
    private ThresholdState thresholdState;
    /**
     * Boxed Double rather than double, so null marks a bound that was never set, distinct from a
     * bound of 0.0.
     */
    private Double minValue;
    private Double maxValue;
    private Double value;
    private Periodicity periodicity;
    /**
     * Boxed count of periodicity units, for example 3 with MONTHLY; null when no count was given.
     */
    private Integer period;
    private TopBot topBot;
    /**
     * Primitive flag, so it reads false until setDrilledDown(true) is called.
     */
    private boolean isDrilledDown;
    private String focused_Date;
    private String focused_Date_Type;
    private String focused_String;
    private Deviation deviation;
    private CorrelationAlgorithm correlationAlgorithm;
    private Direction direction;

    /**
     * Immutable pair of direction and count, for example TOP with 5; the constructor accepts a
     * null limit or type without checking.
     */
    public static class TopBot {
        public enum TopBotType {
            TOP, BOTTOM
        }

        private final TopBotType type;
        private final Integer limit;

        public TopBot(TopBotType type, Integer limit) {
            this.type = type;
            this.limit = limit;
        }

        public TopBotType getType() {
            return type;
        }

        public Integer getLimit() {
            return limit;
        }
    }

    /**
     * Comparison that a condition applies to a measure value.
     */
    public enum ThresholdState {
        ABOVE,
        BELOW,
        BETWEEN,
        EQUAL,
        MAX,
        MIN
    }

    /**
     * Constants run from the coarsest grain to the finest, so ordinal() gives YEARLY 0 through
     * HOURLY 5; reordering them changes any code that compares ordinals.
     */
    public enum Periodicity {

        YEARLY,
        QUARTERLY,
        MONTHLY,
        WEEKLY,
        DAILY,
        HOURLY;




    }

    public ThresholdState getThresholdState() {
        return thresholdState;
    }

    public void setThresholdState(ThresholdState thresholdState) {
        this.thresholdState = thresholdState;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public boolean isDrilledDown() {
        return isDrilledDown;
    }

    /**
     * Named without the "is" prefix, so bean-style tools see a property called drilledDown whose
     * getter is isDrilledDown().
     */
    public void setDrilledDown(boolean drilledDown) {
        isDrilledDown = drilledDown;
    }

    public String getFocused_Date() {
        return focused_Date;
    }

    public void setFocused_Date(String focused_Date) {
        this.focused_Date = focused_Date;
    }

    public String getFocused_Date_Type() {
        return focused_Date_Type;
    }

    public void setFocused_Date_Type(String focused_Date_Type) {
        this.focused_Date_Type = focused_Date_Type;
    }

    public String getFocused_String() {
        return focused_String;
    }

    public void setFocused_String(String focused_String) {
        this.focused_String = focused_String;
    }

    public Deviation getDeviation() {
        return deviation;
    }

    public void setDeviation(Deviation deviation) {
        this.deviation = deviation;
    }

    public TopBot getTopBot() {
        return topBot;
    }

    public void setTopBot(TopBot topBot) {
        this.topBot = topBot;
    }

    public Periodicity getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(Periodicity periodicity) {
        this.periodicity = periodicity;
    }

    public Integer getPeriod() {
        return period;
    }

    public void setPeriod(Integer period) {
        this.period = period;
    }

    public CorrelationAlgorithm getCorrelationAlgorithm() {
        return correlationAlgorithm;
    }

    public void setCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm) {
        this.correlationAlgorithm = correlationAlgorithm;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }
}

package com.zoho.nlp.insights.configuration;

/**
 * How a month is written in a narration: its short name or its number.
 */
public class MonthConfiguration {

    public static enum MonthRepresentation {
        SHORT, NUMBER
    }

    private final MonthRepresentation monthRepresentation;

    public MonthConfiguration(MonthRepresentation monthRepresentation) {
        this.monthRepresentation = monthRepresentation;
    }

    public MonthRepresentation getMonthRepresentation() {
        return monthRepresentation;
    }
}

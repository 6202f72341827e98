package com.zoho.nlp.computationengine.configuration;

import java.util.Calendar;

/**
 * How weeks are numbered (the rule for week 1 and the first day of a week) and how a week is
 * written.
 */
public class WeekConfiguration {

    /**
     * ISO_8601: week 1 is the first week with at least 4 days in the year. JAN1_WEEK1: week 1 is
     * the week holding 1 January.
     */
    public static enum WeekMode {
        ISO_8601(4), JAN1_WEEK1(1);

        private final int minNoDays;

        WeekMode(int minNoDays) {
            this.minNoDays = minNoDays;
        }

        public int getMinNoDays() {
            return minNoDays;
        }
    }

    /**
     * Weekdays numbered as java.util.Calendar numbers them (Sunday 1 to Saturday 7).
     */
    public static enum FirstDayOfWeek {
        SUNDAY(Calendar.SUNDAY), MONDAY(Calendar.MONDAY), TUESDAY(Calendar.TUESDAY), WEDNESDAY(Calendar.WEDNESDAY),
        THURSDAY(Calendar.THURSDAY), FRIDAY(Calendar.FRIDAY), SATURDAY(Calendar.SATURDAY);

        private final int weekday;

        FirstDayOfWeek(int weekday) {
            this.weekday = weekday;
        }

        public int getWeekday() {
            return weekday;
        }
    }

    private final WeekMode weekMode;
    private final FirstDayOfWeek firstDayOfWeek;
    private final AbsoluteWeekDisplayType displayFormat;

    public WeekConfiguration(WeekMode weekMode, FirstDayOfWeek firstDayOfWeek, AbsoluteWeekDisplayType displayFormat) {
        this.weekMode = weekMode;
        this.firstDayOfWeek = firstDayOfWeek;
        this.displayFormat = displayFormat;
    }

    public WeekMode getWeekMode() {
        return weekMode;
    }

    public FirstDayOfWeek getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public AbsoluteWeekDisplayType getDisplayFormat() {
        return displayFormat;
    }
}

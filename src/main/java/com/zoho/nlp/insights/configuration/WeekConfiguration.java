package com.zoho.nlp.insights.configuration;

import com.zoho.nlp.narration.xml.AbsoluteWeekDisplayType;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * How the insights number weeks (the rule for week 1 and the first day of a week) and how a week
 * is written in a narration.
 */
public class WeekConfiguration {

    /**
     * ISO_8601: week 1 is the first week with at least 4 days in the year. JAN1_WEEK1: week 1 is
     * the week holding 1 January.
     */
    public static enum WeekMode {
        ISO_8601, JAN1_WEEK1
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

        /**
         * The day of a java.util.Calendar weekday number; null for a number outside 1 to 7.
         */
        public static FirstDayOfWeek of(int weekday) {
            for (FirstDayOfWeek day : values()) {
                if (day.weekday == weekday) {
                    return day;
                }
            }
            return null;
        }
    }

    private final WeekMode weekMode;
    private final FirstDayOfWeek firstDayOfWeek;
    private final AbsoluteWeekDisplayType displayFormat;

    /**
     * Weeks written in the MEDIUM form.
     */
    public WeekConfiguration(WeekMode weekMode, FirstDayOfWeek firstDayOfWeek) {
        this(weekMode, firstDayOfWeek, AbsoluteWeekDisplayType.MEDIUM);
    }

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

    /**
     * The week mode, first day and display format by name, for the configuration's JSON.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("WEEK_MODE", weekMode != null ? weekMode.name() : null);
        jsonObject.put("FIRST_DAY_OF_WEEK", firstDayOfWeek != null ? firstDayOfWeek.name() : null);
        jsonObject.put("DISPLAY_FORMAT", displayFormat != null ? displayFormat.name() : null);
        return jsonObject;
    }
}

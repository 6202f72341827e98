package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.translator.properties.date.DatePropertyAPI;

import java.time.temporal.WeekFields;
import java.util.TimeZone;

/**
 * Request-wide settings of the computation engine: language and time zone of the request, week
 * and fiscal year rules for date grouping, and whether the ongoing (incomplete) period is left out
 * of date based computations.
 */
public class CEConfiguration {

    private final Language language;
    private final TimeZone timeZone;
    private WeekConfiguration weekConfiguration = new WeekConfiguration(WeekConfiguration.WeekMode.ISO_8601, getFirstDayOfWeek(), AbsoluteWeekDisplayType.MEDIUM);
    /**
     * The insights FiscalYear of the request, or null for calendar years.
     */
    private Object computationFiscalYear;
    private boolean ongDateExcluded = false;
    private boolean childTableInvolved = false;

    /**
     * No language, and the default time zone of the machine.
     */
    public CEConfiguration() {
        this(null, TimeZone.getDefault());
    }

    public CEConfiguration(Language language, TimeZone timeZone) {
        this.language = language;
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * The host's first day of the week (its date settings), Sunday when it has none; the SQLite
     * data provider groups weeks from the same day, so that the engine's weeks regroup them as they are.
     */
    public static WeekConfiguration.FirstDayOfWeek getFirstDayOfWeek() {
        WeekFields weekFields = DatePropertyAPI.getWeekFields();
        return WeekConfiguration.FirstDayOfWeek.values()[weekFields != null ? weekFields.getFirstDayOfWeek().getValue() % 7 : 0];
    }

    public Language getLanguage() {
        return language;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public WeekConfiguration getWeekConfiguration() {
        return weekConfiguration;
    }

    public void setWeekConfiguration(WeekConfiguration weekConfiguration) {
        this.weekConfiguration = weekConfiguration;
    }

    public Object getComputationFiscalYear() {
        return computationFiscalYear;
    }

    public void setComputationFiscalYear(Object computationFiscalYear) {
        this.computationFiscalYear = computationFiscalYear;
    }

    public boolean isOngDateExcluded() {
        return ongDateExcluded;
    }

    public void setOngDateExcluded(boolean ongDateExcluded) {
        this.ongDateExcluded = ongDateExcluded;
    }

    public boolean isChildTableInvolved() {
        return childTableInvolved;
    }

    public void setChildTableInvolved(boolean childTableInvolved) {
        this.childTableInvolved = childTableInvolved;
    }
}

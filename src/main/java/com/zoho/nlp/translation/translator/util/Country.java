/*
 * Holds a country's calendar settings: name, code, hemisphere, fiscal year bounds, working days,
 * weekend days and seasons. The no-argument constructor fills United States values and derives the
 * seasons from SeasonUtil for the current calendar and hemisphere, while the full constructor
 * takes every value as given. Clone gives a copy whose dates, seasons and day arrays are separate
 * from the original's, but it needs the fiscal dates and seasons to be set.
 */
package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Contains information about Country  </br>
 */

public class Country implements Cloneable {

    private String name;

    private String code;

    /**
     * Passed to SeasonUtil.getSeasons to choose the season dates; the default is "northern".
     */
    private String hemisphere;

    /**
     * Only day and month are set by the shown code, with no year.
     */
    private DateIndvCriteria financialYearStartDate;

    private DateIndvCriteria financialYearEndDate;

    /**
     * Either day array may be null, which clone checks for and Arrays.toString prints as "null".
     */
    private DayOfWeek[] weekDays;

    private DayOfWeek[] weekEnds;

    private Season[] seasons;
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHemisphere() {
        return hemisphere;
    }

    public void setHemisphere(String hemisphere) {
        this.hemisphere = hemisphere;
    }

    /**
     * Getters and setters hand over the arrays and dates themselves, not copies, so changes made
     * through them reach this object.
     */
    public Season[] getSeasons() {
        return seasons;
    }

    public void setSeasons(Season[] seasons) {
        this.seasons = seasons;
    }

    public DateIndvCriteria getFinancialYearStartDate() {
        return financialYearStartDate;
    }

    public void setFinancialYearStartDate(DateIndvCriteria financialYearStartDate) {
        this.financialYearStartDate = financialYearStartDate;
    }

    public DateIndvCriteria getFinancialYearEndDate() {
        return financialYearEndDate;
    }

    public void setFinancialYearEndDate(DateIndvCriteria financialYearEndDate) {
        this.financialYearEndDate = financialYearEndDate;
    }

    public DayOfWeek[] getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(DayOfWeek[] weekDays) {
        this.weekDays = weekDays;
    }

    public DayOfWeek[] getWeekEnds() {
        return weekEnds;
    }

    public void setWeekEnds(DayOfWeek[] weekEnds) {
        this.weekEnds = weekEnds;
    }

    /**
     * Defaults: fiscal year from day 1 of month 10 to day 30 of month 9, so it spans the turn of
     * the calendar year; Monday to Friday as working days, Saturday and Sunday as weekend.
     */
    public Country() {
        this.name = "United States";
        this.code = "US";
        this.hemisphere = "northern";
        this.financialYearStartDate = new DateIndvCriteria();
        this.financialYearStartDate.setDay(1);
        this.financialYearStartDate.setMonth(10);
        this.financialYearEndDate = new DateIndvCriteria();
        this.financialYearEndDate.setDay(30);
        this.financialYearEndDate.setMonth(9);
        this.weekDays = new DayOfWeek[]{DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
                DayOfWeek.THURSDAY, DayOfWeek.FRIDAY};
        this.weekEnds = new DayOfWeek[]{DayOfWeek.SATURDAY, DayOfWeek.SUNDAY};
        // Must run after hemisphere is set, since it reads that field; the current Calendar
        // instance is passed, so the seasons are fixed when the object is built.
        this.seasons = SeasonUtil.getSeasons(Calendar.getInstance(), hemisphere);
    }

    /**
     *
     * @param name The name of the Country
     * @param code The code of the Country
     * @param hemisphere The hemisphere of the country
     * @param financialYearStartDate The start date of the financial year
     * @param financialYearEndDate The end date of the financial year
     * @param weekDays The week day array
     * @param weekEnds The week end array
     * @param seasons The seasons array
     */
    public Country(String name, String code, String hemisphere,
            DateIndvCriteria financialYearStartDate, DateIndvCriteria financialYearEndDate,
            DayOfWeek[] weekDays, DayOfWeek[] weekEnds, Season[] seasons) {
        // Keeps every reference as passed, so arrays and dates stay shared with the caller.
        this.name = name;
        this.code = code;
        this.hemisphere = hemisphere;
        this.financialYearStartDate = financialYearStartDate;
        this.financialYearEndDate = financialYearEndDate;
        this.weekDays = weekDays;
        this.weekEnds = weekEnds;
        this.seasons = seasons;
    }

    @Override
    public Object clone()  {
        try {
            // super.clone copies references only; each mutable part is replaced below.
            Country clonedObject = (Country) super.clone();
            clonedObject.financialYearStartDate = (DateIndvCriteria) this.financialYearStartDate.clone();
            clonedObject.financialYearEndDate = (DateIndvCriteria) this.financialYearEndDate.clone();
            // Seasons and both fiscal dates are cloned without null checks, so all three must be
            // set; only the day arrays are checked, because they can be null.
            clonedObject.seasons = new Season[this.seasons.length];
            clonedObject.weekDays = this.weekDays == null ? null : new DayOfWeek[this.weekDays.length];
            clonedObject.weekEnds = this.weekEnds == null ? null : new DayOfWeek[this.weekEnds.length];
            for (int i = 0; i < this.seasons.length; i++) {
                clonedObject.seasons[i] = (Season) this.seasons[i].clone();
            }
            if (this.weekDays != null) {
                // DayOfWeek values are enum constants, so copying the elements is enough to give
                // separate arrays.
                System.arraycopy(this.weekDays, 0, clonedObject.weekDays, 0, this.weekDays.length);
            }
            if (this.weekEnds != null) {
                System.arraycopy(this.weekEnds, 0, clonedObject.weekEnds, 0, this.weekEnds.length);
            }
            return clonedObject;
        } catch (CloneNotSupportedException ex) {
            // This will never happen
            throw new InternalError(ex);
        }
    }

    @Override
    public String toString() {
        return "Country{" + "\n" + "name=" + name + ", \ncode=" + code + ", \nhemisphere="
                + hemisphere + ", \nseason=" + Arrays.toString(seasons)
                + ", \nfinancialYearStartDate=" + financialYearStartDate
                + ", \nfinancialYearEndDate=" + financialYearEndDate + ", \nweekDays="
                + Arrays.toString(weekDays) + ", \nweekEnds=" + Arrays.toString(weekEnds) + "\n" + '}';
    }


}

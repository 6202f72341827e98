/*
 * Holds one season's name with its start and end dates, and deep-copies both dates on clone so a
 * copied season can be changed without touching the original.
 */
package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

/**
 * Contains information about season.</br>
 */

public class Season implements Cloneable {
    /**
     * The four season names; the days each one covers come from the start and end date fields, not
     * from the enum.
     */
    public enum SeasonName {
        SUMMER, AUTUMN, WINTER, SPRING
    }

    /**
     * The name of the season
     */
    private SeasonName name;

    /**
     * The start date of season
     */
    private DateIndvCriteria startDate;

    /**
     * The end date of season
     */
    private DateIndvCriteria endDate;

    public SeasonName getName() {
        return name;
    }

    public void setName(SeasonName name) {
        this.name = name;
    }

    public DateIndvCriteria getStartDate() {
        return startDate;
    }

    public void setStartDate(DateIndvCriteria startDate) {
        this.startDate = startDate;
    }

    public DateIndvCriteria getEndDate() {
        return endDate;
    }

    public void setEndDate(DateIndvCriteria endDate) {
        this.endDate = endDate;
    }

    /**
     * Stores the given date objects themselves, so later changes the caller makes to them show
     * through this season.
     */
    public Season(SeasonName name, DateIndvCriteria startDate, DateIndvCriteria endDate) {
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The inherited clone copies only references, so both dates are then replaced with their
        // own clones; each date must be non-null here or the call throws NullPointerException.
        Season clonedObject = (Season) super.clone();
        clonedObject.endDate = (DateIndvCriteria) this.endDate.clone();
        clonedObject.startDate = (DateIndvCriteria) this.startDate.clone();
        return clonedObject;
    }

    @Override
    public String toString() {
        return "Season{" + "name=" + name + ", startDate=" + startDate + ", endDate=" + endDate + '}';
    }



}

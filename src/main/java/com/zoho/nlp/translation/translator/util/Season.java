/*
 * Holds a named season with start and end date criteria. It clones deeply, so a copied season's
 * dates can be changed without touching the original.
 */
package com.zoho.nlp.translation.translator.util;

import com.zoho.nlp.translation.datastructure.date.DateIndvCriteria;

public class Season implements Cloneable {

    public enum SeasonName {
        SUMMER, AUTUMN, WINTER, SPRING
    };
    private SeasonName name;
    private DateIndvCriteria startDate;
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

    public Season() {
    }

    public Season(SeasonName name, DateIndvCriteria startDate, DateIndvCriteria endDate) {
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies the name and both date references, and the two dates are then
        // replaced by their own clones. Both dates must therefore be non-null, or this throws
        // NullPointerException.
        Season other = (Season) super.clone();
        other.endDate = (DateIndvCriteria) endDate.clone();
        other.startDate = (DateIndvCriteria) startDate.clone();
        return other;
    }

    @Override
    public String toString() {
        return "Season{" + "name=" + name + ", startDate=" + startDate + ", endDate=" + endDate + '}';
    }

}

/*
 * Lets a calendar reuse report date handling: a DateCriteria goes unchanged to a new
 * ReportsPlugin, and its range filters come back as they are.
 */
package com.zoho.nlp.translation.plugin.calendar;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.plugin.AbstractPlugin;
import com.zoho.nlp.translation.plugin.PluginFilter;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.plugin.reports.ReportsPlugin;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A calendar understands dates only: date criteria give range filters, other criteria none.
 */
public class CalendarDatePlugin extends AbstractPlugin {

    @Override
    public PluginFilter[] getFilters(StandardCriteria standardCriteria, TimeZone timeZone, Locale locale) {
        if (standardCriteria instanceof DateCriteria) {
            return new ReportsPlugin().getFilters(standardCriteria, timeZone, locale);
        }
        // This array is typed ReportsFilter[], like ReportsPlugin's result, so callers that cast
        // the filters to ReportsFilter[] succeed on both paths.
        return new ReportsFilter[0];
    }
}

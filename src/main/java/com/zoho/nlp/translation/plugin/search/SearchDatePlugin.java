package com.zoho.nlp.translation.plugin.search;

import com.zoho.nlp.translation.plugin.calendar.CalendarDatePlugin;

/**
 * Search over dates only, with the calendar's date filters.
 */
public class SearchDatePlugin extends CalendarDatePlugin {
}

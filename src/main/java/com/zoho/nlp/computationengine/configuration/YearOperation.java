package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Year grouping: the key is the year, e.g. 2024.
 */
public class YearOperation {

    /**
     * The first millisecond of the year key, e.g. "2024" gives 1 January 2024 00:00.
     */
    public String convertToMS(String year, CEConfiguration cEConfiguration) throws NLPException {
        try {
            Calendar cal = new GregorianCalendar(DateOperation.getTimeZone(cEConfiguration));
            cal.clear();
            cal.set(Integer.parseInt(year.trim()), Calendar.JANUARY, 1);
            return String.valueOf(cal.getTimeInMillis());
        } catch (NumberFormatException e) {
            throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
        }
    }
}

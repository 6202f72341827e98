package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Month-of-a-year grouping: the key is year * 100 + month, e.g. 202403 for March 2024.
 */
public class AbsMonthOperation {

    /**
     * The first millisecond of the month key in the request's time zone, e.g. "202403" gives 1
     * March 2024 00:00.
     */
    public String convertToMS(String monthKey, CEConfiguration cEConfiguration) throws NLPException {
        try {
            String key = monthKey.trim();
            Calendar cal = new GregorianCalendar(DateOperation.getTimeZone(cEConfiguration));
            cal.clear();
            cal.set(Integer.parseInt(key.substring(0, 4)), Integer.parseInt(key.substring(4)) - 1, 1);
            return String.valueOf(cal.getTimeInMillis());
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
        }
    }
}

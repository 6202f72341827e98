package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Quarter-of-a-year grouping: the key is year * 10 + quarter, e.g. 20242 for April to June 2024.
 */
public class AbsQuarterOperation {

    /**
     * The first millisecond of the quarter key, e.g. "20242" gives 1 April 2024 00:00.
     */
    public String convertAbsQuarterToMS(String quarterKey, CEConfiguration cEConfiguration) throws NLPException {
        try {
            String key = quarterKey.trim();
            int year = Integer.parseInt(key.substring(0, 4));
            int quarter = Integer.parseInt(key.substring(4));
            Calendar cal = new GregorianCalendar(DateOperation.getTimeZone(cEConfiguration));
            cal.clear();
            cal.set(year, (quarter - 1) * 3, 1);
            return String.valueOf(cal.getTimeInMillis());
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
        }
    }
}

package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date and date-time grouping: the key is yyyyMMddHHmmss, e.g. 20240305143000; a date alone
 * (yyyyMMdd) is read as its midnight.
 */
public class DateTimeOperation {

    private static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String DATE_FORMAT = "yyyyMMdd";

    /**
     * Epoch milliseconds of the key in the default time zone.
     */
    public String convertToMS(String dateTime) throws NLPException {
        String value = dateTime.trim();
        try {
            SimpleDateFormat format = new SimpleDateFormat(value.length() > DATE_FORMAT.length() ? DATE_TIME_FORMAT : DATE_FORMAT);
            return String.valueOf(format.parse(value).getTime());
        } catch (ParseException e) {
            throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
        }
    }
}

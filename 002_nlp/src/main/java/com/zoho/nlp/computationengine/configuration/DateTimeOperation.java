package com.zoho.nlp.computationengine.configuration;

import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.exception.NLPException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and date-time grouping: the key is yyyyMMddHHmmss, e.g. 20240305143000; a date alone
 * (yyyyMMdd) is read as its midnight.
 */
public class DateTimeOperation extends DateOperation {

    private static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    private static final String DATE_FORMAT = "yyyyMMdd";

    @Override
    public String convert(String timeInMillis, CEConfiguration cEConfiguration) throws NLPException {
        if (timeInMillis == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
            format.setTimeZone(getTimeZone(cEConfiguration));
            return format.format(new Date(Long.parseLong(timeInMillis)));
        } catch (NumberFormatException e) {
            throw new NLPException(ComputationEngineExceptions.DATE_PARSE_EXCEPTION, e);
        }
    }

    @Override
    public String getSqliteFunction(String columnName, CEConfiguration cEConfiguration) {
        return SQLiteUtil.getColFunPhrase(new QueryFunction[] {QueryFunction.DATE_TIME}, columnName, cEConfiguration);
    }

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

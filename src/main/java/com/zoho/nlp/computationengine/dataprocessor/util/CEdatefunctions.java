package com.zoho.nlp.computationengine.dataprocessor.util;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.DataProcessorConfig;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The ongoing period of a date grouping and the filter that leaves it out. Period values are the
 * ones SQLiteUtil gives for unformatted dates: the first millisecond of an absolute period (year,
 * quarter, month, week, date), the number of a seasonal one (quarter, month, week, day, hour,
 * minute, second, weekday).
 */
public class CEdatefunctions {

    /**
     * The period of the current time under the date function, in the given time zone; weeks start
     * on Monday. Null for a function that is no date grouping.
     */
    public static String getCurrentDateTime(Function function, TimeZone timeZone) {
        return getCurrentPeriod(function, timeZone, Calendar.MONDAY);
    }

    /**
     * When the latest period in the data is the ongoing one, adds a filter that leaves it out and
     * returns true. Otherwise nothing is added and false is returned.
     */
    public static boolean addFilterInfoForExclOngDate(CEConfiguration cEConfiguration, ComputationDimension dateDimension, CEDataProcessor dataProcessor,
            List<FilterColumn> whereFilters, DataProcessorConfig dataProcessorConfig) throws Exception {
        QueryFunction[] dateFunctions = SQLiteUtil.getDateGrpFunctions(dateDimension, QueryFunction.ACTUAL);
        QueryFunction[] maxFunctions = SQLiteUtil.getDateGrpFunctions(dateDimension, QueryFunction.MAX);
        QueryColumn latestDateColumn = new QueryColumn(dateDimension, maxFunctions);
        QueryData latestDate = dataProcessor.getQueryData(new QueryColumn[] {latestDateColumn}, null, null, null, null, null, null, dataProcessorConfig);
        if (latestDate == null || latestDate.getSQLRowData().length == 0) {
            return false;
        }
        CellInfo cell = latestDate.getSQLRowData()[0].getData(latestDateColumn.getDBAliasColName());
        TimeZone timeZone = cEConfiguration != null ? cEConfiguration.getTimeZone() : TimeZone.getDefault();
        WeekConfiguration weekConfiguration = cEConfiguration != null ? cEConfiguration.getWeekConfiguration() : null;
        int firstDayOfWeek = weekConfiguration != null && weekConfiguration.getFirstDayOfWeek() != null ? weekConfiguration.getFirstDayOfWeek().getWeekday() : Calendar.MONDAY;
        String ongoingPeriod = getCurrentPeriod(dateDimension.getFunction(), timeZone, firstDayOfWeek);
        if (cell == null || cell.getValue() == null || ongoingPeriod == null || !sameNumber(cell.getValue(), ongoingPeriod)) {
            return false;
        }
        FilterColumn<String> ongoingFilter = new FilterColumn<>(dateDimension, FilterType.NOT_EQUAL, dateFunctions);
        ongoingFilter.addFilterData(ongoingPeriod);
        whereFilters.add(ongoingFilter);
        return true;
    }

    private static boolean sameNumber(String value, String other) {
        try {
            return Double.parseDouble(value) == Double.parseDouble(other);
        } catch (NumberFormatException e) {
            return value.equals(other);
        }
    }

    private static String getCurrentPeriod(Function function, TimeZone timeZone, int firstDayOfWeek) {
        if (function == null) {
            return null;
        }
        Calendar cal = new GregorianCalendar(timeZone != null ? timeZone : TimeZone.getDefault());
        cal.setTimeInMillis(System.currentTimeMillis());
        switch (function) {
            case QUARTER:
                return String.valueOf(cal.get(Calendar.MONTH) / 3 + 1);
            case MONTH:
                return String.valueOf(cal.get(Calendar.MONTH) + 1);
            case DAY:
                return String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
            case HOUR:
                return String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            case MINUTE:
                return String.valueOf(cal.get(Calendar.MINUTE));
            case SECOND:
                return String.valueOf(cal.get(Calendar.SECOND));
            case WEEKDAY:
                return String.valueOf(cal.get(Calendar.DAY_OF_WEEK));
            case WEEK:
                // Weeks of the year as SQLite's %W counts them: Monday starts a week, days before
                // the first Monday are week 0.
                return String.valueOf((cal.get(Calendar.DAY_OF_YEAR) + 6 - ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7)) / 7);
            case DATE_TIME:
                return String.valueOf(cal.getTimeInMillis());
            default:
                break;
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        switch (function) {
            case YEAR:
                cal.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case ABS_QUARTER:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
                break;
            case ABS_MONTH:
                cal.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case ABS_WEEK:
                cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
                break;
            case FULLDATE:
                break;
            default:
                return null;
        }
        return String.valueOf(cal.getTimeInMillis());
    }
}

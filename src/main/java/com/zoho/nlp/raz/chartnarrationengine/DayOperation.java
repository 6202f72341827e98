package com.zoho.nlp.raz.chartnarrationengine;

import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.db.date.DateOperation;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * DateOperation implementation class for grouping operation DAY.
 *
 */
public class DayOperation extends DateOperation{
    /**
     * Convert the java format date to its equivalent yyyyMMdd value, shifted by the fiscal year start month if any.
     * For example if new Date().getTime() returns 1492172488312 then the return value is 20170414.
     * @param val java format date time value
     * @param insightConfiguration Insight Configuration 
     * @return equivalent yyyyMMdd value
     */
    @Override
    public String convert(String val, InsightsOverallConf insightConfiguration) {
        FiscalYear fYear = insightConfiguration.getFiscalYear();
        // val must be the epoch milliseconds as a decimal string; a non-numeric value throws
        // NumberFormatException.
        Date date = new Date(new Long(val));
        // The calendar uses the default time zone, so the day returned depends on where the code
        // runs.
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        int startMonth = 0;
        FiscalYear.DisplayFormat displayFormat = null;
        //Some of selectList columns may not have fiscal year. Consider it as NonFiscal year. 
        if(fYear!=null){
            // The fiscal month is 1-based, so a fiscal year starting in April gives a shift of 3
            // months.
            startMonth = fYear.getFiscalMonth()-1;
            displayFormat = fYear.getYearFormat();
        }

        // Shifting back makes the fiscal start month read as January. The day is clamped:
        // 2017-05-31 shifted by 3 gives 2017-02-28.
        cal.add(Calendar.MONTH,-startMonth);
        // Forces the calendar fields to be recomputed after the add, before they are read below.
        cal.getTime();

        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; this makes it 1..12.
        month++;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        String formattedDay = String.format("%02d", day);
        String formattedMonth = String.format("%02d",month);		
        // End-year display labels the fiscal year by the calendar year it ends in. This applies
        // only when the year does not start in January: 2017-04-14 with an April start gives
        // 20180114.
        if( (startMonth!=0) && (displayFormat!=null) && (displayFormat == FiscalYear.DisplayFormat.DISPLAY_END_YEAR)){
            year++;
        }
        return String.valueOf(year)+formattedMonth+formattedDay;
    }
    
    /**
     * Not supported yet.
     * @param columnName Column name
     * @param insightConfiguration Descriptive IO Configuration
     * @return nothing
     */
    @Override
    public String getSqliteFunction(String columnName, DescriptiveIOConf insightConfiguration) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}

package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.db.InsightDateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Represents date fragments in insight narration result.
 */
public class InsNRDate extends InsNRVal{

    private List<DateVal> dates = new ArrayList<>();

    private Function function;

    /**
     * Date strings mark the fragment DATE_HIGHLIGHT. Building from DateVal objects marks it
     * KEY_TEXT_VALUE instead, so the narration type depends on which constructor is used.
     */
    public InsNRDate(Function function, String... dateTimeStr){
        super(InsightNarrationType.DATE_HIGHLIGHT);
        this.function = function;
        for(String date : dateTimeStr){
            DateVal d = new DateVal(date);
            dates.add(d);
        }
    }

    /**
     * Dates of the computation engine's results for the request: they are the period keys of the
     * date function, taken as given.
     */
    public InsNRDate(InsightsOverallConf insightsOverallConf, Function function, String... dateTimeStr){
        this(false, insightsOverallConf, function, dateTimeStr);
    }

    /**
     * With dateInMs, each date is an instant in epoch milliseconds and is turned into the period
     * key of the date function under the request's fiscal year and week settings; otherwise the
     * dates are taken as given.
     */
    public InsNRDate(boolean dateInMs, InsightsOverallConf insightsOverallConf, Function function, String... dateTimeStr){
        this(function, dateInMs ? convert(insightsOverallConf, function, dateTimeStr) : dateTimeStr);
    }

    private static String[] convert(InsightsOverallConf insightsOverallConf, Function function, String[] dateTimeStr){
        String[] converted = new String[dateTimeStr.length];
        for(int i = 0; i < dateTimeStr.length; i++){
            converted[i] = InsightDateUtil.MSDateConversion(insightsOverallConf, dateTimeStr[i], function);
        }
        return converted;
    }

    /**
     * Dates with additional info for the request, taken as given.
     */
    public InsNRDate(InsightsOverallConf insightsOverallConf, Function function, DateVal... dates){
        this(function, dates);
    }

    public InsNRDate(Function function, DateVal... dates){
        super(InsightNarrationType.KEY_TEXT_VALUE);
        this.function = function;
        this.dates.addAll(Arrays.asList(dates));
    }

    public Function getFunction(){
        return function;
    }

    /**
     * Returns a new array each call, so changing it leaves this fragment's dates untouched.
     */
    public DateVal[] getDates(){
        return dates.toArray(new DateVal[dates.size()]);
    }
}

package com.zoho.nlp.insights.narration;

import com.zoho.nlp.function.Function;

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

/*
 * Holds one anomalous point: its date text, expected and actual values, difference, deviation
 * percentage and contextual significance, plus the configuration that supplies language and
 * country for number formatting. The constructor stores every argument as given, and the getters
 * return the stored values. getOutlierInfo reads the same fields and sends each non-null number
 * through ColumnFormatUtil to build display lines.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.unit.UnitType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One anomalous point. Every numeric field may be null, and a null field is left out of the
 * printed info.
 */
public class Outlier 
{
    public static final String DEVIATION_PERCENTAGE = "DeviationPercentage";
    public static final String CONTEXTUAL_SIGNIFICANCE = "ContextualSignificance";
    public static final String EXPECTED_VALUE = "Expected";
    public static final String ACTIAL_VALUE = "Actual";
    public static final String DIFFERENCE = "Difference";

    public static final double DEVIATION_THRESHOLD = 0.1D;

    private final String dateTime;
    private final Double expected;
    private final Double actual;
    private final Double difference;
    private final Double deviationPercentage;
    private final Double contextualSignificance;
    /**
     * Used only by getOutlierInfo, which calls getLanguage and getCountryCode on it for each
     * non-null numeric field. It must therefore be non-null whenever any of those fields is set,
     * or a NullPointerException follows.
     */
    private final InsightConfiguration insightConfiguration;

    /**
     * No argument is checked or copied. Any of them may be null, and the object cannot change
     * after construction.
     */
    public Outlier(String dateTime,Double expected,Double actual,
                        Double difference,Double deviationPercentage,Double contextualSignificance,InsightConfiguration insightConfiguration) 
    {
        this.dateTime = dateTime;
        this.expected = expected;
        this.actual = actual;
        this.difference = difference;
        this.deviationPercentage = deviationPercentage;
        this.contextualSignificance = contextualSignificance;
        this.insightConfiguration=insightConfiguration;
    }
    
    public Double getDeviationPercentage(){
        return deviationPercentage;
    }
    
        
    public Double getContextualSignificance(){
        return contextualSignificance;
    }
    
    public String getDateTime(){
        return dateTime;
    }

    public Double getActualValue(){
        return actual;
    }

    public Double getExpectedValue(){
        return expected;
    }
    
    /**
     * Builds "label: value" lines in the fixed order expected, actual, deviation, significance.
     * Labels are English literals, not localized templates. Values are formatted with ',' and '.'
     * as separator characters, using the configured language and country.
     */
    public String[] getOutlierInfo() {
        
        // A line is added only for a non-null field, so the array holds zero to four entries. With
        // every numeric field null, the result is an empty array, not null.
        List<String> info = new ArrayList<String>();
        if (this.expected != null) {
            // new BigDecimal(double) keeps the exact binary value, so any rounding happens in the
            // formatter. A NaN or infinite value throws NumberFormatException here.
            String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.expected), UnitType.AUTO, ","
                                                              .charAt(0), ".".charAt(0), Boolean.FALSE, 2, this.insightConfiguration.getLanguage(),
                                                              this.insightConfiguration.getCountryCode());
            StringBuilder sb = new StringBuilder();
            sb.append("Expected Value").append(": ").append(String.valueOf(roundedValue));
            info.add(sb.toString());
        }

        if (this.actual != null) {
            // Uses the same formatter arguments as the expected value: unit AUTO, ',' and '.' as
            // separator characters, Boolean.FALSE and two as the digit count. Both lines therefore
            // read alike for equal inputs.
            String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.actual), UnitType.AUTO, ","
                                                              .charAt(0), ".".charAt(0), Boolean.FALSE, 2, this.insightConfiguration.getLanguage(),
                                                              this.insightConfiguration.getCountryCode());
           StringBuilder sb = new StringBuilder();
            sb.append("Actual Value").append(": ").append(String.valueOf(roundedValue));
            info.add(sb.toString());
        }

        // For example, a stored 12.5 gives a line that starts with "Deviation Percentage: " and
        // ends with "%". The formatter decides the digits in between.
        if (this.deviationPercentage != null) {
           String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.deviationPercentage), UnitType.AUTO, ","
                                                              .charAt(0), ".".charAt(0), Boolean.FALSE, 2, this.insightConfiguration.getLanguage(),
                                                              this.insightConfiguration.getCountryCode());
            StringBuilder sb = new StringBuilder();
            // "%" is appended to the formatted number unchanged, so the value must already be in
            // percent units, not a fraction.
            sb.append("Deviation Percentage").append(": ").append(String.valueOf(roundedValue)).append("%");
            info.add(sb.toString());
        }

        // This is the last line built, so when all four fields are set, significance always comes
        // fourth.
        if (this.contextualSignificance != null) {
           String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.contextualSignificance), UnitType.AUTO, ","
                                                              .charAt(0), ".".charAt(0), Boolean.FALSE, 2, this.insightConfiguration.getLanguage(),
                                                              this.insightConfiguration.getCountryCode());
           StringBuilder sb = new StringBuilder();
            sb.append("Contextual Significance").append(": ").append(String.valueOf(roundedValue));
            info.add(sb.toString());
        }

        // The array is sized from the list, so toArray fills it directly and its length matches
        // the number of lines built.
        return info.toArray(new String[info.size()]);
     
    }

}

/*
 * Holds one flagged point of a time series: its date-time label, the expected and actual values,
 * their difference, the percentage deviation and a contextual significance score. Values are set
 * once through the constructor and never change. getOutlierInfo turns each non-null value into a
 * labelled display line. The getters let the comparators in TimeSeriesUtil order outliers by
 * significance or deviation.
 */
package com.zoho.nlp.insights.trend;

import com.zoho.nlp.dataholder.format.ColumnFormatUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Outlier {

    public static final String DEVIATION_PERCENTAGE="DeviationPercentage";
    public static final String CONTEXTUAL_SIGNIFICANCE="ContextualSignificance";
    public static final String EXPECTED_VALUE = "Expected";
    public static final String ACTIAL_VALUE = "Actual";
    public static final String DIFFERENCE = "Difference";
    public static final double DEVIATION_THRESHOLD = 0.1; 
    private String dateTime;
    private Double expected;
    private Double actual;
    private Double difference;
    private Double deviationPercentage;
    private Double contextualSignificance;

    /**
     * Any argument may be null; null numeric fields are left out of getOutlierInfo.
     */
    public Outlier(String dateTime, Double expected, Double actual, Double difference, Double deviationPercentage, Double contextualSignificance){
        this.dateTime = dateTime;
        this.expected = expected;
        this.actual = actual;
        this.difference = difference;
        this.deviationPercentage = deviationPercentage;
        this.contextualSignificance = contextualSignificance;
    }
    
    public Double getDeviationPercentage()
    {
    	return this.deviationPercentage;
    }
    
    public Double getContextualSignificance()
    {
    	return this.contextualSignificance;
    }
    
    public String getDateTime()
    {
    	return this.dateTime;
    }
    
    /**
     * Builds up to four lines in fixed order (Expected, Actual, DeviationPercentage,
     * ContextualSignificance) and skips null values, so an outlier with all four null yields an
     * empty array. Each value goes through ColumnFormatUtil with ',' and '.' as separators and 2
     * as the decimal count.
     */
    public String[] getOutlierInfo()
    {
    	List<String> info = new ArrayList<String>();
    	
    	if(expected != null)
    	{
    		// new BigDecimal(double) keeps the exact binary expansion of the double, and a NaN or
    		// infinite value throws NumberFormatException here.
    		String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.expected), ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, null, null);
    		StringBuilder sb = new StringBuilder();
        	sb.append(EXPECTED_VALUE).append(": ").append(String.valueOf(roundedValue));
    		info.add(sb.toString());
    	}
    	
    	if(actual != null)
    	{
    		String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.actual), ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, null, null);
    		StringBuilder sb = new StringBuilder();
        	sb.append(ACTIAL_VALUE).append(": ").append(String.valueOf(roundedValue));
    		info.add(sb.toString());
    	}
    	
    	if(deviationPercentage != null)
    	{
    		String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.deviationPercentage), ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, null, null);
    		StringBuilder sb = new StringBuilder();
        	// Only the deviation line gets a trailing percent sign; the stored value is printed as
        	// it is, not multiplied by 100.
        	sb.append(DEVIATION_PERCENTAGE).append(": ").append(String.valueOf(roundedValue)).append("%");
    		info.add(sb.toString());
    	}
    	
    	if(contextualSignificance != null)
    	{
    		String roundedValue = ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(this.contextualSignificance), ",".charAt(0), ".".charAt(0), Boolean.FALSE, 2, null, null);
    		StringBuilder sb = new StringBuilder();
        	sb.append(CONTEXTUAL_SIGNIFICANCE).append(": ").append(String.valueOf(roundedValue));
    		info.add(sb.toString());
    	}
    	
    	return info.toArray(new String [info.size()]);
    }

}

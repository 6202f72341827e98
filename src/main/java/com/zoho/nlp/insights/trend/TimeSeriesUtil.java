/*
 * Static helpers that read the shape of decomposed series. They give the overall direction and
 * percent change of a trend array, the positions of the highest and lowest values in one season,
 * and comparators for sorting Outlier lists. Direction compares only the first and last trend
 * values, so a series that dips in the middle still counts as rising if it ends higher. The
 * percent change comes from InsightSQLiteUtilAPI, with both values passed as strings.
 */
package com.zoho.nlp.insights.trend;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;

import java.util.Comparator;

public class TimeSeriesUtil {
	
	public static Pair<TrendType,Double> getTrendandChangeInPercent(InsightMeasure measureColumn,double[] trendComponent)
	{
		// Needs at least two points; null or single-element input returns null instead of a pair.
		if(trendComponent != null && trendComponent.length > 1)
		{
			double firstValue = trendComponent[0];
        	double lastValue = trendComponent[trendComponent.length - 1];
        	TrendType trendType = getTrend(firstValue, lastValue);
        	Double changeInPercent = new InsightSQLiteUtilAPI().chgInPct(measureColumn, String.valueOf(firstValue), String.valueOf(lastValue));
        	return new Pair<TrendType, Double>(trendType, changeInPercent);
		}
		return null;
	}
	
	public static Pair<Integer, Integer> getSeasonHighAndLow(double [] singleSeason,int seasonFrequency)
	{
		// The array must hold exactly one full season, and any other length returns null. A
		// zero-length array with frequency 0 passes this check and then throws
		// ArrayIndexOutOfBoundsException in getMaxIndex.
		if(singleSeason.length == seasonFrequency)
        {	
        	Integer max = getMaxIndex(singleSeason);
        	Integer min = getMinIndex(singleSeason);
        	// The pair holds indexes within the season, max first and min second; for example, {2,
        	// 5, 1, 5} gives (1, 2).
        	return new Pair<Integer, Integer>(max, min);
		}
		return null;
	}
	
    private static int getMaxIndex(double[] season) 
    {
        int maxIndex = 0;
        double maxValue = season[maxIndex];
        for (int i = 1; i < season.length; i++) 
        {
            // The strict comparison keeps the earliest index on ties, which is why the second 5 in
            // {2, 5, 1, 5} is not chosen.
            if (season[i] > maxValue) 
            {
                maxIndex = i;
                maxValue = season[maxIndex];
            }
        }
        return maxIndex;
    }

    private static int getMinIndex(double[] season) 
    {
        int minIndex = 0;
        double minValue = season[minIndex];
        for (int i = 1; i < season.length; i++) 
        {
            if (season[i] < minValue) 
            {
                minIndex = i;
                minValue = season[minIndex];
            }
        }
        return minIndex;
    }
	
	public static TrendType getTrend(double firstVal,double lastval){
    	if(firstVal < lastval){
        	return TrendType.UPTREND;
        }
        if(firstVal == lastval)
        {
        	return TrendType.FLAT;
        }
        // UNKNOWN is reached only when a value is NaN, because every comparison with NaN is false.
        if(firstVal > lastval){
        	return TrendType.DOWNTREND;
        }
        return TrendType.UNKNOWN;
    }
	
	/**
	 * Sorts in ascending order. Both values must be
	 * non-null.
	 */
	public static Comparator<Outlier> getContextualSignificanceComparator()
	{
		Comparator<Outlier> csComparator = new Comparator<Outlier>() {
			@Override
			public int compare(Outlier o1, Outlier o2) {
				// Double.compare places NaN after all numbers and -0.0 before 0.0, so NaN
				// significances sort last.
				return Double.compare(o1.getContextualSignificance(), o2.getContextualSignificance());
			}
		};
		return csComparator;
	}
	
	/**
	 * Sorts in descending order, comparing exactly. Both values must be non-null.
	 */
	public static Comparator<Outlier> getDeviationComparator()
	{
		Comparator<Outlier> deviationComparator = new Comparator<Outlier>() {
			@Override
			public int compare(Outlier o1, Outlier o2) {
				// The swapped arguments put the largest deviation first, and since Double.compare
				// ranks NaN above every number, NaN deviations sort to the front.
				return Double.compare(o2.getDeviationPercentage(), o1.getDeviationPercentage());
			}
		};
		return deviationComparator;
	}

}

/*
 * Static helpers that summarise time-series components: the trend direction and percentage change
 * between a trend's endpoints, and the peak and trough positions within one season. Comparators
 * order outliers by contextual significance or by deviation.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtilAPI;
import com.zoho.nlp.insights.trend.TrendType;

import java.util.Comparator;

public class TimeSeriesUtil 
{
    
    /**
     * Only the first and last trend values matter: [10, 4, 15] gives UPTREND and a change computed
     * from the strings 10.0 and 15.0. A null array or one with fewer than two points returns null.
     */
    public static Pair<TrendType,Double> getTrendandChangeInPercent(InsightMeasure measureColumn,double[] trendComponent) {
       if(trendComponent!=null && trendComponent.length>1){
                double firstValue = trendComponent[0];
                double lastValue  = trendComponent[trendComponent.length-1];
                TrendType trendType = getTrend(firstValue, lastValue);
                Double changeInPercent = new InsightSQLiteUtilAPI().chgInPct(measureColumn,String.valueOf(firstValue),String.valueOf(lastValue));
                return new Pair(trendType,changeInPercent);
        }
        return null;
    }
    
    /**
     * Returns (max index, min index) only when the season length equals seasonFrequency, else
     * null. Strict comparisons keep the first index on ties, so [3, 7, 7, 1] gives (1, 3). An
     * empty array with frequency 0 throws ArrayIndexOutOfBoundsException.
     */
    public static Pair<Integer, Integer> getSeasonHighAndLow(double[] singleSeason,int seasonFrequency) {
        if(singleSeason.length == seasonFrequency){
            Integer max = getMaxIndex(singleSeason);
            Integer min = getMinIndex(singleSeason);
            return new Pair<Integer, Integer>(max,min);
        }
        return null;
    }
    
    /**
     * UNKNOWN is reached only when either value is NaN, since every comparison with NaN is false.
     */
    public static TrendType getTrend(double firstVal,double lastval){

        if(firstVal<lastval)
            return TrendType.UPTREND;
        else if(firstVal==lastval)
            return TrendType.FLAT;
        else if(firstVal>lastval)
            return TrendType.DOWNTREND;
        else
            return TrendType.UNKNOWN;
    }
    
    private static int getMaxIndex(double[] season){
        int maxIndex    = 0;
        double maxValue = season[maxIndex];
        for(int i=1;i<season.length;i++){
            if(season[i]>maxValue){
                maxIndex = i;
                maxValue = season[maxIndex];
            }
        }
        return maxIndex;
    }
    
    private static int getMinIndex(double[] season){
        int minIndex    = 0;
        double minValue = season[minIndex];
        for(int i=1;i<season.length;i++){
            if(season[i]<minValue){
                minIndex = i;
                minValue = season[minIndex];
            }
        }
        return minIndex;
    }
    
     /**
      * Sorts ascending by significance. A null significance throws NullPointerException.
      */
     public static Comparator<Outlier> getContextualSignificanceComparator(){
            Comparator<Outlier> csComparator = new Comparator<Outlier>() {
                                                    @Override
                                                    public int compare( Outlier o1, Outlier o2) {
                                                        // Double.compare places NaN after all other values
                                                        // and -0.0 before 0.0, unlike the < operator.
                                                        return Double.compare(o1.getContextualSignificance(), o2.getContextualSignificance());
                                                    }
                                                 };
            return csComparator;
        }
     
     /**
      * Sorts descending by deviation. Deviations are compared exactly with Double.compare.
      * A null deviation throws NullPointerException.
      */
     public static Comparator<Outlier> getDeviationComparator(){
            Comparator<Outlier> deviationComparator = new Comparator<Outlier>() {
                                                    @Override
                                                    public int compare( Outlier o1, Outlier o2) {
                                                        // Passing o2 first reverses the natural order, so
                                                        // the largest deviation sorts first, and a NaN
                                                        // deviation sorts ahead of all others.
                                                        return Double.compare(o2.getDeviationPercentage(), o1.getDeviationPercentage());
                                                    }
                                                 };
            return deviationComparator;
     }   
}

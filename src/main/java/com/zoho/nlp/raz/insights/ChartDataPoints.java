/*
 * Collects chart values grouped first by color axis value and then by x axis value, keeping the
 * order in which each value first appears; y values for a repeated pair are appended.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChartDataPoints {

    // color axis value -> x axis value -> y axis data
    private Map<String,Map<String,List<Numeric>>> chartDataPointsMap = new LinkedHashMap<>();
    
    public void addChartDataPoints(String xAxisValue,String colorAxisValue, Numeric ...yAxisData ){
        
        if(chartDataPointsMap.containsKey(colorAxisValue)){
            
            Map<String,List<Numeric>> xAxisVSYAxisData = chartDataPointsMap.get(colorAxisValue);
            if(xAxisVSYAxisData.containsKey(xAxisValue)){
                // The same color and x value seen again: adding x Jan under color East with a, b
                // and then with c leaves East, Jan holding a, b, c.
                xAxisVSYAxisData.get(xAxisValue).addAll(Arrays.asList(yAxisData));
            }else{
                // Copied into a LinkedList because the Arrays.asList view is fixed-size and could
                // not take later addAll calls.
                xAxisVSYAxisData.put(xAxisValue, new LinkedList<Numeric>(Arrays.asList(yAxisData)));
            }
        }else{
            Map<String,List<Numeric>> xAxisVSYaxisData = new LinkedHashMap<>();
            List<Numeric> yAxisDataList = new LinkedList<>();
            yAxisDataList.addAll(Arrays.asList(yAxisData));
            xAxisVSYaxisData.put(xAxisValue, yAxisDataList);
            chartDataPointsMap.put(colorAxisValue,xAxisVSYaxisData);
        }
    }
    
    public Map<String,Map<String,List<Numeric>>> getChartDataPointsMap(){
        return chartDataPointsMap;
    }
}

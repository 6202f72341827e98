/*
 * Collects forecast points in insertion order and annotates each with percentage changes against
 * the last observed value and against the preceding point. Callers add points, call
 * computeChangePct, then read them back as an array.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;

import java.util.ArrayList;

public class ForecastResult {

    ArrayList<ForecastData> resultSet;

    public ForecastResult() {
        resultSet = new ArrayList();
    }

    public void add(ForecastData fd) {
        resultSet.add(fd);
    }

    public ForecastData[] getResultSet() {
        return resultSet.toArray(new ForecastData[resultSet.size()]);
    }

    public boolean hasResult() {
        return resultSet.size() > 0;
    }

    /**
     * With lastValue 100 and forecasts 110 then 121, point one compares 110 with 100 both ways,
     * while point two's absolute change compares 121 with 100 and its relative change compares 121
     * with 110.
     */
    public void computeChangePct(Double lastValue) {

        GenericDouble lastValueNumeric = new GenericDouble(lastValue);
        GenericDouble prevValue = new GenericDouble(lastValue);

        for (int i = 0; i < resultSet.size(); i++) {

            ForecastData forecastData = resultSet.get(i);
            GenericDouble currentValue = new GenericDouble(forecastData.getPredictedValue());

            Double absoluteChange = GenericArithmeticUtil.changeInPercent(lastValueNumeric, currentValue);
            forecastData.setAbsouluteChangePct(absoluteChange);

            Double relativeChange = GenericArithmeticUtil.changeInPercent(prevValue, currentValue);
            forecastData.setRelativeChangePct(relativeChange);
            prevValue = currentValue;
        }
    }

}

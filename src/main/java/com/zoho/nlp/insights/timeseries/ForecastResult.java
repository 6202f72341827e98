/*
 * Collects the forecast points produced for one series, in the order they are added, together with
 * the last observed measure, a flag for dates in milliseconds and the underlying data points.
 * computeChangePct should be called after all points are added. It stamps each point with its
 * change against the last observed value and against the point before it.
 */
package com.zoho.nlp.insights.timeseries;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;

import java.util.ArrayList;
import java.util.List;

public class ForecastResult {

	ArrayList<ForecastData> resultSet = new ArrayList<ForecastData>();
	Double lastMeasureValue;
	Boolean isDateInMS;
	
	private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;
	
	public void add(ForecastData fd) {
		resultSet.add(fd);
	}
	
	/**
	 * Returns a fresh array on each call, but the ForecastData objects inside are the same
	 * instances held in the list.
	 */
	public ForecastData[] getResultSet() {
		return resultSet.toArray(new ForecastData[resultSet.size()]);
	}
	
	public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
		return dataPoints;
	}
	
	public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
		this.dataPoints = dataPoints;
	}
	
	public Boolean isDateInMS() {
		return isDateInMS;
	}
	
	public void setIsDateInMS(Boolean isDateInMS) {
		this.isDateInMS = isDateInMS;
	}
		
	public boolean hasResult() {
		return resultSet.size() > 0;
	}
	
	/**
	 * Absolute change always compares with lastValue, and relative change compares with the
	 * previous forecast, starting from lastValue. For points p1, p2, p3 after last value L,
	 * absolute uses (L,p1),(L,p2),(L,p3) and relative uses (L,p1),(p1,p2),(p2,p3), so the first
	 * point's two figures come from the same pair.
	 */
	public void computeChangePct(Double lastValue) {
		
		lastMeasureValue = lastValue;
		GenericDouble lastValueNumeric = new GenericDouble(lastValue);
		GenericDouble prevValue = new GenericDouble(lastValue);
		
		for(int i=0;i<resultSet.size();i++) {
			ForecastData forecastData = resultSet.get(i);
			GenericDouble currentValue = new GenericDouble(forecastData.getPredictedValue());
			Double absoluteChange = GenericArithmeticUtil.changeInPercent(lastValueNumeric, currentValue);
			forecastData.setAbsouluteChangePct(absoluteChange);
			Double relativeChange = GenericArithmeticUtil.changeInPercent(prevValue, currentValue);
			forecastData.setRelativeChangePct( relativeChange );
			
			prevValue = currentValue;
		}
	}
	
	public Double getLastMeasureValue() {
		return lastMeasureValue;
	}
}

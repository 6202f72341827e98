package com.zoho.nlp.insights.db.inmemory.sqlite.function;

import java.sql.SQLException;

import org.sqlite.Function;

// Sample standard deviation aggregate computed with Welford's online algorithm
public class StandardDeviation extends Function.Aggregate {

    private Double mean = 0.0;
    private Double std = 0.0;
    /**
     * k is one more than the values seen, so the first value divides by 1 and becomes the mean.
     */
    private Double k = 1.0;

    @Override
    protected void xStep() throws SQLException {
        Double value = value_double(0);
        if(value == null) {
            return;
        }
        double tempMean = mean;
        mean = mean + (value - tempMean)/k;
        // Uses both the old and new mean. For 2 then 4 this sums to 2, giving sqrt(2/1).
        std = std + (value - tempMean)*(value - mean);
        k = k + 1;
    }

    @Override
    protected void xFinal() throws SQLException {
        // k is one more than the number of values; at least two values are needed
        if(k < 3) {
            result();
        }else {
            result(Math.sqrt(std / (k-2)));
        }
    }
}

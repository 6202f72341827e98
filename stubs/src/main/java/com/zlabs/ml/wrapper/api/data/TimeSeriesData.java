// Stands in for the outside library com.zlabs.ml, which no registry serves.
package com.zlabs.ml.wrapper.api.data;

import java.util.List;

/**
 * A series of numeric values in time order, given as strings.
 */
public class TimeSeriesData {

    private final double[] values;

    /**
     * Each entry must parse as a number.
     */
    public TimeSeriesData(List<String> values) {
        this.values = new double[values.size()];
        for (int i = 0; i < values.size(); i++) {
            this.values[i] = Double.parseDouble(values.get(i));
        }
    }

    public double[] getValues() {
        return values.clone();
    }
}

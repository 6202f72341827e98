package com.zoho.nlp.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Data as rows of text cells: the dimensions of the request first, then its measures. Rows that
 * hold forecasted rather than actual values are marked by their index.
 */
public class DataRowWise extends RAZData {

    private final List<String[]> rows = new ArrayList<>();
    private final Set<Integer> forecastedDataIndeces = new LinkedHashSet<>();

    public void addData(String[] row) {
        rows.add(row);
    }

    public String[][] getData() {
        return rows.toArray(new String[rows.size()][]);
    }

    public Set<Integer> getForecastedDataIndeces() {
        return forecastedDataIndeces;
    }
}

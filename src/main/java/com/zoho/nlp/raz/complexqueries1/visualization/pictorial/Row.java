/*
 * Wraps one row of values, held in a final array.
 */
package com.zoho.nlp.raz.complexqueries1.visualization.pictorial;

public class Row {

    private final Object[] values;

    public Row(Object... values) {

        // When the caller passes an array, this keeps that same array, not a copy.
        this.values = values;
    }
}

/*
 * Maps a column's primary flag and its default dimension and measure functions to one
 * ColumnSRLFunctionType, checked in a fixed order where the first match wins.
 */
package com.zoho.nlp.scalarIdentifier.SRL;

import com.zoho.nlp.function.Function;

public class ColumnSRLTypeFinderUtil {

    /**
     * A primary or lookup column wins over its functions; a null isPrimary counts as false.
     */
    public static ColumnSRLFunctionType findSRLFunctionType(Function defaultDimensionFunction, Function defaultMeasureFunction, Boolean isPrimary) {
        if (Boolean.TRUE.equals(isPrimary)) {
            return ColumnSRLFunctionType.PRIMARY_OR_LOOKUP;
        }
        // Checked before the single-function cases, so a column with both functions is never
        // reported as only MEASURE or only DIMENSION.
        if (defaultMeasureFunction != null && defaultDimensionFunction != null) {
            return ColumnSRLFunctionType.MEASURE_AND_DIMENSION;
        }
        if (defaultMeasureFunction != null) {
            return ColumnSRLFunctionType.MEASURE;
        }
        if (defaultDimensionFunction != null) {
            return ColumnSRLFunctionType.DIMENSION;
        }
        return ColumnSRLFunctionType.NONE;
    }
}

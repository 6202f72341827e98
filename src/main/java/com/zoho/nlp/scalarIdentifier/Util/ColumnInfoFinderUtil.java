package com.zoho.nlp.scalarIdentifier.Util;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Checks a column type prediction against how the column is stored.
 */
public class ColumnInfoFinderUtil {

    /**
     * Functions that read a date's parts; they apply to DATE columns only.
     */
    private static final Set<Function> DATE_PART_FUNCTIONS = Collections.unmodifiableSet(EnumSet.of(Function.YEAR,
            Function.QUARTER, Function.MONTH, Function.WEEK, Function.DAY, Function.HOUR, Function.MINUTE,
            Function.SECOND, Function.WEEKDAY, Function.ABS_QUARTER, Function.ABS_WEEK, Function.ABS_MONTH,
            Function.FULLDATE, Function.DATE_TIME, Function.SEASONAL_MONTH, Function.SEASONAL_QUARTER,
            Function.SEASONAL_WEEK));

    /**
     * Measure functions that only count rows or values, so they apply to a column of any base type.
     */
    private static final Set<Function> COUNTING_FUNCTIONS = Collections.unmodifiableSet(EnumSet.of(Function.COUNT,
            Function.DISTINCT_COUNT));

    /**
     * Keeps the default functions of the prediction that the column's base type can take: a
     * date-part dimension function (e.g. YEAR) needs a DATE column, and a measure function other
     * than a count (e.g. SUM) needs a NUMERIC column. A function that does not fit is dropped;
     * the datatype, the primary/lookup flag, the formats and the validated mark stay. For
     * example, CURRENCY with SUM on a TEXT column keeps CURRENCY without a measure function. The
     * prediction itself is returned when both functions fit.
     */
    public static PredictedScalarInfo validateFunctionFromPredictedScalarInfo(PredictedScalarInfo predictedScalarInfo, ColumnBaseType columnBaseType) {
        if (predictedScalarInfo == null || columnBaseType == null) {
            return predictedScalarInfo;
        }
        Function dimensionFunction = predictedScalarInfo.getScalarDimensionFunction();
        Function measureFunction = predictedScalarInfo.getScalarMeasureFunction();
        Function validDimensionFunction = dimensionFunction;
        Function validMeasureFunction = measureFunction;
        if (dimensionFunction != null && DATE_PART_FUNCTIONS.contains(dimensionFunction) && columnBaseType != ColumnBaseType.DATE) {
            validDimensionFunction = null;
        }
        if (measureFunction != null && !COUNTING_FUNCTIONS.contains(measureFunction) && columnBaseType != ColumnBaseType.NUMERIC) {
            validMeasureFunction = null;
        }
        if (validDimensionFunction == dimensionFunction && validMeasureFunction == measureFunction) {
            return predictedScalarInfo;
        }
        PredictedScalarInfo validatedScalarInfo = new PredictedScalarInfo(predictedScalarInfo.getDatatype(), validDimensionFunction,
                validMeasureFunction, predictedScalarInfo.isPrimaryOrLookupColumn());
        validatedScalarInfo.setFormatInfo(predictedScalarInfo.getFormatInfo());
        if (predictedScalarInfo.isValidated()) {
            validatedScalarInfo.markAsValidated();
        }
        return validatedScalarInfo;
    }
}

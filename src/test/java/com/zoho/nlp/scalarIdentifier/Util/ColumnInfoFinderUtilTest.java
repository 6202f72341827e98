package com.zoho.nlp.scalarIdentifier.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;

import org.junit.Test;

public class ColumnInfoFinderUtilTest {

    @Test
    public void functionsThatFitTheBaseTypeAreKept() {
        PredictedScalarInfo currency = new PredictedScalarInfo(Datatype.CURRENCY, null, Function.SUM, Boolean.FALSE);
        assertSame(currency, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(currency, ColumnBaseType.NUMERIC));

        PredictedScalarInfo date = new PredictedScalarInfo(Datatype.DATE, Function.YEAR, null, Boolean.FALSE);
        assertSame(date, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(date, ColumnBaseType.DATE));

        PredictedScalarInfo country = new PredictedScalarInfo(Datatype.COUNTRY, Function.COUNTRY, Function.DISTINCT_COUNT, Boolean.FALSE);
        assertSame(country, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(country, ColumnBaseType.TEXT));
    }

    @Test
    public void aSumOnTextAndAYearOnNumbersAreDropped() {
        PredictedScalarInfo currency = new PredictedScalarInfo(Datatype.CURRENCY, null, Function.SUM, Boolean.FALSE);
        currency.markAsValidated();
        PredictedScalarInfo onText = ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(currency, ColumnBaseType.TEXT);
        assertEquals(Datatype.CURRENCY, onText.getDatatype());
        assertNull(onText.getScalarMeasureFunction());
        assertTrue(onText.isValidated());

        PredictedScalarInfo date = new PredictedScalarInfo(Datatype.DATE, Function.YEAR, null, Boolean.FALSE);
        PredictedScalarInfo onNumbers = ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(date, ColumnBaseType.NUMERIC);
        assertEquals(Datatype.DATE, onNumbers.getDatatype());
        assertNull(onNumbers.getScalarDimensionFunction());
    }
}

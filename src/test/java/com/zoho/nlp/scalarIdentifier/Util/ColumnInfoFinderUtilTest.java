/*
 * Checks that validateFunctionFromPredictedScalarInfo keeps a predicted scalar's dimension and
 * measure functions when they fit the column's base type, and clears the one that does not while
 * keeping the datatype and the validated flag. The first and third tests build PredictedScalarInfo
 * objects by hand. The second loads keyword definitions and sends each prediction from
 * KeywordBasedColumnTypeFinder through the validator. The keywords must be loaded before
 * findMatchedScalarInfoForColumnNames is called.
 */
package com.zoho.nlp.scalarIdentifier.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.scalarIdentifier.meta.KeywordBasedColumnTypeFinder;

import java.util.Arrays;

import org.junit.Test;

public class ColumnInfoFinderUtilTest {

    @Test
    public void functionsThatFitTheBaseTypeAreKept() {
        // The arguments are datatype, dimension function, measure function and a flag. assertSame
        // shows that when nothing is cleared, the validator returns the very object it was given.
        PredictedScalarInfo currency = new PredictedScalarInfo(Datatype.CURRENCY, null, Function.SUM, Boolean.FALSE);
        assertSame(currency, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(currency, ColumnBaseType.NUMERIC));

        PredictedScalarInfo date = new PredictedScalarInfo(Datatype.DATE, Function.YEAR, null, Boolean.FALSE);
        assertSame(date, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(date, ColumnBaseType.DATE));

        // A country keeps both its COUNTRY dimension and its DISTINCT_COUNT measure on a text
        // column.
        PredictedScalarInfo country = new PredictedScalarInfo(Datatype.COUNTRY, Function.COUNTRY, Function.DISTINCT_COUNT, Boolean.FALSE);
        assertSame(country, ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(country, ColumnBaseType.TEXT));
    }

    /**
     * Postcode columns of the shipped keywords are PINCODE by ZIP_CODE, kept on numbers and text.
     */
    @Test
    public void postcodeColumnsKeepTheirZipCodeFunction() {
        // The path is relative to the working directory. get(0) below expects at least one match
        // for every column name and base type.
        KeywordBasedColumnTypeFinder.loadKeywords("home/conf/nlp/dictionary/columnTypeSuggest/column_type_keywords.xml");
        for (String column : new String[] {"Zip", "Zip Code", "Postal Code"}) {
            for (ColumnBaseType baseType : new ColumnBaseType[] {ColumnBaseType.NUMERIC, ColumnBaseType.TEXT}) {
                PredictedScalarInfo postcode = ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(
                        KeywordBasedColumnTypeFinder.findMatchedScalarInfoForColumnNames(Arrays.asList(column), baseType, false).get(0), baseType);
                // The column name is the assertion message, so a failure shows which of the three
                // names broke.
                assertEquals(column, Datatype.PINCODE, postcode.getDatatype());
                assertEquals(column, Function.ZIP_CODE, postcode.getScalarDimensionFunction());
            }
        }
    }

    @Test
    public void aSumOnTextAndAYearOnNumbersAreDropped() {
        PredictedScalarInfo currency = new PredictedScalarInfo(Datatype.CURRENCY, null, Function.SUM, Boolean.FALSE);
        // Marking the scalar before validation lets the isValidated check below show that the flag
        // survives the dropped measure.
        currency.markAsValidated();
        PredictedScalarInfo onText = ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(currency, ColumnBaseType.TEXT);
        assertEquals(Datatype.CURRENCY, onText.getDatatype());
        assertNull(onText.getScalarMeasureFunction());
        assertTrue(onText.isValidated());

        PredictedScalarInfo date = new PredictedScalarInfo(Datatype.DATE, Function.YEAR, null, Boolean.FALSE);
        // YEAR is a dimension function, so on a numeric column it is the dimension getter that
        // comes back null.
        PredictedScalarInfo onNumbers = ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(date, ColumnBaseType.NUMERIC);
        assertEquals(Datatype.DATE, onNumbers.getDatatype());
        assertNull(onNumbers.getScalarDimensionFunction());
    }
}

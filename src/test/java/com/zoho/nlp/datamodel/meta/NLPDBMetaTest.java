/*
 * Checks how NLPDBMeta picks the dictionary type of a meta match from its category, column type,
 * column property and the default dimension and measure functions, and how that type maps to a
 * byte value and back.
 */
package com.zoho.nlp.datamodel.meta;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;

import org.junit.Test;

public class NLPDBMetaTest {

    /**
     * JUnit creates a new instance for each test method, so no state carries between tests.
     */
    private final NLPDBMeta dbMeta = new NLPDBMeta();

    @Test
    public void numberColumnsAreMeasuresAndTextLookupAndTableNamesAreDimensions() {
        // Currency gives measure; plain text, a lookup number column and a table name give
        // dimension, the table name with every other argument null.
        assertEquals("measure", dbMeta.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, ColumnType.CURRENCY, ColumnProperty.NO_PROPERTY, null, null));
        assertEquals("dimension", dbMeta.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, ColumnType.PLAIN, ColumnProperty.NO_PROPERTY, null, null));
        assertEquals("dimension", dbMeta.getMetaDictType(DBMetaMatchCategory.COLUMN_SYNONYM, ColumnType.NUMBER, ColumnProperty.LOOKUP, null, null));
        assertEquals("dimension", dbMeta.getMetaDictType(DBMetaMatchCategory.TABLE_NAME, null, null, null, null));
    }

    @Test
    public void aDefaultDimensionFunctionWinsOverADefaultMeasureFunction() {
        // A number column with a default dimension function ACTUAL and a default measure function
        // SUM is still a dimension.
        assertEquals("dimension", dbMeta.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, ColumnType.NUMBER, ColumnProperty.NO_PROPERTY, Function.ACTUAL, Function.SUM));
        // A plain text column with only a default measure function, COUNT, becomes a measure.
        assertEquals("measure", dbMeta.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, ColumnType.PLAIN, ColumnProperty.NO_PROPERTY, null, Function.COUNT));
    }

    @Test
    public void dictionaryTypesGoToTheirBytesAndBack() {
        // "measure" maps to 1, and the value for "dimension" maps back to "dimension".
        assertEquals(1, dbMeta.getMetaDictVal("measure"));
        assertEquals("dimension", dbMeta.getDictType(dbMeta.getMetaDictVal("dimension")));
    }
}

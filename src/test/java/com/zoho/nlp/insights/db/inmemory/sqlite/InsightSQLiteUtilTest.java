/*
 * Checks two helpers of InsightSQLiteUtil. addUserDefinedFunctions registers a STANDARD_DEVIATION
 * aggregate on a connection, and that aggregate returns the sample deviation, or NULL for a single
 * value. getNumericVal parses text into a GenericLong or GenericDouble depending on the column
 * type and the value, and returns null for text it cannot parse.
 */
package com.zoho.nlp.insights.db.inmemory.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.GenericLong;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class InsightSQLiteUtilTest {

    @Test
    public void standardDeviationIsTheSampleDeviationOnAnInsightConnection() throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite::memory:");
                Statement statement = connection.createStatement()) {
            // SQLite has no built-in STANDARD_DEVIATION, so the query below depends on this
            // registration.
            InsightSQLiteUtil.addUserDefinedFunctions(connection);
            statement.executeUpdate("create table sales (region text, amount double)");
            // East's values have a mean of 5, and their squared deviations sum to 9+1+1+1+0+0+4+16
            // = 32. West has a single value.
            statement.executeUpdate("insert into sales values ('East',2),('East',4),('East',4),('East',4),('East',5),('East',5),('East',7),('East',9),('West',3)");
            // Ordering by region puts East first and West second.
            try (ResultSet rs = statement.executeQuery("select region, STANDARD_DEVIATION(amount) from sales group by region order by region")) {
                assertTrue(rs.next());
                // sqrt(32 / 7): the sample deviation, not the population one (2.0).
                assertEquals(Math.sqrt(32.0 / 7), rs.getDouble(2), 1e-9);
                assertTrue(rs.next());
                // One value has no sample deviation.
                rs.getDouble(2);
                assertTrue(rs.wasNull());
            }
        }
    }

    @Test
    public void numbersFollowTheColumnType() {
        // For NUMBER, a whole value written as "12.0" becomes a GenericLong.
        Numeric count = InsightSQLiteUtil.getNumericVal(ColumnType.NUMBER, "12.0");
        assertTrue(count instanceof GenericLong);
        assertEquals(12L, (long) count.toLong());
        // A value with a fractional part stays a GenericDouble, even for NUMBER.
        Numeric fraction = InsightSQLiteUtil.getNumericVal(ColumnType.NUMBER, "12.5");
        assertTrue(fraction instanceof GenericDouble);
        // CURRENCY gives a double even for a whole number.
        assertTrue(InsightSQLiteUtil.getNumericVal(ColumnType.CURRENCY, "12") instanceof GenericDouble);
        // Text that cannot be parsed, and empty text, both give null rather than an exception.
        assertNull(InsightSQLiteUtil.getNumericVal(ColumnType.CURRENCY, "n/a"));
        assertNull(InsightSQLiteUtil.getNumericVal(ColumnType.CURRENCY, ""));
    }
}

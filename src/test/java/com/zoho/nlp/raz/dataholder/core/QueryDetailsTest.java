/*
 * Checks that QueryDetails reads its dimension, measure and criteria entities and its report type
 * tokens from the JSON keys of those names. It also checks that a JSON object without "reporttype"
 * makes the constructor throw JSONException.
 */
package com.zoho.nlp.raz.dataholder.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.dataholder.QDCriteriaType;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class QueryDetailsTest {

    @Test
    public void entitiesAreReadFromTheirJsonArrays() throws Exception {
        // Each array holds one entity, so index 0 is the only one read. The criterion gives its
        // tokens under "column_tokens", and the measure has no data_type.
        JSONObject json = new JSONObject("{\"dimension\":[{\"id\":1,\"tokens\":[\"order\",\"date\"],\"data_type\":\"date\"}],"
                + "\"measure\":[{\"id\":2,\"tokens\":[\"sales\"]}],"
                + "\"criteria\":[{\"id\":3,\"column_tokens\":[\"region\"],\"criteria_type\":\"STRING_CRITERIA\"}],"
                + "\"reporttype\":[\"chart\"]}");
        QueryDetails queryDetails = new QueryDetails(json);

        QDDimension dimension = queryDetails.getDimension()[0];
        assertEquals(Integer.valueOf(1), dimension.getId());
        assertArrayEquals(new String[] {"order", "date"}, dimension.getTokens());
        // The "date" string of data_type becomes the DATATYPE_DATE constant.
        assertEquals(QDDimension.DATATYPE_DATE, dimension.getDataType());
        assertArrayEquals(new String[] {"sales"}, queryDetails.getMeasure()[0].getTokens());
        QDCriteria criteria = queryDetails.getCriteria()[0];
        assertArrayEquals(new String[] {"region"}, criteria.getTokens());
        // The criteria_type string is the name of the enum constant expected.
        assertEquals(QDCriteriaType.STRING_CRITERIA, criteria.getCriteriaType());
        assertArrayEquals(new String[] {"chart"}, queryDetails.getReportTypeTokens());
    }

    @Test(expected = JSONException.class)
    public void reportTypeIsRequired() throws Exception {
        // Only "measure" is given; the test passes only if building QueryDetails throws
        // JSONException.
        new QueryDetails(new JSONObject("{\"measure\":[{\"id\":2,\"tokens\":[\"sales\"]}]}"));
    }
}

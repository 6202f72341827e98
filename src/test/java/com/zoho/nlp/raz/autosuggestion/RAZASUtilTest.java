/*
 * Tests RAZASUtil. Entity IDs are mapped to and from virtual IDs relative to a numeric database
 * ID, and token type names map to integer codes and back.
 */
package com.zoho.nlp.raz.autosuggestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zoho.nlp.dbdetails.DBDetails;

import org.junit.Test;

public class RAZASUtilTest {

    @Test
    public void virtualIDsAreOffsetsFromTheDatabaseOrNegatedIDs() {
        DBDetails<Long> dbDetails = new DBDetails<>(1000L);

        // With database ID 1000, an ID above it becomes its offset (1005 gives 5), and one below
        // it becomes its negation (700 gives -700).
        assertEquals(Long.valueOf(5L), RAZASUtil.getVirtualID(dbDetails, 1005L));
        assertEquals(Long.valueOf(-700L), RAZASUtil.getVirtualID(dbDetails, 700L));
        // getOriginalID reverses this: a positive value adds 1000 back (5 gives 1005), a negative
        // one is negated (-700 gives 700), and null stays null.
        assertEquals(Long.valueOf(1005L), RAZASUtil.getOriginalID(dbDetails, 5L));
        assertEquals(Long.valueOf(700L), RAZASUtil.getOriginalID(dbDetails, -700L));
        assertNull(RAZASUtil.getOriginalID(dbDetails, null));
    }

    @Test
    public void aDatabaseWithoutANumericIDKeepsTheIDs() {
        DBDetails<String> dbDetails = new DBDetails<>("sales");

        // A database whose ID is a string leaves the IDs unchanged in both directions.
        assertEquals(Long.valueOf(42L), RAZASUtil.getVirtualID(dbDetails, 42L));
        assertEquals(Long.valueOf(42L), RAZASUtil.getOriginalID(dbDetails, 42L));
    }

    @Test
    public void tokenTypesAndCodesMapBothWays() {
        assertEquals(Integer.valueOf(2), RAZASUtil.getTemplateCode("measure"));
        assertEquals("measure", RAZASUtil.getTemplate(2));
        assertEquals("criteriaKey", RAZASUtil.getTemplate(RAZASUtil.getTemplateCode("criteriaKey")));
        assertNull(RAZASUtil.getTemplate(99));
        assertNull(RAZASUtil.getTemplateCode(null));
    }
}

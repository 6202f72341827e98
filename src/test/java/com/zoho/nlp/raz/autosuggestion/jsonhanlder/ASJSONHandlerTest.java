/*
 * Tests ASJSONHandlerFactory and its handlers. The factory picks a handler from the request's
 * response version, "resv". Each handler builds error responses that echo the request, stores and
 * reads server info, and replaces the entered-query tokens, returning new JSON strings.
 */
package com.zoho.nlp.raz.autosuggestion.jsonhanlder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.autosuggestion.jsonhanlder.ASJSONHandlerInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ASJSONHandlerTest {

    /**
     * The request carries the entered query "eq", its tokens "eqt" (text "tv", type "tt", validity
     * "vt"), "sugaf" and the request id "rid". It has no "resv" key, so the version-1 handler is
     * chosen.
     */
    private static final String REQUEST = "{\"eq\":\"sales \",\"eqt\":[{\"tv\":\"sales \",\"tt\":2,\"vt\":true}],\"sugaf\":\"sales \",\"rid\":7}";

    @Test
    public void theResponseVersionOfTheRequestPicksTheHandler() {
        ASJSONHandlerInterface version1 = ASJSONHandlerFactory.getInstance(REQUEST);
        // "resv" 2 selects the version-2 handler.
        ASJSONHandlerInterface version2 = ASJSONHandlerFactory.getInstance("{\"resv\":2,\"eqt\":[]}");

        // The error response holds the message under "er", echoes "rid" and the entered tokens,
        // and has the given empty suggestion array as "sug".
        JSONObject response1 = new JSONObject(version1.getSuggestionJSONForError(new JSONArray(), REQUEST, "AS_ERROR", "Server Side Error"));
        JSONObject response2 = new JSONObject(version2.getSuggestionJSONForError(new JSONArray(), REQUEST, "AS_ERROR", "Server Side Error"));

        // Only the version-2 response writes "resv".
        assertFalse(response1.has("resv"));
        assertEquals(2, response2.getInt("resv"));
        assertEquals("Server Side Error", response1.getString("er"));
        assertEquals(7, response1.getInt("rid"));
        assertEquals("sales ", response1.getJSONArray("eqt").getJSONObject(0).getString("tv"));
        assertEquals(0, response1.getJSONArray("sug").length());
    }

    @Test
    public void serverInfoAndEnteredTokensAreReplacedInANewJSON() {
        ASJSONHandlerInterface handler = ASJSONHandlerFactory.getInstance(REQUEST);

        // setServerInfo returns a new JSON string. getServerInfo reads the value back, and gives
        // null when the request has none.
        String withServerInfo = handler.setServerInfo(REQUEST, "{\"qd\":1}");
        assertEquals("{\"qd\":1}", handler.getServerInfo(withServerInfo));
        assertEquals(null, handler.getServerInfo(REQUEST));

        // updateEnterQuery replaces the whole "eqt" array rather than appending to it, so "sales"
        // no longer appears.
        String updated = handler.updateEnterQuery(REQUEST, "[{\"tv\":\"profit\"}]");
        assertTrue(updated.contains("profit"));
        assertFalse(new JSONObject(updated).getJSONArray("eqt").toString().contains("sales"));
    }
}

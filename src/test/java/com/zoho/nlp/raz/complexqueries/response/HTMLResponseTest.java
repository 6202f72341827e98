/*
 * Checks the HTML that HTMLResponse builds from numbered lines of tokens and their properties:
 * each line becomes an outer and an inner div, and each token becomes a span whose style sets
 * colour and boldness. Both entry points are covered, one keyed by strings and one keyed by
 * WordToken with a title flag.
 */
package com.zoho.nlp.raz.complexqueries.response;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HTMLResponseTest {

    @Test
    public void eachLineIsOneBlockAndTokenTextIsEscaped() {
        // LinkedHashMap keeps insertion order, and the expected order of lines and spans depends
        // on it.
        Map<String, TokenProperty> line1 = new LinkedHashMap<>();
        // A null colour is written as black, true adds font-weight bold, and the token text is
        // HTML-escaped.
        line1.put("Sales <East> & ", new TokenProperty(true, null));
        line1.put("West", new TokenProperty(null, "red"));
        Map<String, TokenProperty> line2 = new LinkedHashMap<>();
        // False leaves out font-weight and keeps only the colour.
        line2.put("2024", new TokenProperty(false, "black"));
        Map<Integer, Map<String, TokenProperty>> lines = new LinkedHashMap<>();
        lines.put(1, line1);
        lines.put(2, line2);

        String block = "<div class=\"za-complex-simp-res\" style=\"margin-bottom: 10px;\"><div class=\"za-complex-simp-res-val zaFont14\">";
        assertEquals(block + "<span style=\"color: black;font-weight: bold;\">Sales &lt;East&gt; &amp; </span><span style=\"color: red;\">West</span></div></div>"
                + block + "<span style=\"color: black;\">2024</span></div></div>", HTMLResponse.generateHTMLResponse(lines, false));
    }

    @Test
    public void aTitleTakesTheLargerFontAndRepeatedWordsStay() {
        Map<WordToken, TokenProperty> line = new LinkedHashMap<>();
        line.put(new WordToken("up"), new TokenProperty(true, "black"));
        // These are two separate WordToken keys with the same text, and both stay in the map, so
        // each gives its own span.
        line.put(new WordToken("up"), new TokenProperty(true, "black"));
        Map<Integer, Map<WordToken, TokenProperty>> lines = new LinkedHashMap<>();
        lines.put(1, line);

        // With the title flag true, the inner div takes zaFont16 instead of zaFont14.
        assertEquals("<div class=\"za-complex-simp-res\" style=\"margin-bottom: 10px;\"><div class=\"za-complex-simp-res-val zaFont16\">"
                + "<span style=\"color: black;font-weight: bold;\">up</span><span style=\"color: black;font-weight: bold;\">up</span></div></div>", HTMLResponse.generateHTMLResponseNew(lines, true));
        // An empty map of lines yields an empty string with no div at all.
        assertEquals("", HTMLResponse.generateHTMLResponseNew(new LinkedHashMap<>(), true));
    }
}

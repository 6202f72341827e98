/*
 * Checks that the tracer records a started method, a message nested inside it, the method's end
 * with its times and two time logs for one module, then renders them as HTML and as a JSON time
 * log. The per-thread trace state must be set up by init before any tracing call, and close runs
 * in finally, so it is released even when an assertion fails.
 */
package com.zoho.nlp.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.dataholder.TimeNotation;

import org.json.JSONArray;
import org.junit.Test;

public class NLPTracerTest {

    @Test
    public void methodsMessagesAndTimesAreRecorded() {
        NLPThreadLocal.init();
        try {
            NLPTracer.startMethodAction("RAZEngine.interpret", new StringTrace("processing sales by region"), Boolean.TRUE);
            NLPTracer.addMessageAction("DateDetector.detectDates", new StringTrace("no dates found"));
            // The start and end times of 1000 and 1250 milliseconds give the 250 expected in
            // trace[1] and as "Total Time".
            NLPTracer.endMethodAction("RAZEngine.interpret", new StringTrace("done"), 1000L, 1250L, TimeNotation.MILLI_SECOND, Boolean.TRUE);
            NLPTracer.updatedModuleTimeLog("Stemmer.stemTokens", 2_000_000L);
            // A second log for the same module: the " 5 " check expects 2,000,000 and 3,000,000 to
            // be summed and shown as 5.
            NLPTracer.updatedModuleTimeLog("Stemmer.stemTokens", 3_000_000L);

            // Index 0 holds the nested method and message list, and index 1 holds the timing
            // figures.
            String[] trace = NLPTracer.getHTMLTraceString();
            assertTrue(trace[0].contains("RAZEngine.interpret"));
            assertTrue(trace[0].contains("processing sales by region"));
            assertTrue(trace[0].contains("Message: DateDetector.detectDates<br/>"));
            assertTrue(trace[0].contains("done"));
            // The message is nested inside the started method.
            assertTrue(trace[0].indexOf("<ul>", trace[0].indexOf("processing")) < trace[0].indexOf("no dates found"));
            assertTrue(trace[1].contains("250"));
            assertTrue(trace[1].contains("Stemmer.stemTokens"));
            assertTrue(trace[1].contains(" 5 "));

            JSONArray timeLog = NLPThreadLocal.getTraceManager().toJSONArray();
            // Only the ended method makes an entry here: the message and the module logs add none.
            assertEquals(1, timeLog.length());
            assertEquals("RAZEngine.interpret", timeLog.getJSONObject(0).getString("Method ID"));
            assertEquals(250L, timeLog.getJSONObject(0).getLong("Total Time"));
        } finally {
            NLPThreadLocal.close();
        }
    }
}

/*
 * Checks two NLPUtil lookups that depend on per-thread state. The query language stored in
 * NLPThreadLocal decides the Spanish flag. Asking for POS tags with a service that has no loaded
 * model gives an empty array, while ModelHandler reports that model by error code. Each test runs
 * in a fresh thread-local context, opened before it and closed after it.
 */
package com.zoho.nlp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.NLPResourceExceptions;
import com.zoho.nlp.resource.models.ModelHandler;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NLPUtilTest {

    @Before
    public void setUp() {
        NLPThreadLocal.init();
    }

    @After
    public void tearDown() {
        NLPThreadLocal.close();
    }

    @Test
    public void queryLanguageOfTheRequestDecidesSpanish() {
        assertEquals(Boolean.FALSE, NLPUtil.isQuerySpanishLanguage());
        // The flag is read from this thread-local key, so setting the key flips the result without
        // any other call.
        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", Language.SPANISH);
        assertEquals(Boolean.TRUE, NLPUtil.isQuerySpanishLanguage());
    }

    @Test
    public void posTagsWithoutLoadedModelAreEmpty() {
        assertArrayEquals(new String[0], NLPUtil.getPosTags(new String[] {"total", "sales"}, "no_such_service", Language.ENGLISH));
        try {
            ModelHandler.getPOSModel("no_such_service", Language.ENGLISH);
        } catch (NLPException e) {
            assertEquals(NLPResourceExceptions.POS_MODEL_NOT_LOADED, e.getErrorCode());
            return;
        }
        // Reaching this line means getPOSModel returned normally, which counts as a failure.
        throw new AssertionError("no NLPException for a POS model that is not loaded");
    }
}

package com.zoho.nlp.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.zoho.nlp.NLPExceptions;
import com.zoho.nlp.resource.NLPResourceExceptions;

import java.io.IOException;

import org.junit.Test;

public class NLPExceptionTest {

    @Test
    public void codeAndMessagesComeFromTheErrorCode() {
        NLPException exception = new NLPException(NLPResourceExceptions.BASEPATH_NOT_FOUND, new IOException("disk"), "Basepath: /a");
        exception.AddAdditionalMessage("Relative path: conf");

        assertSame(NLPResourceExceptions.BASEPATH_NOT_FOUND, exception.getErrorCode());
        assertEquals(102, exception.getErrorNumCode());
        assertEquals("Base path not found: Basepath: /a, Relative path: conf", exception.getErrorMessage());
        assertEquals("BASEPATH_NOT_FOUND (102): Base path not found: Basepath: /a, Relative path: conf", exception.getMessage());

        NLPException limitException = new NLPException(NLPExceptions.CHARACTER_COUNT_EXCEEDED);
        assertEquals(302, limitException.getErrorNumCode());
        assertEquals("Character count in query exceeds the limit", limitException.getErrorMessage());
    }
}

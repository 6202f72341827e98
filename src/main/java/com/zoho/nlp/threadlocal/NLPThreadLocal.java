package com.zoho.nlp.threadlocal;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.trace.TraceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread attributes of one request, keyed by the strings in NLPThreadLocalConstants, and the
 * request's TraceManager. A request opens its scope with init and ends it with close. Pooled
 * threads keep the values between tasks until close or the next init removes them.
 */
public class NLPThreadLocal {

    private static ThreadLocal<Map<String, Object>> attributes = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            // As in RAZThreadLocal, a fresh scope starts with a prediction-mode dictionary holder
            // and the time it was created.
            Map<String, Object> attributeMap = new HashMap<>();
            attributeMap.put(NLPThreadLocalConstants.THREADLOCAL_KEY_DICTIONARYHOLDER, new DictionaryHolder());
            attributeMap.put(NLPThreadLocalConstants.THREADLOCAL_KEY_STARTTIME, System.currentTimeMillis());
            return attributeMap;
        }
    };

    private static ThreadLocal<TraceManager> traceManager = new ThreadLocal<TraceManager>() {
        @Override
        protected TraceManager initialValue() {
            return new TraceManager();
        }
    };

    private static ThreadLocal<Boolean> initialized = new ThreadLocal<>();

    /**
     * Drops whatever an earlier task left on this thread and opens a fresh scope.
     */
    public static void init() {
        close();
        attributes.get();
        initialized.set(Boolean.TRUE);
    }

    /**
     * True between init and close on this thread.
     */
    public static boolean isInitialized() {
        return Boolean.TRUE.equals(initialized.get());
    }

    public static void close() {
        attributes.remove();
        traceManager.remove();
        initialized.remove();
    }

    public static Object getAttribute(String key) {
        return attributes.get().get(key);
    }

    public static void setAttribute(String key, Object value) {
        attributes.get().put(key, value);
    }

    /**
     * True when the key was set, even to null.
     */
    public static boolean hasAttribute(String key) {
        return attributes.get().containsKey(key);
    }

    public static void removeAttribute(String key) {
        attributes.get().remove(key);
    }

    public static TraceManager getTraceManager() {
        return traceManager.get();
    }
}

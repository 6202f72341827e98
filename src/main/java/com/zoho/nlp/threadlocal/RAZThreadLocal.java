/*
 * Keeps a DictionaryHolder, a TraceManager and a start time per thread, each created on that
 * thread's first get. init and cleanAll remove all three, so the next get builds fresh ones. The
 * start time is read from the clock at the first getStartTime call after a clean, not at init.
 * Pooled threads keep their values between tasks until cleanAll runs.
 */
package com.zoho.nlp.threadlocal;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.trace.TraceManager;

public class RAZThreadLocal {

    private static ThreadLocal<DictionaryHolder> dictNameFinderMapThreadLocal = new ThreadLocal<DictionaryHolder>() {
        @Override
        protected DictionaryHolder initialValue() {
            return new DictionaryHolder();
        }
    };

	private static ThreadLocal<TraceManager> traceManager = new ThreadLocal<TraceManager>() {
       @Override
	protected TraceManager initialValue() {
           return new TraceManager();
       }
	};
    
	private static ThreadLocal<Long> startTime = new ThreadLocal<Long>() {
       @Override
	protected Long initialValue() {
           return new Long(System.currentTimeMillis());
       }
	};

  public static void init() {
    cleanAll();
  }
  
    /**
     * A value set here, even null, is what get returns until it is removed; initialValue is only
     * used when nothing is set.
     */
    public static void setDictionaryHolder(DictionaryHolder dictionaryHolder) {
        dictNameFinderMapThreadLocal.set(dictionaryHolder);
    }

   public static void setTraceManager(TraceManager tracer) {
   	traceManager.set(tracer);
	  
   }
    public static DictionaryHolder getDictionaryHolder() {
        return dictNameFinderMapThreadLocal.get();
    }

    public static TraceManager getTraceManager() {
        return traceManager.get();
    }
    
    public static Long getStartTime() {
        return startTime.get();
    }
    
    /**
     * Clears only the dictionary holder; the trace manager and the start time stay.
     */
    public static void removeDictionaryHolder() {
        dictNameFinderMapThreadLocal.remove();
    }

    public static void cleanAll() {
        dictNameFinderMapThreadLocal.remove();
		traceManager.remove();
        startTime.remove();
    }
}

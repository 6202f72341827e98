/*
 * Holds the string keys and values for per-thread insight attributes: the development-mode flag
 * with its true and label values, plus the permission and cache keys.
 */
package com.zoho.nlp.insights.threadlocal;

public class InsightThreadLocalConstats {
    
   public static final String  INSIGHT_DEVELOPMENT_MODE= "INSIGHT_DEVELOPMENT_MODE";
   public static final String  INSIGHT_DEVELOPMENT_MODE_TRUE= "true";
   public static final String  INSIGHT_DEVELOPMENT_MODE_LABEL= "dev";
    
   public static final String INSIGHT_PERMISSION_KEY = "INSIGHT_PERMISSION_KEY";
   public static final String INSIGHT_CACHE_KEY = "INSIGHT_CACHE_KEY";
   
   
}

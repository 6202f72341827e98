/*
 * Keeps three per-thread translation settings: the user's date property, the query language and
 * the service name, each null until set. init clears every value and then sets only the date
 * property. The language and service name therefore read null afterward until their setters run.
 */
package com.zoho.nlp.threadlocal;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;

public class TranslationThreadLocal {

  /**
   * initialValue returns null, so this behaves like the plain ThreadLocals below.
   */
  private static ThreadLocal<DateProperty> userDatePropertyThreadLocal = new ThreadLocal<DateProperty>() {
    @Override
    protected DateProperty initialValue() {
      return null;
    }
  };

  /**
   * The language and service of the current request, set by training runs; null until set.
   */
  private static ThreadLocal<Language> queryLanguageThreadLocal = new ThreadLocal<>();
  private static ThreadLocal<String> serviceNameThreadLocal = new ThreadLocal<>();

  public static void init(DateProperty userDateProperty) {
    cleanAll();
    setUserDateProperty(userDateProperty);
  }
  
  public static void setUserDateProperty(DateProperty userDateProperty) {
    userDatePropertyThreadLocal.set(userDateProperty);
  }

  public static DateProperty getUserDateProperty() {
    return userDatePropertyThreadLocal.get();
  }

  public static void setQueryLanguage(Language queryLanguage) {
    queryLanguageThreadLocal.set(queryLanguage);
  }

  public static void setServiceName(String serviceName) {
    serviceNameThreadLocal.set(serviceName);
  }

  public static Language getQueryLanguage() {
    return queryLanguageThreadLocal.get();
  }

  public static String getServiceName() {
    return serviceNameThreadLocal.get();
  }

  /**
   * Pooled threads keep these values between requests unless this runs.
   */
  public static void cleanAll() {
    userDatePropertyThreadLocal.remove();
    queryLanguageThreadLocal.remove();
    serviceNameThreadLocal.remove();
  }

}

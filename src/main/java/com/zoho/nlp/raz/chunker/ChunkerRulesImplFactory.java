/*
 * Builds the chunker rules object named by the CHUNKER_RULES_IMPL_CLASS setting. It passes the
 * tokens, NER spans and chunk spans to that class's constructor. It returns null if no class is
 * configured or reflection fails.
 */
package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.util.NLPUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class ChunkerRulesImplFactory {

  private static final Logger LOGGER = Logger.getLogger(ChunkerRulesImplFactory.class.getName());

  public static ChunkerRulesImpl getInstance(String[] tokensArr, Span[] nerTagsArr,
      Span[] chunkTagsArr) {
    String chunkerRulesImplClass = NLPUtil.getImplClass("CHUNKER_RULES_IMPL_CLASS");
    if (chunkerRulesImplClass != null) {
      try {
        Class<?> clazz = Class.forName(chunkerRulesImplClass);
        // Only a public constructor taking exactly String[], Span[], Span[] is found. Any other
        // constructor leads to NoSuchMethodException and null.
        Constructor<?> constructor = clazz.getConstructor(String[].class, Span[].class,
            Span[].class);
        return (ChunkerRulesImpl) constructor.newInstance(tokensArr, nerTagsArr, chunkTagsArr);
      } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
          | NoSuchMethodException | InvocationTargetException e) {
        LOGGER.log(Level.SEVERE, "Exception thrown in class ChunkerRulesImplFactory ", e);
        return null;
      }
    }
    return null;
  }
}

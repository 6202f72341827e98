/*
 * Creates the chunker model type object named by the CHUNKER_MODEL_TYPE_IMPL_CLASS setting, using
 * reflection and the class's no-argument constructor. It returns null if no class is configured or
 * creation fails.
 */
package com.zoho.nlp.raz.chunker;

import com.zoho.nlp.util.NLPUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ChunkerModelTypeFactory {
	 private static final Logger LOGGER = Logger.getLogger(ChunkerModelTypeFactory.class.getName());

	 public static ChunkerModelType getInstance() {
	    String chunkerModelTypeImplClass = NLPUtil.getImplClass("CHUNKER_MODEL_TYPE_IMPL_CLASS");
	    if (chunkerModelTypeImplClass != null) {
	      try {
	        Object obj = Class.forName(chunkerModelTypeImplClass).newInstance();
	        // A configured class that is not a ChunkerModelType throws ClassCastException here,
	        // which the catch does not handle.
	        return (ChunkerModelType) obj;
	      } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
	        LOGGER.log(Level.SEVERE, "Exception thrown in class ChunkerModelTypeFactory", e);
	        return null;
	      }
	    }
	    return null;
	  }

}

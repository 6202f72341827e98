/*
 * Builds a MarkovWordPredictor from a model file path and logs the path at FINER. On a
 * FileNotFoundException or other IOException it logs at SEVERE and rethrows the same exception, so
 * callers get the original failure.
 */
package com.zoho.nlp.wordprediction.markov.model;

import com.zoho.nlp.wordprediction.markov.MarkovWordPredictor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ModelLoader {
	
	private final static Logger LOGGER = Logger.getLogger(ModelLoader.class.getName());
	
	/**
	 * Returns the NextWordFinder model object
	 * @param pathToTokenizerModel
	 * @return MarkovWordPredictor
	 */
	public static MarkovWordPredictor loadAndGetNextWordFinderModel(String pathToTokenizerModel) throws ClassNotFoundException , FileNotFoundException , IOException{
		LOGGER.log(Level.FINER, "ModelLoader - Loading NextWordFinder model. Path - " +pathToTokenizerModel);
		MarkovWordPredictor nextWordFinder = null;
		try {
			nextWordFinder = new MarkovWordPredictor(pathToTokenizerModel);
		} catch (FileNotFoundException ex) {
			// FileNotFoundException is caught first because it is a subclass of IOException. The
			// later catch handles every other I/O failure.
			LOGGER.log(Level.SEVERE, "Unable to find NextWordFinder model. ", ex);
			throw ex;
		}
		catch (IOException ioe) {
			LOGGER.log(Level.SEVERE, "Error loading NextWordFinder model. " , ioe);
			throw ioe;
		}
		return nextWordFinder;
	}
}

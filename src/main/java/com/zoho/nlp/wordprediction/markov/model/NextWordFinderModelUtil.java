/*
 * Resolves each model type to the canonical path of its model file. The path named by each app
 * property is taken relative to the parent of the context class loader's root resource folder, and
 * the results are built once into a static map that later calls only read.
 */
package com.zoho.nlp.wordprediction.markov.model;

import com.zoho.sas.container.AppResources;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NextWordFinderModelUtil {
	private static HashMap<String, String> modelTypeVSPathToModel = null;
	private final static Logger LOGGER = Logger.getLogger(NextWordFinderModelUtil.class.getName());

	/**
	 * Returns the path to the next word finder model
	 * 
	 * @param modelType
	 * @return String Path to model
	 * @throws IOException
	 */
	public static String getPathToNextWordFinderModel(String modelType)
			throws IOException {
		if (modelTypeVSPathToModel == null) {
			String[] appPropertyLabelModelPath = ModelConstants.APPPROPERTY_NFW_MODEL;
			String[] modelTypes = ModelConstants.MODEL_TYPES;
			HashMap<String, String> pathsByType = new HashMap<String, String>();
			if (appPropertyLabelModelPath.length != modelTypes.length)
				LOGGER.log(Level.SEVERE,
						"Model types array and path to all models array are not of the same size. ");
			for (int i = 0; i < appPropertyLabelModelPath.length; i++) {
				String propName = appPropertyLabelModelPath[i];
				String canonicalPathForModel = getCanonicalPathForAppProp(propName);
				pathsByType.put(modelTypes[i],
						canonicalPathForModel);
			}
			// Set only after every path resolves, so an IOException midway leaves the cache null
			// and the next call rebuilds it.
			modelTypeVSPathToModel = pathsByType;
		}
		// Returns null for a type with no entry.
		return modelTypeVSPathToModel.get(modelType);
	}

	private static String getCanonicalPathForAppProp(String propertyName) throws IOException {
		try {
			String pathToWebInf = getCanonicalPathToWEBINFDir();
			File file = new File(pathToWebInf, AppResources.getProperty(propertyName));
			// Canonical form removes . and .. segments.
			return file.getCanonicalPath();
		} 
		catch (IOException ex) {
			LOGGER.log(Level.SEVERE,
					"Exception occured while trying to determine the propertyName value path." +
					" PropName: . " + propertyName , ex);
			throw ex;
		}
	}

	// Parent directory of the context class loader's root resource
	private static String getCanonicalPathToWEBINFDir() throws IOException {
		String path;
		try {
			// getResource("") yields the class path root, for example .../WEB-INF/classes, whose
			// parent .../WEB-INF is returned below. Going through toURI decodes escaped characters
			// such as %20.
			path = new File(Thread.currentThread().getContextClassLoader().getResource("").toURI()).getPath();
		} catch (URISyntaxException ex) {
			throw new IOException(ex);
		}
		File serverHome = new File(path).getParentFile();
		return serverHome.getCanonicalPath();
	}
}

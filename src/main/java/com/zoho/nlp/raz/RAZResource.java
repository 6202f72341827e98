/*
 * Static entry point that records the base path and the default-implementation flag, then has
 * RAZUtil load properties, models and tracer users in that order. The loadRAZModels overloads fill
 * in missing arguments and all end in the two-argument form. Every public method is static
 * synchronized, so loads and dynamic-property updates run one at a time on the class lock.
 */
package com.zoho.nlp.raz;

import com.zoho.nlp.raz.util.RAZUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public abstract class RAZResource {
    public static Map<String,String> dynamicPropValueMap = new HashMap<>();
    public static Map<String,String> razProperties = null;
    public static Map<String,String> razServiceProperties = null;
    public static Boolean useDefaultImplementations = false;
    public static String basePath = null;
    private final static Logger LOGGER = Logger.getLogger(RAZResource.class.getName());

    public static synchronized void loadRAZModels(Boolean useDefaultImplementations) throws Exception {
        // Without a base path, RAZUtil's canonical WEB-INF directory path is used.
        String basePath = RAZUtil.getCanonicalPathToWEBINFDir();
        loadRAZModels(basePath,useDefaultImplementations);
    }
    public static synchronized void loadRAZModels(String basePath, Boolean useDefaultImplementations) throws Exception {
        // Both statics are assigned before any loading starts, so they keep the new values even if
        // a later load step throws.
        RAZResource.useDefaultImplementations = useDefaultImplementations;
        RAZResource.basePath = basePath;
        RAZUtil.loadNLPProperties();
        RAZUtil.loadNLPModelsUsingNLPProperites();
        RAZUtil.loadNLPTracerUsers();
    }

    public static synchronized void loadRAZModels(String basePath) throws Exception {
        loadRAZModels(basePath, false);
    }
    public static synchronized void loadRAZModels() throws Exception {
        loadRAZModels(false);
    }
    /**
     * Service properties load before the models, and this form always passes false for default
     * implementations.
     */
    public static synchronized void loadRAZModels(String basePath, String pathToServiceProperiesFile) throws Exception {
        RAZUtil.loadServiceProperties(pathToServiceProperiesFile);
        loadRAZModels(basePath);
    }
    public static synchronized void updateDynamicProp(HashMap<String,String> dynamicPropValue){
		// Replaces the whole map with the caller's map rather than merging into it.
		dynamicPropValueMap = dynamicPropValue;
	}
}

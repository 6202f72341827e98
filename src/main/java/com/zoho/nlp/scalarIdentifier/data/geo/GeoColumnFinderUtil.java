/*
 * Loads the geo model that the configured type selects and keeps a finder over it in a static
 * field, which getGeoColumnFinder hands out. loadGeoModel sets the finder only when the configured
 * path is present and, for type 0, when a model is read from it. The field is null until a load
 * succeeds, so callers of the getter must handle null. A later load that finds nothing keeps the
 * finder from an earlier load.
 */
package com.zoho.nlp.scalarIdentifier.data.geo;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngineConstants;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngineUtil;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.AdvDataStructureGeoColumnFinder;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model.GeoDataModelUtil;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoDataLuceneSearcher;
import com.zoho.nlp.scalarIdentifier.geo.lucene.GeoLuceneMatcher;
import com.zoho.nlp.scalarIdentifier.geo.lucene.LuceneGeoColumnFinder;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the geo model that SCALAR_IDENTIFIER_GEO_MODEL_TYPE names and holds the finder over it.
 */
public class GeoColumnFinderUtil {

    private static final Logger LOGGER = Logger.getLogger(GeoColumnFinderUtil.class.getName());

    public static final byte ADV_DATA_STRUCTURE_GEO_MODEL = 0;
    public static final byte LUCENE_GEO_MODEL = 1;

    /**
     * Null until a geo model is loaded.
     */
    private static GeoColumnFinderInterface geoColumnFinder = null;

    /**
     * Type 0 reads the serialized geo model at SCALAR_IDENTIFIER_GEO_MODEL_FILE_PATH, type 1 opens
     * the Lucene index at SCALAR_IDENTIFIER_GEO_INDEX_DIR_PATH. Without the path nothing is loaded.
     */
    public static synchronized void loadGeoModel() throws IOException {
        byte geoModelType = ScalarIdentifierEngineUtil.getGeoModelType();
        // A type other than these two constants loads nothing and leads to the warning below.
        if (geoModelType == LUCENE_GEO_MODEL) {
            String indexDir = ScalarIdentifierEngineUtil.getPathForProperty(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_GEO_INDEX_DIR_PATH_KEY);
            if (indexDir != null) {
                GeoLuceneMatcher.loadSearcher(new GeoDataLuceneSearcher(indexDir));
                geoColumnFinder = new LuceneGeoColumnFinder();
            }
        } else if (geoModelType == ADV_DATA_STRUCTURE_GEO_MODEL) {
            String modelFile = ScalarIdentifierEngineUtil.getPathForProperty(ScalarIdentifierEngineConstants.SCALAR_IDENTIFIER_GEO_MODEL_FILE_PATH_KEY);
            // A missing path skips reading. A null model leaves the finder as it was.
            DataMatchFinderModel geoModel = modelFile == null ? null : GeoDataModelUtil.loadGeoModel(modelFile);
            if (geoModel != null) {
                geoColumnFinder = new AdvDataStructureGeoColumnFinder(geoModel);
            }
        }
        // This checks the field, not this call's result, so a finder kept from an earlier load
        // prevents the warning.
        if (geoColumnFinder == null) {
            LOGGER.log(Level.WARNING, "No geo model loaded for geo model type {0}", geoModelType);
        }
    }

    /**
     * Null before any successful loadGeoModel call.
     */
    public static GeoColumnFinderInterface getGeoColumnFinder() {
        return geoColumnFinder;
    }
}

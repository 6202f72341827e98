/*
 * Serves column data from a data-model XML file at the fixed path RAZConstants.demo_DM_XML_PATH.
 * The file is parsed once into a static map that every instance and call shares. Each
 * getColumnDataHolder overload loads that map lazily on first use. It then passes either the whole
 * map or a per-cluster copy to ColumnDataUtil.getColumnDataHolder along with the current time. The
 * dbID given on the first loading call is the one handed to the parser, and later calls reuse the
 * loaded map whatever dbID they pass.
 */
package com.zoho.nlp.raz.columnvalueprocessor;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.datamodel.data.ColumnDataHolder;
import com.zoho.nlp.raz.datamodel.data.ColumnDataUtil;
import com.zoho.nlp.raz.datamodel.data.NLPColumnDataAPIInterface;
import com.zoho.nlp.raz.util.DataModelLoaderUtil;
import com.zoho.nlp.raz.util.RAZConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ColumnDataHandler2 implements NLPColumnDataAPIInterface {

    private static final Logger LOGGER = Logger.getLogger(ColumnDataHandler2.class.getName());
    /**
     * Stays null until the first load. After a failed load it holds an empty map, which is
     * non-null, so later calls do not retry the load and simply see no columns.
     */
    private static HashMap<IDHolder, com.zoho.nlp.datamodel.data.ColumnData> columnDataMap;

    /**
     * Opens the XML file and lets DataModelLoaderUtil build the map for dbID. Any exception, such
     * as a missing file or a parse error, is logged as SEVERE and leaves an empty map in place of
     * a partial one.
     */
    private static void loadColumnData(Long dbID) {
        InputStream iStream = null;
        try {
            iStream = new FileInputStream(new File(RAZConstants.demo_DM_XML_PATH));
            columnDataMap = DataModelLoaderUtil.getColumnDataFromXML(dbID, iStream);
        } catch (Exception ex) {
            columnDataMap = new HashMap<IDHolder, com.zoho.nlp.datamodel.data.ColumnData>();
            LOGGER.log(Level.SEVERE, "Unable to load the Column Data", ex);

        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(ColumnDataHandler2.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, HttpServletRequest request) {
        // The null check is what makes loading lazy, and it runs the load at most once unless
        // columnDataMap is reset elsewhere.
        if (columnDataMap == null) {
            ColumnDataHandler2.loadColumnData(dbID);
        }
        ColumnDataHolder columnDataHolder = ColumnDataUtil.getColumnDataHolder(columnDataMap,
                System.currentTimeMillis(), Boolean.TRUE, dbID, request);
        return columnDataHolder;
    }

    @Override
    public ColumnDataHolder getColumnDataHolder(Long dbID, Long clusterID, HttpServletRequest request) {
        if (columnDataMap == null) {
            ColumnDataHandler2.loadColumnData(dbID);
        }
        // A fresh map is built on each call, so filtering by cluster never alters the shared map.
        // For example, clusterID 3 keeps only the entries whose key reports cluster ID 3.
        HashMap<IDHolder, com.zoho.nlp.datamodel.data.ColumnData> clusterLevelcolumnDataMap = new HashMap<IDHolder, com.zoho.nlp.datamodel.data.ColumnData>();
        // The entry is iterated as a raw Map.Entry, which is why the key and value below need
        // explicit casts.
        for (Map.Entry entry : columnDataMap.entrySet()) {
            IDHolder key = (IDHolder) entry.getKey();
            com.zoho.nlp.datamodel.data.ColumnData val = (com.zoho.nlp.datamodel.data.ColumnData) entry.getValue();
            // Cluster IDs are compared with equals, not ==, so boxed values that are equal match.
            if (key.getClusterID().equals(clusterID)) {
                clusterLevelcolumnDataMap.put(key, val);
            }
        }
        ColumnDataHolder columnDataHolder = ColumnDataUtil.getColumnDataHolder(clusterLevelcolumnDataMap,
                System.currentTimeMillis(), Boolean.TRUE, dbID, request);
        return columnDataHolder;
    }

    @Override
    public Boolean isEnumDataModified(Long dbID, Long createdTime, HttpServletRequest request) {
        return Boolean.FALSE;
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getColumnData(IDHolder columnID, Boolean srlDataChecked, Long dbid, HttpServletRequest request) {
        return null;
    }

    @Override
    public Map<IDHolder, Set<String>> getColumnData(String dataThatStartsWith, Boolean srlDataChecked, Long dbid, HttpServletRequest request) {
        Map<IDHolder, Set<String>> dataMatches = new LinkedHashMap<IDHolder, Set<String>>();
        return dataMatches;
    }

    private ColumnDataHolder preProcessColumnData(HashMap<IDHolder, StringColumnData> columnVSDistinctData,
            Long dbID, HttpServletRequest request) {
        return null;
    }

    private com.zoho.nlp.datamodel.data.ColumnData getColumnData(ColumnData columnData) {

        com.zoho.nlp.datamodel.data.ColumnData refinedColumnData = null;
        return refinedColumnData;
    }

    @Override
    public Map<IDHolder, Set<String>> getColumnData(String dataThatStartsWith, Boolean srlDataChecked,
            Set<IDHolder> allowedIDHolders, Long dbid, HttpServletRequest request) {
        Map<IDHolder, Set<String>> dataMatches = new LinkedHashMap<IDHolder, Set<String>>();
        return dataMatches;
    }

    @Override
    public DBDataMatch[] getDataMatches(String query, Boolean srlDataChecked, Set<IDHolder> allowedIDHolder,
            Long dbID, HttpServletRequest request) {
        DBDataMatch[] dataMatches = new DBDataMatch[]{};
        return dataMatches;
    }

    @Override
    public DBDataMatch[] getDataMatches(String query, Boolean srlDataChecked, Set<IDHolder> allowedIDHolder,
            Long dbID, Long clusterID, HttpServletRequest request) {
        DBDataMatch[] dataMatches = new DBDataMatch[]{};
        return dataMatches;
    }

    @Override
    public com.zoho.nlp.datamodel.data.ColumnData getDataThatStartsWith(String dataThatStartsWith, Long dbId, Long tableId, Long colId, HttpServletRequest req) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}

package com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model;

import com.zoho.nlp.matchfinder.FinderTreeType;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.Util.PreProcessorUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoData;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcher;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoMatcherUtil;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoType;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoUtil;
import com.zoho.nlp.treedatastructure.TreeInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the geo dump and builds GeoData models from it.
 * extracts all the geo ids from the string
 * split the geo ids into geo id and geo type
 * and groups the data by geo id.
 * <p>
 * Assume that data is already cleaned and
 * there is no dataID without data and there is no comma in the input fo data types
 */
public class GeoDataModelUtil {
    private static final Logger LOGGER = Logger.getLogger(GeoDataModelUtil.class.getName());
    /**
     * Static and never reset, so the logged figure is a running total across all loads.
     */
    private static int count = 0;

    /**
     * Key of the geo DataMatchFinderModel.
     */
    public static final String GEO_MODEL_KEY = "GEO_DATA";

    /**
     * Builds the geo tree of the dump (GeoUtil.getGeoModel) and wraps it in a model for the data
     * matchers.
     *
     * @param fileName    the geo dump
     * @param onlyEnglish keep only names made of printable ASCII
     * @return model holding a ternary tree of the geo names
     */
    public static DataMatchFinderModel createGeoModel(String fileName, boolean onlyEnglish) {
        return toGeoModel(GeoUtil.getGeoModel(getGeoData(fileName, onlyEnglish)));
    }

    private static DataMatchFinderModel toGeoModel(TreeInterface tree) {
        DataMatchFinderModel dataMatchFinderModel = new DataMatchFinderModel(FinderTreeType.TERNARY, GEO_MODEL_KEY, 2);
        dataMatchFinderModel.tree = tree;
        return dataMatchFinderModel;
    }

    /**
     * method to get data points and it ids from the file and convert this data to GeoData model
     *
     * @param fileName
     * @param onlyEnglish
     * @return list of data as Geo Data model
     */
    public static GeoData[] getGeoData(String fileName, boolean onlyEnglish) {

        // Shape is geo ID, then name, then the type IDs seen for that name under that ID.
        Map<String, Map<String, List<Integer>>> geoDataMap = loadGeoData(fileName, onlyEnglish);

        List<GeoData> geoData = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<Integer>>> geoIDWithOrgDataAndGeoTypes : geoDataMap.entrySet()) {
            String geoID = geoIDWithOrgDataAndGeoTypes.getKey();
            Map<String, List<Integer>> orgDataWithDataTypes = geoIDWithOrgDataAndGeoTypes.getValue();

            String orgData = null;
            GeoType[] geoTypes = null;
            Map<String, GeoType[]> synonymDataVSGeoTypes = new HashMap<>();
            boolean isSynonym = false;
            // The first name in HashMap iteration order becomes the original and the rest become
            // synonyms, so file order does not decide which is which.
            for (Map.Entry<String, List<Integer>> orgDatumWithDataTypes : orgDataWithDataTypes.entrySet()) {
                String datum = orgDatumWithDataTypes.getKey();
                List<Integer> geoTypesID = orgDatumWithDataTypes.getValue();

                List<GeoType> tempGeoTypes = new ArrayList<>();
                for (int geoTypeID : geoTypesID) {
                    // Type IDs are narrowed to byte, so values outside -128..127 wrap; 300 becomes
                    // 44.
                    tempGeoTypes.add(GeoMatcherUtil.getGeoTypeValue((byte) geoTypeID));
                }

                if (!isSynonym) {
                    orgData = datum;
                    geoTypes = tempGeoTypes.toArray(new GeoType[tempGeoTypes.size()]);
                    isSynonym = true;
                } else {
                    synonymDataVSGeoTypes.put(datum, tempGeoTypes.toArray(new GeoType[tempGeoTypes.size()]));
                }
            }

            // Only true for an empty inner map, which loadGeoData never stores.
            if (orgData == null || geoTypes == null) {
                continue;
            }
            // A non-numeric geo ID throws NumberFormatException out of this method, since nothing
            // here catches it.
            GeoData geoDatum = new GeoData(orgData, geoTypes, synonymDataVSGeoTypes, Long.parseLong(geoID));
            geoData.add(geoDatum);
        }

        GeoData[] geoDataArray = new GeoData[geoData.size()];
        return geoData.toArray(geoDataArray);

    }

    /**
     * reads the geo data and the geo ids from the file
     * and creates in memory objects corresponds to the geo data for trie.
     *
     * @param fileName
     * @param onlyEnglish
     */
    @SuppressWarnings("PMD.AvoidPrintStackTrace")
    private static Map<String, Map<String, List<Integer>>> loadGeoData(String fileName, boolean onlyEnglish) {
        Map<String, Map<String, List<Integer>>> geoDataMap = new HashMap<>();

        String line = "";
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            line = br.readLine();
            while (line != null) {

                try {
                    // A line needs a name field and an ID field. The IDs are joined by "$$$$",
                    // each as "<geoID>_<typeID>", so "12_3$$$$40_5" adds type 3 under geo 12 and
                    // type 5 under geo 40.
                    String[] splitted = PreProcessorUtil.splitByDoubleQuotesAndComma(line);
                    String orgData = splitted[0];
                    String[] ids = splitted[1].split("\\$\\$\\$\\$");
                    // With onlyEnglish, a name holding any rejected character drops the whole
                    // line.
                    if (!onlyEnglish || isEnglishWord(orgData)) {
                        for (String id : ids) {
                            String[] temp = id.split("_");
                            String geoID = temp[0];
                            // A missing type part throws and is caught per line, but IDs earlier
                            // on that line were already added. Parts after the second "_" are
                            // ignored.
                            Integer geoType = Integer.parseInt(temp[1]);

                            Map<String, List<Integer>> orgNameVSGeoTypes;
                            if (geoDataMap.containsKey(geoID)) {
                                orgNameVSGeoTypes = geoDataMap.get(geoID);
                            } else {
                                orgNameVSGeoTypes = new HashMap<>();
                            }
                            List<Integer> geoTypes;
                            if (orgNameVSGeoTypes.containsKey(orgData)) {
                                geoTypes = orgNameVSGeoTypes.get(orgData);
                            } else {
                                geoTypes = new ArrayList<>();
                            }
                            // Duplicates are kept, so a repeated name, ID and type adds the same
                            // type again.
                            geoTypes.add(geoType);
                            // Both puts register newly created containers; for existing ones they
                            // store the same object again.
                            orgNameVSGeoTypes.put(orgData, geoTypes);
                            geoDataMap.put(geoID, orgNameVSGeoTypes);
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Error while loading the data in the geo dump" + line + ex.getMessage());
                }
                line = br.readLine();
            }


        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error while creating trie for geo data " + line + ex.getMessage());
            throw new IllegalStateException("Error while creating trie for geo data", ex);
        }
        LOGGER.log(Level.WARNING, "count of english words :" + count);
        return geoDataMap;
    }

    private static boolean isEnglishWord(String orgData) {
        for (int i = 0; i < orgData.length(); i++) {
            if (!isEnglishChar(orgData.charAt(i))) {
                return false;
            }
        }
        // Counted only when the whole name passes, which happens only with onlyEnglish set.
        count++;
        return true;
    }

    private static boolean isEnglishChar(char character) {
        //Printable ASCII characters except single quote and grave accent
        if (character < 32 || character > 126 || character == 39 || character == 96) {
            return false;
        }
        return true;
    }

    /**
     * loads the geo tree saved by GeoDataModelCreator into GeoMatcher
     *
     * @param fileName file where the tree is saved
     */
    @SuppressWarnings("PMD.AvoidPrintStackTrace")
    public static void loadGeoTrieFromFile(String fileName) {
        try (FileInputStream file = new FileInputStream(fileName)) {
            ObjectInputStream in = new ObjectInputStream(file);  //NOPMD   resource leak not a problem
            try {
                // A file holding another type fails the cast here, and the ClassCastException is
                // logged below.
                TreeInterface treeInterface = (TreeInterface) in.readObject();
                GeoMatcher.loadGeoModel(treeInterface);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception will loading GeoModel" + e.getMessage());
            } finally {
                file.close();
                in.close();
            }



        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception will loading GeoModel" + ex.getMessage());
        }
    }

    /**
     * loads the model saved from createGeoModel, or the bare tree GeoDataModelCreator saves
     * (wrapped as createGeoModel wraps it); its tree also goes to GeoMatcher
     *
     * @param fileName file where the model or tree is saved
     * @return the model, or null when the file cannot be read as one
     */
    public static DataMatchFinderModel loadGeoModel(String fileName) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(fileName))) {
            Object saved = in.readObject();
            DataMatchFinderModel dataMatchFinderModel = saved instanceof TreeInterface ? toGeoModel((TreeInterface) saved) : (DataMatchFinderModel) saved;
            GeoMatcher.loadGeoModel(dataMatchFinderModel.getTree());
            return dataMatchFinderModel;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while loading GeoModel " + ex.getMessage());
        }
        return null;
    }

    /**
     * drops the model from the memory
     */
    public static void dropAdvDataStructureGeoModel() {

        GeoMatcher.dropGeoModel();


    }

}

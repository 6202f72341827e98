/*
 * Infers what a table column holds, either from its names or from its values. Static loading reads
 * a key=value properties file under a base path into a shared map. Only if that map exists does it
 * load the English dictionary, keyword list and geo model. Name-based lookups go through keyword
 * matching, sample-value validation and function validation, and they need exactly one surviving
 * match to give a typed result. Value-based detection runs a fixed sequence of type checks and
 * keeps the first that passes.
 */
package com.zoho.nlp.scalarIdentifier;

import com.zoho.nlp.matchfinder.englishdict.EnglishDictUtil;
import com.zoho.nlp.scalarIdentifier.Util.ColumnInfoFinderUtil;
import com.zoho.nlp.scalarIdentifier.Util.FileUtil;
import com.zoho.nlp.scalarIdentifier.data.geo.GeoColumnFinderUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.scalarIdentifier.meta.KeywordBasedColumnTypeFinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScalarIdentifierEngine {
    /**
     * Null until the properties file is read. It is filled at most once and never reread, and a
     * non-null map is what lets the models load. ScalarIdentifierEngineUtil falls back to it for
     * keys missing from app.properties.
     */
    public static Map<String, String> scalarIdentifierPropertiesMap = null;

    private static final Logger LOGGER = Logger.getLogger(ScalarIdentifierEngine.class.getName());
    /**
     * Base for relative paths from the properties file; while it is null, the properties file is
     * not read at all.
     */
    public static String basePath = null;

    /**
     * Uses the parent of the context class loader's root resource as base path, so a classes
     * folder such as /app/WEB-INF/classes gives /app/WEB-INF. Errors are logged, not thrown, so a
     * null map is the only sign that loading failed.
     */
    public static synchronized void loadScalarIdentifierEngineModels() {
        try {
            basePath = ScalarIdentifierEngineUtil.getCanonicalPathToWEBINFDir();
            loadScalarIdentifierProperties();
            loadScalarIdentifierModelFromProp();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while loading RAZ properties and resources", e);
        }
    }

    /**
     * Takes a caller-chosen base path instead. The models load again on every call, while the
     * properties map keeps whatever an earlier call read.
     */
    public static synchronized void loadScalarIdentifierEngineModels(String basePath) {
        try {
            ScalarIdentifierEngine.basePath = basePath;
            loadScalarIdentifierProperties();
            loadScalarIdentifierModelFromProp();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while loading RAZ properties and resources", e);
        }
    }

    /**
     * Reads the file only when no map exists yet and a base path is set. If the file is missing,
     * the map stays null, so the model loading is skipped as well.
     */
    private static synchronized void loadScalarIdentifierProperties() {
        try {
            if (scalarIdentifierPropertiesMap == null) {
                if (basePath != null) {
                    String razPropertiesFilePath = ScalarIdentifierEngineUtil.getFullPath(ScalarIdentifierEngineUtil.getScalarEnginePropertiesFileName(), basePath);
                    File file=new File(razPropertiesFilePath);
                    if(file.exists()&&razPropertiesFilePath != null) {
                        String[] razProperties = FileUtil.readFile(razPropertiesFilePath);
                        addProperties(razProperties);
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while reading nlp properties");
        }
    }

    /**
     * Needs the properties map because the file paths come from getPathForProperty, which tries
     * app.properties first and this map second. Loading runs in a fixed order: dictionary, then
     * keywords, then geo. A failure stops the later loaders and is logged without the exception.
     */
    private static synchronized void loadScalarIdentifierModelFromProp() {
        try {
                if (scalarIdentifierPropertiesMap != null) {
                    EnglishDictUtil.loadEnglishDictTrie(ScalarIdentifierEngineUtil.getEnglishDictFilePath());
                    KeywordBasedColumnTypeFinder.loadKeywords(ScalarIdentifierEngineUtil.getPathToKeyWordFile());
                    GeoColumnFinderUtil.loadGeoModel();
                }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while loading scalaridentifier models");
        }
    }

    /**
     * Keeps only lines that split into exactly two parts, without trimming. For example, "A=b"
     * maps A to b, while "A=b=c" splits into three parts and "A=" into one, so both of those are
     * dropped.
     */
    private static synchronized void addProperties(String[] values) {
        if (scalarIdentifierPropertiesMap == null) {
            scalarIdentifierPropertiesMap = new HashMap<>();
            if (values != null) {
                for (String value : values) {
                    if (value != null && !value.isEmpty()) {
                        String[] keyValues = value.split("=");
                        if (keyValues.length == 2) {
                            scalarIdentifierPropertiesMap.put(keyValues[0], keyValues[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Name-only lookup: it passes an empty sample array to the full version.
     */
    public PredictedScalarInfo findScalarInfo(List<String> columnName, ColumnBaseType columnBaseType,
                                                     boolean useSplitter) {
        return findScalarInfo(columnName, new String[0], columnBaseType, useSplitter);
    }

    /**
     * ColumnInfoValidator filters the keyword matches for the names against the samples. Taken
     * together, the size and emptiness tests mean only a single survivor is returned, after
     * function validation against the base type. No survivors or several give UNIDENTIFIED with
     * FALSE as the last argument.
     */
    public PredictedScalarInfo findScalarInfo(List<String> columnName, String[] sampleData,
                                                     ColumnBaseType columnBaseType, boolean useSplitter) {
        List<PredictedScalarInfo> finalMatches = KeywordBasedColumnTypeFinder.findMatchedScalarInfoForColumnNames(columnName, columnBaseType, useSplitter);
        finalMatches = ColumnInfoValidator.validateColumnInfo(finalMatches, sampleData);
        if (finalMatches != null && finalMatches.size()<=1 && !finalMatches.isEmpty()) {
            PredictedScalarInfo predictedScalarInfo = finalMatches.get(0);
            return ColumnInfoFinderUtil.validateFunctionFromPredictedScalarInfo(predictedScalarInfo, columnBaseType);
        }
        return new PredictedScalarInfo(Datatype.UNIDENTIFIED, null, null,Boolean.FALSE);
    }

    /**
     * Batch by index: entry i of fields is the name list for column i and pairs with
     * columnBaseType[i]. That array must therefore be at least as long as fields.
     */
    public PredictedScalarInfo[] findScalarInfo(ArrayList<String[]> fields, ColumnBaseType[] columnBaseType,
                                                boolean useSplitter) {
        PredictedScalarInfo[] predictedScalarInfos = new PredictedScalarInfo[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            predictedScalarInfos[i] = findScalarInfo(Arrays.asList(fields.get(i)), columnBaseType[i], useSplitter);
        }
        return predictedScalarInfos;
    }

    /**
     * Works as the batch above, with sampleData.get(i) as the values for column i; all three
     * collections must cover every index of fields.
     */
    public PredictedScalarInfo[] findScalarInfo(ArrayList<String[]> fields, ArrayList<String[]> sampleData,
                                                ColumnBaseType[] columnBaseType, boolean useSplitter) {
        PredictedScalarInfo[] predictedScalarInfos = new PredictedScalarInfo[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            predictedScalarInfos[i] = findScalarInfo(Arrays.asList(fields.get(i)), sampleData.get(i), columnBaseType[i],
                                                    useSplitter);
        }
        return predictedScalarInfos;
    }

    public PredictedScalarInfo findScalarInfo(String data) {
        return findScalarInfo(new String[]{data});
    }

    /**
     * Value-only detection. The properties gathered during detection are dropped here, so the
     * result carries only the datatype.
     */
    public PredictedScalarInfo findScalarInfo(String[] data) {
        Map<String, Object> typeProperties = new HashMap();

        Datatype dataType = identifyDataType(data, typeProperties);

        return new PredictedScalarInfo(dataType, null, null, null);
    }

    public PredictedScalarInfo[] findScalarInfo(String[][] data) {
        PredictedScalarInfo[] predictedScalarInfo = new PredictedScalarInfo[data.length];
        for (int i = 0; i < data.length; i++) {
            predictedScalarInfo[i] = findScalarInfo(data[i]);
        }
        return predictedScalarInfo;
    }

    /**
     * Runs the checks in a fixed order and returns the first that passes, so the order settles
     * overlaps: a column that passes the positive-number check never reaches NUMBER or
     * DECIMAL_NUMBER. Data that passes the BOOLEAN check is reported as PLAIN, as is data that
     * passes nothing. Extra details go into properties under DATEFORMAT, CURRENCYINFO or
     * GEOCOLROLEDET.
     */
    private Datatype identifyDataType(String[] data, Map<String, Object> properties) {
        Datatype dataType = Datatype.UNIDENTIFIED;
        char[] localDel = {'\0'};
        String[] currencyInfoTemp = new String[3];
        Set<String> dateFormat = new HashSet<>();
        Integer geoColRoleDet = 0;
        if (ColumnInfoValidator.isType(Datatype.BOOLEAN, data, localDel)) {
            dataType = Datatype.PLAIN;
        } else if (ColumnInfoValidator.isDate(data, dateFormat)) {
            dataType = Datatype.DATE;
            properties.put("DATEFORMAT", dateFormat);
        } else if (ColumnInfoValidator.isType(Datatype.POSITIVE_NUMBER, data, localDel)) {
            dataType = Datatype.POSITIVE_NUMBER;
        } else if (ColumnInfoValidator.isType(Datatype.NUMBER, data, localDel)) {
            dataType = Datatype.NUMBER;
        } else if (ColumnInfoValidator.isType(Datatype.DECIMAL_NUMBER, data, localDel)) {
            // Coordinates are only tried for decimal columns with at least 50 values, latitude
            // before longitude. A column of 49 decimal values therefore always ends as
            // DECIMAL_NUMBER.
            if (data.length >= 50 && ColumnInfoValidator.isGeoLatNum(data, geoColRoleDet)) {
                dataType = Datatype.GEO;
                properties.put("GEOCOLROLEDET", geoColRoleDet);
            } else if (data.length >= 50 && ColumnInfoValidator.isGeoLngNum(data, geoColRoleDet)) {
                dataType = Datatype.GEO;
                properties.put("GEOCOLROLEDET", geoColRoleDet);
            } else {
                dataType = Datatype.DECIMAL_NUMBER;
            }
        } else if (ColumnInfoValidator.isCurrency(data, currencyInfoTemp, localDel)) {
            properties.put("CURRENCYINFO", currencyInfoTemp);
            dataType = Datatype.CURRENCY;
        } else if (ColumnInfoValidator.isType(Datatype.PERCENT, data, localDel)) {
            dataType = Datatype.PERCENT;
        } else if (ColumnInfoValidator.isType(Datatype.EMAIL, data, null)) {
            dataType = Datatype.EMAIL;
        } else if (ColumnInfoValidator.isType(Datatype.URL, data, null)) {
            dataType = Datatype.URL;
        } else if (ColumnInfoValidator.isType(Datatype.MULTI_LINE, data, null)) {
            dataType = Datatype.MULTI_LINE;
        } else if (ColumnInfoValidator.isGeo(data, geoColRoleDet)) {
            dataType = Datatype.GEO;
            properties.put("GEOCOLROLEDET", geoColRoleDet);
        } else {
            dataType = Datatype.PLAIN;
        }
        return dataType;
    }

}

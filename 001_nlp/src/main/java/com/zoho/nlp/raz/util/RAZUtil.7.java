package com.zoho.nlp.raz.util;

import com.adventnet.iam.xss.IAMEncoder;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.finder.dbmeta.RankStage;
import com.zoho.nlp.finder.idholder.RankHolder;
import com.zoho.nlp.raz.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.raz.dataholder.EntityType;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;

/*
 * Helper methods for picking best-fit metadata columns, resolving geo, date and
 * numeric columns, writing files and XML, managing resource paths, and building
 * entity-to-table ID maps.
 */
public class RAZUtil {

    private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

    public static Boolean isEntityScalarTypeNumeric(Datatype datatype) {
        return getNumberMeasureDatatypes().contains(datatype);
    }

    /**
     * Returns a non-null Boolean.
     */
    public static Boolean isColumnEntity(String entity) {
        if (TemplateConstants.COLUMN_ENTITIES_SET.contains(entity)) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Returns the first measure entity that has no column ID (a table-level measure) and whose
     * Function-stage rank is exactly 1.0. Any other rank, such as 0.99, is skipped. Exceptions are
     * logged and give null.
     */
    private static MetaDataInformation getTableMeasure(MapperCombination mapperCombination, Long dbID, HttpServletRequest request) {
        try {
            if (mapperCombination != null) {
                EntityInformation[] measureEntityInfoArr = mapperCombination.getMeasureEntityInformation();
                for (EntityInformation entityInfo : measureEntityInfoArr) {
                    MetaDataInformation metaDataInfo = entityInfo.getMetaDataInformation();
                    Long columnID = metaDataInfo.getColumnID();
                    RankHolder rankHolder = metaDataInfo.getRank(RankStage.Function);
                    if (columnID == null && rankHolder != null) {
                        Double functionRank = rankHolder.getRank();
                        if (functionRank != null && functionRank.equals(1.0)) {
                            // columnID is always null here, so the candidate is looked up at table
                            // level.
                            return DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
                        }
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting the table measure column for applying top bot", e);
        }
        return null;
    }

    /**
     * Falls back in a fixed order: numeric columns already in the combination, then a table-level
     * measure, then ranked associated columns. totalColumns is not read; without a combination,
     * the ranked pick runs over the whole dataset. Any exception yields an empty array.
     */
    public static MetaDataInformation[] getBestNumericColumns(MapperCombination mapperCombination, Integer totalColumns, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            if (mapperCombination != null) {
                MetaDataInformation[] existingNumericCols = getExistingNumericColumns(mapperCombination, dbID, request);
                if (existingNumericCols.length > 0) {
                    return existingNumericCols;
                }

                MetaDataInformation tableMeasureColumn = getTableMeasure(mapperCombination, dbID, request);
                if (tableMeasureColumn != null) {
                    return new MetaDataInformation[]{tableMeasureColumn};
                }
                List<MetaDataInformation> numericColumns = DataModelAPI.getBestAssociatedColumns(mapperCombination, getNumberMeasureColumnTypes(), EntityType.NUMERIC_CRITERIA, RAZConstants.IMPLICIT_COLUMNS_COUNT, Boolean.TRUE, dbID, clusterID, request);
                return numericColumns.toArray(new MetaDataInformation[numericColumns.size()]);
            } else {
                MetaDataInformation[] numericColumns = new MetaDataInformation[0];
                numericColumns = DataModelAPI.getBestColumns(getNumberMeasureColumnTypes(), RAZConstants.IMPLICIT_COLUMNS_COUNT, dbID, clusterID, request);
                return numericColumns;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting best numeric columns", e);
        }
        return new MetaDataInformation[0];
    }

    /**
     * Copies only the unique ID; every other field of the destination is left as it was.
     */
    public static void copyID(MetaDataInformation sourceMetaDataInfo, MetaDataInformation destinationMetaDataInfo) {
        destinationMetaDataInfo.setUniqueID(sourceMetaDataInfo.getUniqueID());
    }

    /**
     * Several combinations get one implicit column each; a single combination, or an empty array,
     * gets the configured count.
     */
    public static int getNumberofImplicitColumns(MapperCombination[] mapperCombinations) {
        if (mapperCombinations.length > 1) {
            return 1;
        } else {
            return RAZConstants.IMPLICIT_COLUMNS_COUNT;
        }
    }

    public static MetaDataInformation getBestDateColumn(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        MetaDataInformation[] bestDateColumns = getBestDateColumns(mapperCombination, dbID, clusterId, request);
        if (bestDateColumns.length > 0) {
            return bestDateColumns[0];
        }
        return null;
    }

    /**
     * Trims to the first limitColumns entries. For example, 5 candidates with a limit of 2 give
     * the first two, and a limit of 0 or less gives an empty array. A null limit throws when
     * unboxed.
     */
    public static MetaDataInformation[] getBestDateColumns(MapperCombination mapperCombination, Integer limitColumns, Long dbID, Long clusterID, HttpServletRequest request) {
        MetaDataInformation[] bestDateColumns = getBestDateColumns(mapperCombination, dbID, clusterID, request);
        List<MetaDataInformation> metaDataInfoList = new ArrayList<>();
        for (int i = 0; i < bestDateColumns.length && i < limitColumns; i++) {
            metaDataInfoList.add(bestDateColumns[i]);
        }
        return metaDataInfoList.toArray(new MetaDataInformation[metaDataInfoList.size()]);
    }

    /**
     * The date column already in the combination wins. When one exists, its own cluster ID
     * replaces the clusterID argument. A null combination throws inside the lookup and ends up as
     * an empty array.
     */
    public static MetaDataInformation[] getBestDateColumns(MapperCombination mapperCombination, Long dbID, Long clusterID, HttpServletRequest request) {
        try {
            MetaDataInformation existingDateCol = getExistingDateColumn(mapperCombination);
            if (existingDateCol != null) {
                clusterID = existingDateCol.getClusterID();
                Long tableID = existingDateCol.getTableID();
                Long columnID = existingDateCol.getColumnID();
                return new MetaDataInformation[]{DataModelAPI.getMetaCandidate(dbID, clusterID, tableID, columnID, request)};
            }
            List<MetaDataInformation> dateColumns = DataModelAPI.getBestAssociatedColumns(mapperCombination, getDateDimensionColumnTypes(), EntityType.DATE_CRITERIA, Boolean.TRUE, dbID, clusterID, request);
            return dateColumns.toArray(new MetaDataInformation[dateColumns.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding best column", e);
        }
        return new MetaDataInformation[0];
    }

    /**
     * Searches dimensions first, then criteria, then measures, and returns the first match.
     */
    private static MetaDataInformation getExistingDateColumn(MapperCombination mapperCombination) {
        if (mapperCombination.getDimensionEntityInformation().length > 0) {
            EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
            MetaDataInformation dateDimCol = getDateCol(dimColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        if (mapperCombination.getCriteriaEntityInformation().length > 0) {
            EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
            MetaDataInformation dateDimCol = getDateCol(criteriaColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        if (mapperCombination.getMeasureEntityInformation().length > 0) {
            EntityInformation[] measureColInfoArr = mapperCombination.getMeasureEntityInformation();
            MetaDataInformation dateDimCol = getDateCol(measureColInfoArr);
            if (dateDimCol != null) {
                return dateDimCol;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty array, when a dimension already holds a geo column, and also on
     * any exception. Callers must tell null apart from an empty result.
     */
    public static MetaDataInformation[] getBestGeoColumns(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        try {
            MetaDataInformation existingGeoDimensionCol = getExistingGeoDimensionColumns(mapperCombination);
            if (existingGeoDimensionCol != null) {
                return null;
            }

            Set<ColumnType> columnTypesArr = new HashSet<>();
            columnTypesArr.add(ColumnType.GEO);
            Set<Datatype> scalarTypesArr = RAZConstants.WHERE_SCALAR_TYPE_SET;
            // At most 10 candidates are requested, before the filtering below.
            List<MetaDataInformation> bestGeoColumnsArr = DataModelAPI.getBestColumnsForWhType(mapperCombination, columnTypesArr, scalarTypesArr, 10, EntityType.MEASURE, dbID, clusterId, request);
            // Only the single geo column found among the criteria is excluded. For example, if
            // candidates are columns 4, 5 and 6 and a criteria geo column is 5, the result is 4
            // and 6.
            HashSet<Long> existingColumIds = new HashSet<>();
            MetaDataInformation existingGeoFilterCol = getExistingGeoFilterColumns(mapperCombination);
            if (existingGeoFilterCol != null) {
                Long columnID = existingGeoFilterCol.getColumnID();
                existingColumIds.add(columnID);
            }
            List<MetaDataInformation> filteredColumnsArr = new ArrayList<>();
            for (MetaDataInformation metaDataInformation : bestGeoColumnsArr) {
                if (existingColumIds.contains(metaDataInformation.getColumnID())) {
                    continue;
                }
                filteredColumnsArr.add(metaDataInformation);
            }
            bestGeoColumnsArr = filteredColumnsArr;
            return bestGeoColumnsArr.toArray(new MetaDataInformation[bestGeoColumnsArr.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding best column", e);
        }
        return null;
    }

    /**
     * The column-type set is left empty, so candidates are chosen by the NAME scalar type alone,
     * capped at 10. Returns null on any exception.
     */
    public static MetaDataInformation[] getBestPersonColumns(MapperCombination mapperCombination, Long dbID, Long clusterId, HttpServletRequest request) {
        try {

            HashSet<ColumnType> columnTypesArr = new HashSet<>();
            HashSet<Datatype> scalarTypesArr = new HashSet<>();
            scalarTypesArr.add(Datatype.NAME);
            List<MetaDataInformation> bestPersonColumnsArr = DataModelAPI.getBestColumnsForWhType(mapperCombination, columnTypesArr, scalarTypesArr, 10, EntityType.MEASURE, dbID, clusterId, request);

            return bestPersonColumnsArr.toArray(new MetaDataInformation[bestPersonColumnsArr.size()]);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding best person column", e);
        }
        return null;
    }

    public static MetaDataInformation getExistingGeoFilterColumns(MapperCombination mapperCombination) {
        if (mapperCombination != null) {
            if (mapperCombination.getCriteriaEntityInformation().length > 0) {
                EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
                MetaDataInformation dateDimCol = getGeoCol(criteriaColInfoArr);
                if (dateDimCol != null) {
                    return dateDimCol;
                }
            }
        }

        return null;
    }

    public static MetaDataInformation getExistingGeoDimensionColumns(MapperCombination mapperCombination) {
        if (mapperCombination != null) {
            if (mapperCombination.getDimensionEntityInformation().length > 0) {
                EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
                MetaDataInformation dateDimCol = getGeoCol(dimColInfoArr);
                if (dateDimCol != null) {
                    return dateDimCol;
                }
            }
        }
        return null;
    }

    /**
     * Skips entities without a column ID. An entity matches by column type GEO or by any
     * geographic scalar type, so a column typed otherwise but holding a country scalar still
     * counts.
     */
    private static MetaDataInformation getGeoCol(EntityInformation[] entityInfoArr) {
        for (EntityInformation entityInfo : entityInfoArr) {
            Long columnID = entityInfo.getMetaDataInformation().getColumnID();
            if (columnID != null) {
                Datatype scalarType = entityInfo.getMetaDataInformation().getScalarType();
                if (entityInfo.getMetaDataInformation().getColumnType() == ColumnType.GEO) {
                    return entityInfo.getMetaDataInformation();
                } else if (scalarType != null && (scalarType == Datatype.GEO || scalarType == Datatype.CONTINENT
                        || scalarType == Datatype.COUNTRY || scalarType == Datatype.STATE_PROVINCE
                        || scalarType == Datatype.COUNTY || scalarType == Datatype.CITY_TOWN)) {
                    return entityInfo.getMetaDataInformation();
                }
            }
        }
        return null;
    }

    private static MetaDataInformation[] getExistingNumericColumns(MapperCombination mapperCombination, Long dbID, HttpServletRequest request) {
        MetaDataInformation[] numericMeaCols;
        if (mapperCombination.getMeasureEntityInformation().length > 0) {
            EntityInformation[] measureColInfoArr = mapperCombination.getMeasureEntityInformation();
            numericMeaCols = getNumericCols(measureColInfoArr, dbID, request);
            if (numericMeaCols != null) {
                return numericMeaCols;
            }
        }
        // Measure entities are searched first, then criteria, then dimensions.
        if (mapperCombination.getCriteriaEntityInformation().length > 0) {
            EntityInformation[] criteriaColInfoArr = mapperCombination.getCriteriaEntityInformation();
            numericMeaCols = getNumericCols(criteriaColInfoArr, dbID, request);
            if (numericMeaCols != null) {
                return numericMeaCols;
            }
        }
        if (mapperCombination.getDimensionEntityInformation().length > 0) {
            EntityInformation[] dimColInfoArr = mapperCombination.getDimensionEntityInformation();
            numericMeaCols = getNumericCols(dimColInfoArr, dbID, request);
            if (numericMeaCols != null) {
                return numericMeaCols;
            }
        }
        return new MetaDataInformation[0];
    }

    /**
     * Only ColumnType.DATE matches here; scalar types are not considered.
     */
    private static MetaDataInformation getDateCol(EntityInformation[] entityInfoArr) {
        for (EntityInformation entityInfo : entityInfoArr) {
            Long columnID = entityInfo.getMetaDataInformation().getColumnID();
            if (columnID != null && entityInfo.getMetaDataInformation().getColumnType() == ColumnType.DATE) {
                return entityInfo.getMetaDataInformation();
            }
        }
        return null;
    }

    /**
     * Keeps every numeric entity in input order. Each one is re-fetched through getMetaCandidate,
     * so the returned objects are lookup results, not the entity's own metadata. An input with no
     * numeric entities gives an empty array, never null.
     */
    private static MetaDataInformation[] getNumericCols(EntityInformation[] entityInfoArr, Long dbID, HttpServletRequest request) {
        List<MetaDataInformation> metaDataInfoList = new ArrayList<>();
        for (EntityInformation entityInfo : entityInfoArr) {
            ColumnType columnType = entityInfo.getMetaDataInformation().getColumnType();
            MetaDataInformation metaDataInfo = entityInfo.getMetaDataInformation();
            if (isEntityTypeNumeric(columnType)) {
                metaDataInfoList.add(DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request));
            }
        }
        return metaDataInfoList.toArray(new MetaDataInformation[metaDataInfoList.size()]);
    }

    private static MetaDataInformation getNumericCol(EntityInformation[] entityInfoArr, Long dbID, HttpServletRequest request) {
        for (EntityInformation entityInfo : entityInfoArr) {
            ColumnType columnType = entityInfo.getMetaDataInformation().getColumnType();
            MetaDataInformation metaDataInfo = entityInfo.getMetaDataInformation();
            if (isEntityTypeNumeric(columnType)) {
                return DataModelAPI.getMetaCandidate(dbID, metaDataInfo.getClusterID(), metaDataInfo.getTableID(), metaDataInfo.getColumnID(), request);
            }
        }
        return null;
    }

    /**
     * Only the entity text is HTML-encoded. It is padded with one space on each side inside the
     * span.
     */
    public static String getHtmlSpan(String entity, String color) {
        return "<span style=\"color: " + color + ";\"> " + IAMEncoder.encodeHTML(entity) + " </span>";
    }

    public static void writeToFile(String line, String file) {
        writeToFile(line, file, Boolean.TRUE);
    }

    /**
     * Each call opens, writes one line plus a newline, and closes the file. Append is the default
     * through the two-argument overload. Any failure is caught and the method returns normally.
     */
    public static void writeToFile(String line, String file, Boolean append) {
        try {
            File outputSingleDatePattern = new File(file);
            BufferedWriter br = new BufferedWriter(new FileWriter(outputSingleDatePattern, append));
            br.write(line);
            br.write("\n");
            br.close();
        } catch (Exception e) {
        }
    }

    /**
     * The indent-amount key is an Apache serializer property that sets a four-space indent. An
     * unsupported property or a transform failure returns false instead of throwing.
     */
    public static Boolean writeToXMLFile(File file, Document doc) {
        try {
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.INDENT, "yes");
            tf.setOutputProperty(OutputKeys.METHOD, "xml");
            tf.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource domSource = new DOMSource(doc);
            StreamResult sr = new StreamResult(file);
            tf.transform(domSource, sr);
            return true;
        } catch (IllegalArgumentException | TransformerException e) {
            return false;
        }
    }

    /**
     * Reads the property only while the cached path is null. If the property itself is null, it is
     * read again on every call.
     */
    public static String getPathToResources() throws IOException {
        if (RAZConstants.trainingDictionaryResourcePath == null) {
            setPathToResources(getPropertyValue("TRAINING_RESOURCE_PATH"));
        }
        return RAZConstants.trainingDictionaryResourcePath;
    }

    /**
     * Every training file path below is built from this value. Setting it overrides the property.
     */
    public static void setPathToResources(String pathToResources) throws IOException {
        RAZConstants.trainingDictionaryResourcePath = pathToResources;
    }

    /**
     * Paths are joined with "/" onto the resource directory.
     */
    public static String getPathToTrainingDictionaryFile() throws IOException {
        return getPathToResources() + "/training_dictionary.xml";
    }

    public static String getPathToTrainingConfictingTagsFile() throws IOException {
        return getPathToResources() + "/conflicting_tags.txt";
    }

    public static String getPathToPOSTrainFileForNER() throws IOException {
        return getPathToResources() + "/training_pos_dictionary.txt";
    }

    public static String getPathToTokenClassFeatureTrainFileForNER() throws IOException {
        return getPathToResources() + "/training_tokenclass_dictionary.txt";
    }

    /**
     * Works like getPathToResources but uses its own cached field and property.
     */
    public static String getPathToStringCriteriaResources() throws IOException {
        if (RAZConstants.stringCriteriaTrainingDictionaryResourcePath == null) {
            setPathToStringCriteriaResources(getPropertyValue("STRING_CRITERIA_TRAINING_RESOURCE_PATH"));
        }
        return RAZConstants.stringCriteriaTrainingDictionaryResourcePath;
    }

    public static void setPathToStringCriteriaResources(String pathToResources) throws IOException {
        RAZConstants.stringCriteriaTrainingDictionaryResourcePath = pathToResources;
    }

    public static String getPathToStringCriteriaTrainingDictionaryFile() throws IOException {
        return getPathToStringCriteriaResources() + "/training_dictionary.xml";
    }

    /**
     * These detector files come straight from properties, with no caching and no base directory.
     */
    public static String getPathToTokenClassFeatureTrainFileForDateDetectorNER() throws IOException {
        return getPropertyValue("DATE_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForStringDetectorNER() throws IOException {
        return getPropertyValue("STRING_DETECTOR_TOKEN_CLASS_FILE");
    }

    public static String getPathToTokenClassFeatureTrainFileForNumericDetectorNER() throws IOException {
        return getPropertyValue("NUMERIC_DETECTOR_TOKEN_CLASS_FILE");
    }

    /**
     * Groups table IDs by key-type bucket. Only valid tokens bound to exactly one metadata entry
     * count. Value spans are filed under their key bucket, and unlisted span types are ignored.
     * For example, a "criteria" span on table 7 and a "stringcriteriakey" span on tables 9 and 7
     * give {"stringcriteriakey": {7, 9}}.
     */
    public static Map<String, HashSet<Long>> getEntityWiseTableIDS(ASSpan[] asSpanArr) {
        Map<String, HashSet<Long>> entityWiseTableIDS = new HashMap<>();
        for (ASSpan asSpan : asSpanArr) {
            String asSpanType = asSpan.getSpanType();
            if (asSpan.isValidToken()) {
                MetaDataInformation[] metaDataInformation = asSpan.getMetaInfo();
                if (metaDataInformation.length == 1) {
                    Long tableID = metaDataInformation[0].getTableID();
                    if (asSpanType.equals("dimension") || asSpanType.equals("measure") || asSpanType.equals("stringcriteriakey")
                            || asSpanType.equals("datecriteriakey") || asSpanType.equals("numericcriteriakey")) {
                        updateEntityTableIDMap(asSpanType, tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("datefunction") || asSpanType.equals("datefunctiontype2")) {
                        updateEntityTableIDMap("dimension", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("datecriteria")) {
                        updateEntityTableIDMap("datecriteriakey", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("criteria")) {
                        updateEntityTableIDMap("stringcriteriakey", tableID, entityWiseTableIDS);
                    } else if (asSpanType.equals("numericcriteria")) {
                        updateEntityTableIDMap("numericcriteriakey", tableID, entityWiseTableIDS);
                    }
                }
            }
        }
        return entityWiseTableIDS;
    }

    /**
     * Creates the set on the first use of a key. Repeated table IDs collapse because the bucket is
     * a set.
     */
    private static void updateEntityTableIDMap(String template, Long tableID, Map<String, HashSet<Long>> entityWiseTableIDS) {
        if (entityWiseTableIDS.containsKey(template)) {
            entityWiseTableIDS.get(template).add(tableID);
        } else {
            HashSet<Long> tableIDSet = new HashSet<>();
            tableIDSet.add(tableID);
            entityWiseTableIDS.put(template, tableIDSet);
        }
    }
}

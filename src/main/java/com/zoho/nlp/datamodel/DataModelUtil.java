package com.zoho.nlp.datamodel;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.accentnormalizer.AccentNormalizerUtil;
import com.zoho.nlp.analytics.permission.NLPColumnWithProp;
import com.zoho.nlp.datamodel.meta.DatabaseInterface;
import com.zoho.nlp.datamodel.permission.NLPDMPermission;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.util.NLPDefaultConstants;
import com.zoho.nlp.util.NLPUtil;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.stemmer.snowball.SnowballStemmer;

/**
 * Helpers of the data model: text joins and stems of names, the column types of each entity kind,
 * the storage settings of the data model cache and the current user.
 */
public class DataModelUtil {

    private static final Logger LOGGER = Logger.getLogger(DataModelUtil.class.getName());

    public static final ColumnType[] TEXT_COLUMNTYPES = { ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL,
            ColumnType.URL, ColumnType.GEO, ColumnType.BOOLEAN, ColumnType.AUTO };
    public static final ColumnType[] GEO_COLUMNTYPES = { ColumnType.GEO };
    public static final ColumnType[] DATE_COLUMNTYPES = { ColumnType.DATE };
    public static final ColumnType[] NUMBER_COLUMNTYPES = { ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER,
            ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY };
    public static final ColumnType[] PERCENTAGE_COLUMNTYPES = { ColumnType.PERCENT };

    private DataModelUtil() {
    }

    /**
     * The values joined by single spaces; a null array gives "".
     */
    public static String arrayToString(String[] array) {
        if (array == null) {
            return "";
        }
        return concatStrValues(array);
    }

    /**
     * The values joined by single spaces and trimmed; a null array gives null.
     */
    public static String concatStrValues(String[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (String value : values) {
            builder.append(value).append(" ");
        }
        return builder.toString().trim();
    }

    public static String getLowerCasedValue(String value) {
        return value.toLowerCase();
    }

    /**
     * Each space-separated word stemmed (English Snowball), rejoined by single spaces.
     */
    public static String getStemmedValue(String value) {
        SnowballStemmer stemmer = new SnowballStemmer(SnowballStemmer.ALGORITHM.ENGLISH);
        StringBuilder builder = new StringBuilder();
        for (String token : value.trim().split(" ")) {
            builder.append(stemmer.stem(AccentNormalizerUtil.normalizeAccents(token))).append(" ");
        }
        return builder.toString().trim();
    }

    /**
     * Each space-separated word stemmed by the given core implementation (its language's
     * stemmer), rejoined by single spaces.
     */
    public static String getStemmedValue(String value, NLPCoreAPI nlpCoreImpl) {
        StringBuilder builder = new StringBuilder();
        for (String token : value.trim().split(" ")) {
            builder.append(nlpCoreImpl.stem(token)).append(" ");
        }
        return builder.toString().trim();
    }

    /**
     * |obtained - min| / |max - min|. A rank stage is normalised as normalizer(0, stageCount,
     * stage), so an earlier stage scores higher.
     */
    public static Double normalizer(double maxScore, double minScore, double obtainedScore) {
        return Math.abs(obtainedScore - minScore) / Math.abs(maxScore - minScore);
    }

    /**
     * Decimal units: above 100,000 bytes in MB, above 100 in KB, else bytes (250000 gives
     * "0.25MB").
     */
    public static String getMemInString(Long bytes) {
        if (bytes > 1000 * 100) {
            return (bytes / 1E6) + "MB";
        }
        if (bytes > 100) {
            return (bytes / 1000.0) + "KB";
        }
        return bytes + "bytes";
    }

    /**
     * Null when no user is signed in.
     */
    public static Long getUserZUID() {
        User user = IAMUtil.getCurrentUser();
        return user != null ? user.getZUID() : null;
    }

    /**
     * Property FUZZY_MATCH_EDIT_DISTANCE; the default when it is absent or not a number.
     */
    public static Integer getEditDistanceForFuzzyMatch() {
        String property = NLPUtil.getPropertyValue("FUZZY_MATCH_EDIT_DISTANCE");
        if (property != null) {
            try {
                return Integer.parseInt(property.trim());
            } catch (NumberFormatException e) {
                LOGGER.log(Level.SEVERE, "Property value for FUZZY_MATCH_EDIT_DISTANCE is not integer", e);
            }
        }
        return NLPDefaultConstants.DEFAULT_FUZZY_MATCH_EDIT_DISTANCE;
    }

    /**
     * Whether the data model is cached in memory: always with the default implementations, else
     * property RAZ_LRU_STORAGE_ENABLED ("true" ignoring case; enabled when absent).
     */
    public static Boolean isPrimaryLRUStorageEnabled() {
        if (Objects.equals(NLPResourceManager.getNLPResource().getUseDefaultImplementations(), Boolean.TRUE)) {
            return Boolean.TRUE;
        }
        String lruStorage = NLPUtil.getPropertyValue("RAZ_LRU_STORAGE_ENABLED");
        return lruStorage == null || lruStorage.equalsIgnoreCase("true");
    }

    /**
     * Whether the data model is also kept in the secondary store: always with the default
     * implementations, else property RAZ_SECONDARY_STORAGE_ENABLED ("true" ignoring case;
     * disabled when absent).
     */
    public static Boolean isSecondaryStorageEnabled() {
        if (Objects.equals(NLPResourceManager.getNLPResource().getUseDefaultImplementations(), Boolean.TRUE)) {
            return Boolean.TRUE;
        }
        String secondaryStorage = NLPUtil.getPropertyValue("RAZ_SECONDARY_STORAGE_ENABLED");
        return secondaryStorage != null && secondaryStorage.equalsIgnoreCase("true");
    }

    public static Set<ColumnType> getTextDimensionColumnTypes() {
        return new LinkedHashSet<>(Arrays.asList(TEXT_COLUMNTYPES));
    }

    public static Set<ColumnType> getDateDimensionColumnTypes() {
        return new LinkedHashSet<>(Arrays.asList(DATE_COLUMNTYPES));
    }

    public static Set<ColumnType> getGeoDimensionColumnTypes() {
        return new LinkedHashSet<>(Arrays.asList(GEO_COLUMNTYPES));
    }

    public static Boolean isEntityTypeText(ColumnType columnType) {
        return getTextDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeGEO(ColumnType columnType) {
        return getGeoDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeDate(ColumnType columnType) {
        return getDateDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeNumeric(ColumnType columnType) {
        return Arrays.asList(NUMBER_COLUMNTYPES).contains(columnType);
    }

    public static Boolean isEntityTypePercent(ColumnType columnType) {
        return Arrays.asList(PERCENTAGE_COLUMNTYPES).contains(columnType);
    }

    /**
     * What the user may do with the column (or with the table, for a holder without column).
     * Null when its table is not permitted; when restrictCluster is set and a cluster-based
     * request does not cover its cluster; or when restrictBlacklistedInfo is set and its table is
     * blacklisted in the data model. A column (table) permitted with all operations gets every
     * function; any other permitted one gets none.
     */
    public static NLPColumnWithProp getPermittedOperationsForColumn(IDHolder idHolder, Boolean restrictCluster, Boolean restrictBlacklistedInfo, DBDetails dbDetails) throws Exception {
        if (Boolean.TRUE.equals(restrictCluster) && dbDetails.isClusterBased()
                && !Arrays.asList(dbDetails.getClusterIds()).contains(idHolder.getClusterID())) {
            return null;
        }
        IDHolder tableIDHolder = new IDHolder(idHolder.getClusterID(), idHolder.getTableID(), null);
        if (Boolean.TRUE.equals(restrictBlacklistedInfo)) {
            DatabaseInterface nlpDataModel = DataModelHandler.getNLPDatabase(dbDetails);
            if (nlpDataModel != null && nlpDataModel.getBlackListedTableIDs().contains(tableIDHolder)) {
                return null;
            }
        }
        if (!DataModelHandler.isPermitted(tableIDHolder, dbDetails)) {
            return null;
        }
        NLPDMPermission nlpDMPermission = NLPUtil.getNLPDMPermission();
        Boolean allOperations = idHolder.getColumnID() == null
                ? nlpDMPermission.isTablePermittedWithAllOperations(dbDetails.getDbId(), tableIDHolder)
                : nlpDMPermission.isColumnPermittedWithAllOperations(dbDetails.getDbId(), idHolder);
        if (Boolean.TRUE.equals(allOperations)) {
            return new NLPColumnWithProp(Boolean.TRUE, null);
        }
        return new NLPColumnWithProp(Boolean.FALSE, new Function[0]);
    }

    /**
     * Whether the table passes getPermittedOperationsForColumn with every function allowed.
     */
    public static Boolean isTablePermittedWithAllOperations(IDHolder tableIDHolder, Boolean restrictCluster, Boolean restrictBlacklistedInfo, DBDetails dbDetails) throws Exception {
        NLPColumnWithProp nlpColWithProp = getPermittedOperationsForColumn(tableIDHolder, restrictCluster, restrictBlacklistedInfo, dbDetails);
        return nlpColWithProp != null && Boolean.TRUE.equals(nlpColWithProp.areAllFunctionsEligible());
    }
}

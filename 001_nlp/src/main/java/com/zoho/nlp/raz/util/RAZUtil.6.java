package com.zoho.nlp.raz.util;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.finder.dbmeta.ColumnType;
import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.columnvalueprocessor.ColumnDataRequestImpl;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDEntityInfo;
import com.zoho.nlp.raz.datamodel.data.ColumnDataInterface;
import com.zoho.nlp.raz.datamodel.meta.MetaDataCollection;
import com.zoho.nlp.raz.datamodel.meta.MetaDataInformation;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.raz.interpretation.InterpretationUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class RAZUtil {

	private static final Logger LOGGER = Logger.getLogger(RAZUtil.class.getName());

	/**
	 * GEO appears here and in GEO_COLUMNTYPES, so a GEO column counts as both text and geo.
	 * BOOLEAN and AUTO are also treated as text.
	 */
	public static final ColumnType[] TEXT_COLUMNTYPES = new ColumnType[]{ColumnType.PLAIN, ColumnType.MULTI_LINE, ColumnType.EMAIL, ColumnType.URL, ColumnType.GEO, ColumnType.BOOLEAN, ColumnType.AUTO};
	public static final ColumnType[] GEO_COLUMNTYPES = new ColumnType[]{ColumnType.GEO};
	public static final ColumnType[] DATE_COLUMNTYPES = new ColumnType[]{ColumnType.DATE};
	/**
	 * CURRENCY appears here and in CURRENCY_COLUMNTYPES, so isEntityTypeNumeric is also true for
	 * currency columns.
	 */
	public static final ColumnType[] NUMBER_COLUMNTYPES = new ColumnType[]{ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER, ColumnType.CURRENCY};
	public static final ColumnType[] CURRENCY_COLUMNTYPES = new ColumnType[]{ColumnType.CURRENCY};
	public static final ColumnType[] PERCENTAGE_COLUMNTYPES = new ColumnType[]{ColumnType.PERCENT};

	/**
	 * SEMI_AGGREGATIVE and TEMPERATURE count as numeric measures alongside plain numbers.
	 */
	public static final Datatype[] NUMERIC_SCALAR_DATATYPES = new Datatype[]{Datatype.NUMBER, Datatype.DECIMAL_NUMBER, Datatype.POSITIVE_NUMBER, Datatype.CURRENCY, Datatype.SEMI_AGGREGATIVE, Datatype.TEMPERATURE};
	public static final Datatype[] PERCENTAGE_SCALAR_DATATYPES = new Datatype[]{Datatype.PERCENT};

	/**
	 * Only an exact Boolean.TRUE selects the built-in implementation; null or false loads the
	 * configured class by name. That class needs a public no-arg constructor. Any exception its
	 * constructor throws propagates unchecked through Class.newInstance.
	 */
	public static ColumnDataInterface getColumnDataInterfaceImpl() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (Objects.equals(RAZResource.useDefaultImplementations, Boolean.TRUE)) {
			return new ColumnDataRequestImpl();
		}
		String columnDataRequestImplClass = getColumnDataRequestImplClass();
		return (ColumnDataInterface) Class.forName(
			columnDataRequestImplClass).newInstance();
	}

	public static String getTrimmedValue(String value) {
        // Throws NullPointerException on null; callers must check first.
        return value.trim();
    }

    public static String[] splitByWhiteSpace(String value) {
        // Null or empty input returns an empty array without calling trim.
        if (value != null && value.length() > 0) {
            String trimmedValue = getTrimmedValue(value);
            // split(" ") breaks only on single spaces. "a  b" gives ["a", "", "b"], and tabs are
            // not split. Whitespace-only input trims to "", which yields [""] rather than an empty
            // array.
            return trimmedValue.split(" ");
        }
        return new String[]{};
    }

    public static String[] splitByWhiteSpaceAndQuotes(String value) {
		if (value != null && value.length() > 0) {
            List<String> tokenstemp = new ArrayList<String>();
            // Each token is either a quoted run, matched lazily up to the next quote, or a word
            // that does not start with a quote. Example: "sales 'new york' 2020" gives ["sales",
            // "new york", "2020"]. A quote with no closing partner is skipped, and the text after
            // it becomes a plain token.
            Matcher m = Pattern.compile("([^']\\S*|'.+?')\\s*").matcher(value);
            while (m.find()) {
                // Every quote inside a token is stripped too, so "don't" becomes "dont". Because
                // [^'] also matches a space, leading whitespace in the input stays at the front of
                // the first token.
                tokenstemp.add(m.group(1).replace("'", ""));
            }
            return tokenstemp.toArray(new String[tokenstemp.size()]);
        }
        return new String[]{};
	}

    /**
     * Null input returns null and an empty array returns "". A null element is appended as "null".
     * The final trim also drops leading space in the first value and trailing space in the last.
     */
    public static String concatStrValues(String[] values){
        StringBuilder builder = new StringBuilder("");
        if(values != null){
            for(String str:values){
                builder.append(str);
                builder.append(" ");
            }
            return builder.toString().trim();
        }
        return null;
    }

    public static String[] getDateCriteriaColumnName(Span[] nerSpans, String[] tokens){
        Set<String> probableColumnNames = new HashSet<String>();
        if(nerSpans != null){
            for(Span nerSpan : nerSpans){
                String spanType = nerSpan.getType();
                if(InterpretationUtil.isBackupDatecolumn(spanType)){
                    probableColumnNames.add(spanType);
                }
                else if(spanType.equals("format")){
                    // The span end is exclusive, hence end - 1 as the inclusive last token index.
                    String formatType = TranslatorsUtil.getStandardizedFormat(getTokenUsingStartAndEndIndex(nerSpan.getStart(), nerSpan.getEnd() - 1, tokens));
                    if(formatType != null){
                        probableColumnNames.add(formatType);
                    }
                }
            }
        }
        // A HashSet removes duplicate names, so the order of the returned names is not defined.
        // Null spans give an empty array.
        return probableColumnNames.toArray(new String[probableColumnNames.size()]);
    }

    public static String convertToLowerCase(String sourceString){
        return sourceString.toLowerCase();
    }

    public static Boolean areEntitiesReorderingAllowed() {
        // Any set value other than "true", in any case, turns reordering off. The default applies
        // only when the property is absent.
        String reorderingAllowed = getPropertyValue("RAZ_ENTITIES_REORDERING_ALLOWED");
        if (reorderingAllowed != null) {
            return reorderingAllowed.equalsIgnoreCase("true");
        }
        return RAZConstants.RAZPROPERTY_ENTITIES_REORDERING_ALLOWED_DEFAULT;
    }

	/**
	 * These return fully qualified class names as strings, so moving or renaming those classes is
	 * not caught at compile time.
	 */
	public static String getRAZNerFactoryClassName() {
		return "com.zoho.nlp.features.CustomTokenNameFinderFactory";
	}

	public static String getDateDetectorNerFactoryClassName() {
		return "com.zoho.nlp.translation.translator.datedetector.features.CustomTokenNameFinderFactory";
	}

	public static String getStringDetectorNerFactoryClassName() {
	    return "com.zoho.nlp.translation.translator.stringcriteriadetector.features.StringCriteriaDetectorTokenNameFinderFactory";
    }

	public static String getNumericDetectorNerFactoryClassName() {
		return "com.zoho.nlp.translation.translator.numericdetector.features.CustomTokenNameFinderFactory";
	}

	public static String getRAZNerBioCodecClassName() {
		return "com.zoho.nlp.features.CustomBioCodec";
	}

    /**
     * Each element is cloned, so changes to the result do not reach the input objects. Order and
     * length are kept. A null element throws NullPointerException.
     */
    public static MetaDataInformation[] getClonedColumnDetails(MetaDataInformation[] columnDetailsArr) {
        List<MetaDataInformation> clonedColumnDetails = new ArrayList<MetaDataInformation>();
        for(MetaDataInformation columnDetails : columnDetailsArr){
            clonedColumnDetails.add(columnDetails.clone());
        }
        return clonedColumnDetails.toArray(new MetaDataInformation[clonedColumnDetails.size()]);
    }

    public static Integer getMinCharactersToMatchForSpellingCorrection() {
        Integer minCharacters = RAZConstants.SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS_DEFAULT;
        // The outer catch covers failures in reading the property. The inner catch keeps the
        // default when the value is not an integer. Either way a value is always returned.
        try {
            String property = getPropertyValue("SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS");
            if(property != null){
                try {
                    minCharacters = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for SPELLING_CORRECTION_MINIMUM_INITIAL_CHARACTERS is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting minimum characters match for fuzzy match", e);
        }
        return minCharacters;
    }

    public static Integer getMaxCandidatesForFuzzyMatch(){
        Integer maxCandidates = RAZConstants.DEFAULT_MAX_CANDIDATES_FUZZY_MATCH;
        try {
            String property = getPropertyValue("MAX_CANDIDATES_FUZZY_MATCH");
            if(property != null){
                try {
                    maxCandidates = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for MAX_CANDIDATES_FUZZY_MATCH is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting max candidates for fuzzy match", e);
        }
        return maxCandidates;
    }

    public static Integer getEditDistanceForFuzzyMatch() {
        Integer editDistance = RAZConstants.DEFAULT_FUZZY_MATCH_EDIT_DISTANCE;
        try {
            String property = getPropertyValue("FUZZY_MATCH_EDIT_DISTANCE");
            if(property != null){
                try {
                    editDistance = Integer.parseInt(property);
                }
                catch (Exception e){
                    RAZUtil.LOGGER.log(Level.SEVERE, "Property value for FUZZY_MATCH_EDIT_DISTANCE is not integer", e);
                }
            }
        } catch (Exception e) {
            RAZUtil.LOGGER.log(Level.SEVERE, "Exception occured while getting edit distance for fuzzy match", e);
        }
        return editDistance;
    }

	public static Integer getMaxColumnsStartEndDate() {
        // A non-integer value falls back to the default without logging. Exceptions from reading
        // the property are not caught here.
        String value = getPropertyValue("MAX_COLUMNS_START_END_TIME");
        if(value != null){
            try{
                return Integer.parseInt(value);
            }
            catch (Exception e) {
                return RAZConstants.DEFAULT_COLUMNS_START_END_TIME;
            }
        }
        return RAZConstants.DEFAULT_COLUMNS_START_END_TIME;
    }

	public static void populateID(Integer id, MetaDataInformation columnDetails) {
        setUniqueIDForMetaDataInformation(columnDetails, id);
	}

    /**
     * The ID is set on every element before the array is registered under that same ID.
     */
    public static void populateID(Integer id, MetaDataInformation[] columnDetailsArr, MetaDataCollection metaDataCollection) {
        setUniqueIDForMetaDataInformation(columnDetailsArr, id);
        metaDataCollection.set(id, columnDetailsArr);
    }

    public static void setUniqueIDForMetaDataInformation(MetaDataInformation[] columnDetailsArr, Integer uniqueID) {
        for(MetaDataInformation columnDetails : columnDetailsArr) {
            setUniqueIDForMetaDataInformation(columnDetails, uniqueID);
        }
    }

	/**
	 * Null entries are skipped silently, so arrays with gaps are accepted.
	 */
	public static void setUniqueIDForMetaDataInformation(MetaDataInformation columnDetails, Integer uniqueID) {
        if(columnDetails != null) {
            columnDetails.setUniqueID(uniqueID);
        }
    }

    public static void updateQDCriteriaWithColumns(QDCriteria qdCriteria, Long dbID, Long clusterID, HttpServletRequest request) {
        List<MetaDataInformation> columnDetailsList = new ArrayList<MetaDataInformation>();
        QDCriteria.QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
        QDCriteriaSubHolder[] qdCriteriaSubHolders = qdCriteria.getQDCriteriaSubHolders();
        for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolders) {
            String rawCriteria = RAZUtil.mergeStringArrToString(qdCriteriaSubHolder.getUserTokens());
            Span orgCriteriaValSpan = qdCriteriaSubHolder.getCriteriaValSpan();
            // Shifts the span so it starts at 0, since rawCriteria is built from this sub-holder's
            // tokens alone. Example: span 5..8 becomes 0..3.
            Span tempCriteriaValSpan = new Span(orgCriteriaValSpan.getStart() - orgCriteriaValSpan.getStart(), orgCriteriaValSpan.getEnd() - orgCriteriaValSpan.getStart(), orgCriteriaValSpan.getType());
            Pair<Span, Span> columnEntitySpan = RAZUtil.getColumnEntityUsingDictionary(tempCriteriaValSpan, rawCriteria, dbID, clusterID, request);
            if (columnEntitySpan != null) {
                Span criteriaColSpan = columnEntitySpan.getFirst();
                // Span ends are exclusive, so end - 1 is passed as the inclusive last index. The
                // token lookup uses the same sub-holder tokens the shifted span was measured
                // against.
                String columnEntity = RAZUtil.getTokenUsingStartAndEndIndex(criteriaColSpan.getStart(), criteriaColSpan.getEnd() - 1, qdCriteriaSubHolder.getUserTokens());
                QDEntityInfo qdEntityInfo = new QDEntityInfo();
                qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(columnEntity));
                String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                Span span = qdEntityInfo.getSpan();
                MetaDataInformation[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
            }
            // For date criteria, column names inferred from the translated date phrase are looked
            // up in addition to any dictionary match, not instead of it.
            if (qdCriteriaType == QDCriteria.QDCriteriaType.DATE_CRITERIA) {
                TranslationEngine translationEngine = new TranslationEngine();
                TranslationQueryDetails translationQueryDetails = translationEngine.translate(rawCriteria, TranslationEngine.TranslationType.DATE_CRITERIA);
                String[] backupColNamesUsingData = RAZUtil.getDateCriteriaColumnName(translationQueryDetails.getNERTags(), translationQueryDetails.getTokens());
                for (String backupColNamesUsingDatum : backupColNamesUsingData) {
                    QDEntityInfo qdEntityInfo = new QDEntityInfo();
                    qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(backupColNamesUsingDatum));
                    String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                    Span span = qdEntityInfo.getSpan();
                    MetaDataInformation[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                    qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                    columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
                }
            }
        }
        // The function tokens, related dimensions and related measures are cleared only after
        // every sub-holder has been processed. This clearing does not depend on whether any column
        // was found.
        if (qdCriteriaType == QDCriteria.QDCriteriaType.DATE_CRITERIA) {
            qdCriteria.emptyFunctionTokens();
            qdCriteria.emptyRelatedDimensions();
            qdCriteria.emptyRelatedMeasures();
        }
        // Fall back to the generic date column names when nothing else matched
        if (columnDetailsList.isEmpty() && qdCriteriaType == QDCriteria.QDCriteriaType.DATE_CRITERIA) {
            for (String probableDateColumn : InterpretationEngineConstants.BACKUP_DATE_COLUMNS) {
                QDEntityInfo qdEntityInfo = new QDEntityInfo();
                qdEntityInfo.setTokens(RAZUtil.splitByWhiteSpace(probableDateColumn));
                String searchString = DataModelProcessorUtil.arrayToString(qdEntityInfo.getTokens());
                Span span = qdEntityInfo.getSpan();
                MetaDataInformation[] metaDataInfoArr = DataModelAPI.getMetaCandidatesByEntity(searchString, Boolean.TRUE, (span != null) ? span.getType(): null, dbID, clusterID, request).getRankedMatches();
                qdEntityInfo.setMetaDataInformation(metaDataInfoArr);
                columnDetailsList.addAll(Arrays.asList(qdEntityInfo.getMetaDataInformation()));
            }
        }
        // Candidates arrive grouped by source: first the dictionary match and date-inferred names
        // for each sub-holder in turn, then the generic fallbacks. The same column can arrive from
        // several sources, so the list is de-duplicated before it is stored.
        qdCriteria.setMetaDataInformation(getDeDuplicatedMetaDataInformation(columnDetailsList));
    }

    /**
     * LinkedHashSet keeps the declaration order of the arrays. A new set is built on every call,
     * so callers may modify the result without affecting the shared constants.
     */
    public static Set<ColumnType> getDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_COLUMNTYPES));
        dimensionColumnTypes.addAll(Arrays.asList(DATE_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getDateDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(DATE_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getTextDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getGeoDimensionColumnTypes() {
        Set<ColumnType> dimensionColumnTypes = new LinkedHashSet<ColumnType>();
        dimensionColumnTypes.addAll(Arrays.asList(GEO_COLUMNTYPES));
        return dimensionColumnTypes;
    }

    public static Set<ColumnType> getMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(NUMBER_COLUMNTYPES));
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getNumberMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(NUMBER_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getCurrencyMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(CURRENCY_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<ColumnType> getPercentMeasureColumnTypes() {
        Set<ColumnType> measureColumnTypes = new LinkedHashSet<ColumnType>();
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_COLUMNTYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_SCALAR_DATATYPES));
        dimensionColumnTypes.addAll(Arrays.asList(DATE_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getDateDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(DATE_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getTextDimensionDatatypes() {
        Set<Datatype> dimensionColumnTypes = new LinkedHashSet<Datatype>();
        dimensionColumnTypes.addAll(Arrays.asList(TEXT_SCALAR_DATATYPES));
        return dimensionColumnTypes;
    }

    public static Set<Datatype> getMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(NUMERIC_SCALAR_DATATYPES));
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getNumberMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(NUMERIC_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    public static Set<Datatype> getPercentMeasureDatatypes() {
        Set<Datatype> measureColumnTypes = new LinkedHashSet<Datatype>();
        measureColumnTypes.addAll(Arrays.asList(PERCENTAGE_SCALAR_DATATYPES));
        return measureColumnTypes;
    }

    /**
     * The set is rebuilt on each check. A null columnType returns false rather than throwing.
     */
    public static Boolean isEntityTypeMeasure(ColumnType columnType) {
        return RAZUtil.getMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeDimension(ColumnType columnType) {
        return RAZUtil.getDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeText(ColumnType columnType) {
        return RAZUtil.getTextDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeGEO(ColumnType columnType) {
        return RAZUtil.getGeoDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeDate(ColumnType columnType) {
        return RAZUtil.getDateDimensionColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypePercent(ColumnType columnType) {
        return RAZUtil.getPercentMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeNumeric(ColumnType columnType) {
        return RAZUtil.getNumberMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityTypeCurrency(ColumnType columnType) {
        return RAZUtil.getCurrencyMeasureColumnTypes().contains(columnType);
    }

    public static Boolean isEntityScalarTypeMeasure(Datatype datatype) {
        return RAZUtil.getMeasureDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeDimension(Datatype datatype) {
        return RAZUtil.getDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeText(Datatype datatype) {
        return RAZUtil.getTextDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypeDate(Datatype datatype) {
        return RAZUtil.getDateDimensionDatatypes().contains(datatype);
    }

    public static Boolean isEntityScalarTypePercent(Datatype datatype) {
        return RAZUtil.getPercentMeasureDatatypes().contains(datatype);
    }

}

/*
 * Builds auto-suggestion lists of function names (dimension, measure, date and window functions)
 * for a partly typed query. Each public method gathers candidates from the query's column types or
 * from constant lists, drops functions the query already uses, narrows them by a typed prefix when
 * one is given, and then keeps only those the service configuration supports when such a
 * configuration is present. Date functions are instead returned per date column, after removing
 * those restricted by date criteria already in the query. All members are static and build fresh
 * collections on each call.
 */
package com.zoho.nlp.raz.autosuggestion.suggester.function;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.autosuggestion.ASEngineConstants;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.autosuggestion.datastructure.GroupInfo;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.interpretation.EntityFunction;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.raz.service.ServiceConf;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.plugin.reports.ReportsPluginConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FunctionSuggester {

    /**
     * Passes a null prefix, so the four-argument overload skips prefix narrowing and returns every
     * supported dimension function.
     */
    public static String[] getDeDuplicatedDimensionFunctions(final List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingFunctions) {
        return getDeDuplicatedDimensionFunctions(groupInfoList, asSpans, existingFunctions, null);
    }
    
    /**
     * Keeps only DATE columns, in input order, and returns an empty list when there are none,
     * which the caller treats as having no date column to suggest for.
     */
    private static List<MetaDataInfo> getAllDateColumns(final MetaDataInfo[] columnDetails) {
        final List<MetaDataInfo> columnDetailsList = new ArrayList<>();
        for (MetaDataInfo columnDetail : columnDetails) {
            if (columnDetail.getColumnType() == ColumnType.DATE) {
                columnDetailsList.add(columnDetail);
            }    
        }
        return columnDetailsList;
    }

    /**
     * Scans the spans that the groups point to. A dimension span picks the date columns, a
     * datecriteria span adds a lowercased criterion that later restricts functions, and a
     * datefunction span marks a function as already used. The result maps each date column to its
     * remaining functions. Without a dimension span, it falls back to the columns stored under
     * "datecriteriakey". It returns null when a dimension span has no metadata or no date column.
     */
    public static Map<MetaDataInfo, SuggestionValueHolder> getDeDuplicatedDateFunctionType(final List<GroupInfo> groupInfoList, final ASSpan[] asSpans, Set<String> existingFunctions,
            final Map<String, MetaDataInfo[]> nextColumnEntityMetaDataInformation, final Set<String> possibleDateFunctions, final String partialEnteredQuery) throws Exception {
        final Set<String> refinedExistingFunctions = new HashSet<String>();
        List<MetaDataInfo> dateMetaDataInformationList = new ArrayList<MetaDataInfo>();
        final Set<String> existingDateCriteria = new HashSet<>();
        if (groupInfoList != null && !groupInfoList.isEmpty()) {
            // Set only when a dimension span with metadata is seen. It decides between the
            // fallback columns and the dimension's own date columns after the loop.
            Boolean associatedColumnsArePresent = Boolean.FALSE;
            for(final GroupInfo groupInfo : groupInfoList)   {
                final Integer asSpanIndex = groupInfo.getASSpanIndex();
                // Group indexes at or beyond the span array length are ignored instead of raising
                // an error.
                if (asSpanIndex != null && asSpanIndex.intValue() < asSpans.length) {
                    final ASSpan asSpan = asSpans[asSpanIndex.intValue()];
                    final String asSpanType = asSpan.getSpanType();
                    final String asSpanValue = asSpan.getSpanValue();
                    if (asSpanType.equals("dimension")) {
                        final MetaDataInfo[] columnDetails = asSpan.getMetaInfo();
                        if (columnDetails.length > 0) {
                            associatedColumnsArePresent = Boolean.TRUE;
                            // Reassigned rather than merged, so when several dimension spans exist
                            // only the last one's date columns are used.
                            dateMetaDataInformationList = getAllDateColumns(columnDetails);
                        } else {
                            // A dimension with no column metadata ends the search at once with
                            // null, so later groups are not examined.
                            return null;
                        }
                    } else if(asSpanType.equals("datecriteria")) {
                        // Criteria are lowercased so that template lookup and restriction work on
                        // one casing.
                        final String lowerCasedASSpanValue = asSpanValue.toLowerCase();
                        existingDateCriteria.add(lowerCasedASSpanValue);
                    } else if(asSpanType.equals("datefunction")) {
                        final String lowerCasedASSpanValue = asSpanValue.toLowerCase();
                        refinedExistingFunctions.add(lowerCasedASSpanValue);
                    }
                }
            }
            // No dimension was found, so suggestions attach to the columns stored under
            // "datecriteriakey". If that key is absent, the map helper files the functions under a
            // single null key.
            if (Objects.equals(associatedColumnsArePresent, Boolean.FALSE)) {
                final MetaDataInfo[] columnDetails = nextColumnEntityMetaDataInformation.get("datecriteriakey");
                // The caller's existing functions join the ones found in spans, so both kinds are
                // excluded from the suggestions.
                refinedExistingFunctions.addAll(existingFunctions);
                final LinkedHashSet<String> refinedDateFunctions = getValuesAfterRemovingExistingValues(possibleDateFunctions, refinedExistingFunctions, partialEnteredQuery, existingDateCriteria);
                return getColumnWiseDateFunctionsMap(columnDetails, refinedDateFunctions);
            }
            // A dimension was found. Only its date columns get suggestions; a dimension without
            // any date column falls through to null.
            if(dateMetaDataInformationList.size() > 0) {
                refinedExistingFunctions.addAll(existingFunctions);
                final LinkedHashSet<String> refinedDateFunctions = getValuesAfterRemovingExistingValues(possibleDateFunctions, refinedExistingFunctions, partialEnteredQuery, existingDateCriteria);
                return getColumnWiseDateFunctionsMap(dateMetaDataInformationList.toArray(new MetaDataInfo[dateMetaDataInformationList.size()]), refinedDateFunctions);
            }
            return null;
        }
        else {
            // A null or empty group list follows the same fallback as the no-dimension case.
            // Existing date criteria are then empty, so only the caller's existing functions
            // restrict the list.
            final MetaDataInfo[] columnDetails = nextColumnEntityMetaDataInformation.get("datecriteriakey");
            refinedExistingFunctions.addAll(existingFunctions);
            final LinkedHashSet<String> refinedDateFunctions = getValuesAfterRemovingExistingValues(possibleDateFunctions, refinedExistingFunctions, partialEnteredQuery, existingDateCriteria);
            return getColumnWiseDateFunctionsMap(columnDetails, refinedDateFunctions);
        }
    }

    /**
     * Insertion order of the LinkedHashMap keeps the column order. Every column receives a holder
     * built from the same function set.
     */
    private static Map<MetaDataInfo, SuggestionValueHolder> getColumnWiseDateFunctionsMap(final MetaDataInfo[] columnDetails, final LinkedHashSet<String> dateFunctions) {
        final Map<MetaDataInfo, SuggestionValueHolder> columnDetailsWiseDateFunctionsMap = new LinkedHashMap<>();
        if(columnDetails != null && columnDetails.length > 0 && dateFunctions != null && dateFunctions.size() > 0) {
            for(MetaDataInfo columnDetail : columnDetails) {
                final SuggestionValueHolder suggestionValueHolder = new SuggestionValueHolder();
                suggestionValueHolder.setValues(dateFunctions);
                columnDetailsWiseDateFunctionsMap.put(columnDetail, suggestionValueHolder);
            }
            return columnDetailsWiseDateFunctionsMap;
        }
        // With no columns or no functions, one entry with a null key is still returned, carrying
        // the possibly null or empty set, so callers always get a non-empty map.
        final SuggestionValueHolder suggestionValueHolder = new SuggestionValueHolder();
        suggestionValueHolder.setValues(dateFunctions);
        columnDetailsWiseDateFunctionsMap.put(null, suggestionValueHolder);
        return columnDetailsWiseDateFunctionsMap;
    }
    
    /**
     * Unions the date functions that each criterion's template forbids. A lookup that returns null
     * adds nothing, and an empty map gives an empty set.
     */
    private static Set<String> getRestrictedFunctionsUsingDateCriteria(final Map<String, String> dateCriteriaTemplateMap) throws Exception {
        final Set<String> restrictedFunctions = new HashSet<String>();
        for(Map.Entry<String, String> entry : dateCriteriaTemplateMap.entrySet()) {
            final String dateCriteria = entry.getKey();
            final String dateCriteriaTemplate = entry.getValue();
            // A relative-date criterion has no fixed restriction of its own. Its text is first
            // resolved to a format type, and that format is used as the template key; if it cannot
            // be resolved, the criterion adds no restriction.
            if (dateCriteriaTemplate.equals("relativedate")) {
                final String relativeDateFormat = ASTemplateGenerator.getFormatTypeForRelativeDate(dateCriteria);
                if (relativeDateFormat != null) {
                    final Set<String> tempRestrictedFunctions = ASUtil.getRestictedDateFunctionsForDateCriteriaTemplate(relativeDateFormat);
                    if (tempRestrictedFunctions != null) {
                        restrictedFunctions.addAll(tempRestrictedFunctions);
                    }
                }
            }
            else {
                final Set<String> tempRestrictedFunctions = ASUtil.getRestictedDateFunctionsForDateCriteriaTemplate(dateCriteriaTemplate);
                if (tempRestrictedFunctions != null) {
                    restrictedFunctions.addAll(tempRestrictedFunctions);
                }
            }
        }
        return restrictedFunctions;
    }
    
    /**
     * Adds to the passed restricted set, so the caller's set also gains the criteria-based
     * restrictions. Candidate order follows the iteration order of allValues.
     */
    private static LinkedHashSet<String> getValuesAfterRemovingExistingValues(final Set<String> allValues, final Set<String> restrictedFunctions, final String partialEnteredQuery, final Set<String> existingDateCriteria) throws Exception {
        final Map<String, String> dateCriteriaTemplateMap = getDateCriteriaTemplate(existingDateCriteria);
        // Restrictions must be merged before the loop, because each candidate is checked against
        // the combined set.
        restrictedFunctions.addAll(getRestrictedFunctionsUsingDateCriteria(dateCriteriaTemplateMap));
        String lowerCasedPartialEnteredQuery = null;
        // A null or empty prefix leaves lowerCasedPartialEnteredQuery null, which disables prefix
        // filtering.
        if (partialEnteredQuery != null && partialEnteredQuery.length() > 0) {
            lowerCasedPartialEnteredQuery = partialEnteredQuery.toLowerCase();
        }
        final LinkedHashSet<String> deDuplicatedValues = new LinkedHashSet<String>();
        for(String value : allValues) {
            final String lowerCasedValue = value.toLowerCase();
            // The restriction check uses the value as given, while the prefix test below ignores
            // case.
            if (!restrictedFunctions.contains(value)) {
                if (lowerCasedPartialEnteredQuery == null) {
                    deDuplicatedValues.add(value);
                }
                else if(lowerCasedValue.startsWith(lowerCasedPartialEnteredQuery)) {
                    deDuplicatedValues.add(value);
                }
            }
        }
        return deDuplicatedValues;
    }
    
    /**
     * Maps each lowercased criterion to the template the generator assigns it. Duplicates cannot
     * occur because the input is a set.
     */
    private static Map<String, String> getDateCriteriaTemplate(final Set<String> existingDateCriteria) throws Exception {
        final Map<String, String> dateCriteriaTemplateMap = new HashMap<String, String>();
        for (String dateCriteria : existingDateCriteria) {
            dateCriteriaTemplateMap.put(dateCriteria, ASTemplateGenerator.getDateCriteriaTemplate(dateCriteria));
        }
        return dateCriteriaTemplateMap;
    }
    
    //To suggest dimension functions
    public static String[] getDeDuplicatedDimensionFunctions(final List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingFunctions, String partialFunctionName) {
        Set<String> dimensionFunctions = new LinkedHashSet<String>();
        // When no column metadata is found, the set stays empty and an empty array results, unlike
        // the measure path, which falls back to a default list.
        final MetaDataInfo[] columnsDetail = ASUtil.getExistingMetaDataInformation(groupInfoList, asSpans, existingFunctions);
        if (columnsDetail.length > 0) {
            dimensionFunctions = getDimensionFunctions(columnsDetail);
        }
        String[] functionsToBeSuggested = null;
        // A null prefix suggests the whole set in insertion order; otherwise the ASUtil helper
        // narrows it by the partial name.
        if(partialFunctionName == null) {
            functionsToBeSuggested = dimensionFunctions.toArray(new String[dimensionFunctions.size()]);
        }
        else {
            functionsToBeSuggested = ASUtil.getRefinedFunctionsUsingPartialValue(partialFunctionName, dimensionFunctions);
        }
        return getSupportedFunctions(functionsToBeSuggested);
    }
    
    //To suggest measure functions
    public static String[] getDeDuplicatedMeasureFunctions(final List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingFunctions) {
        return getDeDuplicatedMeasureFunctions(groupInfoList, asSpans, existingFunctions, null);
    }
    
    //To suggest measure functions
    public static String[] getDeDuplicatedMeasureFunctions(final List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingFunctions, String partialFunctionName) {
        Set<String> measureFunctions = new LinkedHashSet<String>();
        final MetaDataInfo[] columnsDetail = ASUtil.getExistingMetaDataInformation(groupInfoList, asSpans, existingFunctions);
        if (columnsDetail.length > 0) {
            measureFunctions = getMeasureFunctions(columnsDetail);
        }
        else {
            final List<String> functionsList = Arrays.asList(ASEngineConstants.NUMERICCOLUMN_MEASURE_FUNCTIONS);
            measureFunctions = new LinkedHashSet<>(functionsList);
        }
        // Used functions are removed by their translated names, since the raw names in the query
        // may differ from the suggestion names. Raw names with no translation remove nothing.
        for(String rawFunction : existingFunctions) {
            String translatedFunction = EntityFunction.translateAutoSuggestFunction(rawFunction);        
            if (translatedFunction != null) {
                measureFunctions.remove(translatedFunction);
            }
        }
        String[] functionsToBeSuggested = null;
        if(partialFunctionName == null) {
            functionsToBeSuggested = measureFunctions.toArray(new String[measureFunctions.size()]);
        }
        else {
            functionsToBeSuggested = ASUtil.getRefinedFunctionsUsingPartialValue(partialFunctionName, measureFunctions);
        }
        return getSupportedFunctions(functionsToBeSuggested);
    }
    
    /**
     * Formula columns contribute nothing. Text-like types, PERCENT included, add the numeric
     * dimension list, and numeric types add the numeric measure list. The LinkedHashSet drops
     * functions that repeat across columns while keeping first-seen order.
     */
    private static Set<String> getMeasureFunctions(final MetaDataInfo[] columnsDetail) {
        Set<String> measureFunctions = new LinkedHashSet<String>();
        for(MetaDataInfo columnDetails : columnsDetail) {
            if(columnDetails.getColumnProperty() != ColumnProperty.FORMULA_COLUMN) {
                switch(columnDetails.getColumnType()) {
                    case PLAIN:
                    case MULTI_LINE:
                    case EMAIL:
                    case URL:
                    case AUTO:
                    case PERCENT:
                        measureFunctions.addAll(Arrays.asList(ASEngineConstants.NUMERICCOLUMN_DIMENSION_FUNCTIONS));
                        break;
                    case NUMBER:
                    case POSITIVE_NUMBER:
                    case DECIMAL_NUMBER:
                    case CURRENCY:
                        measureFunctions.addAll(Arrays.asList(ASEngineConstants.NUMERICCOLUMN_MEASURE_FUNCTIONS));
                        break;
                }
            }
        }
        return measureFunctions;
    }
    
    /**
     * Unlike the measure path, formula columns are not skipped here. DATE columns add the date
     * dimension list, and column types not listed in the switch add nothing.
     */
    private static Set<String> getDimensionFunctions(final MetaDataInfo[] columnsDetail) {
        Set<String> dimensionFunctions = new LinkedHashSet<String>();
        for(MetaDataInfo columnDetail : columnsDetail) {
            switch(columnDetail.getColumnType()) {
                case PLAIN:
                case MULTI_LINE:
                case EMAIL:
                case URL:
                case AUTO:
                case PERCENT:
                    dimensionFunctions.addAll(Arrays.asList(ASEngineConstants.TEXTCOLUMN_DIMENSION_FUNCTIONS));
                    break;
                case NUMBER:
                case POSITIVE_NUMBER:
                case DECIMAL_NUMBER:
                case CURRENCY:
                    dimensionFunctions.addAll(Arrays.asList(ASEngineConstants.NUMERICCOLUMN_DIMENSION_FUNCTIONS));
                    break;
                case DATE:
                    dimensionFunctions.addAll(Arrays.asList(ASEngineConstants.DATECOLUMN_DIMENSION_FUNCTIONS));
                    break;
            }
        }
        return dimensionFunctions;
    }
    
    public static String[] getDeDuplicatedWindowFunctions(final List<GroupInfo> groupInfoList, ASSpan[] asSpans, Set<String> existingWindowFunctions, String partialFunctionName) {
        // A fresh copy of the constant list, so the removals below never change the shared
        // constant.
        final Set<String> windowFunctions = getWindowFunctions();
        String[] windowFunctionsToBeSuggested = null;
        for(String rawFunction : existingWindowFunctions) {
            // Each used window function is translated before removal, so it matches the names the
            // candidate set holds.
            String translatedFunction = EntityFunction.getTranslatedWindowFunction(rawFunction);        
            if (translatedFunction != null) {
                windowFunctions.remove(translatedFunction);
            }
        }
        if(partialFunctionName == null) {
            windowFunctionsToBeSuggested = windowFunctions.toArray(new String[windowFunctions.size()]);
        }
        else {
            windowFunctionsToBeSuggested = ASUtil.getRefinedFunctionsUsingPartialValue(partialFunctionName, windowFunctions);
        }
        return getSupportedWindowFunctions(windowFunctionsToBeSuggested);
    }
    
    /**
     * Arrays.asList is backed by the constant array, so copying it into a new LinkedHashSet keeps
     * the original order and lets callers remove entries without touching the constant.
     */
    private static Set<String> getWindowFunctions() {
        final List<String> functionsList = Arrays.asList(ReportsPluginConstants.WINDOWFUNCTIONS);
        final Set<String> windowFunctions = new LinkedHashSet<>(functionsList);
        return windowFunctions;
    }
    
    /**
     * Without a service configuration, or when it lists no supported functions, the input is
     * returned unchanged. Otherwise a suggestion survives only if one of its translations maps to
     * a Function present in the supported set. Suggestions with no translations, or whose
     * translations do not map to a Function, are dropped.
     */
    private static String[] getSupportedFunctions(String[] allSuggestedFunctions) {
        if (RAZUtil.isServiceConfPresent()) {
            final Set<Function> serviceSupportedFunctions = ServiceConf.getSupportedFunctions();
            if (serviceSupportedFunctions == null) {
                return allSuggestedFunctions;
            }
            final Set<String> suggestedServiceFunctions = new LinkedHashSet<String>();
            for (String uiSuggestedFunction : allSuggestedFunctions) {
                final Set<String> translatedFunctionsInString = EntityFunction.getTranslatedFunctions(uiSuggestedFunction);
                if (translatedFunctionsInString != null) {
                    // Keep the function if any of its translations is supported by the service
                    for (final String translatedFunction : translatedFunctionsInString) {
                        final Function functionEnum = AnalyticsInterpretationUtil.getFunctionType(translatedFunction);
                        if (functionEnum != null) {
                            if (serviceSupportedFunctions.contains(functionEnum)) {
                                // The break stops after the first supported translation. The
                                // LinkedHashSet would ignore repeats anyway and keeps the input
                                // order. Example: if a suggestion translates to two names and only
                                // the second maps to a supported Function, it is kept after two
                                // checks.
                                suggestedServiceFunctions.add(uiSuggestedFunction);
                                break;
                            }
                        }
                    }
                }
            }
            return suggestedServiceFunctions.toArray(new String[suggestedServiceFunctions.size()]);
        }
        return allSuggestedFunctions;
    }
    
    /**
     * Works like the function filter, except that each window suggestion has at most one
     * translation. A suggestion whose translation is null, or whose type is unknown or
     * unsupported, is left out.
     */
    private static String[] getSupportedWindowFunctions(String[] windowFunctionsToBeSuggested) {
        if (RAZUtil.isServiceConfPresent()) {
            final Set<WindowFunction> serviceSupportedWindowFunctions = ServiceConf.getSupportedWindowFunctions();
            if (serviceSupportedWindowFunctions == null) {
                return windowFunctionsToBeSuggested;
            }
            final Set<String> suggestedServiceWindowFunctions = new LinkedHashSet<String>();
            for (String uiSuggestedWindowFunction : windowFunctionsToBeSuggested) {
                final String translatedWindowFunctionsInString = EntityFunction.getTranslatedWindowFunction(uiSuggestedWindowFunction);
                if (translatedWindowFunctionsInString != null) {
                    final WindowFunction windowFunctionType = AnalyticsInterpretationUtil.getWindowFunctionType(translatedWindowFunctionsInString);
                    if (windowFunctionType != null) {
                        if (serviceSupportedWindowFunctions.contains(windowFunctionType)) {
                            suggestedServiceWindowFunctions.add(uiSuggestedWindowFunction);
                        }
                    }
                }
            }
            return suggestedServiceWindowFunctions.toArray(new String[suggestedServiceWindowFunctions.size()]);
        }
        else {
            return windowFunctionsToBeSuggested;
        }
    }
}

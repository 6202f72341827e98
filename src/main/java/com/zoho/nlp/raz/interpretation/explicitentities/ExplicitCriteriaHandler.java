/*
 * Turns the criteria matches of one mapper combination into CriteriaInfo filters, and for some
 * type mismatches also registers the column as a dimension. addExplicitCriteriaInfo hands each
 * criteria match to handleCriteriaLocation. That method picks a translation type from the query's
 * criteria type and the column type, then sends each standardized value to handleStringCriteria or
 * handleOtherCriteria, with fallbacks for boolean columns and explicit max/min functions.
 * Translations are cached in the caller's rawCriteriaVsTranslatedCriteria map, which
 * updateTransCriteria fills before any read, so a repeated value is translated once per map. Every
 * path ends in addToCriteriaInfoList, which merges equal CriteriaInfo entries in the shared set;
 * handleOtherCriteria may also rewrite the QDCriteria's type and metadata.
 */
package com.zoho.nlp.raz.interpretation.explicitentities;

import com.zoho.nlp.matchfinder.dbdata.DBDataMatch;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.RankStage;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.EntityCategory;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.mapper.MapperUtil;
import com.zoho.nlp.querydetails.analytics.RAZQDEntityType;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.raz.dataholder.ranking.FunctionRank;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.raz.interpretation.CriteriaContent;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.raz.function.EntityFunction;
import com.zoho.nlp.raz.function.EntityFunction.EntityFunctionType;
import com.zoho.nlp.analytics.interpretation.InterpretationEngineConstants;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.TranslationEngine.TranslationType;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.plugin.PluginFilter;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.TranslationPlugin.ZohoPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.plugin.reports.ReportsStringPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.date.util.DateCriteriaRefiner;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;



import opennlp.tools.util.Span;

/**
 * Declares no instance fields besides the static logger; all results go into the sets, map and
 * QDCriteria objects the caller passes in.
 */
public class ExplicitCriteriaHandler extends AbstractExplicitEntitiesHanlder {
    private static final Logger LOGGER = Logger.getLogger(ExplicitCriteriaHandler.class.getName());
    
    /**
     * Precondition: every criteria unique ID must map to a QDCriteria in idWiseQueryDetails. A
     * missing entry yields null, and handleCriteriaLocation throws as soon as it reads the
     * exclusion flag from it.
     */
    public void addExplicitCriteriaInfo(
            MapperCombination mapperCombination,
            Map<Integer, QDEntityInfo> idWiseQueryDetails,
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            Set<DimensionInfo> dimensionInfoSet,
            Set<MeasureInfo> measureInfoSet,
            Set<CriteriaInfo> criterionInfoSet,
            DBDetails dBDetails
        ) throws IOException, Exception{

        // The measure and dimension arrays are fetched once and passed with every criteria.
        // getCriteriaFunction uses them to borrow a measure's function for the same column, and
        // handleReportsFilter uses their lengths to decide whether to override a default function.
        EntityInfo[] criteriaEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.CRITERIA);
        EntityInfo[] measureEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.MEASURE);
        EntityInfo[] dimensionEntityInfoArr = MapperUtil.getTargetEntityInfo(mapperCombination, RAZQDEntityType.DIMENSION);

        // Criteria are handled in array order against the same translation map, so a value
        // translated for an earlier criteria is reused by a later one with an equal
        // CriteriaContent.
        for(EntityInfo criteriaEntityInformation : criteriaEntityInfoArr) {
            MetaDataInfo criteriaMetaDataInfo = criteriaEntityInformation.getMetaDataInformation();
            QDCriteria qDCriteria = (QDCriteria) idWiseQueryDetails.get(criteriaMetaDataInfo.getUniqueID());
            handleCriteriaLocation(criteriaMetaDataInfo, mapperCombination, dimensionInfoSet, measureInfoSet, criterionInfoSet, qDCriteria, rawCriteriaVsTranslatedCriteria, measureEntityInfoArr, dimensionEntityInfoArr, dBDetails);
        }
    }
    
    /**
     * Re-filters the ranked functions after a table match has been swapped for a concrete column.
     * "count" and "dc" are always kept. A function whose entity function type fits the column
     * (numeric functions on measure or percent columns, text functions on text, date functions on
     * date) is kept, and an unfitting "sum" is rewritten to "count". Everything else is dropped.
     * If nothing survives, one default with rank 0.9 and the default flag set is added, chosen by
     * the column type.
     */
    private List<RankedFunction> getTableFunctions(MetaDataInfo metaDataInfo, List<RankedFunction> existingRankedFunctions) {
        List<RankedFunction> refinedRankedFunctions = new ArrayList<>();
        ColumnType columnType = metaDataInfo.getColumnType();
        ColumnProperty columnProperty = metaDataInfo.getColumnProperty();
        for(RankedFunction rankedFunction : existingRankedFunctions) {
            String function = rankedFunction.getFunction();
            EntityFunctionType reportsFunctionType = EntityFunction.getEntityFunctionType(function);
            // Counting applies to a column of any type, so these two functions skip the type
            // check.
            if(function.equals("count") || function.equals("dc")) {
                refinedRankedFunctions.add(rankedFunction);
            } else if((reportsFunctionType == EntityFunctionType.MEASURE_NUMERIC_FUNCTION && (RAZUtil.isEntityTypeMeasure(columnType) || RAZUtil.isEntityTypePercent(columnType))) || (reportsFunctionType == EntityFunctionType.DIMENSION_TEXT_FUNCTION && RAZUtil.isEntityTypeText(columnType)) || (reportsFunctionType == EntityFunctionType.DIMENSION_DATE_FUNCTION && RAZUtil.isEntityTypeDate(columnType))) {
                refinedRankedFunctions.add(rankedFunction);
            } else if (function.equals("sum")) {
                // The RankedFunction object itself is changed, keeping its original span. Example:
                // "sum" ranked for a table whose best column is text fails the numeric-function
                // test and lands here as "count".
                rankedFunction.setFunction("count", rankedFunction.getFunctionSpan());
                refinedRankedFunctions.add(rankedFunction);
            }
        }
        // The default rank of 0.9 is below 1.0, so hasExplicitMeasureFunction does not count it as
        // explicit, and handleReportsFilter's override for default functions can still apply to
        // it.
        if(refinedRankedFunctions.isEmpty()) {
            // Measure or percent columns that are primary or lookup columns default to "count".
            // Other measure or percent columns default to "sum", and text or date columns default
            // to "actual". Columns of any other type get no function at all.
            if((RAZUtil.isEntityTypeMeasure(columnType) || RAZUtil.isEntityTypePercent(columnType)) && (columnProperty == ColumnProperty.PRIMARY || columnProperty == ColumnProperty.LOOKUP)) {
                refinedRankedFunctions.add(new RankedFunction("count", null, Double.valueOf(0.9), Boolean.TRUE));
            } else if(RAZUtil.isEntityTypeMeasure(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
                refinedRankedFunctions.add(new RankedFunction("sum", null, Double.valueOf(0.9), Boolean.TRUE));
            } else if(RAZUtil.isEntityTypeMeasure(columnType) || RAZUtil.isEntityTypePercent(columnType)) {
                refinedRankedFunctions.add(new RankedFunction("dimension", null, Double.valueOf(0.9), Boolean.TRUE));
            } else if(RAZUtil.isEntityTypeText(columnType) || RAZUtil.isEntityTypeDate(columnType)) {
                refinedRankedFunctions.add(new RankedFunction("actual", null, Double.valueOf(0.9), Boolean.TRUE));
            }
        }
        return refinedRankedFunctions;
    }
    
    /**
     * Adds the criteria of one criteria match, read from its query criteria. Callers outside the
     * explicit pass hand in a criteria they built themselves.
     */
    public void handleCriteriaLocation(
            MetaDataInfo columnDetails,
            MapperCombination mapperCombination,
            Set<DimensionInfo> dimensionInfoSet,
            Set<MeasureInfo> measureInfoSet,
            Set<CriteriaInfo> criterionInfoSet,
            QDCriteria qDCriteria,
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            EntityInfo[] measureEntityInfoArr,
            EntityInfo[] dimensionEntityInfoArr,
            DBDetails dBDetails
        ) throws Exception {
        
        // These three values are read before columnDetails may be replaced below, because the
        // replacement column's metadata does not carry them.
        Integer criteriaID = columnDetails.getUniqueID();
        Span matchSpan = columnDetails.getMatchSpan();
        String query = columnDetails.getQuery();
        // The cast assumes the Function rank stage of this metadata holds a FunctionRank. Its list
        // feeds every filter built below, and its overall rank decides the max/min fallback at the
        // end.
        FunctionRank functionRankHolder = (FunctionRank) columnDetails.getRank(RankStage.Function);
        List<RankedFunction> rankedFunctions = functionRankHolder.getFunctionRank();
        // A match with no column ID is a table-level match. It is swapped for the table's best
        // column, and the ranked functions are re-filtered against that column's type. The
        // swapped-in metadata does not carry this match's unique ID, span or query, so they are
        // copied back. Without them, later lookups by the unique ID and span handling would lose
        // the match.
        if(columnDetails.getColumnID() == null) {
            columnDetails = getBestTableColumn(columnDetails, dBDetails);
            // No column could be found for the table, either because it has none or because the
            // lookup threw. The criteria is then dropped without adding anything.
            if(columnDetails == null) {
                return;
            }
            rankedFunctions = getTableFunctions(columnDetails, rankedFunctions);
            columnDetails.setUniqueID(criteriaID);
            columnDetails.setMatchSpan(matchSpan);
            columnDetails.setQuery(query);
        }
        // Read only after the swap, so the property and type describe the chosen column rather
        // than the table match.
        ColumnProperty locationColumnProperty = columnDetails.getColumnProperty();
        ColumnType locationColumnType = columnDetails.getColumnType();
        // is formula column
        Boolean formulaColumn = isFormulaColumn(locationColumnProperty);
        // Inclusion starts from the engine default and is turned off when the query marks the
        // criterion for exclusion. handleReportsFilter and updateStringCriteriaValues can switch
        // it off further, but never back on.
        Boolean criteriaIncluded = InterpretationEngineConstants.DEFAULT_CRITERIA_INCLUSION;
        Boolean doesCriterionNeedToBeExclude = qDCriteria.isCriterionNeedToBeExclude();
        if(doesCriterionNeedToBeExclude) {
            criteriaIncluded = false;
        }
        QDCriteriaType qdCriteriaType = qDCriteria.getCriteriaType();
        // The standardized and original token arrays are indexed in parallel below,
        // orgCriteriaTokens[i] with standardizedCriteriaTokens[i]. The original array must
        // therefore be at least as long as the standardized one.
        String[] standardizedCriteriaTokens = concatStrValues(qDCriteria.getStandardizedTokens());
        // May be null or shorter than the token array; getCriteriaValSpan then yields null for the
        // missing positions.
        Span[] criteriaValSpans = qDCriteria.getCriteriaValSpan();
        String[] orgCriteriaTokens = concatStrValues(qDCriteria.getOrgCriteriaTokens());
        TranslationType translationType = getTranslationType(qdCriteriaType, locationColumnType);
        
        // Date refinement runs only when the property allows it and the translation is a date
        // criteria. The original tokens are replaced by the refined ones so that the parallel
        // indexing in the loop below stays aligned even if refinement changes the number of
        // sentences.
        if(RAZUtil.getBooleanPropertyValue(RAZConstants.DEFAULT_RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED, "RAZ_DATE_CRITERIA_REFINEMENT_ALLOWED") && translationType.equals(TranslationEngine.TranslationType.DATE_CRITERIA)) {
            standardizedCriteriaTokens = DateCriteriaRefiner.getRefinedSentences(standardizedCriteriaTokens);
            orgCriteriaTokens = standardizedCriteriaTokens;
        }
        
        // True whenever the QDCriteria has any token array, even an empty one.
        Boolean isCriteriaKey = isCriteriaKey(qDCriteria.getTokens());
        Span colSpan = qDCriteria.getSpan();
        // Three mutually exclusive cases. If criteria values are present, each one is translated.
        // With no values on a boolean column, the column's true value is used. With no values and
        // an overall function rank of exactly 1, explicit max/min functions become top/bottom
        // criteria. Anything else adds nothing.
        if(standardizedCriteriaTokens != null && standardizedCriteriaTokens.length > 0) {
            for(int i = 0; i < standardizedCriteriaTokens.length; i++) {
                Span criteriaValSpan = getCriteriaValSpan(criteriaValSpans, i);
                // Each value gets its own CriteriaContent, which is the key used to cache and look
                // up its translation.
                CriteriaContent criteriaContent = new CriteriaContent(standardizedCriteriaTokens[i], translationType, criteriaValSpan);
                if(translationType == TranslationEngine.TranslationType.STRING_CRITERIA) {
                    // String criteria carry no function span or negation span from this caller, so
                    // both are passed as null.
                    handleStringCriteria(columnDetails, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, orgCriteriaTokens[i], qdCriteriaType, rawCriteriaVsTranslatedCriteria, criteriaContent, criterionInfoSet, colSpan, null, criteriaValSpan, null, dBDetails);
                } else {
                    handleOtherCriteria(columnDetails, mapperCombination, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, standardizedCriteriaTokens[i], orgCriteriaTokens[i], qdCriteriaType, rawCriteriaVsTranslatedCriteria, rankedFunctions, translationType, criteriaContent, dimensionInfoSet, measureInfoSet, criterionInfoSet, qDCriteria, measureEntityInfoArr, dimensionEntityInfoArr, colSpan, criteriaValSpan, null, dBDetails);
                }
            }
        } else if (locationColumnType != null && locationColumnType == ColumnType.BOOLEAN) {
            // A bare boolean column such as "active customers" carries no value, so the criteria
            // is built from the column's own true value.
            handleBooleanCriteria(columnDetails, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, qdCriteriaType, rawCriteriaVsTranslatedCriteria, criterionInfoSet, colSpan, null, null, null, dBDetails);
        } else if(functionRankHolder.getRank() != null && functionRankHolder.getRank().doubleValue() == 1) {
            List<RankedFunction> rankedFunctionList = functionRankHolder.getFunctionRank();
            for(RankedFunction rankedFunction : rankedFunctionList) {
                String function = rankedFunction.getFunction();
                Span functionSpan = rankedFunction.getFunctionSpan();
                if(function != null && (function.equals("max") || function.equals("min"))) {
                    // The function name itself is the text translated as a TOP_BOTTOM_CRITERIA,
                    // and the function's span stands in for the value span.
                    CriteriaContent criteriaContent = new CriteriaContent(rankedFunction.getFunction(), TranslationType.TOP_BOTTOM_CRITERIA, functionSpan);
                    handleOtherCriteria(columnDetails, mapperCombination, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, rankedFunction.getFunction(), rankedFunction.getFunction(), qdCriteriaType, rawCriteriaVsTranslatedCriteria, rankedFunctions, TranslationType.TOP_BOTTOM_CRITERIA, criteriaContent, dimensionInfoSet, measureInfoSet, criterionInfoSet, qDCriteria, measureEntityInfoArr, dimensionEntityInfoArr, colSpan, functionSpan, null, dBDetails);
                }
            }
        }
    }
    
    /**
     * Builds a string criteria from the column's stored true value and routes it through
     * handleStringCriteria. When the column has no such value, or no best column is found for a
     * table match, nothing is added.
     */
    private void handleBooleanCriteria(
            MetaDataInfo columnDetails,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            QDCriteriaType qdCriteriaType,
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            Set<CriteriaInfo> criterionInfoSet,
            Span colSpan,
            Span functionSpan,
            Span negationSpan,
            Span criteriaValSpan,
            DBDetails dBDetails
        ) throws Exception {
        
        if(columnDetails.getColumnID() == null) {
            columnDetails = getBestTableColumn(columnDetails, dBDetails);
        }
        if(columnDetails != null) {
            String columnData = ReportsStringPlugin.getBooleanTrueValue(columnDetails, dBDetails);
            if(columnData != null) {
                CriteriaContent criteriaContent = new CriteriaContent(columnData, TranslationEngine.TranslationType.STRING_CRITERIA, criteriaValSpan);
                handleStringCriteria(columnDetails, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, columnData, qdCriteriaType, rawCriteriaVsTranslatedCriteria, criteriaContent, criterionInfoSet, colSpan, functionSpan, criteriaValSpan, negationSpan, dBDetails);
            }
        }
    }
    
    /**
     * Bounds-checked span lookup. Example: with one span, index 0 returns it and index 2 returns
     * null instead of throwing.
     */
    private Span getCriteriaValSpan(Span[] spans, int index) {
        if(spans == null) {
            return null;
        }
        if(index < spans.length) {
            return spans[index];
        }
        return null;
    }
    
    /**
     * Picks a representative column for a table match, in order of preference: the first primary
     * column, then the first lookup column, then the first of all columns. Both primary and lookup
     * arrays are fetched before the choice is made. Any exception is logged and yields null,
     * including a null array whose length is read inside the try.
     */
    private MetaDataInfo getBestTableColumn(MetaDataInfo table, DBDetails dBDetails) {
        try {
            MetaDataInfo[] primaryColumns = DataModelAPI.getPrimaryColumns(dBDetails, table.getClusterID(), table.getTableID()); 
            MetaDataInfo[] lookupColumns = DataModelAPI.getLookupColumns(dBDetails, table.getClusterID(), table.getTableID()); 
            if(primaryColumns.length > 0) {
                return primaryColumns[0];
            } else if(lookupColumns.length > 0) {
                return lookupColumns[0];
            } else {
                MetaDataInfo[] tableColumns = DataModelAPI.getAllColumnsFromTable(dBDetails, table.getClusterID(), table.getTableID(), Boolean.TRUE);
                if(tableColumns.length > 0) {
                    return tableColumns[0];
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured", e);
            return null;
        }
    }
    
    /**
     * TRUE when any ranked function has a rank of exactly 1.0, and FALSE for a null or empty list.
     * Defaults added by getTableFunctions have rank 0.9, so they never count as explicit.
     */
    private Boolean hasExplicitMeasureFunction(List<RankedFunction> rankedFunctions) {
        if(rankedFunctions != null) {
            for(RankedFunction rankedFunction : rankedFunctions) {
                if(rankedFunction.getFunctionRank().equals(1.0)) {
                    return Boolean.TRUE;
                }
            }
        }
        return Boolean.FALSE;
    }
    
    /**
     * TRUE only for the PRIMARY and LOOKUP column properties; any other property, including null,
     * gives FALSE.
     */
    private Boolean isPrimaryOrLookupColumn(MetaDataInfo metaDataInfo) {
        ColumnProperty columnProperty = metaDataInfo.getColumnProperty();
        if(columnProperty == ColumnProperty.PRIMARY || columnProperty == ColumnProperty.LOOKUP) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
    
    /**
     * Handles date, numeric and top/bottom values, and string values that landed on a non-text
     * column. It first ensures the value is translated and cached. When the column type disagrees
     * with the translation type, it converts the translated criteria, regenerates the report
     * filters, and updates both the QDCriteria and the local criteria type. Each resulting report
     * filter then becomes a CriteriaInfo on a copy of the column that carries this criteria's
     * unique ID.
     */
    private void handleOtherCriteria(
            MetaDataInfo columnDetails,
            MapperCombination mapperCombination,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            String stdCriteria,
            String orgCriteria,
            QDCriteriaType qdCriteriaType,
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            List<RankedFunction> rankedFunctions,
            TranslationType translationType,
            CriteriaContent criteriaContent,
            Set<DimensionInfo> dimensionInfoSet,
            Set<MeasureInfo> measureInfoSet,
            Set<CriteriaInfo> criterionInfoSet,
            QDCriteria qDCriteria,
            EntityInfo[] measureEntityInfoArr,
            EntityInfo[] dimensionEntityInfoArr,
            Span colSapn,
            Span criteriaValSpan,
            Span negationSpan,
            DBDetails dBDetails
        ) throws Exception {
        
        // When translation fails, the key stays absent and the reads below leave the filters and
        // criteria null. Unless a conversion branch builds filters, handleReportsFilters then adds
        // nothing.
        updateTransCriteria(rawCriteriaVsTranslatedCriteria, stdCriteria, translationType, criteriaContent);
        
        ReportsFilter[] reportsFilters = null;
        StandardCriteria transCriteria = null;
        Span[] criteriaNERSpans = null;
        String[] transCriteriaTokens = null;
        
        Span colSpan = qDCriteria.getSpan();
        if(rawCriteriaVsTranslatedCriteria.containsKey(criteriaContent)) {
            CriteriaInReportsFormat criteriaInReportsFormat = rawCriteriaVsTranslatedCriteria.get(criteriaContent);
            reportsFilters = criteriaInReportsFormat.getReportsCriteriaValue();
            transCriteria = criteriaInReportsFormat.getTransCriteria();
            criteriaNERSpans = criteriaInReportsFormat.getNERSpans();
            transCriteriaTokens = criteriaInReportsFormat.getTokens();
        }
        
        // A clone is worked on, and the text-column date branch may swap it for the best date
        // column. Either way the criteria's unique ID is stamped on it before filters are built,
        // while createAndAddDimMeaInfo receives the uncloned columnDetails.
        Integer criteriaUniqueID = columnDetails.getUniqueID();
        MetaDataInfo clonedColumnDetails = columnDetails.clone();
        // A null clone skips all conversions and adds no criteria.
        if(clonedColumnDetails != null) {
            // Numeric column with a date translation: the date criteria is converted to a numeric
            // one and rendered again into report filters with the current time zone and locale.
            // The type becomes numeric in both the QDCriteria and the local variable, so the
            // CriteriaInfo agrees with its filters.
            if(RAZUtil.isEntityTypeNumeric(clonedColumnDetails.getColumnType()) && translationType == TranslationType.DATE_CRITERIA) {
                transCriteria = RAZUtil.convertDateToNumericFilter((DateCriteria) transCriteria, criteriaNERSpans, transCriteriaTokens);
                TranslationPlugin translationPlugin = new TranslationPlugin();
                reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                qDCriteria.setQDCriteriaType(QDCriteriaType.NUMERIC_CRITERIA);
                qdCriteriaType = QDCriteriaType.NUMERIC_CRITERIA;
            } else if(RAZUtil.isEntityTypeNumeric(clonedColumnDetails.getColumnType()) && translationType == TranslationType.STRING_CRITERIA) {
                transCriteria = RAZUtil.convertStringToNumericFilter((StringCriteria) transCriteria);
                if(transCriteria != null) {
                    TranslationPlugin translationPlugin = new TranslationPlugin();
                    reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                    qDCriteria.setQDCriteriaType(QDCriteriaType.NUMERIC_CRITERIA);
                    qdCriteriaType = QDCriteriaType.NUMERIC_CRITERIA;
                } else {
                    Set<EntityCategory> possibleEntityCategories = new HashSet<>();
                    possibleEntityCategories.add(EntityCategory.DIMENSION);                      
                    // Only the DIMENSION category is offered, so the column is added as a
                    // dimension rather than a measure.
                    createAndAddDimMeaInfo(columnDetails, dimensionInfoSet, measureInfoSet, rankedFunctions, possibleEntityCategories, dBDetails);
                    DBDataMatch[] dataMatches = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDataMatches(dBDetails, stdCriteria);
                    DBDataMatch[] exactDataMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
                    Set<IDHolder> colIDS = RAZUtil.getIDHolders(exactDataMatches);
                    // When exact data matches come from exactly one column, the QDCriteria is
                    // re-pointed to that column as a string criteria for later readers. Zero or
                    // several candidate columns leave it unchanged.
                    if(colIDS != null && colIDS.size() == 1) {
                        MetaDataInfo[] metaDataInfoArr = DataModelAPI.getMetaCandidates(colIDS, dBDetails);
                        qDCriteria.setMetaDataInformation(metaDataInfoArr);
                        qDCriteria.setQDCriteriaType(QDCriteriaType.STRING_CRITERIA); 
                        qdCriteriaType =  QDCriteriaType.STRING_CRITERIA;
                    }
                }
            } else if(RAZUtil.isEntityTypeText(clonedColumnDetails.getColumnType()) && translationType == TranslationType.DATE_CRITERIA) {
                Set<EntityCategory> possibleEntityCategories = new HashSet<>();
                possibleEntityCategories.add(EntityCategory.DIMENSION);                      
                createAndAddDimMeaInfo(columnDetails, dimensionInfoSet, measureInfoSet, rankedFunctions, possibleEntityCategories, dBDetails);
                MetaDataInfo bestMetaDataColumn = RAZUtil.getBestDateColumn(mapperCombination, dBDetails);
                if(bestMetaDataColumn != null) {
                    // The cached date filters and the date criteria type are kept unchanged and
                    // applied to the swapped-in date column.
                    clonedColumnDetails = bestMetaDataColumn;
                } else {
                    transCriteria = RAZUtil.convertDateToStringFilter((DateCriteria) transCriteria, criteriaNERSpans, transCriteriaTokens, stdCriteria, orgCriteria, clonedColumnDetails, dBDetails);
                    TranslationPlugin translationPlugin = new TranslationPlugin();
                    reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                    qDCriteria.setQDCriteriaType(QDCriteriaType.STRING_CRITERIA);
                    qdCriteriaType = QDCriteriaType.STRING_CRITERIA;
                }
            } else if(RAZUtil.isEntityTypeText(clonedColumnDetails.getColumnType()) && translationType == TranslationType.NUMERIC_CRITERIA) {
                // The numeric value is turned into a string filter only when no function is ranked
                // exactly 1.0 and the column is neither primary nor lookup. Otherwise the cached
                // numeric filters are kept on the text column.
                if(!hasExplicitMeasureFunction(rankedFunctions) && !isPrimaryOrLookupColumn(clonedColumnDetails)) {
                    transCriteria = RAZUtil.convertNumericToStringFilter((NumericCriteria) transCriteria, stdCriteria, orgCriteria, clonedColumnDetails, dBDetails);
                    TranslationPlugin translationPlugin = new TranslationPlugin();
                    reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                    qDCriteria.setQDCriteriaType(QDCriteriaType.STRING_CRITERIA);
                    qdCriteriaType = QDCriteriaType.STRING_CRITERIA;
                }
            } else if(RAZUtil.isEntityTypeDate(clonedColumnDetails.getColumnType()) && translationType == TranslationType.STRING_CRITERIA) {
                transCriteria = RAZUtil.convertStringToDateFilter((StringCriteria) transCriteria, stdCriteria, clonedColumnDetails, dBDetails);
                if(transCriteria != null) {
                    TranslationPlugin translationPlugin = new TranslationPlugin();
                    reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                    qDCriteria.setQDCriteriaType(QDCriteriaType.DATE_CRITERIA);
                    qdCriteriaType = QDCriteriaType.DATE_CRITERIA;
                } else {
                    DBDataMatch[] dataMatches = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDataMatches(dBDetails, stdCriteria);
                    DBDataMatch[] exactDataMatches = RAZUtil.getExactlyMatchedDataMatches(dataMatches);
                    Set<IDHolder> colIDS = RAZUtil.getIDHolders(exactDataMatches);
                    if(colIDS != null && colIDS.size() == 1) {
                        MetaDataInfo[] metaDataInfoArr = DataModelAPI.getMetaCandidates(colIDS, dBDetails);
                        qDCriteria.setMetaDataInformation(metaDataInfoArr);
                        qDCriteria.setQDCriteriaType(QDCriteriaType.STRING_CRITERIA); 
                        qdCriteriaType =  QDCriteriaType.STRING_CRITERIA;
                    }
                }
            } else if(RAZUtil.isEntityTypeDate(clonedColumnDetails.getColumnType()) && translationType == TranslationType.NUMERIC_CRITERIA) {
                // Date column with a numeric translation: the value is converted into a date
                // filter, and both criteria types become date.
                transCriteria = RAZUtil.convertNumericToDateFilter((StringCriteria) transCriteria, stdCriteria, clonedColumnDetails, dBDetails);
                TranslationPlugin translationPlugin = new TranslationPlugin();
                reportsFilters = (ReportsFilter[]) translationPlugin.transformFilter(ZohoPlugin.ZOHO_REPORTS, transCriteria, NLPUtil.getTimeZone(), NLPUtil.getLocale());
                qDCriteria.setQDCriteriaType(QDCriteriaType.DATE_CRITERIA);
                qdCriteriaType = QDCriteriaType.DATE_CRITERIA;
            }
            
            // Whether the column was cloned or swapped, it lacks this criteria's unique ID until
            // now. addToCriteriaInfoList reads the ID from it to record which criteria produced
            // the filter.
            clonedColumnDetails.setUniqueID(criteriaUniqueID);
            // locationColumnType is still the original column's type, even when
            // clonedColumnDetails now points to a different date column.
            handleReportsFilters(reportsFilters, clonedColumnDetails, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, qdCriteriaType, rankedFunctions, dimensionInfoSet, measureInfoSet, criterionInfoSet, transCriteria, measureEntityInfoArr, dimensionEntityInfoArr, colSpan, criteriaValSpan, negationSpan);
        }
    }
    
    /**
     * Wraps each value in an EQUALS individual criteria, keeping the array order. An empty array
     * gives a StringCriteria with no parts.
     */
    private StringCriteria getStringCriteria(String[] dataArr) {
        List<StringIndvCriteria> stringIndvCriteriaList = new ArrayList<>();
        for(String data : dataArr) {
            StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
            stringIndvCriteria.setStringValue(data);
            stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
            stringIndvCriteriaList.add(stringIndvCriteria);
        }
        StringCriteria stdCriteria = new StringCriteria();
        stdCriteria.setStringCriteria(stringIndvCriteriaList.toArray(new StringIndvCriteria[stringIndvCriteriaList.size()]));
        return stdCriteria;
    }
    
    /**
     * Adds a string criteria with the "actual" function, the exact explicit rank and the
     * individual-values type. When the column already carries values from data matching, those
     * values are used directly. Otherwise the value is translated and expanded into concrete
     * column values by updateStringCriteriaValues.
     */
    private void handleStringCriteria(
            MetaDataInfo columnDetails,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            String criteriaValue,
            QDCriteriaType qdCriteriaType,
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            CriteriaContent criteriaContent,
            Set<CriteriaInfo> criterionSet,
            Span colSpan,
            Span functionSpan,
            Span criteriaValSpan,
            Span negationSpan,
            DBDetails dBDetails
        ) throws Exception {
        
        if(columnDetails.getColumnID() == null) {
            columnDetails = getBestTableColumn(columnDetails, dBDetails);
        }
        if(columnDetails != null) {
            // columnDataUsed must not be null, because its length is read directly. An empty array
            // sends the value through translation instead.
            String[] columnDataUsed = columnDetails.getColumnDataUsed();
            Double functionRank = InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION;
            String function = "actual";
            ColumnType columnType = columnDetails.getColumnType();
            String criteriaType = "individualvalues";

            if(columnDataUsed.length > 0) {
                // The LinkedHashSet drops duplicates but keeps order: ["East", "West", "East"]
                // becomes {East, West}. The final TRUE marks the values as the column's original
                // data.
                createAndAddCriteriaInfo(columnDetails, function, new LinkedHashSet<>(Arrays.asList(columnDataUsed)), criteriaType, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, functionRank, qdCriteriaType, criterionSet, getStringCriteria(columnDataUsed), colSpan, functionSpan, criteriaValSpan, negationSpan, Boolean.TRUE);
            }  else {
                
                // map the value onto the data of the boolean column
                if(columnType == ColumnType.BOOLEAN && RAZUtil.canUseDefaultValuesForBooleanColumn()) {
                    criteriaValue = ReportsStringPlugin.getBooleanColumnData(criteriaValue, columnDetails, dBDetails);
                }
            
                Set<String> criteriaValues = convertStringToSet(criteriaValue); 
                // The cache key is the CriteriaContent built from the standardized token, but the
                // text translated here may be the mapped boolean value. If the key is already
                // cached, the mapped value is not translated again.
                updateTransCriteria(rawCriteriaVsTranslatedCriteria, criteriaValue, TranslationType.STRING_CRITERIA, criteriaContent);
                
                // For numeric column types, individual values must all parse as numbers, or the
                // string criteria is skipped.
                Boolean isValidReportsFilter = isValidReportsFilter(columnType, criteriaType, criteriaValues);
                
                if(isValidReportsFilter) {
                    StandardCriteria transCriteria = null;
                    if(rawCriteriaVsTranslatedCriteria.containsKey(criteriaContent)) {
                        transCriteria = rawCriteriaVsTranslatedCriteria.get(criteriaContent).getTransCriteria();
                    }
                    // Without a cached translation, nothing is added for this value.
                    if(transCriteria != null) {
                        // The same translation serves both as the criteria to expand and as the
                        // criteria stored on the CriteriaInfo.
                        updateStringCriteriaValues(columnDetails, function, criteriaType, transCriteria, criteriaIncluded, formulaColumn, columnType, isCriteriaKey, functionRank, qdCriteriaType, criterionSet, transCriteria, colSpan, functionSpan, criteriaValSpan, negationSpan, dBDetails);
                    }
                }
            }
        }
    }
    
    /**
     * Expands each part of a string criteria into concrete values of this column. STARTS_WITH asks
     * the data API, up to the configured limit. EQUALS keeps its value as given. ENDS_WITH and
     * CONTAINS scan the column's distinct data without regard to case. Any other kind contributes
     * nothing. The cast requires a StringCriteria, so a translation of another kind throws here.
     */
    private void updateStringCriteriaValues(
            MetaDataInfo metaDataInfo,
            String function,
            String criteriaType,
            StandardCriteria stdCriteria,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType columnType,
            Boolean isCriteriaKey,
            Double functionRank,
            QDCriteriaType qdCriteriaType,
            Set<CriteriaInfo> criterionSet,
            StandardCriteria transCriteria,
            Span colSpan,
            Span functionSpan,
            Span criteriaValSpan,
            Span negationSpan,
            DBDetails dBDetails
    ) {
        
        StringCriteria stringCriteria = (StringCriteria) stdCriteria;
        StringIndvCriteria[] stringIndvCriteriaArr = stringCriteria.getStringCriteria();
        Set<String> criteriaValues = new LinkedHashSet<>();
        // The only ID holder is this column's, which limits the starts-with lookup to its own
        // data.
        Set<IDHolder> idHolderSet = new LinkedHashSet<>();
        idHolderSet.add(metaDataInfo.getIDHolder());
        // Becomes TRUE once any STARTS_WITH part is seen, even if it matched nothing. It marks the
        // values as original column data.
        Boolean orgDataAdded = Boolean.FALSE;
        
        for(StringIndvCriteria stringIndvCriteria : stringIndvCriteriaArr) {
            Boolean tempCriteriaIncluded = stringIndvCriteria.isCriteriaIncluded();
            StringIndvCriteria.StringIndvCriteriaType stringIndvCriteriaType = stringIndvCriteria.getStringIndvCriteriaType();
            String value = stringIndvCriteria.getStringValue();
            // Once inclusion is not TRUE it stays unchanged. While it is TRUE, each part's own
            // flag replaces it. Example: an input of TRUE with part flags [TRUE, FALSE, TRUE]
            // gives TRUE, then FALSE, then FALSE. A null part flag leaves it null for the rest of
            // the loop.
            if(Objects.equals(criteriaIncluded, Boolean.TRUE)) {
                criteriaIncluded = tempCriteriaIncluded;
            }
            if(stringIndvCriteriaType != null) {
                switch (stringIndvCriteriaType) {
                    case STARTS_WITH:
                        DBDataMatch[] startsWithMatches = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDataMatchesForStartsWith(dBDetails, idHolderSet, value, NLPUtil.getDataMatchesForStartsWithLimit().intValue(), null);
                        if(startsWithMatches != null) {
                            for(DBDataMatch startsWithMatch : startsWithMatches) {
                                // Keeps only matches whose ID holder equals this column's, so data
                                // from other columns never enters the values.
                                if(metaDataInfo.getIDHolder().equals(startsWithMatch.getIDHolder())) {
                                    criteriaValues.add(startsWithMatch.getOrgData());
                                }
                            }
                        }
                        orgDataAdded = Boolean.TRUE;
                        break;
                    case EQUALS:
                        criteriaValues.add(stringIndvCriteria.getStringValue());
                        break;
                    case ENDS_WITH:
                        Set<String> endsWithData = getStringColumnDataThatEndsWith(metaDataInfo, value, dBDetails);
                        if(endsWithData != null) {
                            criteriaValues.addAll(endsWithData);
                        }
                        break;
                    case CONTAINS:
                        Set<String> containsData = getStringColumnDataThatContains(metaDataInfo, value, dBDetails);
                        if(containsData != null) {
                            criteriaValues.addAll(containsData);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // A CriteriaInfo is added even when no value was found. For example, a CONTAINS part with
        // no matching data yields an empty value set.
        createAndAddCriteriaInfo(metaDataInfo, function, criteriaValues, criteriaType, criteriaIncluded, formulaColumn, columnType, isCriteriaKey, functionRank, qdCriteriaType, criterionSet, transCriteria, colSpan, functionSpan, criteriaValSpan, negationSpan, orgDataAdded);
    }
    
    /**
     * Returns, in data order and original case, the distinct values that end with the query,
     * ignoring case. Example: "ton" over ["Boston", "Austin", "LEXINGTON"] gives {Boston,
     * LEXINGTON}. No data, or more distinct values than the configured maximum, gives an empty
     * set.
     */
    private Set<String> getStringColumnDataThatEndsWith(MetaDataInfo metaDataInfo, String query, DBDetails dBDetails) {
        Set<String> endsWithData = new LinkedHashSet<>();
        String lowerCasedQuery = RAZUtil.convertToLowerCase(query);
        String[] distinctData = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDistinctData(dBDetails, metaDataInfo.getIDHolder());
        if(distinctData != null) {
            Integer maxDataForEndsContiansCheck = RAZUtil.getMaxDataForEndsContainsCheck();
            // A column with more distinct values than the configured maximum is not scanned at
            // all, so this ENDS_WITH part contributes no values.
            if(distinctData != null && distinctData.length <= maxDataForEndsContiansCheck) {
                for (String data : distinctData) {
                    String lowerCasedData = RAZUtil.convertToLowerCase(data);
                    if (lowerCasedData.endsWith(lowerCasedQuery)) {
                        endsWithData.add(data);
                    }
                }
            }
        }
        return endsWithData;
    }
    
    /**
     * Same scan as the ends-with case, but it keeps values containing the query anywhere. Example:
     * "an" over ["Denver", "Atlanta", "Miami"] gives {Atlanta}. It also returns an empty set for
     * no data or too many distinct values.
     */
    private Set<String> getStringColumnDataThatContains(MetaDataInfo metaDataInfo, String query, DBDetails dBDetails) {
        Set<String> dataContains = new LinkedHashSet<>();
        String lowerCasedQuery = RAZUtil.convertToLowerCase(query);
        String[] distinctData = ColumnDataAPIHandler.getColumnDataAPIImpl(dBDetails).getDistinctData(dBDetails, metaDataInfo.getIDHolder());
        if(distinctData != null) {
            Integer maxDataForEndsContiansCheck = RAZUtil.getMaxDataForEndsContainsCheck();
            if(distinctData != null && distinctData.length <= maxDataForEndsContiansCheck) {
                for (String data : distinctData) {
                    String lowerCasedData = RAZUtil.convertToLowerCase(data);
                    if (lowerCasedData.contains(lowerCasedQuery)) {
                        dataContains.add(data);
                    }
                }
            }
        }
        return dataContains;
    }
    
    /**
     * Each report filter is handled on its own and may add one CriteriaInfo. A null array adds
     * nothing.
     */
    private void handleReportsFilters(
            ReportsFilter[] reportsFilters,
            MetaDataInfo columnDetails,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            QDCriteriaType qdCriteriaType,
            List<RankedFunction> rankedFunctions,
            Set<DimensionInfo> dimensionInfoSet,
            Set<MeasureInfo> measureInfoSet,
            Set<CriteriaInfo> criterionInfoSet,
            StandardCriteria transCriteria,
            EntityInfo [] measureEntityInfoArr,
            EntityInfo [] dimensionEntityInfoArr,
            Span colSpan,
            Span criteriaValSpan,
            Span negationSpan
        ) {

        if(reportsFilters != null) {
            for (ReportsFilter reportsFilter : reportsFilters) {
                handleReportsFilter(reportsFilter, columnDetails, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, qdCriteriaType, rankedFunctions, dimensionInfoSet, measureInfoSet, criterionInfoSet, transCriteria, measureEntityInfoArr, dimensionEntityInfoArr, colSpan, criteriaValSpan, negationSpan);
            }        
        }
    }
    
    /**
     * Translates only on a cache miss, building a fresh date property and translation engine with
     * the current time zone and locale for each miss. A successful result is stored with its
     * filters, criteria, NER tags, chunk tags and tokens. A null result, or one without a
     * criteria, stores nothing, so the same content is translated again on its next request.
     */
    private void updateTransCriteria(
            HashMap<CriteriaContent, CriteriaInReportsFormat> rawCriteriaVsTranslatedCriteria,
            String rawCriteriaTokens,
            TranslationType translationType,
            CriteriaContent criteriaContent
    ) throws Exception {
        if(!rawCriteriaVsTranslatedCriteria.containsKey(criteriaContent)) {
            DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
            TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty);
            TranslationQueryDetails transaltionQueryDetails = translationEngine.translate(rawCriteriaTokens, translationType);
            if (transaltionQueryDetails != null) {
                PluginFilter[] pluginFilters = transaltionQueryDetails.getPluginFilters();
                if(transaltionQueryDetails.getCriteria() != null) {
                    StandardCriteria transCriteria = transaltionQueryDetails.getCriteria();
                    ReportsFilter[] reportsFilters = null;
                    if(pluginFilters != null) {
                        // The engine was built for the reports plugin, so its plugin filters are
                        // cast to the reports filter type. A null array stays null.
                        reportsFilters = (ReportsFilter[]) pluginFilters;
                    }
                    CriteriaInReportsFormat criteriaInReportsFormat = new CriteriaInReportsFormat(reportsFilters, transCriteria, transaltionQueryDetails.getNERTags(), transaltionQueryDetails.getChunkTags(), transaltionQueryDetails.getTokens());
                    rawCriteriaVsTranslatedCriteria.put(criteriaContent, criteriaInReportsFormat);
                } else {
                    LOGGER.log(Level.WARNING, "Ignoring the criteria because Translation Engine failed to translate it");
                }
            }
        }
    }
    
    /**
     * For a numeric translation whose function rank is not the exact explicit rank, looks for a
     * measure on the same column (equal ID holder) and returns that measure's top-ranked function.
     * Example: with a filter "sales above 100" and "sales" also mapped as a measure ranked with
     * "sum", the filter uses "sum". In all other cases, and on any exception, which is logged, the
     * given function is returned.
     */
    private String getCriteriaFunction(String existingFunction, Double functionRank, StandardCriteria transCriteria, EntityInfo [] measureEntityInfoArr, MetaDataInfo criteriaMetaDataInfo) {
        try {
            IDHolder criteriaIDHolder = criteriaMetaDataInfo.getIDHolder();
            if(!functionRank.equals(InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION) && transCriteria != null && transCriteria instanceof NumericCriteria) {
                for(EntityInfo entityInfo :measureEntityInfoArr) {
                    MetaDataInfo metaDataInfo = entityInfo.getMetaDataInformation();
                    IDHolder measureIDHolder = metaDataInfo.getIDHolder();
                    FunctionRank functionRankHolder = (FunctionRank) metaDataInfo.getRank(RankStage.Function);
                    if(functionRankHolder != null && criteriaIDHolder.equals(measureIDHolder)) {
                        List<RankedFunction> rankedFunList = functionRankHolder.getFunctionRank();
                        if(rankedFunList.size() > 0) {
                            return rankedFunList.get(0).getFunction();
                        }
                    }
                }
            } 
            return existingFunction;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while finding the function for filter", e);
        }
        return existingFunction;
    }
        
    /**
     * Turns one report filter into a CriteriaInfo. The function comes from the filter itself, or
     * else from the top-ranked function, which may be replaced by a matching measure's function
     * and then by a type-based override. The values must pass isValidReportsFilter, and the
     * filter's own include flag can only narrow inclusion.
     */
    private void handleReportsFilter(
            ReportsFilter reportsFilter,
            MetaDataInfo columnDetails,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            QDCriteriaType qdCriteriaType,
            List<RankedFunction> rankedFunctions,
            Set<DimensionInfo> dimensionInfoSet,
            Set<MeasureInfo> measureInfoSet,
            Set<CriteriaInfo> criterionSet,
            StandardCriteria transCriteria,
            EntityInfo [] measureEntityInfoArr,
            EntityInfo [] dimensionEntityInfoArr,
            Span colSpan,
            Span criteriaValSpan,
            Span negationSpan
        ) {
    
        String function = reportsFilter.getFunction();
        Span functionSpan = null;
        Double functionRank = InterpretationEngineConstants.EXACT_EXPLICIT_FUNCTION;
        String criteriaType = reportsFilter.getFilterType();
        Set<String> criteriaValues = convertStringToSet(reportsFilter.getValue());
        ColumnType columnType = columnDetails.getColumnType();
        
        // rankedFunctions must not be null. An empty list leaves the function null with the exact
        // explicit rank and no function span.
        if(function == null && rankedFunctions.size() > 0) {
            function = rankedFunctions.get(0).getFunction();
            functionRank = rankedFunctions.get(0).getFunctionRank();
            functionSpan = rankedFunctions.get(0).getFunctionSpan();
            Boolean isDefaultFunction = rankedFunctions.get(0).isDefaultFunction();
            function = getCriteriaFunction(function, functionRank, transCriteria, measureEntityInfoArr, columnDetails);
            // Because && binds tighter than ||, the override applies when the rank is not 1.0 and
            // either of two cases holds. The first is a default function on a top/bottom criteria
            // with no dimensions and exactly one measure. The second is exactly one dimension and
            // no measures, whatever the default flag or criteria type. Example: rank 0.9, one
            // dimension and zero measures triggers the override on any criteria type.
            if(!functionRank.equals(1.0) && ((Objects.equals(isDefaultFunction, Boolean.TRUE) && (qdCriteriaType == QDCriteriaType.TOP_BOTTOM_CRITERIA) && (dimensionEntityInfoArr.length == 0 && measureEntityInfoArr.length == 1) || dimensionEntityInfoArr.length == 1 &&  measureEntityInfoArr.length == 0))) {
                // Numeric, percent and date columns filter on their actual values, and text
                // columns on a count. A column of any other type keeps the function chosen above.
                if(RAZUtil.isEntityTypeNumeric(columnType) || RAZUtil.isEntityTypePercent(columnType) || RAZUtil.isEntityTypeDate(columnType)) {                                     
                    function = "actual";
                } else if(RAZUtil.isEntityTypeText(columnType)) {
                    function = "count";
                }
            }
        }
        Boolean isValidReportsFilter = isValidReportsFilter(columnType, criteriaType, criteriaValues);
        if(isValidReportsFilter) {
            // A filter the translation excludes ("!= 7", "not below 20") leaves its values out.
            criteriaIncluded = criteriaIncluded && !Boolean.FALSE.equals(reportsFilter.isInclude());
            createAndAddCriteriaInfo(columnDetails, function, criteriaValues, criteriaType, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, functionRank, qdCriteriaType, criterionSet, transCriteria, colSpan, functionSpan, criteriaValSpan, negationSpan, Boolean.FALSE);
        }
    }
    
    /**
     * "ranking" and "rankingpct" are always valid. "individualvalues" on currency, decimal,
     * number, percent or positive-number columns requires every value to parse as a double: {"12",
     * "4.5"} passes and {"12", "abc"} fails. Any other type, including an empty value set, is
     * valid. A null criteria type throws.
     */
    private Boolean isValidReportsFilter(ColumnType columnType, String criteriaType, Set<String> criteriaValues) {
        if(criteriaType.equals("ranking") || criteriaType.equals("rankingpct")) {
            return Boolean.TRUE;
        } else if (criteriaType.equals("individualvalues")) {
            if(columnType == ColumnType.CURRENCY || columnType == ColumnType.DECIMAL_NUMBER || columnType == ColumnType.NUMBER || columnType == ColumnType.PERCENT || columnType == ColumnType.POSITIVE_NUMBER) {
                for (String value : criteriaValues) {
                    try{
                        Double.parseDouble(value);
                    } catch(Exception e) {
                        return Boolean.FALSE;
                    }
                }
            }
        }
        return Boolean.TRUE;
    }
    
    /**
     * Builds the CriteriaInfo and merges it into the shared set, so an equal entry already present
     * gains the new values instead of a duplicate being added.
     */
    private void createAndAddCriteriaInfo(
            MetaDataInfo columnDetails,
            String function,
            Set<String> criteriaValues,
            String criteriaType,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            Double functionRank,
            QDCriteriaType qdCriteriaType,
            Set<CriteriaInfo> criterionSet,
            StandardCriteria transCriteria,
            Span colSpan,
            Span functionSpan,
            Span criteriaValSpan,
            Span negationSpan,
            Boolean orgColumDataPresent
        ) {
        
        CriteriaInfo criteriaInfo = getCriteriaInfo(columnDetails, function, criteriaValues, criteriaType, criteriaIncluded, formulaColumn, locationColumnType, isCriteriaKey, functionRank, qdCriteriaType, transCriteria, colSpan, functionSpan, criteriaValSpan, negationSpan, orgColumDataPresent);
        addToCriteriaInfoList(criterionSet, criteriaInfo);
    }        
    
    /**
     * Equality follows CriteriaInfo's own equals. A new entry records its own unique ID and is
     * added. For an equal entry already in the set, only values it lacks are merged. Example:
     * existing {East} and new {East, West} adds West, together with the new criteria ID, its
     * standard criteria and its spans; East is skipped. If every value is already present, not
     * even the ID is recorded.
     */
    private void addToCriteriaInfoList(Set<CriteriaInfo> criterionInfoSet, CriteriaInfo criteriaInfo) {
        if(!criterionInfoSet.contains(criteriaInfo)) {
            MetaDataInfo columnDetails = criteriaInfo.getMetaDataInformation();
            criteriaInfo.addCriteriaID(columnDetails.getUniqueID());
            criterionInfoSet.add(criteriaInfo);
        } else {
            CriteriaInfo parentCriteriaInfo = null;
            Set<String> existingCriteriaValues = new LinkedHashSet<>();
            Set<Span> existingSpans = new LinkedHashSet<>();
            // The scan does not stop at the first equal entry, so if several entries compare
            // equal, the last one in iteration order receives the merge.
            for(CriteriaInfo criterionInfo : criterionInfoSet) {
                if(criterionInfo.equals(criteriaInfo)) {
                    parentCriteriaInfo = criterionInfo;
                }
            }
            if(parentCriteriaInfo != null) {
                existingCriteriaValues = parentCriteriaInfo.getModifiableCriteriaValues();
                existingSpans = parentCriteriaInfo.getModifiableCriteriaSpans();
            }
            String[] newCriteriaValues = criteriaInfo.getCriteriaValues();
            if(newCriteriaValues != null) {
                for(String newCriteriaValue : newCriteriaValues) {
                    if(existingCriteriaValues.contains(newCriteriaValue)) {
                        continue;
                    }
                    Integer newCriteriaID = criteriaInfo.getMetaDataInformation().getUniqueID();
                    parentCriteriaInfo.addCriteriaID(newCriteriaID);
                    parentCriteriaInfo.addCriteriaValue(newCriteriaValue);
                    parentCriteriaInfo.addStdCriteriaArr(criteriaInfo.getStdCriteria());
                    existingSpans.addAll(criteriaInfo.getModifiableCriteriaSpans());
                }
            }
        }
    }
    
    /**
     * The stored column type is the location column's type, which can differ from columnDetails'
     * own type after handleOtherCriteria swapped in a date column.
     */
    private CriteriaInfo getCriteriaInfo(
            MetaDataInfo columnDetails,
            String function,
            Set<String> criteriaValues,
            String criteriaType,
            Boolean criteriaIncluded,
            Boolean formulaColumn,
            ColumnType locationColumnType,
            Boolean isCriteriaKey,
            Double functionRank,
            QDCriteriaType qdCriteriaType,
            StandardCriteria transCriteria,
            Span colSpan,
            Span functionSpan,
            Span criteriaValSpan,
            Span negationSpan,
            Boolean orgColumDataPresent 
        ) {
        CriteriaInfo criteriaInfo = new CriteriaInfo(columnDetails, function, criteriaValues, criteriaType, criteriaIncluded, formulaColumn, Boolean.TRUE, transCriteria, colSpan, functionSpan, criteriaValSpan, negationSpan, orgColumDataPresent);
        criteriaInfo.setColumnType(locationColumnType);
        criteriaInfo.setCriteriaKeyStatus(isCriteriaKey);
        criteriaInfo.setFunctionRank(functionRank);
        criteriaInfo.setQDCriteriaType(qdCriteriaType);
        return criteriaInfo;
    }
    
    /**
     * TRUE for any non-null token array, including an empty one, and FALSE only for null.
     */
    private Boolean isCriteriaKey(String [] columnTokens) {
        if(columnTokens != null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Combines the query's criteria type with the column's type. A top/bottom criteria returns at
     * once. On a numeric column, string and numeric criteria translate as numeric and dates as
     * date. On a column that fails the numeric test but passes the text or percent test, each
     * criteria type keeps its own kind. On a date column, all three kinds translate as date. Any
     * other combination falls back to the column-derived type, which is null for a null or
     * unmatched column type.
     */
    private static TranslationType getTranslationType(QDCriteriaType qdCriteriaType, ColumnType locationColumnType) {
        TranslationType transTypeUsingCriteriaType = null, transTypeUsingColType = null;
        
        if(qdCriteriaType != null) {
            switch (qdCriteriaType) {
                case DATE_CRITERIA:
                    transTypeUsingCriteriaType = TranslationType.DATE_CRITERIA;
                    break;
                case NUMERIC_CRITERIA:
                    transTypeUsingCriteriaType = TranslationType.NUMERIC_CRITERIA;
                    break;
                case TOP_BOTTOM_CRITERIA:
                    // Returns before the column type is read, so a top/bottom criteria is never
                    // turned into a filter kind based on the column.
                    return TranslationType.TOP_BOTTOM_CRITERIA;    
                case STRING_CRITERIA:
                    transTypeUsingCriteriaType = TranslationType.STRING_CRITERIA;
                    break;
                default:
                    break;
            }
        }
        
        if(locationColumnType != null) {
            if(RAZUtil.isEntityTypeNumeric(locationColumnType)) {
                transTypeUsingColType = TranslationType.NUMERIC_CRITERIA;
            } else if(RAZUtil.isEntityTypeText(locationColumnType) || RAZUtil.isEntityTypePercent(locationColumnType)) {
                transTypeUsingColType = TranslationType.STRING_CRITERIA;
            } else if(RAZUtil.isEntityTypeDate(locationColumnType)) {
                transTypeUsingColType = TranslationType.DATE_CRITERIA;
            }
        }
        
        if(transTypeUsingCriteriaType == TranslationType.NUMERIC_CRITERIA && transTypeUsingColType == TranslationType.NUMERIC_CRITERIA) {
            return TranslationType.NUMERIC_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.DATE_CRITERIA && transTypeUsingColType == TranslationType.NUMERIC_CRITERIA) {
            return TranslationType.DATE_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.STRING_CRITERIA && transTypeUsingColType == TranslationType.NUMERIC_CRITERIA) {
            // A string criteria on a numeric column is still translated as numeric, and
            // handleOtherCriteria receives it as a numeric translation.
            return TranslationType.NUMERIC_CRITERIA;
        }
        
        if(transTypeUsingCriteriaType == TranslationType.STRING_CRITERIA && transTypeUsingColType == TranslationType.STRING_CRITERIA) {
            return TranslationType.STRING_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.DATE_CRITERIA && transTypeUsingColType == TranslationType.STRING_CRITERIA) {
            return TranslationType.DATE_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.NUMERIC_CRITERIA && transTypeUsingColType == TranslationType.STRING_CRITERIA) {
            return TranslationType.NUMERIC_CRITERIA;
        }
        
        if(transTypeUsingCriteriaType == TranslationType.DATE_CRITERIA && transTypeUsingColType == TranslationType.DATE_CRITERIA) {
            return TranslationType.DATE_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.STRING_CRITERIA && transTypeUsingColType == TranslationType.DATE_CRITERIA) {
            return TranslationType.DATE_CRITERIA;
        }
        if(transTypeUsingCriteriaType == TranslationType.NUMERIC_CRITERIA && transTypeUsingColType == TranslationType.DATE_CRITERIA) {
            return TranslationType.DATE_CRITERIA;
        }
        // Reached when the criteria type is null or of an unlisted kind. It returns the
        // column-derived type, or null if the column matched none of the tests.
        return transTypeUsingColType;
    }
}

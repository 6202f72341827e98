/*
 * Fills the placeholder tokens of a query-suggestion template with concrete columns, functions,
 * date functions and criteria values. convertTemplateToTokenHolders splits the template and its
 * NER template into one TokenMetaHolder per position and sorts each token into column,
 * function-or-criteria or no-replace kinds; getTokenKeywordVsTokenIndex then groups those
 * positions by keyword. updateTokenMetaHolders fills column tokens first, then date tokens, then
 * function and criteria tokens, which reuse an already replaced related column token. Per-thread
 * lists record the measures, dimensions, criteria and column types picked so far, and once any
 * column list is non-empty, later picks come from DataModelAPI as columns associated with those
 * picks rather than data-model defaults. updateSelectedColumns and updateSelectedColumnTypes hand
 * those picks to the caller and clear the lists.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.raz.autosuggestion.suggester.SuggestionValueHolder;
import com.zoho.nlp.raz.autosuggestion.suggester.criteria.NumericCriteriaSuggester;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.datamodel.data.ColumnData;
import com.zoho.nlp.raz.datamodel.data.ColumnDataAPI;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.interpretation.EntityFunctionUtil;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.querysuggestion.datamodel.DefaultColumnType;
import com.zoho.nlp.raz.querysuggestion.datamodel.IntegrationDBTemplate;
import com.zoho.nlp.raz.querysuggestion.datamodel.Template;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenMetaHolder;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenType;
import com.zoho.nlp.raz.querysuggestion.util.QSDateCriteriaSuggestor;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trace.NLPTracer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Every member is static, so per-template state lives only in the thread-local lists below and in
 * the collections that callers pass in and that the methods here add to.
 */
public class QSTemplateReplacer {

    /**
     * Each caught exception in this class is logged here at INFO and not rethrown, so callers see
     * a null result or a holder left as it was.
     */
    private static final Logger LOGGER = Logger.getLogger(QSTemplateReplacer.class.getName());

    /**
     * These lists are held per thread, so concurrent requests do not share them. They collect the
     * columns picked for the template being converted. The empty check on all three decides whether
     * later picks use data-model defaults or columns associated with earlier picks.
     */
    private static final ThreadLocal<List<MetaDataInfo>> measureColumnsSelected = ThreadLocal.withInitial(ArrayList::new);
    private static final ThreadLocal<List<MetaDataInfo>> dimensionColumnsSelected = ThreadLocal.withInitial(ArrayList::new);
    private static final ThreadLocal<List<MetaDataInfo>> criteriaColumnsSelected = ThreadLocal.withInitial(ArrayList::new);
    /**
     * Column types of columns picked for the current template. It is not part of the empty check
     * that switches to associated columns, and it is not cleared when a template conversion
     * starts; only updateSelectedColumnTypes clears it.
     */
    private static final ThreadLocal<List<ColumnType>> columnTypeSelectedInTemplate = ThreadLocal.withInitial(ArrayList::new);

    /**
     * Returns the distinct values of the column described by meta, used as candidate string
     * criteria values. It gives null when meta is null or the lookup throws, and an empty array
     * when no column data comes back, so callers can see three cases: null, empty, or values.
     */
    public static String[] getStringCriteriaData(MetaDataInfo meta, Long zdbid, Long clusterId, HttpServletRequest request) {
        String[] stringCriteria = null;
        try{
            if(meta != null){
                // The ID is built from the column's own cluster, table and column IDs, while zdbid
                // and clusterId are passed to the data lookup separately.
                IDHolder id = new IDHolder(meta.getClusterID(), meta.getTableID(), meta.getColumnID());
                ColumnData cd = ColumnDataAPI.getColumnData(id, zdbid, clusterId, request);
                if(cd != null) {
                    stringCriteria = cd.getDistinctData();
                }
                else{
                    stringCriteria = new String[0];
                }
            }
        }catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage());
        }
        return stringCriteria;

    }

    /**
     * Wraps the three selection lists into one MapperCombination that
     * DataModelAPI.getBestAssociatedColumns uses to rank columns related to what the template has
     * picked so far.
     */
    private static MapperCombination getMapperCombination(List<MetaDataInfo> measures, List<MetaDataInfo> dimensions, List<MetaDataInfo> criteria) {

        EntityInformation[] measureEntityInformation = getEntityInformationFromMetaDataInformation(measures);
        EntityInformation[] dimensionEntityInformation = getEntityInformationFromMetaDataInformation(dimensions);
        EntityInformation[] criteriaEntityInformation = getEntityInformationFromMetaDataInformation(criteria);
        // The constructor takes dimensions first and measures second, the reverse of this method's
        // parameters; the score 0.0 and the count 1 are fixed for every call.
        MapperCombination mapperCombination = new MapperCombination(dimensionEntityInformation, measureEntityInformation, criteriaEntityInformation, 0.0, 1);

        return mapperCombination;
    }

    /**
     * Wraps each MetaDataInfo in an EntityInformation whose first three arguments are null and
     * whose two flags are false, keeping list order; an empty list gives an empty array.
     */
    private static EntityInformation[] getEntityInformationFromMetaDataInformation(List<MetaDataInfo> metaDataInformationList){

        List<EntityInformation> entityInformationList = new ArrayList<EntityInformation>();
        for(MetaDataInfo meta:metaDataInformationList){
            EntityInformation entityInformation = new EntityInformation(null,null,null,meta,Boolean.FALSE,Boolean.FALSE);
            entityInformationList.add(entityInformation);
        }
        return entityInformationList.toArray(new EntityInformation[entityInformationList.size()]);
    }



    /**
     * Measure candidates start from the data model's default measures and are topped up with all
     * best measures when there are too few. The null and non-null cluster branches make the same
     * calls; the cluster ID is passed through either way.
     */
    public static List<MetaDataInfo> getBestMeasures(Long zdbID, Long zclusterID, HttpServletRequest request) throws Exception {

        List<MetaDataInfo> columns;

        if ( zclusterID == null) {

            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before
            // addAll can append fallback columns.
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultMeasureMetaCandidates(zdbID, zclusterID, true, request)));
            // The fallback appends rather than replaces, and nothing here removes duplicates. For
            // instance, with a threshold of 3, two defaults trigger the top-up and the result
            // holds both defaults followed by every best measure; three defaults are returned
            // alone.
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(DataModelAPI.getAllBestMeasures(zdbID, zclusterID, request));

            }
        } else {
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultMeasureMetaCandidates(zdbID, zclusterID, true, request)));
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(DataModelAPI.getAllBestMeasures(zdbID, zclusterID, request));
            }
        }
        return columns;
    }

    /**
     * Dimension candidates: defaults first, topped up by columns of the non-date best-dimension
     * type set when fewer than the threshold. This list also seeds string criteria keys and the
     * measure-to-dimension fallback in getBestColumns.
     */
    public static List<MetaDataInfo> getBestDimensions(Long zdbID, Long zclusterID, HttpServletRequest request) throws Exception {

        List<MetaDataInfo> columns;

        if ( zclusterID == null) {
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultDimensionMetaCandidates(zdbID, zclusterID, true, request)));
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZConstants.BEST_DIMENSION_TYPE_SET_WITHOUT_DATE, true, zdbID, zclusterID, request)));
            }
        } else {
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultDimensionMetaCandidates(zdbID, zclusterID, true, request)));
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZConstants.BEST_DIMENSION_TYPE_SET_WITHOUT_DATE, true, zdbID, zclusterID, request)));
            }
        }
        return columns;
    }

    /**
     * Date candidates: default date columns first, topped up by every column of DATE_TYPE_SET when
     * fewer than the threshold came back.
     */
    public static List<MetaDataInfo> getBestDateColumns(Long zdbID, Long zclusterID, HttpServletRequest request) throws Exception {

        List<MetaDataInfo> columns;

        if ( zclusterID == null) {
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultDateMetaCandidates(zdbID, zclusterID, true, request)));
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZConstants.DATE_TYPE_SET, true, zdbID, zclusterID, request)));
            }
        } else {
            columns = new ArrayList<>(Arrays.asList(DataModelAPI.getDefaultDateMetaCandidates(zdbID, zclusterID, true, request)));
            if(columns.isEmpty() || columns.size() < QSConstants.QUERYSUGGESTION_INITIALCOLUMNS_MINIMUM_THRESHOLD) {
                columns.addAll(Arrays.asList(DataModelAPI.getMetaCandidatesByType(RAZConstants.DATE_TYPE_SET, true, zdbID, zclusterID, request)));
            }
        }
        return columns;
    }

    /**
     * Picks one column for a column placeholder token such as measure or a criteria key. The
     * keyword decides the candidate source and which thread list records the pick;
     * returnBestFromArray then chooses among the candidates, using the caller's already selected
     * columns and types and the token's preferred types. The pick's type is added to
     * columnTypeSelected, the column is marked as selected, and it is filed as a measure,
     * dimension or criteria. Any exception, including one from acting on a null pick, is logged
     * and null is returned.
     */
    public static MetaDataInfo getBestColumns(String token, Long dbID, Long clusterID, Set<String> columnType, List<ColumnType> columnTypeSelected, Set<IDHolder> columnsSelected, HttpServletRequest request) {
    	
        Long startTime = System.nanoTime();
        List<MetaDataInfo> columns = null;
        DefaultColumnType defaultColumnType = null;
        try {
            switch (token) {
                case "measure":
                    // All three lists empty means nothing has been picked yet for this template,
                    // since conversion and updateSelectedColumns clear them; only then are the
                    // data model's default measures used.
                    if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                        //Only for the first time when measures,dimensions,criterias are empty,
                        //best measures will be suggested
                        columns = getBestMeasures(dbID, clusterID, request);
                    } else {
                        MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                        long startTempTime = System.nanoTime();
                        // Later measures are ranked by association with the columns already
                        // chosen, limited to BEST_MEASURE_TYPE_SET. Every branch logs its time
                        // under the same trace key, so the trace totals all association lookups
                        // together.
                        columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.BEST_MEASURE_TYPE_SET, RAZEntityType.MEASURE, dbID, clusterID, request);
                        long endTempTime = System.nanoTime();
                        NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));  
                    }
                    defaultColumnType = DefaultColumnType.MEASURE;
                    break;
                case "dimension":
                    if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                        columns = getBestDimensions(dbID, clusterID, request);
                    } else {
                        MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                        long startTempTime = System.nanoTime();
                        columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.BEST_DIMENSION_TYPE_SET_WITHOUT_DATE, RAZEntityType.DIMENSION, dbID, clusterID, request);
                        long endTempTime = System.nanoTime();
                        NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));  
                    }
                    defaultColumnType = DefaultColumnType.DIMENSION;
                    break;
                // A string criteria key starts from the best dimensions when nothing is picked
                // yet, but later draws only on STRING_TYPE_SET columns associated with earlier
                // picks.
                case "stringcriteriakey":
                    if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                        columns = getBestDimensions(dbID, clusterID, request);
                    } else {
                        MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                        long startTempTime = System.nanoTime();
                        columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.STRING_TYPE_SET, RAZEntityType.STRING_CRITERIA, dbID, clusterID, request);
                        long endTempTime = System.nanoTime();
                        NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));  
                    }
                    defaultColumnType = DefaultColumnType.CRITERIA;
                    break;
                // A numeric criteria key starts from the best measures, and later draws on
                // NUMERIC_TYPE_SET columns associated with earlier picks.
                case "numericcriteriakey":
                    if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                        columns = getBestMeasures(dbID, clusterID, request);
                    } else {
                        MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                        long startTempTime = System.nanoTime();
                        columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.NUMERIC_TYPE_SET, RAZEntityType.NUMERIC_CRITERIA, dbID, clusterID, request);
                        long endTempTime = System.nanoTime();
                        NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));       
                    }
                    // All three criteria keys file their pick in criteriaColumnsSelected, whatever
                    // the column's type.
                    defaultColumnType = DefaultColumnType.CRITERIA;
                    break;
                case "datecriteriakey":
                    if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                        columns = getBestDateColumns(dbID, clusterID, request);
                    } else {
                        MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                        long startTempTime = System.nanoTime();
                        columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.DATE_TYPE_SET, RAZEntityType.DATE_CRITERIA, dbID, clusterID, request);
                        long endTempTime = System.nanoTime();
                        NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));        
                    }
                    defaultColumnType = DefaultColumnType.CRITERIA;
                    break;
            }
            Long startTime1 = System.nanoTime();
            // This four-argument overload also receives the token's preferred column types; the
            // date and criteria paths further down use a three-argument overload without them.
            MetaDataInfo metaDataInformation = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns, columnType);

            // When no measure column is found, fall back to a dimension column
            if (metaDataInformation == null && defaultColumnType.equals(DefaultColumnType.MEASURE)) {
                // The dimension fallback uses the same sources as the dimension case above, so an
                // empty first-pick state still gets default dimensions.
                if(measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                    columns = getBestDimensions(dbID, clusterID, request);
                } else {
                    MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                    long startTempTime = System.nanoTime();
                    columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.BEST_DIMENSION_TYPE_SET_WITHOUT_DATE, RAZEntityType.DIMENSION, dbID, clusterID, request);
                    long endTempTime = System.nanoTime();
                    NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));        
                }
                metaDataInformation = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns, columnType);
                // The fallback pick is filed as a dimension, so it lands in
                // dimensionColumnsSelected below even though the token asked for a measure.
                defaultColumnType = DefaultColumnType.DIMENSION;
            }

            Long endTime1 = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.returnBestFromArray", (endTime1 - startTime1));

            // columnTypeSelected is the caller's list and grows by one type per successful pick,
            // so later picks in the same template see every type chosen so far.
            columnTypeSelected.add(metaDataInformation.getColumnType());
            metaDataInformation.markColumnAsSelectedByUser(true);

            // Which list the pick joins matters: a non-empty list switches every later pick in
            // this template to association lookups.
            switch (defaultColumnType){
                case DIMENSION:
                    dimensionColumnsSelected.get().add(metaDataInformation);
                    break;
                case MEASURE:
                    measureColumnsSelected.get().add(metaDataInformation);
                    break;
                case CRITERIA:
                    criteriaColumnsSelected.get().add(metaDataInformation);
                    break;
            }
            Long endTime = System.nanoTime();
            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestColumns", (endTime - startTime));
            return metaDataInformation;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.toString());
        }
        // Reached only after an exception; callers treat null as no column chosen.
        return null;
    }

    /**
     * Fills one date token: datecriteria, datefunction or datefunctiontype2. dateFunctionsSelected
     * is a chain shared by all date tokens of a template: the first function comes from the
     * column's start and end dates, and each later one is chosen among the functions allowed after
     * the last entry. Other keywords fall through unchanged, and on an exception the holder is
     * returned as far as it got.
     */
    public static TokenMetaHolder updateDateTokenMetaHolder(TokenMetaHolder groupColumnHolder, TokenMetaHolder holder,
                                                            Long dbID, Long clusterID, HttpServletRequest request,
                                                            List<String> dateFunctionsSelected, Set<IDHolder> columnsSelected,
                                                            List<ColumnType> columnTypeSelected) {
        try {
            switch (holder.getToken()) {
                case "datecriteria":
                    String function = "";
                    MetaDataInfo metaDataInformation= null;
                    // With a related column token, its column is reused as is; it is neither
                    // marked again nor added to the thread lists.
                    if(groupColumnHolder != null) {
                        metaDataInformation = groupColumnHolder.getMetaDataInformation();
                        holder.setMetaDataInformation(metaDataInformation);
                    } else {
                        List<MetaDataInfo> columns;
                        if (measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                            columns = getBestDateColumns(dbID, clusterID, request);
                        } else {
                            MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                            long startTempTime = System.nanoTime();
                            columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.DATE_TYPE_SET, RAZEntityType.DATE_CRITERIA, dbID, clusterID, request);
                            long endTempTime = System.nanoTime();
                            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));
                        }
                        // A picked date column joins the criteria list so later picks are
                        // associated with it, but its type is not added to columnTypeSelected.
                        metaDataInformation = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns);
                        criteriaColumnsSelected.get().add(metaDataInformation);
                        metaDataInformation.markColumnAsSelectedByUser(true);
                        holder.setMetaDataInformation(metaDataInformation);
                    }

                    // An empty chain means this is the first date token of the template.
                    if(dateFunctionsSelected.isEmpty()){
                    	// Without a column the function stays empty, and the criteria built below
                    	// gets the empty function.
                    	if(metaDataInformation != null){
                    		function = EntityFunctionUtil.getDateFunctionBasedOnStartAndEndDate(metaDataInformation,dbID,clusterID,request);
                    		dateFunctionsSelected.add(function);
                    	}
                    }else{
                        // Continues from the last entry in the chain. If returnBestFromArray
                        // returns month, it is turned into absmonth, and absmonth is what the
                        // chain keeps.
                        Set<String> functions = QueryGeneratorUtils.getAllowedFunctionsForDateFunction(dateFunctionsSelected.get(dateFunctionsSelected.size() - 1));
                        function = getActualDateFunctionFromSeasonalDateFunction(QueryGeneratorUtils.returnBestFromArray(functions.toArray(new String[functions.size()])));
                        dateFunctionsSelected.add(function);
                    }

        			// The finished criteria text replaces the token, so the token becomes a full
        			// date condition on that column.
        			String criteria = QSDateCriteriaSuggestor.criteriaSuggestionFromFunction(function, metaDataInformation, dbID, clusterID, request);
        			holder.setQueryToken(criteria);
        			holder.setReplaced(true);
                    break;
                // Unlike datecriteria, a related column holder is not copied onto this token; in
                // that case no column is set and the chain or the fallback supplies the function.
                case "datefunction":
                    String function1 = "";
                    MetaDataInfo metaDataInformation1 = null;
                    if(groupColumnHolder == null) {
                        List<MetaDataInfo> columns;
                        if (measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                            columns = getBestDateColumns(dbID, clusterID, request);
                        } else {
                            MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                            long startTempTime = System.nanoTime();
                            columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.DATE_TYPE_SET, RAZEntityType.DATE_CRITERIA, dbID, clusterID, request);
                            long endTempTime = System.nanoTime();
                            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));
                        }
                        metaDataInformation1 = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns);
                        criteriaColumnsSelected.get().add(metaDataInformation1);
                        metaDataInformation1.markColumnAsSelectedByUser(true);
                        holder.setMetaDataInformation(metaDataInformation1);
                    }

                    if(dateFunctionsSelected.isEmpty()){
                        if(metaDataInformation1 != null) {
                            // The first datefunction uses the initial variant of the
                            // start-and-end-date lookup, while datecriteria and datefunctiontype2
                            // use the other variant.
                            function1 = EntityFunctionUtil.getInitialDateFunctionBasedOnStartAndEndDate(metaDataInformation1,dbID,clusterID,request);
                            dateFunctionsSelected.add(function1);
                        }
                    }else{
                        Set<String> functions = QueryGeneratorUtils.getAllowedFunctionsForDateFunction(dateFunctionsSelected.get(dateFunctionsSelected.size() - 1));
                        function1 = getActualDateFunctionFromSeasonalDateFunction(QueryGeneratorUtils.returnBestFromArray(functions.toArray(new String[functions.size()])));
                        dateFunctionsSelected.add(function1);
                    }
                    // Fall back to a default date function when none was found
                    if(function1.equals("")) {
                        // The fallback is added to the chain too, so a later date token still has
                        // a previous function to continue from.
                        function1 = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_POSSIBLE_INITIAL_DATE_FUNCTIONS);
                        dateFunctionsSelected.add(function1);
                    }

                    holder.setQueryToken(function1);
                    holder.setReplaced(true);
                    break;
                // Same column and chain handling as datefunction, but the token ends up holding a
                // seasonal name, and the fallback is not added to the chain.
                case "datefunctiontype2":
                    String function11 = "";
                    MetaDataInfo metaDataInformation11 = null;
                    if(groupColumnHolder == null) {

                        List<MetaDataInfo> columns;
                        if (measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                            columns = getBestDateColumns(dbID, clusterID, request);
                        } else {
                            MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                            long startTempTime = System.nanoTime();
                            columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.DATE_TYPE_SET, RAZEntityType.DATE_CRITERIA, dbID, clusterID, request);
                            long endTempTime = System.nanoTime();
                            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));
                        }
                        metaDataInformation11 = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns);
                        criteriaColumnsSelected.get().add(metaDataInformation11);
                        metaDataInformation11.markColumnAsSelectedByUser(true);
                        holder.setMetaDataInformation(metaDataInformation11);
                    }

                    if(dateFunctionsSelected.isEmpty()){
                        if(metaDataInformation11 != null){
                            function11 = EntityFunctionUtil.getDateFunctionBasedOnStartAndEndDate(metaDataInformation11,dbID,clusterID,request);
                            dateFunctionsSelected.add(function11);
                        }
                    }else{
                        Set<String> functions = QueryGeneratorUtils.getAllowedFunctionsForDateFunction(dateFunctionsSelected.get(dateFunctionsSelected.size() - 1));
                        function11 = getActualDateFunctionFromSeasonalDateFunction(QueryGeneratorUtils.returnBestFromArray(functions.toArray(new String[functions.size()])));
                        dateFunctionsSelected.add(function11);
                    }

                    // The chain keeps the actual name while the token shows the seasonal one:
                    // absquarter is stored and quarter is written. An empty string passes through
                    // the default case unchanged, so the check below still sees it.
                    function11 = getSeasonalDateFunctionFromActualDateFunction(function11);
                    // Fall back to a default date function when none was found
                    if(function11.equals("")) {
                        function11 = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_POSSIBLE_DATE_FUNCTION_TYPE2);
                    }
                    holder.setQueryToken(function11);
                    holder.setReplaced(true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.INFO, e.toString());
        }
        return holder;
    }

    /**
     * Chooses a window function for a token from the configured list, narrowed to those supported
     * by the grouped functions, and lets QueryGeneratorUtils pick one using the related column
     * holder and the types chosen so far. groupColumnHolder is dereferenced, so it must not be
     * null.
     */
    public static TokenMetaHolder replaceWindowFunction(TokenMetaHolder groupColumnHolder,Set<String> groupedFunctions,TokenMetaHolder holder,List<ColumnType> columnTypeSelected,Set<IDHolder> columnsSelected) {

        groupColumnHolder.getMetaDataInformation();

        // The constant list is copied into a new HashSet, so whatever the helper does to the set
        // cannot reach the constant.
        Set<String> allowedWindowFunctions = new HashSet<String>(QSConstants.WINDOWFUNCTIONSLIST);
        Set<String> supportedWindowFunctionsForFunction = QueryGeneratorUtils.getSupportedWindowFunctions(allowedWindowFunctions,groupedFunctions);
        String windowfunction = QueryGeneratorUtils.getBestWindowFunction(groupColumnHolder,holder, columnTypeSelected, supportedWindowFunctionsForFunction);
        holder.setQueryToken(windowfunction);
        holder.setReplaced(true);

        return holder;
    }

    /**
     * Fills function and criteria tokens, using the related column holder when one exists.
     * measurefunction and dimensionfunction dereference groupColumnHolder, so a null holder ends
     * in a logged exception and an unreplaced token. Keywords without a case, such as
     * windowfunction, come back unchanged.
     */
    public static TokenMetaHolder findReplaceableValue(TokenMetaHolder groupColumnHolder, TokenMetaHolder holder, Long dbID, Long clusterID, HttpServletRequest request, List<ColumnType> columnTypeSelected, Set<IDHolder> columnsSelected) {
        try {
            switch (holder.getToken()) {
                case "measurefunction":
                	MetaDataInfo metaDataInformation = groupColumnHolder.getMetaDataInformation();
                    String function;
                    // A scalar measure function already set on the column takes precedence over
                    // any constant list.
                    if (metaDataInformation.getScalarMeasureFunction() != null) {
                        function = QueryGeneratorUtils.getFunctionDisplayString(metaDataInformation.getScalarMeasureFunction());
                    } else if(metaDataInformation.getColumnProperty() != ColumnProperty.LOOKUP &&
                            metaDataInformation.getColumnProperty() != ColumnProperty.PRIMARY &&
                            !metaDataInformation.isPrimaryOrLookupColumn() && QueryGeneratorUtils.isMeasure(metaDataInformation.getColumnType())){
                        // Only plain measure-typed columns that are neither lookup nor primary get
                        // a measure function; every other column gets one of the dimension
                        // aggregate functions.
                        function = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_MEASURE_FUNCTIONS);
                    }else{
                        function = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_DIMENSION_AGGREGATE_FUNCTIONS);
                    }
                    holder.setQueryToken(function);
                    holder.setReplaced(true);
                    break;
                case "dimensionfunction":
                    metaDataInformation = groupColumnHolder.getMetaDataInformation();
                    // A scalar dimension function already set on the column is shown by its
                    // display string.
                    if (metaDataInformation.getScalarDimensionFunction() != null) {
                        function = QueryGeneratorUtils.getFunctionDisplayString(metaDataInformation.getScalarDimensionFunction());
                        if (function == "actual" && QueryGeneratorUtils.isMeasure(metaDataInformation.getColumnType())) {
                            function = QueryGeneratorUtils.getFunctionDisplayString(Function.DIMENSION);
                        }
                    } else if(QueryGeneratorUtils.isMeasure(metaDataInformation.getColumnType())){
                        // A measure-typed column without a scalar function gets a dimension
                        // function suited to measure columns; any other column is shown as actual.
                        function = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_MEASURE_COLUMN_DIMENSION_FUNCTIONS);
                    }else{
                        function = "actual";
                    }
                    holder.setQueryToken(function);
                    holder.setReplaced(true);
                    break;
                // String criteria: reuse the related column, or else pick one from the best
                // dimensions or from STRING_TYPE_SET columns associated with earlier picks. The
                // picked type goes to the template's type list but not to the caller's
                // columnTypeSelected.
                case "criteria":
                    metaDataInformation = null;
                    if(groupColumnHolder != null) {
                        metaDataInformation = groupColumnHolder.getMetaDataInformation();
                        holder.setMetaDataInformation(metaDataInformation);
                    } else {
                        List<MetaDataInfo> columns;
                        if (measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                            columns = getBestDimensions(dbID, clusterID, request);
                        } else {
                            MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                            long startTempTime = System.nanoTime();
                            columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.STRING_TYPE_SET, RAZEntityType.STRING_CRITERIA, dbID, clusterID, request);
                            long endTempTime = System.nanoTime();
                            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));
                        }
                        metaDataInformation = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns);
                        metaDataInformation.markColumnAsSelectedByUser(true);
                        criteriaColumnsSelected.get().add(metaDataInformation);
                        columnTypeSelectedInTemplate.get().add(metaDataInformation.getColumnType());
                        holder.setMetaDataInformation(metaDataInformation);
                    }
                    // The token becomes one distinct value of the chosen column, picked by
                    // returnBestFromArray.
                    holder.setQueryToken(QueryGeneratorUtils.returnBestFromArray(getStringCriteriaData(metaDataInformation, dbID, clusterID, request)));
                    holder.setReplaced(true);
                    break;
                // Numeric criteria: the column comes from the related holder, or is picked from
                // measures or NUMERIC_TYPE_SET associations; then a simple numeric criteria type
                // is chosen and the suggester is asked for values for that one column.
                case "numericcriteria":
                    if(groupColumnHolder != null) {
                        holder.setMetaDataInformation(groupColumnHolder.getMetaDataInformation());
                    } else {
                        List<MetaDataInfo> columns;
                        if (measureColumnsSelected.get().isEmpty() && dimensionColumnsSelected.get().isEmpty() && criteriaColumnsSelected.get().isEmpty()) {
                            columns = getBestMeasures(dbID, clusterID, request);
                        } else {
                            MapperCombination mapperCombination = getMapperCombination(measureColumnsSelected.get(), dimensionColumnsSelected.get(), criteriaColumnsSelected.get());
                            long startTempTime = System.nanoTime();
                            columns = DataModelAPI.getBestAssociatedColumns(mapperCombination, RAZConstants.NUMERIC_TYPE_SET, RAZEntityType.NUMERIC_CRITERIA, dbID, clusterID, request);
                            long endTempTime = System.nanoTime();
                            NLPTracer.updatedModuleTimeLog("QSTemplateReplacer.getBestAssociatedColumns", (endTempTime - startTempTime));
                        }
                        MetaDataInfo metaDataInformation1 = QueryGeneratorUtils.returnBestFromArray(columnsSelected, columnTypeSelected, columns);
                        criteriaColumnsSelected.get().add(metaDataInformation1);
                        columnTypeSelectedInTemplate.get().add(metaDataInformation1.getColumnType());
                        metaDataInformation1.markColumnAsSelectedByUser(true);
                        holder.setMetaDataInformation(metaDataInformation1);
                    }
                    String numericCriteriaType = QueryGeneratorUtils.returnBestFromArray(TemplateConstants.SIMPLE_NUMERICCRITERIA_TYPES);
                    NumericCriteriaSuggester numericCriteriaSuggester = new NumericCriteriaSuggester();
                    Map<MetaDataInfo, SuggestionValueHolder> suggestions = numericCriteriaSuggester.getColDetailsWiseNumericCriteria(
                            numericCriteriaType, new MetaDataInfo[]{holder.getMetaDataInformation()}, null, dbID, clusterID, request);

                    for (Map.Entry<MetaDataInfo, SuggestionValueHolder> suggestion : suggestions.entrySet()) {
                        // Keys are compared by reference to the holder's own column object, which
                        // is the one passed in the array above.
                        if (holder.getMetaDataInformation() == suggestion.getKey()) {
                            Set<String> values = suggestion.getValue().getValues();
                            // Takes the first value in the set's iteration order. If the set is
                            // empty, indexing at 0 throws, which is logged below and leaves the
                            // token unreplaced.
                            holder.setQueryToken((values.toArray(new String[values.size()]))[0]);
                            holder.setReplaced(true);
                        }
                    }
                    break;
                // Top and bottom criteria need no column; a value is picked from a constant list.
                case "topbottom":
                    function = QueryGeneratorUtils.returnBestFromArray(QSConstants.BEST_TOPBOTTOM_CRITERIA);
                    holder.setQueryToken(function);
                    holder.setReplaced(true);
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(java.util.logging.Level.INFO, e.toString());
        }

        return holder;
    }

    // Converts between actual and seasonal date function names
    private static String getSeasonalDateFunctionFromActualDateFunction(String function){
        // Maps an actual name to its seasonal form, for example absmonth to month and datetime to
        // hour; unknown names, including the empty string, come back unchanged.
        switch (function){
            case "year":
                return "year";
            case "absmonth":
                return "month";
            case "absquarter":
                return "quarter";
            case "absweek":
                return "week";
            case "fulldate":
                return "date";
            case "datetime":
                return "hour";
            default:
                return function;
        }
    }

    /**
     * Maps a seasonal name to its actual form. Several names share a target: date and day both
     * give fulldate, and week and weekname both give absweek, so a round trip turns day into date
     * and weekname into week.
     */
    private static String getActualDateFunctionFromSeasonalDateFunction(String function){
        switch (function){
            case "year":
                return "year";
            case "month":
                return "absmonth";
            case "quarter":
                return "absquarter";
            case "week":
                return "absweek";
            case "date":
                return "fulldate";
            case "day":
                return "fulldate";
            case "hour":
                return "datetime";
            case "weekname":
                return  "absweek";
            default:
                return function;
        }
    }

    // Groups token indexes by their token keyword
    public static Map<String,Set<Integer>> getTokenKeywordVsTokenIndex(Map<Integer, TokenMetaHolder> indexVSTokenMetaHolder){

        // Collects every token, not only date ones, keyed by keyword. For example, positions 0 to
        // 4 holding show, measure, by, dimension, measure give measure mapped to {1, 4} and
        // dimension mapped to {3}. The index sets are HashSets, so the update loops later visit
        // positions in set order, not template order.
        Map<String,Set<Integer>> dateTypeKeywordVsTokenIndex = new HashMap<String,Set<Integer>>();
        for(Map.Entry<Integer, TokenMetaHolder> token : indexVSTokenMetaHolder.entrySet()){

            Set<Integer> tokenIndexes = new HashSet<Integer>();
            // An existing set is fetched and extended in place; putting it back again only
            // rewrites the same entry.
            if(dateTypeKeywordVsTokenIndex.containsKey(token.getValue().getToken())){
                tokenIndexes = dateTypeKeywordVsTokenIndex.get(token.getValue().getToken());
            }
            tokenIndexes.add(token.getKey());
            dateTypeKeywordVsTokenIndex.put(token.getValue().getToken(),tokenIndexes);
        }
        return dateTypeKeywordVsTokenIndex;
    }

    /**
     * Resolves an integration column span to its metadata. The text is trimmed, lowercased and
     * stripped of single quotes, then split at the first dot only: 'Deals.Amount' gives table
     * deals and column amount, Amount gives an empty table name, and a.b.c gives table a and
     * column b.c.
     */
    public static MetaDataInfo processIntegrationColumnTemplateSpan(String tok, String integrationType, long dbID, Long clusterID, HttpServletRequest request) throws Exception {
        String columnSpanToken = tok.trim().toLowerCase().replace("'", "");
        String columnName = "";
        String tableName = "";
        String[] columnTokens = columnSpanToken.split("\\.", 2);
        if (columnTokens.length > 1) {
            tableName = columnTokens[0];
            columnName = columnTokens[1];
        } else {
            columnName = columnTokens[0];
        }
        MetaDataInfo meta = DataModelAPI.getMetaDataInformationByIntegrationColumnName(columnName, tableName, integrationType, dbID, clusterID, request);
        return meta;
    }

    /**
     * Runs the token groups in a fixed order. Measures, then dimensions, then criteria keys pick
     * columns first, so each later pick is associated with earlier ones. Date tokens then share
     * one function chain. Function and criteria tokens come last because they look for already
     * replaced column tokens.
     */
    public static void updateTokenMetaHolders(Map<Integer,TokenMetaHolder> tokens, Map<String,Set<Integer>> tokenKeywordVsTokenIndex, Set<IDHolder> columnsSelected, List<ColumnType> columnTypeSelected, Long dbID, Long clusterID, HttpServletRequest request) throws IOException {

        if(tokenKeywordVsTokenIndex.containsKey("measure")){
            updateColumnTokenMetaHolders(tokenKeywordVsTokenIndex.get("measure"), tokens, columnsSelected, columnTypeSelected, dbID, clusterID, request);
        }
        if(tokenKeywordVsTokenIndex.containsKey("dimension")){
            updateColumnTokenMetaHolders(tokenKeywordVsTokenIndex.get("dimension"), tokens, columnsSelected, columnTypeSelected, dbID, clusterID, request);
        }
        if(tokenKeywordVsTokenIndex.containsKey("numericcriteriakey")){
            updateColumnTokenMetaHolders(tokenKeywordVsTokenIndex.get("numericcriteriakey"), tokens, columnsSelected, columnTypeSelected, dbID, clusterID, request);
        }
        if(tokenKeywordVsTokenIndex.containsKey("stringcriteriakey")){
            updateColumnTokenMetaHolders(tokenKeywordVsTokenIndex.get("stringcriteriakey"), tokens, columnsSelected, columnTypeSelected, dbID, clusterID, request);
        }
        if(tokenKeywordVsTokenIndex.containsKey("datecriteriakey")){
            updateColumnTokenMetaHolders(tokenKeywordVsTokenIndex.get("datecriteriakey"), tokens, columnsSelected, columnTypeSelected, dbID, clusterID, request);
        }
        if(tokenKeywordVsTokenIndex.containsKey("datecriteria") || tokenKeywordVsTokenIndex.containsKey("datefunction") || tokenKeywordVsTokenIndex.containsKey("datefunctiontype2")){
            // A fresh chain per template call, shared across all three date keywords so that later
            // date functions continue from earlier ones.
            List<String> dateFunctionsSelected = new ArrayList<String>();
            // The group holder is carried from datecriteria into datefunction and then into
            // datefunctiontype2, so once a date column is found, later date tokens reuse it.
            TokenMetaHolder groupTokenMetaHolder = null;
            if(tokenKeywordVsTokenIndex.containsKey("datecriteria")){
                groupTokenMetaHolder = updateDateTokenMetaHolders(groupTokenMetaHolder, tokenKeywordVsTokenIndex.get("datecriteria"), tokens, columnsSelected, columnTypeSelected, dateFunctionsSelected, dbID, clusterID, request);
            }
            if(tokenKeywordVsTokenIndex.containsKey("datefunction")){
                groupTokenMetaHolder = updateDateTokenMetaHolders(groupTokenMetaHolder, tokenKeywordVsTokenIndex.get("datefunction"), tokens, columnsSelected, columnTypeSelected, dateFunctionsSelected, dbID, clusterID, request);
            }
            if(tokenKeywordVsTokenIndex.containsKey("datefunctiontype2")){
                groupTokenMetaHolder = updateDateTokenMetaHolders(groupTokenMetaHolder, tokenKeywordVsTokenIndex.get("datefunctiontype2"), tokens, columnsSelected, columnTypeSelected, dateFunctionsSelected, dbID, clusterID, request);
            }
        }
        if(tokenKeywordVsTokenIndex.containsKey("measurefunction")){
            updateFunctionTokenMetaHolder(tokenKeywordVsTokenIndex.get("measurefunction"), tokens, columnsSelected, columnTypeSelected);
        }
        if(tokenKeywordVsTokenIndex.containsKey("dimensionfunction")){
            updateFunctionTokenMetaHolder(tokenKeywordVsTokenIndex.get("dimensionfunction"), tokens, columnsSelected, columnTypeSelected);
        }
        if(tokenKeywordVsTokenIndex.containsKey("windowfunction")){
            updateFunctionTokenMetaHolder(tokenKeywordVsTokenIndex.get("windowfunction"), tokens, columnsSelected, columnTypeSelected);
        }
        if(tokenKeywordVsTokenIndex.containsKey("topbottom")){
            updateFunctionTokenMetaHolder(tokenKeywordVsTokenIndex.get("topbottom"), tokens, columnsSelected, columnTypeSelected);
        }
        if(tokenKeywordVsTokenIndex.containsKey("numericcriteria")){
            updateCriteriaTokenMetaHolder(tokenKeywordVsTokenIndex.get("numericcriteria"), tokens, dbID, clusterID, request, columnsSelected, columnTypeSelected);
        }
        if(tokenKeywordVsTokenIndex.containsKey("criteria")){
            updateCriteriaTokenMetaHolder(tokenKeywordVsTokenIndex.get("criteria"), tokens, dbID, clusterID, request, columnsSelected, columnTypeSelected);
        }
    }

    /**
     * For each criteria token, looks through its related tokens for a replaced column token; if
     * several match, the last one in the related-token order wins. With none found,
     * findReplaceableValue picks the criteria column itself.
     */
    public static void updateCriteriaTokenMetaHolder(Set<Integer> index,Map<Integer,TokenMetaHolder> tokens, Long dbID, Long clusterID, HttpServletRequest request, Set<IDHolder> columnsSelected, List<ColumnType> columnTypeSelected){

        for(Integer tokenIndex : index){
            int i = (int)tokenIndex;
            TokenMetaHolder groupTokenMetaHolder = null;
            for(Integer relatedTokenIndex : tokens.get(i).getRelatedTokens()){

                int j = (int)relatedTokenIndex;
                TokenMetaHolder holder = tokens.get(j);
                if(holder.isReplaced() && holder.getTokenType() == TokenType.REPLACEWITHCOLUMN){
                    groupTokenMetaHolder = tokens.get(j);
                }
            }
            findReplaceableValue(groupTokenMetaHolder, tokens.get(i), dbID, clusterID, request, columnTypeSelected, columnsSelected);
        }
    }

    /**
     * Same related-token search as for criteria, but the database IDs and request are passed as
     * null; the measurefunction, dimensionfunction and topbottom cases do not use them.
     */
    public static void updateFunctionTokenMetaHolder(Set<Integer> index,Map<Integer,TokenMetaHolder> tokens, Set<IDHolder> columnsSelected, List<ColumnType> columnTypeSelected){

        for(Integer tokenIndex : index){
            int i = (int)tokenIndex;
            TokenMetaHolder groupTokenMetaHolder = null;
            for(Integer relatedTokenIndex : tokens.get(i).getRelatedTokens()){

                int j = (int)relatedTokenIndex;
                TokenMetaHolder holder = tokens.get(j);
                if(holder.isReplaced() && holder.getTokenType() == TokenType.REPLACEWITHCOLUMN){
                    groupTokenMetaHolder = tokens.get(j);
                }
            }
            findReplaceableValue(groupTokenMetaHolder, tokens.get(i), null, null, null, columnTypeSelected, columnsSelected);
        }
    }

    /**
     * The group holder comes in from earlier date keywords and is not reset between positions, so
     * a related column found for one token also serves the tokens after it.
     */
    public static TokenMetaHolder updateDateTokenMetaHolders(TokenMetaHolder groupTokenMetaHolder, Set<Integer> index,Map<Integer,TokenMetaHolder> tokens, Set<IDHolder> columnsSelected, List<ColumnType> columnTypeSelected, List<String> dateFunctionsSelected, Long dbID, Long clusterID, HttpServletRequest request){

        for(Integer tokenIndex : index){
            int i = (int)tokenIndex;
            for(Integer relatedTokenIndex : tokens.get(i).getRelatedTokens()){

                int j = (int)relatedTokenIndex;
                TokenMetaHolder holder = tokens.get(j);
                if(holder.isReplaced() && holder.getTokenType() == TokenType.REPLACEWITHCOLUMN){
                    groupTokenMetaHolder = tokens.get(j);
                }
            }
            // With no related column, the date token itself is returned and becomes the group
            // holder, so its newly picked column is reused by the date tokens after it instead of
            // picking new ones.
            if(groupTokenMetaHolder == null) {
                groupTokenMetaHolder = updateDateTokenMetaHolder(null, tokens.get(i), dbID, clusterID, request, dateFunctionsSelected, columnsSelected, columnTypeSelected);
            } else {
                updateDateTokenMetaHolder(groupTokenMetaHolder, tokens.get(i), dbID, clusterID, request, dateFunctionsSelected, columnsSelected, columnTypeSelected);
            }
        }
        return  groupTokenMetaHolder;
    }

    /**
     * Replaces each column placeholder with the column chosen by getBestColumns, using the token's
     * preferred types, and writes the column's query name as the token's text.
     */
    private static void updateColumnTokenMetaHolders(Set<Integer> index, Map<Integer,TokenMetaHolder> tokens, Set<IDHolder> columnsSelected, List<ColumnType> columnTypeSelected, Long dbID, Long clusterID, HttpServletRequest request) throws IOException {

        for(Integer tokenIndex : index){
            int i = (int)tokenIndex;
            TokenMetaHolder token = tokens.get(i);
            MetaDataInfo meta = getBestColumns(token.getToken(), dbID, clusterID, token.getPreferedColumnTypes(), columnTypeSelected, columnsSelected, request);
            // getBestColumns returns null when no column can be chosen. The token is then left
            // unreplaced.
            if (meta == null) {
                continue;
            }
            meta.markColumnAsSelectedByUser(true);

            // The type is recorded in the thread's template list as well, which
            // updateSelectedColumnTypes later hands to the caller.
            columnTypeSelectedInTemplate.get().add(meta.getColumnType());
            token.setMetaDataInformation(meta);
            token.setQueryToken(meta.getColumnNameUsedInQuery());
            token.setReplaced(true);
        }

    }


    /**
     * This moves the columns picked for the template into the caller's set and then clears the
     * thread's lists. It must run after all tokens are replaced.
     */
    public static void updateSelectedColumns(Set<IDHolder> selectedColumns) {

        // The column type list is not touched here; updateSelectedColumnTypes empties it
        // separately.
        selectedColumns.addAll(QueryGeneratorUtils.returnIDHolderList(measureColumnsSelected.get()));
        selectedColumns.addAll(QueryGeneratorUtils.returnIDHolderList(dimensionColumnsSelected.get()));
        selectedColumns.addAll(QueryGeneratorUtils.returnIDHolderList(criteriaColumnsSelected.get()));

        // After clearing, the next template on this thread starts again from data-model defaults.
        measureColumnsSelected.get().clear();
        dimensionColumnsSelected.get().clear();
        criteriaColumnsSelected.get().clear();
    }



    /**
     * Appends the template's picked column types to the caller's list, duplicates included, then
     * clears the thread's list.
     */
    public static void updateSelectedColumnTypes(List<ColumnType> selectedColumnTypes){
        selectedColumnTypes.addAll(columnTypeSelectedInTemplate.get());
        columnTypeSelectedInTemplate.get().clear();
    }

    /**
     * Builds the position-to-holder map for a template. The template and NER template are split
     * the same way and paired by position, so the NER template needs at least as many tokens.
     * Integration column spans are resolved at once and marked replaced; if a span cannot be
     * resolved, the whole method returns null. A LinkedHashMap keeps entries in template order.
     */
    public static Map<Integer, TokenMetaHolder> convertTemplateToTokenHolders(Template template, Long dbID, Long clusterID, HttpServletRequest request, String integrationType) throws Exception{

        // Only the three column lists are reset here; the template column type list keeps whatever
        // it held until updateSelectedColumnTypes runs.
        measureColumnsSelected.get().clear();
        dimensionColumnsSelected.get().clear();
        criteriaColumnsSelected.get().clear();

        IntegrationDBTemplate integrationTemplate = null;
        // Empty for non-integration templates, so the span check below is false for every
        // position.
        List<Integer> columnSpans = new ArrayList<Integer>();
        if(template instanceof IntegrationDBTemplate) {
            integrationTemplate = (IntegrationDBTemplate) template;
            columnSpans = integrationTemplate.getTemplateColumnSpans();
        }

        Map<Integer, TokenMetaHolder> tokens = new LinkedHashMap<Integer, TokenMetaHolder>();
        String[] token = RAZUtil.splitByWhiteSpaceAndQuotes(template.getTemplate());
        String[] nerToken = RAZUtil.splitByWhiteSpaceAndQuotes(template.getNerTemplate());
        int	iterator =0;

        for(int i=0; i<token.length; i++){
            String tok = token[i];
            MetaDataInfo meta = null;
            TokenMetaHolder tokenHolder;
            // A position counts as an integration span only when an integration type is given and
            // the template lists that position.
            if(integrationType != null && !integrationType.isEmpty() && columnSpans.contains(i)) {
                meta = processIntegrationColumnTemplateSpan(tok, integrationType, dbID, clusterID, request);
                if(meta == null) {
                    return null;
                }
                String queryToken;
                // A span with no column ID refers to a whole table, and lookup or primary columns
                // are also written by table name; other columns use their query name.
                if(meta.getColumnID() == null) {
                    queryToken = meta.getTableName();
                } else {
                    queryToken = meta.getColumnNameUsedInQuery();
                    if (meta.isPrimaryOrLookupColumn()) {
                        queryToken = meta.getTableName();
                    }
                }
                meta.markColumnAsSelectedByUser(true);
                // Integration columns are filed as measures whatever their type, so later picks in
                // this template come from columns associated with them.
                measureColumnsSelected.get().add(meta);
                columnTypeSelectedInTemplate.get().add(meta.getColumnType());
                // This constructor also takes the query token and a replaced flag of true, so the
                // update passes can find this holder as an already replaced column.
                tokenHolder = new TokenMetaHolder(tok, meta, TokenType.REPLACEWITHCOLUMN, queryToken, nerToken[i], true, template.getRulesMap(i));
            } else if (QSConstants.WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES_LIST.contains(tok)) {
                // Independent placeholders become column tokens for the column pass; dependent
                // ones become function or criteria tokens filled later; any other word is kept as
                // literal text.
                tokenHolder = new TokenMetaHolder(tok, meta, TokenType.REPLACEWITHCOLUMN, nerToken[i], template.getRulesMap(i));
            } else if (QSConstants.WHITELISTED_REPLACEABLE_DEPENDENT_TEMPLATES_LIST.contains(tok)) {
                tokenHolder = new TokenMetaHolder(tok, meta, TokenType.REPLACEWITHFUNCTIONORCRITERIA, nerToken[i], template.getRulesMap(i));
            } else {
                tokenHolder = new TokenMetaHolder(tok, meta, TokenType.NOREPLACE, nerToken[i], template.getRulesMap(i));
            }
            tokens.put(i, tokenHolder);
        }
        return tokens;
    }
}

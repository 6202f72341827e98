/*
 * Converts column descriptions in both directions between the insight holders (InsightDimension,
 * InsightMeasure, InsightCriteria) and the shared Dimension, Measure and Criteria holders. It also
 * builds date Criteria from raw date values and ranks insight columns through the analytics data
 * model. Each array converter calls its single-item converter element by element, and the
 * single-item converters log failures and return null rather than throwing. Date criteria flow as
 * follows: narrate each value, join the narrations into one phrase, translate it with the reports
 * plugin, then build one Criteria per returned filter. Ranking flows from getBestColumn to
 * getBestColumns, which splits chart and added columns, then to getRankedInsightColumns, which
 * uses getMetaWiseInsightColumn to pair each column with its metadata before ranking.
 */
package com.zoho.nlp.insights.dataholder;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.datamodelapi.AnalyticsDataModelInterface;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.CriteriaInReportsFormat;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.datamodelapi.InsightsDataModelAPIFactory;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.threshold.Threshold;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.handler.NarrationTemplatesHandler;
import com.zoho.nlp.ranking.RankCollector;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.plugin.PluginFilter;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.plugin.reports.ReportsFilter;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InsightColumnUtil {
    /**
     * Public labels for the three ranking types: non-date dimension, measure and date criteria.
     */
    public static final String RANKING_TYPE_NON_DATE_DIMENSION = "dimension";
    public static final String RANKING_TYPE_MEASURE = "measure";
    public static final String RANKING_TYPE_DATE_DIMENSION = "datecriteria";

    private static final Logger LOGGER = Logger.getLogger(InsightColumnUtil.class.getName());


    /**
     * Keeps the input's length and order; an element that fails to convert becomes null in its
     * slot instead of stopping the loop. A null input array gives an empty array, never null.
     */
    public static Dimension[] getRAZDimensions(InsightDimension[] insightDimensions, DBDetails dbDetails) {
        if (insightDimensions != null) {
            Dimension[] dimensions = new Dimension[insightDimensions.length];

            for (int i = 0; i < insightDimensions.length; i++) {
                dimensions[i] = getRAZDimension(insightDimensions[i], dbDetails);
            }

            return dimensions;
        } else {
            return new Dimension[0];
        }
    }

    /**
     * Copies table name, column name, column type and function onto a new Dimension and resolves
     * its metadata from the cluster, table and column IDs. Any exception, including one from a
     * null argument or from the metadata lookup, is logged and null is returned, so callers must
     * expect null.
     */
    public static Dimension getRAZDimension(InsightDimension insightDimension, DBDetails dbDetails) {
        try {
            Long clusterID = insightDimension.getClusterID();
            Long tableID = insightDimension.getTableID();
            Long columnID = insightDimension.getColumnID();
            String tableName = insightDimension.getTableName();
            String columnName = insightDimension.getColumnName();
            ColumnType columnType = insightDimension.getColumnType();
            Function function = insightDimension.getFunction();

            Dimension dimension = new Dimension();
            // This lookup is the only step here that consults the data model; every other setter
            // just copies a field.
            dimension.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID));
            dimension.setTableName(tableName);
            dimension.setColumnName(columnName);
            dimension.setColumnType(columnType);
            dimension.setFunction(function);

            return dimension;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting InsightDimension to Dimension", e);
        }

        return null;
    }

    /**
     * Same contract as getRAZDimensions: one slot per input, null for a failed element, and an
     * empty array for null input.
     */
    public static Measure[] getRAZMeasures(InsightMeasure[] insightMeasures, DBDetails dbDetails) {
        if (insightMeasures != null) {
            Measure[] measures = new Measure[insightMeasures.length];

            for (int i = 0; i < insightMeasures.length; i++) {
                measures[i] = getRAZMeasure(insightMeasures[i], dbDetails);
            }

            return measures;
        } else {
            return new Measure[0];
        }
    }

    /**
     * Works like getRAZDimension but also carries the window function and thresholds onto the
     * Measure. Failures are logged and give null.
     */
    public static Measure getRAZMeasure(InsightMeasure insightMeasure, DBDetails dbDetails) {
        try {
            Long clusterID = insightMeasure.getClusterID();
            Long tableID = insightMeasure.getTableID();
            Long columnID = insightMeasure.getColumnID();
            String tableName = insightMeasure.getTableName();
            String columnName = insightMeasure.getColumnName();
            ColumnType columnType = insightMeasure.getColumnType();
            Function function = insightMeasure.getFunction();
            WindowFunctionHolder wfholder = insightMeasure.getWindowFunction();
            Threshold[] threshold = insightMeasure.getThresholds();

            Measure measure = new Measure();
            measure.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID));
            measure.setTableName(tableName);
            measure.setColumnName(columnName);
            measure.setColumnType(columnType);
            measure.setFunction(function);
            measure.setWindowFunction(wfholder);
            measure.setThreshold(threshold);
            return measure;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting InsightMeasure to Measure", e);
        }

        return null;
    }

    /**
     * Element-wise wrapper over the single-criteria overload; null input gives an empty array and
     * failed elements stay null.
     */
    public static Criteria[] getRAZCriteria(InsightCriteria[] insightCriteria, DBDetails dbDetails) {
        if (insightCriteria != null) {
            Criteria[] criteria = new Criteria[insightCriteria.length];

            for (int i = 0; i < insightCriteria.length; i++) {
                criteria[i] = getRAZCriteria(insightCriteria[i], dbDetails);
            }

            return criteria;
        } else {
            return new Criteria[0];
        }
    }

    /**
     * Besides the column fields, copies criteria type, standard criteria, inclusion flag and
     * criteria values. The date criteria values, Zia flag and display text of InsightCriteria have
     * no counterpart set here. Failures are logged and give null.
     */
    public static Criteria getRAZCriteria(InsightCriteria insightCriteria, DBDetails dbDetails) {
        try {
            Long clusterID = insightCriteria.getClusterID();
            Long tableID = insightCriteria.getTableID();
            Long columnID = insightCriteria.getColumnID();
            String tableName = insightCriteria.getTableName();
            String columnName = insightCriteria.getColumnName();
            ColumnType columnType = insightCriteria.getColumnType();
            Function function = insightCriteria.getFunction();
            CriteriaType criteriaType = insightCriteria.getCriteriaType();
            StandardCriteria stdCriteria = insightCriteria.getStandardCriteria();
            Boolean isCriteriaIncluded = insightCriteria.isCriteriaIncluded();

            Criteria criteria = new Criteria();
            criteria.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbDetails, clusterID, tableID, columnID));
            criteria.setTableName(tableName);
            criteria.setColumnName(columnName);
            criteria.setColumnType(columnType);
            criteria.setFunction(function);
            criteria.setCriteriaType(criteriaType);
            criteria.setStandardCriteria(stdCriteria);
            criteria.setCriteriaInclusion(isCriteriaIncluded);

            criteria.setCriteriaValue(insightCriteria.getCriteriaValues());
            return criteria;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting InsightCriteria to Criteria", e);
        }

        return null;
    }

    /**
     * Reverse of getRAZDimensions, with the same null and per-element failure handling.
     */
    public static InsightDimension[] getInsightDimensions(Dimension[] test, DBDetails dBDetails) {
        if (test != null) {
            InsightDimension[] insightDimensions = new InsightDimension[test.length];

            for (int i = 0; i < test.length; i++) {
                insightDimensions[i] = getInsightDimension(test[i], dBDetails);
            }

            return insightDimensions;
        } else {
            return new InsightDimension[0];
        }
    }

    /**
     * Reads the IDs back out of the dimension's MetaDataInfo instead of querying the data model. A
     * null dimension or null metadata raises inside the try, so it is logged and null is returned.
     */
    public static InsightDimension getInsightDimension(Dimension test, DBDetails dBDetails) {
        try {
            MetaDataInfo metaDataInfo = test.getMetaDataInformation();
            Long clusterID = metaDataInfo.getClusterID();
            Long tableID = metaDataInfo.getTableID();
            Long columnID = metaDataInfo.getColumnID();
            String tableName = test.getTableName();
            String columnName = test.getColumnName();
            ColumnType columnType = test.getColumnType();
            Function function = test.getFunction();

            InsightDimension insightDimension = new InsightDimension(clusterID, tableID, columnID,
                    tableName, columnName, columnType, function);

            return insightDimension;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting Dimension to InsightDimension", e);
            return null;
        }
    }

    /**
     * Reverse of getRAZMeasures, with one slot per input and null for a failed element.
     */
    public static InsightMeasure[] getInsightMeasures(Measure[] razMeasures, DBDetails dBDetails) {
        if (razMeasures != null) {
            InsightMeasure[] insightMeasures = new InsightMeasure[razMeasures.length];

            for (int i = 0; i < razMeasures.length; i++) {
                insightMeasures[i] = getInsightMeasure(razMeasures[i], dBDetails);
            }

            return insightMeasures;
        } else {
            return new InsightMeasure[0];
        }
    }

    /**
     * Only the window function is set after construction; thresholds are not carried back onto the
     * InsightMeasure here.
     */
    public static InsightMeasure getInsightMeasure(Measure measure, DBDetails dBDetails) {
        try {
            MetaDataInfo metaDataInfo = measure.getMetaDataInformation();
            Long clusterID = metaDataInfo.getClusterID();
            Long tableID = metaDataInfo.getTableID();
            Long columnID = metaDataInfo.getColumnID();
            String tableName = measure.getTableName();
            String columnName = measure.getColumnName();
            ColumnType columnType = measure.getColumnType();
            Function function = measure.getFunction();
            WindowFunctionHolder wfholder = measure.getWindowFunction();

            InsightMeasure insightMeasure = new InsightMeasure(clusterID, tableID, columnID,
                    tableName, columnName, columnType, function);
            insightMeasure.setWindowFunction(wfholder);
            return insightMeasure;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting Measure to InsightMeasure", e);
            return null;
        }
    }

    /**
     * Reverse of the Criteria array converter, with the same null and per-element failure
     * handling.
     */
    public static InsightCriteria[] getInsightCriteria(Criteria[] razCriteria, DBDetails dBDetails) {
        if (razCriteria != null) {
            InsightCriteria[] insightCriteria = new InsightCriteria[razCriteria.length];

            for (int i = 0; i < razCriteria.length; i++) {
                insightCriteria[i] = getInsightCriteria(razCriteria[i], dBDetails);
            }

            return insightCriteria;
        } else {
            return new InsightCriteria[0];
        }
    }

    /**
     * Builds an InsightCriteria from the criteria's metadata IDs and fields, then copies the
     * criteria values across. Failures are logged and give null.
     */
    public static InsightCriteria getInsightCriteria(Criteria razCriteria, DBDetails dBDetails) {
        try {
            MetaDataInfo metaDataInfo = razCriteria.getMetaDataInformation();
            Long clusterID = metaDataInfo.getClusterID();
            Long tableID = metaDataInfo.getTableID();
            Long columnID = metaDataInfo.getColumnID();
            String tableName = razCriteria.getTableName();
            String columnName = razCriteria.getColumnName();
            ColumnType columnType = razCriteria.getColumnType();
            Function function = razCriteria.getFunction();
            CriteriaType criteriaType = razCriteria.getCriteriaType();
            StandardCriteria stdCriteria = razCriteria.getStandardCriteria();
            Boolean isCriteriaIncluded = razCriteria.isCriteriaIncluded();

            InsightCriteria insightCriteria = new InsightCriteria(clusterID, tableID, columnID,
                    tableName, columnName, columnType, function, criteriaType, stdCriteria, isCriteriaIncluded);

            insightCriteria.setCriteriaValues(razCriteria.getCriteriaValues());
            return insightCriteria;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while converting Criteria to InsightCriteria", e);
            return null;
        }
    }

    /**
     * Makes a copy of the date column whose function is replaced by
     * InsightFinderUtil.getDescendantDateFunction applied to the original function. The copy is
     * then converted through getRAZDimension, so the result has freshly resolved metadata and may
     * be null on failure. The input column is left unchanged.
     */
    public static Dimension getDescendantDateDimension(InsightDimension dateCol, DBDetails dBDetails) {
        InsightDimension dtDimension = new InsightDimension(dateCol.getClusterID(), dateCol.getTableID(), dateCol.getColumnID(),
                dateCol.getTableName(), dateCol.getColumnName(), dateCol.getColumnType(), InsightFinderUtil.getDescendantDateFunction(dateCol.getFunction()));

        return InsightColumnUtil.getRAZDimension(dtDimension, dBDetails);
    }

    /**
     * Narrates each raw date value in the given language and joins the narrations into one phrase.
     * The phrase is translated as DATE_CRITERIA, and one inclusive Criteria is built on the date
     * column for each ReportsFilter the translation returns. Each Criteria takes its function and
     * criteria type from that filter and holds the filter's value as its only criteria value. The
     * number of Criteria therefore follows the translator's filters, not the number of input
     * values.
     */
    public static Criteria[] getDateCriteriaFromDateDimension(InsightDimension dateCol,
                                                              String[] values,
                                                              DBProp dbProp, Language language)
            throws Exception {
        List<Criteria> criterias = new ArrayList<>();

        String[] stdDateVals = getStandardizedDateCriteriaValues(values, dateCol.getFunction(),
                                        language);

        // The language's last-element separator, trimmed, is passed to joinStrings together with
        // ", " so the joined phrase follows that language's list wording.
        String andConnector = NarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT,
                                    language,
                                    InsightNarrationTemplatesHandler.getNarrationTemplatesHolder(language)).trim();

        String dateCriteriaString = NLPUtil.joinStrings(", ", andConnector,
                                        stdDateVals);

        // Translation runs on the joined text as a whole, so all values are interpreted together
        // as one date expression.
        CriteriaInReportsFormat criteriaInReportsFormat = getCriteriaInReportsFormat(dateCriteriaString, TranslationEngine.TranslationType.DATE_CRITERIA, language);
        // When translation yields no holder or no filters, an empty array is returned, so callers
        // can iterate the result without a null check.
        if (criteriaInReportsFormat == null || criteriaInReportsFormat.getReportsCriteriaValue() == null) {
            return new Criteria[0];
        }
        ReportsFilter[] reportsFilters = criteriaInReportsFormat.getReportsCriteriaValue();
        // This single translated StandardCriteria is passed to every Criteria built in the loop
        // below.
        StandardCriteria transCriteria = criteriaInReportsFormat.getTransCriteria();


        for (ReportsFilter reportsFilter : reportsFilters) {
            Criteria dateCriteria = new Criteria();
            // Metadata is resolved again for each filter, so a lookup failure here propagates out
            // of this method as an exception rather than a null.
            dateCriteria.setMetaDataInformation(DataModelAPI.getMetaDataInfo(dbProp.getdBDetails(), dateCol.getClusterID(),
                                                    dateCol.getTableID(),
                                                    dateCol.getColumnID()));
            dateCriteria.setTableName(dateCol.getTableName());
            dateCriteria.setColumnName(dateCol.getColumnName());
            dateCriteria.setColumnType(dateCol.getColumnType());
            // AnalyticsInterpretationUtil maps the filter's function and filter type into this
            // module's Function and CriteriaType.
            dateCriteria.setFunction(AnalyticsInterpretationUtil.getFunctionType(reportsFilter.getFunction()));
            dateCriteria.setCriteriaType(AnalyticsInterpretationUtil.getCriteriaType(reportsFilter.getFilterType()));
            dateCriteria.setStandardCriteria(transCriteria);
            dateCriteria.setCriteriaInclusion(Boolean.TRUE);
            dateCriteria.setCriteriaValue(new String[]{reportsFilter.getValue()});
            criterias.add(dateCriteria);
        }

        return criterias.toArray(new Criteria[criterias.size()]);
    }

    /**
     * Narrates each value with the column's date function and no extra context, keeping input
     * order so narration i matches value i.
     */
    private static String[] getStandardizedDateCriteriaValues(String[] longDateVals,
                                                              Function dateFunction,
                                                              Language language) {
        List<String> standardizedDateCriteria = new ArrayList<>();
        for (String longDateVal : longDateVals) {
            String standardDate = DateNarrationUtil.getDateNarration(longDateVal, dateFunction,
                                                language, null);

            standardizedDateCriteria.add(standardDate);
        }

        return standardizedDateCriteria.toArray(new String[standardizedDateCriteria.size()]);
    }

    /**
     * Creates a new TranslationEngine for the reports plugin with the current time zone and
     * locale, then translates the text as the given type. It returns null when the engine returns
     * nothing or no StandardCriteria. When a criteria exists but there are no plugin filters, the
     * holder is built with null filters, which the caller treats as an empty result.
     */
    private static CriteriaInReportsFormat getCriteriaInReportsFormat(String rawCriteriaTokens, TranslationEngine.TranslationType translationType, Language language)
            throws Exception{

        DateProperty dateProperty = new DateProperty(NLPUtil.getTimeZone(), NLPUtil.getLocale());
        TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS, dateProperty);

        TranslationQueryDetails transaltionQueryDetails =
                translationEngine.translate(rawCriteriaTokens, translationType,
                        Boolean.FALSE, NLPUtil.getServiceName(), language);

        if(transaltionQueryDetails != null){
            PluginFilter[] pluginFilters = transaltionQueryDetails.getPluginFilters();
            if(transaltionQueryDetails.getCriteria() != null) {
                StandardCriteria transCriteria = transaltionQueryDetails.getCriteria();

                ReportsFilter[] reportsFilters = null;
                if(pluginFilters != null){
                    reportsFilters = (ReportsFilter[]) (ReportsFilter[]) pluginFilters;
                }

                // The holder also keeps the NER tags, chunk tags and tokens from the translation
                // alongside the filters and criteria.
                CriteriaInReportsFormat criteriaInReportsFormat = new CriteriaInReportsFormat(reportsFilters,
                        transCriteria, transaltionQueryDetails.getNERTags(), transaltionQueryDetails.getChunkTags(),
                        transaltionQueryDetails.getTokens());

                return criteriaInReportsFormat;
            }
        }

        return null;
    }

    /**
     * Picks one column. Chart columns and added columns are ranked separately, with a limit of one
     * and no NER type, and the top chart column wins. The top added column is used only when no
     * chart column survives ranking. For example, with A (chart), B (added) and C (chart), the
     * result is the higher ranked of A and C, and B is returned only if both are dropped. If
     * ranking a group throws a non-NLP exception, that group comes back unranked, so its first
     * input element is chosen.
     */
    public static InsightColumn getBestColumn(InsightColumn[] insightColumns, DBDetails dBDetails)
            throws NLPException {
        if (insightColumns.length > 0) {
            Pair<InsightColumn[], InsightColumn[]> rankedColumns = getBestColumns(insightColumns,
                    null, 1, dBDetails);

            InsightColumn[] chartColumns = rankedColumns.getFirst();
            InsightColumn[] addedColumns = rankedColumns.getSecond();

            if (chartColumns.length > 0) {
                return chartColumns[0];
            } else if (addedColumns.length > 0) {
                return addedColumns[0];
            }
        } else {
            return null;
        }

        // Reached when both ranked groups are empty, for example when no column's metadata could
        // be found.
        return null;
    }

    /**
     * Splits the columns by isChartColumn, keeping input order, and ranks each group on its own
     * with maxColumns applied per group. Custom rank collectors are enabled only for the chart
     * group. The pair holds the ranked chart columns first and the ranked added columns second.
     */
    private static Pair<InsightColumn[], InsightColumn[]> getBestColumns(
                        InsightColumn[] insightColumns, String nerType, Integer maxColumns, DBDetails dbDetails)
            throws NLPException {

        List<InsightColumn> chartColumns = new ArrayList<>();
        List<InsightColumn> addedColumns = new ArrayList<>();

        for (InsightColumn insightColumn : insightColumns) {
            if (insightColumn.isChartColumn()) {
                chartColumns.add(insightColumn);
            } else {
                addedColumns.add(insightColumn);
            }
        }

        InsightColumn[] rankedChartColumns = getRankedInsightColumns(
                                        chartColumns.toArray(new InsightColumn[chartColumns.size()]),
                                        nerType, maxColumns, dbDetails, true);

        InsightColumn[] rankedAddedColumns = getRankedInsightColumns(
                                        addedColumns.toArray(new InsightColumn[addedColumns.size()]),
                                        nerType, maxColumns, dbDetails, false);

        return new Pair<>(rankedChartColumns, rankedAddedColumns);
    }

    /**
     * Resolves each column's MetaDataInfo and asks the analytics data model to rank them, capped
     * at maxColumns and optionally for an NER type. The ranked metadata is then mapped back to
     * columns in ranked order. Columns whose metadata is missing are dropped. An NLPException
     * propagates; any other exception is logged and the input array is returned as-is, unranked
     * and uncapped.
     */
    public static InsightColumn[] getRankedInsightColumns(InsightColumn[] insightColumns, String nerType, Integer maxColumns, DBDetails dBDetails, boolean useCustomRanking)
            throws NLPException {
        List<InsightColumn> rankedInsightColumns = new ArrayList<>();

        try {
            AnalyticsDataModelInterface admi = InsightsDataModelAPIFactory.getAnalyticsDataModelImpl();

            Map<MetaDataInfo, InsightColumn> metaWiseInsightColumn = getMetaWiseInsightColumn(
                    insightColumns, admi, dBDetails, useCustomRanking);
            Set<MetaDataInfo> metaDataInfos = metaWiseInsightColumn.keySet();
            // The set is built from a HashMap, so the order handed to the ranker does not follow
            // the input order; only the ranker's output order matters.
            MetaDataInfo[] rankeMetaDataInfos = admi.getRankedMetaDataInfos(
                    metaDataInfos.toArray(new MetaDataInfo[metaDataInfos.size()]), nerType,
                    maxColumns, dBDetails);

            for (int i = 0; i < rankeMetaDataInfos.length; i++) {
                MetaDataInfo rankedMetaDataInfo = rankeMetaDataInfos[i];

                // Returned entries that match no submitted key are skipped. The lookup depends on
                // the returned MetaDataInfo objects being equal, by equals and hashCode, to the
                // keys built in getMetaWiseInsightColumn.
                if (metaWiseInsightColumn.containsKey(rankedMetaDataInfo)) {
                    InsightColumn rankedColumn = metaWiseInsightColumn.get(rankedMetaDataInfo);

                    // Only measures receive the rank score taken from the ranked metadata; other
                    // column kinds keep their existing state.
                    if(rankedColumn instanceof InsightMeasure) {
                        ((InsightMeasure) rankedColumn).setRankScore(rankedMetaDataInfo.getRank());
                    }

                    rankedInsightColumns.add(rankedColumn);
                }
            }
        } catch (NLPException ne) {
            throw ne;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "InsightColumns Ranking Failed", e);
            return insightColumns;
        }

        return rankedInsightColumns.toArray(new InsightColumn[rankedInsightColumns.size()]);
    }

    /**
     * Pairs each column with its metadata candidate. If metadata is missing, the error goes to the
     * insight thread-local log and the column is skipped. Each metadata found is marked as
     * user-selected according to whether its column is a chart column. If two columns resolve to
     * equal MetaDataInfo, the later column replaces the earlier one, so only one of them can be
     * ranked.
     */
    private static Map<MetaDataInfo, InsightColumn> getMetaWiseInsightColumn(
            InsightColumn[] insightColumns, AnalyticsDataModelInterface admi, DBDetails dBDetails,
            boolean useCustomRanking) throws NLPException {
        Map<MetaDataInfo, InsightColumn> metaWiseInsightColumn = new HashMap<>();

        for (InsightColumn insightColumn : insightColumns) {
            MetaDataInfo mdi = admi.getMetaCandidate(dBDetails, insightColumn.getClusterID(),
                                                        insightColumn.getTableID(),
                                                        insightColumn.getColumnID());

            // Rank collectors are attached only when custom ranking is requested and metadata
            // exists; the null check is needed because mdi is dereferenced here.
            if (useCustomRanking && mdi != null) {
                RankCollector rankCollector = admi.getRankCollector(insightColumn);
                mdi.setRankCollector(rankCollector);
            }

            if (mdi == null) {
                InsightThreadLocalUtil.logError(InsightColumnUtil.class.getName(),
                        InsightExceptions.INSIGHTS_META_NOT_FOUND_EXCEPTION.getLogMessage());
            } else {
                // Marking happens before the map insertion, so the ranker sees the chart or added
                // status of every metadata it receives.
                mdi.markColumnAsSelectedByUser(insightColumn.isChartColumn());
                metaWiseInsightColumn.put(mdi, insightColumn);
            }
        }

        return metaWiseInsightColumn;
    }
}

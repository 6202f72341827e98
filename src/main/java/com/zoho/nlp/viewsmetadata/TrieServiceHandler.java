/*
 * Builds a searchable trie of view titles from a reports-information JSON and later searches it to
 * rank views for an action-skill query. Loading fetches the `viewsDataInfo` array for the request
 * context and database id held in `NLPThreadLocal`. Each entry goes to a loader chosen by its
 * `viewType`. That loader records id→title and id→report type in the holder and inserts the title,
 * plus its stemmed form, into the holder's match-finder tree. Searching walks the query's module
 * keys from last to first, scores trie hits per view and narrows them through dashboard, report
 * and folder relations. It keeps only the top-scoring views and splits them into direct and
 * partial matches ordered by title length. The search token is passed between steps through the
 * `NLP_THREADLOCAL_SEARCH_TOKEN_STORED` thread-local attribute.
 */
package com.zoho.nlp.viewsmetadata;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.skills.ExtractReportsInfoAPIInterface;
import com.zoho.nlp.conversation.skills.action.ActionSkillHelper;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.meta.ColumnProperty;
import com.zoho.nlp.datamodel.meta.DBMetaFactory;
import com.zoho.nlp.datamodel.meta.DBMetaType;
import com.zoho.nlp.datamodel.meta.DBMetaUtil;
import com.zoho.nlp.datamodel.meta.NLPDBMeta;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchCategory;
import com.zoho.nlp.matchfinder.idholder.data.DataIDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every helper is static and keeps no fields. Loading and searching share data only through the
 * `ViewsMetaDataHolder` and thread-local attributes.
 */
public class TrieServiceHandler implements ViewsMetaDataProcessor {

    private static final Logger LOGGER = Logger.getLogger(TrieServiceHandler.class.getName());

    /**
     * Returns a new holder filled by `loadViewsMetaDataInTrie`. Load errors are logged, not
     * thrown, so the holder may come back empty or partly filled.
     */
    @Override
    public ViewsMetaDataHolder loadData(DBDetails dbDetails) {
        ViewsMetaDataHolder viewsMetaDataHolder = new ViewsMetaDataHolder();
        loadViewsMetaDataInTrie(viewsMetaDataHolder);
        return viewsMetaDataHolder;
    }

    /**
     * Scores candidate views, finds the top score and keeps only views with that score. The same
     * top score then goes to `getFinalOutput`, which compares it with the word count of the
     * shortest title. Example: counts {101:2, 102:2, 103:1} give a highest count of 2 and leave
     * {101:2, 102:2}.
     */
    @Override
    public HashMap<String, HashMap<String, String>> searchData(ActionSkillMatchesHandler actionSkillMatchesHandler,QueryDetails queryDetails, DBDetails dbDetails,DBDetails actionSkillDBDetails,SearchableViewsMetaData searchableViewsMetaData) {
        HashMap<Long, Integer> viewIdVsCount = getViewIdVsCount(queryDetails,searchableViewsMetaData, dbDetails,actionSkillDBDetails);
        int highestMatchCount = getHighestCountInViews(viewIdVsCount);
        viewIdVsCount = getViewIdVsMaxCount(viewIdVsCount,highestMatchCount);

        return getFinalOutput(queryDetails,viewIdVsCount,highestMatchCount,dbDetails);
    }

    /**
     * Two nested try blocks. The outer one catches failures fetching the whole report list; the
     * inner one, per view, lets one malformed entry be logged and skipped while the rest still
     * load.
     */
    private static void loadViewsMetaDataInTrie(ViewsMetaDataHolder viewsMetaDataHolder) {

        long startTime = System.currentTimeMillis();
        int viewsCount = 0;
        try {
            // The request context and database id must already be set in `NLPThreadLocal`. A
            // missing id or one of another type fails here and lands in the outer catch with
            // nothing loaded.
            ExtractReportsInfoAPIInterface extractsReportsInfo = NLPUtil.getProcessorInstance();
            JSONObject reportsInfo = extractsReportsInfo.getReportsInformation(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DB_ID"));
            // `getJSONArray` throws if the key is absent. `viewsCount` then stays 0 and the trace
            // reports zero views.
            JSONArray viewsDataInformation = reportsInfo.getJSONArray("viewsDataInfo");
            viewsCount = viewsDataInformation.length();

            for (Object viewDataInfo : viewsDataInformation) {
                try {
                JSONObject viewData = (JSONObject) viewDataInfo;

                String viewType = viewData.getString("viewType");
                // Unlisted view types fall into the default branch and are ignored; they get
                // neither a trie entry nor a title.
                switch (viewType) {
                    case "chart":
                        loadChartsMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "summaryview":
                        loadSummaryViewsMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "pivot":
                        loadPivotViewsMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "tabularview":
                        loadTabularViewsMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "dashboard":
                        loadDashboardsMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "folder":
                        loadFoldersMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "table":
                        loadTablesMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "querytable":
                        loadQueryTablesMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "slideshow":
                        loadSlideShowMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    case "mail":
                        loadEmailSchedulesMetaInTrie(viewData, viewsMetaDataHolder);
                        break;
                    default:
                        break;
                }
                }
                catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "An error occurred while loading a view's data in Trie", ex);
                }
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "An error occurred while loading the reports data in Trie", ex);
        }
        // Measured after both catches, so a failed load still reports its elapsed time.
        long totalTime = System.currentTimeMillis() - startTime;

        // Trie size and memory figures are traced only when a model and tree exist. The
        // elapsed-time entry below is written in every case.
        if (viewsMetaDataHolder.getViewsMetaDataMatchFinderModel() != null && viewsMetaDataHolder.getViewsMetaDataMatchFinderModel().getTree() != null) {
            StringBuilder messageBuilder = new StringBuilder();

            Long totalBytes = viewsMetaDataHolder.getViewsMetaDataMatchFinderModel().getTree().getApproxMemBytes();
            String memInString = DataModelUtil.getMemInString(totalBytes);
            messageBuilder.append("total Trie nodes=").append(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel().getTree().getTotalNodes()).append(" ").append("total Trie leaves=").append(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel().getTree().getTotalLeaves()).append(" ").append("Trie mem=").append(memInString).append(" ");

            NLPTracer.startMethodAction("TrieServiceHandler.loadViewsMetaDataInTrie", new StringTrace(" Total Views Count: "+String.valueOf(viewsCount)));
            NLPTracer.addMessageAction("TrieServiceHandler.loadViewsMetaDataInTrie", new StringTrace(" Memory used by trie (bytes): "+totalBytes));
            NLPTracer.addMessageAction("TrieServiceHandler.loadViewsMetaDataInTrie", new StringTrace(" Memory used by trie (MB): "+memInString));
            NLPTracer.addMessageAction("TrieServiceHandler.loadViewsMetaDataInTrie", new StringTrace("Memory used by different stages (bytes): "+messageBuilder));
        }
        NLPTracer.endMethodAction("TrieServiceHandler.loadViewsMetaDataInTrie", new StringTrace("Time taken for Loading reports trie in MilliSeconds :" + String.valueOf(totalTime)));
    }

    /**
     * The map key is the first underscore-separated part of `reportsId`, while the holder keeps
     * the whole string. Example: "123_456" is keyed as 123, and the holder stores "123_456".
     * `updateIDHolderCounts` later splits it again.
     */
    private static void loadChartsMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("reportsId")) {
            String[] reportId = viewData.getString("reportsId").split("_");
            // The title lives under the view type plus "name", for a chart the key "chartname". A
            // view without it is still given a report type below, but no title or trie entry.
            if (viewData.has(viewData.getString("viewType") + "name")) {

                // `viewName` holds the JSON key, not the title. The unique key below is therefore
                // derived from the key string, and `updateIDHolderCounts` reads it back as the
                // column name to compare against the query field.
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                // moduleWiseKeyVsId must hold an entry for this module. Otherwise the exception
                // reaches loadViewsMetaDataInTrie's per-view catch and this view is skipped.
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setReportId(viewData.getString("reportsId"));
                // A first segment that is not numeric makes `Long.valueOf` throw. The view is then
                // skipped after the trie insert has already been decided against, because this
                // line runs before the insert.
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(reportId[0]),viewData.getString(viewName));

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
            // Here the report type is optional, unlike the other loaders, which call
            // `getString("REPORTTYPE")` unconditionally and so skip a view that lacks it.
            if (viewData.has("REPORTTYPE")) {
                String reportType = viewData.getString("REPORTTYPE");
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(reportId[0]), reportType);
            }
        }
    }

    /**
     * Summary views store only the first segment of their id in the holder. This matches the key
     * used in both id maps, so later splitting yields one part.
     */
    private static void loadSummaryViewsMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("summaryViewId")) {
            String[] summaryViewId = viewData.getString("summaryViewId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {

                String viewName = viewData.getString("viewType") + "name";
                // `getString` throws for a missing `REPORTTYPE`, so a summary view without a type
                // is skipped by the per-view catch before anything is recorded.
                String viewType = viewData.getString("REPORTTYPE");
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setSummaryViewId(summaryViewId[0]);
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(summaryViewId[0]),viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(summaryViewId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
        }
    }

    /**
     * Same shape as the summary-view loader. The holder keeps only the first segment of
     * `pivotViewId`, and the maps use the same value.
     */
    private static void loadPivotViewsMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("pivotViewId")) {
            String[] pivotViewId = viewData.getString("pivotViewId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {

                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setPivotViewId(pivotViewId[0]);

                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(pivotViewId[0]),viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(pivotViewId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);

            }
        }
    }

    /**
     * Same shape as the pivot loader, keyed by the first segment of `tabularViewId`.
     */
    private static void loadTabularViewsMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("tabularViewId")) {
            String[] tabularViewId = viewData.getString("tabularViewId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {
                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setTabularViewId(tabularViewId[0]);
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(tabularViewId[0]), viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(tabularViewId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);

            }
        }
    }

    /**
     * The holder keeps the full `dashboardId`, while the title and type maps are keyed by its
     * first underscore-separated segment.
     */
    private static void loadDashboardsMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("dashboardId")) {
            String[] dashboardId = viewData.getString("dashboardId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {
                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setDashboardId(viewData.getString("dashboardId"));
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(dashboardId[0]),viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(dashboardId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
        }
    }

    /**
     * Folder ids are used whole, with no splitting. The whole string must therefore parse as a
     * Long, and folders get a title but no report type.
     */
    private static void loadFoldersMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("folderId")) {
            String folderId = viewData.getString("folderId");
            if (viewData.has(viewData.getString("viewType") + "name")) {

                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setFolderId(folderId);
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(folderId),viewData.getString(viewName));

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
        }
    }

    /**
     * The holder keeps the full `tableId`; both maps use its first segment.
     */
    private static void loadTablesMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("tableId")) {
            String[] tableId = viewData.getString("tableId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {

                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setTableId(viewData.getString("tableId"));
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(tableId[0]),viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(tableId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);

            }
        }
    }

    /**
     * The holder keeps the full `queryTableId`; both maps use its first segment.
     */
    private static void loadQueryTablesMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("queryTableId")) {
            String[] queryTableId = viewData.getString("queryTableId").split("_");
            if (viewData.has(viewData.getString("viewType") + "name")) {

                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setQueryTableId(viewData.getString("queryTableId"));
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(queryTableId[0]),viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(queryTableId[0]), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);

            }
        }
    }

    /**
     * Slideshow ids are used unsplit for the holder and both maps, so the entire id must be
     * numeric.
     */
    private static void loadSlideShowMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("slideshowId")) {
            String slideshowId = viewData.getString("slideshowId");
            if (viewData.has(viewData.getString("viewType") + "name")) {
                String viewType = viewData.getString("REPORTTYPE");
                String viewName = viewData.getString("viewType") + "name";
                String title = viewData.getString(viewName);

                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setSlideshowId(slideshowId);

                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(slideshowId), viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(slideshowId), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
        }
    }

    /**
     * Mail schedules always read their title from "schedulename", whatever the view type. Their
     * report type gets "schedule" appended: a `REPORTTYPE` of "report" is stored as
     * "reportschedule".
     */
    private static void loadEmailSchedulesMetaInTrie(JSONObject viewData, ViewsMetaDataHolder viewsMetaDataHolder) {
        if (viewData.has("mailscheduleId")) {
            String mailScheduleId = viewData.getString("mailscheduleId");
            if (viewData.has("schedulename")) {

                String viewType = viewData.getString("REPORTTYPE")+"schedule";
                String viewName = "schedulename";
                String title = viewData.getString("schedulename");

                // The module id still comes from `viewType`, but the unique key is looked up for
                // the fixed "schedulename" key.
                Long moduleId = ActionSkillModuleHandler.moduleVsId.get(viewData.getString("viewType"));
                Long uniqueKey = ActionSkillModuleHandler.moduleWiseKeyVsId.get(moduleId).getKey(viewName);

                ViewDataIDHolder viewDataIDHolder = new ViewDataIDHolder(moduleId, uniqueKey);
                viewDataIDHolder.setMailScheduleId(mailScheduleId);
                viewsMetaDataHolder.getViewIdVsTitle().put(Long.valueOf(mailScheduleId), viewData.getString(viewName));
                viewsMetaDataHolder.getViewIdVsReportType().put(Long.valueOf(mailScheduleId), viewType);

                updateTrieWithViewsMetaData(viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(),title,viewDataIDHolder);
            }
        }
    }

    /**
     * Titles are always indexed as plain column names with no extra property.
     */
    private static void updateTrieWithViewsMetaData(ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel,String columnName,ViewDataIDHolder viewDataIDHolder) {
        updateTrieForViewsMetaData(viewsMetaDataMatchFinderModel,columnName,viewDataIDHolder, ColumnType.PLAIN, ColumnProperty.NO_PROPERTY);
    }

    /**
     * Inserts one title into the tree under up to two dictionary types. Both entries wrap the same
     * `ViewDataIDHolder`, so either form leads back to the same view.
     */
    private static void updateTrieForViewsMetaData(ViewsMetaDataMatchFinderModel viewsMetaDataMatchFinderModel,String columnName,ViewDataIDHolder viewDataIDHolder, ColumnType columnType, ColumnProperty columnProperty) {
        Long startTime = System.nanoTime();

        // Lowercasing happens before preprocessing and stemming, so both trie forms are lowercase.
        // Lookups rely on that, because `getViewsMetaDataCandidatesByEntity` searches with the
        // caller's tokens.
        columnName = columnName.toLowerCase();
        String stdColName = TreeUtil.preProcessValue(columnName);
        String stemmedStdColName = DataModelUtil.getStemmedValue(stdColName);
        NLPDBMeta dataModelAPI = (NLPDBMeta) DBMetaFactory.getDBMetaImpl();

        DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META).byteValue();
        DataIDHolder dbMetaIDHolderColumn = new DataIDHolder(viewDataIDHolder,(short)-1);
        String colNameDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME, columnType, columnProperty, null, null);
        // The dictionary value for this column type is wrapped as a one-element byte array, the
        // form `updateDataTree` takes.
        byte[] dimDictTypesColumn = new byte[]{dataModelAPI.getMetaDictVal(colNameDicType)};
        viewsMetaDataMatchFinderModel.updateDataTree(stdColName,dimDictTypesColumn, Boolean.FALSE, Boolean.FALSE,dbMetaIDHolderColumn);

        // The stemmed form is added only when stemming changed the text. This keeps the same
        // string from being inserted twice under two dictionary types.
        if (!stemmedStdColName.equals(stdColName)) {

            DBMetaUtil.getDBMetaType(DBMetaType.ACTUAL_META).byteValue();
            DataIDHolder dbMetaIDHolderColumnStemmed = new DataIDHolder(viewDataIDHolder,(short)-1);
            String colNameStemmedDicType = dataModelAPI.getMetaDictType(DBMetaMatchCategory.COLUMN_NAME_STEMMED, columnType, columnProperty, null, null);
            byte[] dimDictTypesColumnStemmed = new byte[]{dataModelAPI.getMetaDictVal(colNameStemmedDicType)};

            viewsMetaDataMatchFinderModel.updateDataTree(stemmedStdColName, dimDictTypesColumnStemmed, Boolean.FALSE,Boolean.FALSE,dbMetaIDHolderColumnStemmed);
        }
        // Elapsed nanoseconds are added to the tracer under "updateTrieForColumn", covering both
        // inserts.
        Long endTime = System.nanoTime();
        NLPTracer.updatedModuleTimeLog("updateTrieForColumn", endTime - startTime);
    }

    /**
     * Returns view id → score. For a CREATE SLIDESHOW query, RAG candidates come first, and 10 or
     * more of them end the search. Otherwise the trie search runs, and it replaces the map with a
     * new one each time it searches by terms. Any exception is logged and the map as it stood is
     * returned.
     */
    private static HashMap<Long, Integer> getViewIdVsCount(QueryDetails queryDetails,SearchableViewsMetaData searchableViewsMetaData, DBDetails dbDetails,DBDetails actionSkillDBDetails) {
        HashMap<Long, Integer> viewIdVsCount = new HashMap<>();
        ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);

        try {
            if (queryDetails.getActionType().equals("CREATE") && queryDetails.getActionModule().equals("slideshow".toUpperCase())) {
                getSimilarViewsMetaDataFromRAG(queryDetails,dbDetails,viewIdVsCount);
                if (viewIdVsCount.size() >= 10) {
                    return viewIdVsCount;
                }
            }
            // The first key of the searchable metadata is the main module. An empty map throws
            // here and is caught, returning whatever RAG filled in. Its value maps each module key
            // to a map from field key to search text.
            String mainModule = searchableViewsMetaData.getViewsMetaDataInfo().keySet().iterator().next();
            LinkedHashMap<String,LinkedHashMap<String,String>> moduleWiseInfo = searchableViewsMetaData.getViewsMetaDataInfo().get(mainModule);
            List<String> moduleWiseKeys = new ArrayList<>(moduleWiseInfo.keySet());
            String previousModule = "";
            String matchedViewId = "";
            String storeMatchedViewId = "";
            ArrayList<String> storedMatchedViewIds = new ArrayList<>();
            boolean isMatchFound = false;
            String searchAbleToken = null;

            // Keys are visited last to first. Each step's single match becomes `previousModule`
            // and `matchedViewId`, which restrict the step before it, so the insertion order of
            // the `LinkedHashMap` decides the narrowing.
            for (int i = moduleWiseKeys.size()-1;i >= 0; i--) {
                String moduleWiseKey = moduleWiseKeys.get(i);
                Map<String, String> moduleInfo = moduleWiseInfo.get(moduleWiseKey);
                List<String> moduleWiseRelatedKeys = new ArrayList<>(moduleInfo.keySet());
                for (int j = moduleWiseRelatedKeys.size()-1; j >= 0 ;j--) {
                    // A filter entity whose first token equals the field key and which already
                    // carries metadata supplies its column ids directly, each with count 1.
                    // `isMatchFound` is not reset afterwards, so every later field also skips the
                    // term search.
                    for(QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
                        if(qdEntityInfo instanceof QDFilter && qdEntityInfo.getTokens()[0].equals(moduleWiseRelatedKeys.get(j))) {
                            MetaDataInfo[] metaDataInfos = qdEntityInfo.getMetaDataInformation();
                            if(metaDataInfos != null && metaDataInfos.length > 0) {
                                isMatchFound = true;
                                for( MetaDataInfo metaDataInfo: metaDataInfos) {
                                    viewIdVsCount.put(metaDataInfo.getColumnID(), 1);
                                }
                            }
                        }
                    }
                    if(!isMatchFound) {
                        String searchTerm = moduleInfo.get(moduleWiseRelatedKeys.get(j));
                        // The search text is split on whitespace, hyphens and underscores.
                        // Example: "sales-by_region q1" becomes four tokens. Each token is looked
                        // up separately, so a view hit by more of them scores higher.
                        String[] searchTermArr = searchTerm.split("[\\s\\-_]");
                        viewIdVsCount = new HashMap<>();

                        for (String searchToken : searchTermArr) {
                            DataMatch[] dataMatches = getViewsMetaDataCandidatesByEntity(searchToken, Boolean.FALSE, dbDetails);
                            if (dataMatches != null && dataMatches.length > 0) {
                                // The last token with any trie hit is kept and stored in the
                                // thread-local when the method returns. `getFinalOutput` requires
                                // it to be non-null before it offers a direct match.
                                searchAbleToken = searchToken;
                                // On the first step `previousModule` is empty, so the list is
                                // empty and `updateIDHolderCounts` applies no restriction.
                                ArrayList<String> matchedViewIds = getViewIdsInMatchedViewId(matchedViewId, dbDetails, previousModule, moduleWiseKey);
                                updateIDHolderCounts(dataMatches, searchToken, moduleWiseRelatedKeys.get(j), moduleWiseKey, actionSkillDBDetails, matchedViewIds, previousModule, viewIdVsCount);
                            }
                        }
                    }
                    // Several candidates are cut down to those tied at the top score before
                    // deciding whether exactly one remains.
                    if (viewIdVsCount.size() > 1) {
                        viewIdVsCount = getViewIdVsMaxCount(viewIdVsCount,getHighestCountInViews(viewIdVsCount));
                    }
                    // One surviving view is carried into the next step. Views from folder module
                    // keys are not stored, so they never tighten the constraint list.
                    if (viewIdVsCount.size() == 1) {
                        matchedViewId = String.valueOf(viewIdVsCount.keySet().iterator().next());
                        storeMatchedViewId = !moduleWiseKey.contains("folder") ? matchedViewId : "";
                        if (!storeMatchedViewId.isEmpty()) {
                            if (!storedMatchedViewIds.isEmpty()) {
                                // When an earlier non-folder match left related ids, the new
                                // candidate must be among them. Example: stored ["7","9"] and a
                                // candidate {5:1} leave an empty map, which is returned below.
                                viewIdVsCount = getFilteredViewIdVsCount(viewIdVsCount,storedMatchedViewIds);
                            }
                            if (viewIdVsCount.size() == 1) {
                                storeMatchedViewId = String.valueOf(viewIdVsCount.keySet().iterator().next());
                                // The related ids are looked up with this module key as the
                                // "previous" module and an empty main module. A dashboard
                                // therefore yields its reports, a report yields its dashboards,
                                // and other modules yield an empty list.
                                storedMatchedViewIds = getViewIdsInMatchedViewId(storeMatchedViewId, dbDetails, moduleWiseKey, "");
                                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SEARCH_TOKEN_STORED", searchAbleToken);
                            }
                            else {
                                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SEARCH_TOKEN_STORED", searchAbleToken);
                                return viewIdVsCount;
                            }
                        }
                        // Folder field keys collapse to "folder", so `getViewIdsInMatchedViewId`
                        // and `getFinalViewIdList` treat them as folders.
                        previousModule = moduleWiseRelatedKeys.get(j).contains("folder") ? "folder" : moduleWiseKey;
                    }
                    else {
                        // Zero candidates, or several still tied, end the search at once with
                        // whatever the map holds.
                        NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SEARCH_TOKEN_STORED", searchAbleToken);
                        return viewIdVsCount;
                    }
                }
            }
            // With one view left and the last module not the main one, the match is translated
            // into ids of the main module. Example: a matched dashboard with main module "report"
            // becomes the reports inside it.
            if (viewIdVsCount.size() == 1 && !mainModule.equals(previousModule)) {
                viewIdVsCount = getFinalViewIdList(viewIdVsCount.keySet().iterator().next(),mainModule,previousModule,dbDetails);
            }
            // With no module keys at all, every id of the main module is returned, each with count
            // 1.
            if(mainModule != null && moduleWiseKeys.isEmpty()) {
                viewIdVsCount = getModuleWiseViewIds(mainModule,dbDetails);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding matches for final Searchable Object", ex);
        }
        return viewIdVsCount;
    }

    /**
     * Keeps only candidates whose id appears in the stored list, with their scores. Example:
     * counts {5:2, 7:2} and stored ["7","9"] give {7:2}. Stored ids must be numeric; otherwise the
     * caller's catch handles the exception.
     */
    private static HashMap<Long, Integer> getFilteredViewIdVsCount(HashMap<Long, Integer> viewIdVsCount, ArrayList<String> storedMatchedViewIds) {
        HashMap<Long, Integer> filteredViewIdVsCount = new HashMap<>();
        for(String viewId : storedMatchedViewIds) {
            Long viewIdAsLong = Long.valueOf(viewId);
            if (viewIdVsCount.containsKey(viewIdAsLong)) {
                filteredViewIdVsCount.put(Long.valueOf(viewId), viewIdVsCount.get(viewIdAsLong));
            }
        }
        return filteredViewIdVsCount;
    }

    /**
     * Lists every id of the main module for this database, each scored 1 so all tie. A main module
     * not in either case returns an empty map.
     */
    private static HashMap<Long, Integer> getModuleWiseViewIds(String mainModule, DBDetails dbDetails) {
        HashMap<Long, Integer> moduleWiseViewIds = new HashMap<>();
        ExtractReportsInfoAPIInterface extractReportsInfo = NLPUtil.getProcessorInstance();

        switch (mainModule) {
            case "report":
            case "chart":
            case "summaryview":
            case "pivot":
            case "tabularview":
            case "view":
            case "dashboard":
            case "table":
            case "querytable":
            case "slideshow":
            case "mail":
                ArrayList<String> viewIdsForDbId = extractReportsInfo.getViewIdForDbId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) dbDetails.getDbId(), mainModule);
                for (String viewId : viewIdsForDbId) {
                    moduleWiseViewIds.put(Long.valueOf(viewId), 1);
                }
                break;
            case "folder":
                ArrayList<String> folderIdsForDbId = extractReportsInfo.getFolderIdsForDbId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) dbDetails.getDbId());
                for (String folderId : folderIdsForDbId) {
                    moduleWiseViewIds.put(Long.valueOf(folderId), 1);
                }
                break;
        }
        return moduleWiseViewIds;
    }

    /**
     * Maps the previous step's single match to ids that the current step may accept. Dashboard →
     * reports it contains, report → dashboards containing it, folder → the id itself. Any other
     * module or error gives an empty list, which callers treat as no restriction.
     */
    private static ArrayList<String> getViewIdsInMatchedViewId(String matchedViewId, DBDetails dbDetails, String previousModule,String mainModule) {
        ArrayList<String> matchedViewIds = new ArrayList<>();
        ExtractReportsInfoAPIInterface extractReportsInfo = NLPUtil.getProcessorInstance();
        try {
            if(previousModule.equals("dashboard") && !mainModule.contains("folder")) {
                matchedViewIds = extractReportsInfo.getReportIdsInDashboard(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), Long.valueOf(matchedViewId));
            }
            else if(previousModule.equals("report") && !mainModule.contains("folder")) {
                matchedViewIds = extractReportsInfo.getDashboardIdsForReportId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), (Long) dbDetails.getDbId(), Long.valueOf(matchedViewId));
            }
            else if(previousModule.contains("folder")) {
                matchedViewIds.add(matchedViewId);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred while finding matches for previousModule matched View Id", ex);
        }
        return matchedViewIds;
    }

    /**
     * Slideshow, mail and slide main modules keep the matched id as it is. Otherwise the previous
     * module picks the relation used. A previous module outside report, dashboard and folder gives
     * an empty map.
     */
    private static HashMap<Long, Integer> getFinalViewIdList(Long viewId, String mainModule, String previousModule, DBDetails dbDetails) {
        HashMap<Long, Integer> finalViewIdList = new HashMap<>();
        if (mainModule.equalsIgnoreCase("slideshow") || mainModule.equalsIgnoreCase("mail") || mainModule.equalsIgnoreCase("slide")) {
            finalViewIdList.put(viewId, 1);
        }
        else {
            if (previousModule.contains("folder")) {
                previousModule = "folder";
            }
            switch (previousModule) {
                case "report":
                    finalViewIdList = getReportsFinalViewIdList(viewId,mainModule,previousModule,dbDetails);
                    break;
                case "dashboard":
                    finalViewIdList = getDashboardsFinalViewIdList(viewId,mainModule,previousModule,dbDetails);
                    break;
                case "folder":
                    finalViewIdList = getFoldersFinalViewIdList(viewId,mainModule,previousModule,dbDetails);
                    break;
            }
        }
        return finalViewIdList;
    }

    /**
     * Returns the main-module views held in the matched folder, each scored 1. Errors are logged
     * and give an empty map.
     */
    private static HashMap<Long, Integer> getFoldersFinalViewIdList(Long viewId, String mainModule, String previousModule, DBDetails dbDetails) {
        HashMap<Long, Integer> foldersFinalViewIdList = new HashMap<>();
        ExtractReportsInfoAPIInterface extractReportsInfo = NLPUtil.getProcessorInstance();
        try {
            ArrayList<String> viewIdList = extractReportsInfo.getViewIdsInFolder(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),(Long) dbDetails.getDbId(),viewId,mainModule);
            for(String view : viewIdList) {
                foldersFinalViewIdList.put(Long.valueOf(view),1);
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting folders final List from ZA ", ex);
        }
        return foldersFinalViewIdList;
    }

    /**
     * A matched dashboard becomes its reports when the main module is "report", or the folders
     * holding it when the main module is a folder. Any other main module gives an empty map.
     */
    private static HashMap<Long, Integer> getDashboardsFinalViewIdList(Long viewId, String mainModule, String previousModule, DBDetails dbDetails) {
        HashMap<Long, Integer> dashboardsFinalViewIdList = new HashMap<>();
        ExtractReportsInfoAPIInterface extractReportsInfo = NLPUtil.getProcessorInstance();
        try {
            if(mainModule.equals("report")) {
                ArrayList<String> reportsList = extractReportsInfo.getReportIdsInDashboard(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), viewId);
                for(String report : reportsList) {
                    dashboardsFinalViewIdList.put(Long.valueOf(report),1);
                }
            }
            else if(mainModule.contains("folder")) {
                ArrayList<String> foldersList = extractReportsInfo.getFolderListForViewId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),(Long) dbDetails.getDbId(),viewId,previousModule);
                for(String folder : foldersList) {
                    dashboardsFinalViewIdList.put(Long.valueOf(folder),1);
                }
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting dashboards final List from ZA ", ex);
        }
        return dashboardsFinalViewIdList;
    }

    /**
     * A matched report becomes the dashboards containing it, or the folders holding it. There is
     * no catch here, so a failure reaches `getViewIdVsCount`'s catch, which returns the single
     * match from before the translation.
     */
    private static HashMap<Long, Integer> getReportsFinalViewIdList(Long viewId, String mainModule, String previousModule, DBDetails dbDetails) {
        HashMap<Long, Integer> reportsFinalViewIdList = new HashMap<>();
        ExtractReportsInfoAPIInterface extractReportsInfo = NLPUtil.getProcessorInstance();
        if(mainModule.equals("dashboard")) {
            ArrayList<String> dashboardsList = extractReportsInfo.getDashboardIdsForReportId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),(Long) dbDetails.getDbId(), viewId);
            for(String dashboard : dashboardsList) {
                reportsFinalViewIdList.put(Long.valueOf(dashboard),1);
            }
        }
        else if(mainModule.contains("folder")) {
            ArrayList<String> foldersList = extractReportsInfo.getFolderListForViewId(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"),(Long) dbDetails.getDbId(),viewId,previousModule);
            for(String folder : foldersList) {
                reportsFinalViewIdList.put(Long.valueOf(folder),1);
            }
        }
        return reportsFinalViewIdList;
    }

    /**
     * Scores each trie match that belongs to the queried field. The tree is expected to hold only
     * `ViewDataIDHolder` ids, as the loaders insert, so the cast holds for trie matches.
     */
    private static void updateIDHolderCounts(DataMatch[] dataMatches, String token, String moduleField, String module, DBDetails actionSkillDBDetails,ArrayList<String> matchedViewId, String previousModule,HashMap<Long, Integer> viewIdVsCount) {
        NLPUtil.getActionMatchesHandler("ACTION_SKILL_MATCHES_HANDLER_CLASS");
        String matchToken = moduleField;
        for (DataMatch dataMatch : dataMatches) {
            ViewDataIDHolder viewDataIDHolder = (ViewDataIDHolder) dataMatch.getDataID();

            // Reads back the JSON name key stored at load time, such as "chartname". It identifies
            // which kind of view the match belongs to.
            String columnName= ActionSkillModuleHandler.moduleWiseKeyVsId.get(viewDataIDHolder.getModule()).getVal(viewDataIDHolder.getUniqueKey());
            JSONObject viewDetails = getViewDetailsForModule(viewDataIDHolder,moduleField.contains("folder") ? moduleField : module,moduleField,columnName);
            String viewId = viewDetails.has("reportsId") ? viewDetails.getString("reportsId") : null;
            if(viewId != null) {
                String[] reportsIds = viewId.contains("_") ? viewId.split("_") : new String[]{viewId};
                // The id checked against the restriction list is the second segment when coming
                // from a folder and the id has two parts, else the first. Example: "123_456" after
                // a folder match is checked as "456", but the score always goes to 123.
                viewId = reportsIds.length > 1 ? previousModule.contains("folder") ? reportsIds[1] : reportsIds[0] : reportsIds[0];
                // Without a match token from `getViewDetailsForModule`, the comparison uses
                // `moduleField` or a token set by an earlier match in this loop.
                matchToken = viewDetails.has("matchToken") ? viewDetails.getString("matchToken") : matchToken;
                // A hit counts when its name key equals the match token, ignoring case, and the id
                // is in the restriction list or the list is empty. Example: moduleField
                // "chartname" counts only chart titles.
                if(token != null && columnName.equalsIgnoreCase(matchToken) && (matchedViewId.isEmpty() || matchedViewId.contains(String.valueOf(viewId)))) {
                    viewIdVsCount.put(Long.valueOf(reportsIds[0]), viewIdVsCount.getOrDefault(Long.valueOf(reportsIds[0]), 0) + 1);
                }
                else if(token!= null && moduleField.contains("folder")) {
                    viewIdVsCount.put(Long.valueOf(reportsIds[0]), viewIdVsCount.getOrDefault(Long.valueOf(reportsIds[0]), 0) + 1);
                }
            }
        }
    }

    /**
     * Builds the JSON that tells `updateIDHolderCounts` which id to read. It may add a
     * "matchToken" that replaces the field name in the comparison.
     */
    private static JSONObject getViewDetailsForModule(ViewDataIDHolder viewDataIDHolder,String module, String moduleField,String columnName) {
        JSONObject viewDetails = new JSONObject();
        if(module.contains("folder")) {
            module = "folder";
        }
        // A "viewname" field accepts any view kind except slideshows, folders and mail. Those
        // return with no id and so are never counted. Other kinds get their own name key as the
        // match token.
        if(moduleField.equals("VIEWNAME".toLowerCase())) {
            module = ActionSkillModuleHandler.moduleKeysVsModule.get(columnName);
            if(module.equals("slideshow") || module.contains("folder") || module.contains("mail")) {
                return viewDetails;
            }
            viewDetails.put("matchToken",columnName);
        }
        // A "reportname" field accepts only charts, summary views, pivots and tabular views. Other
        // kinds return with no id.
        if(moduleField.equals("REPORTNAME".toLowerCase())) {
            module = ActionSkillModuleHandler.moduleKeysVsModule.get(columnName);
            if(module.equals("chart") || module.equals("summaryview") || module.equals("pivot") || module.equals("tabularview")) {
                viewDetails.put("matchToken", columnName);
                return getMatchedViewDetails(viewDataIDHolder, module, viewDetails);
            }
            return viewDetails;
        }

        // For slideshows whose name key maps to the same module as the field, the module is taken
        // from the name key before reading the id.
        if(module.equals("slideshow") && ActionSkillModuleHandler.moduleKeysVsModule.get(columnName).equals(ActionSkillModuleHandler.moduleKeysVsModule.get(moduleField))) {
            module = ActionSkillModuleHandler.moduleKeysVsModule.get(columnName);
            return getMatchedViewDetails(viewDataIDHolder, module, viewDetails);
        }
        return getMatchedViewDetails(viewDataIDHolder,module,viewDetails);
    }


    /**
     * Copies the id for the given module from the holder into "reportsId". In org.json, putting a
     * null value removes the key, so an id the holder never received leaves no "reportsId", as an
     * unknown module does.
     */
    public static JSONObject getMatchedViewDetails(ViewDataIDHolder viewDataIDHolder,
                                                   String module,JSONObject viewDetails) {
        switch (module) {
            case "chart":
                viewDetails.put("reportsId",viewDataIDHolder.getReportId());
                break;
            case "summaryview":
                viewDetails.put("reportsId", viewDataIDHolder.getSummaryViewId());
                break;
            case "pivot":
                viewDetails.put("reportsId", viewDataIDHolder.getPivotViewId());
                break;
            case "tabularview":
                viewDetails.put("reportsId", viewDataIDHolder.getTabularViewId());
                break;
            case "dashboard":
                viewDetails.put("reportsId", viewDataIDHolder.getDashboardId());
                break;
            case "folder":
                viewDetails.put("reportsId", viewDataIDHolder.getFolderId());
                break;
            case "table":
                viewDetails.put("reportsId", viewDataIDHolder.getTableId());
                break;
            case "querytable":
                viewDetails.put("reportsId", viewDataIDHolder.getQueryTableId());
                break;
            case "slideshow":
                viewDetails.put("reportsId", viewDataIDHolder.getSlideshowId());
                break;
            case "mail":
                viewDetails.put("reportsId", viewDataIDHolder.getMailScheduleId());
                break;
        }
        return viewDetails;
    }

    /**
     * Looks up one token in the holder's tree, allowing fuzzy matches up to `DataModelUtil`'s edit
     * distance. Any exception is logged and null is returned, which callers treat like no match.
     */
    public static DataMatch[] getViewsMetaDataCandidatesByEntity(String searchToken,Boolean canBePreProcessed,DBDetails dBDetails) {
        try {
            ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dBDetails);
            TreeDataInterface treeDataInterface = new ViewsMetaDataImpl();
            DataMatch[] dataMatches = ActionSkillHelper.getMatchedInfo(searchToken, canBePreProcessed, null, null, null, viewsMetaDataHolder.getViewsMetaDataMatchFinderModel(), null, treeDataInterface, DataModelUtil.getEditDistanceForFuzzyMatch(), dBDetails);
            return dataMatches;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception occurred while finding Chart MetaMatch",e);
        }
        return null;
    }


    /**
     * An empty map yields 1, so the later filter keeps nothing and the final word-count check
     * compares against 1.
     */
    private static int getHighestCountInViews(HashMap<Long, Integer> iDHolderVSCount) {
        return iDHolderVSCount.values().stream()
                .max(Integer::compare)
                .orElse(1);
    }

    /**
     * Keeps only entries equal to the highest count. `Integer` values are unboxed for the
     * comparison, so equal scores always match.
     */
    private static HashMap<Long, Integer> getViewIdVsMaxCount(HashMap<Long, Integer> viewIdVsCount,int highestCount) {
        HashMap<Long, Integer> viewIdVsMaxCount = new HashMap<>();
        for (Map.Entry<Long, Integer> entry : viewIdVsCount.entrySet()) {
            if (entry.getValue() == highestCount) {
                viewIdVsMaxCount.put(entry.getKey(), highestCount);
            }
        }
        return viewIdVsMaxCount;
    }

    /**
     * Offers the shortest-titled view as a direct match when several conditions hold. The query
     * must not be CREATE SLIDESHOW, a search token must be stored, and that title's word count
     * must equal the top score. Example: "Sales Q1" splits into 2 words, and a top score of 2
     * makes it direct. Everything else is partial.
     */
    private static HashMap<String, HashMap<String, String>> getFinalOutput(QueryDetails queryDetails, HashMap<Long, Integer> viewIdVsCount,int highestMatchCount,DBDetails dbDetails) {
        HashMap<String, HashMap<String, String>> finalOutput = new HashMap<>();

        ViewsMetaDataHolder viewsMetaDataHolder = ViewsMetaDataModelAPI.getViewsMetaDatabase(dbDetails);
        HashMap<String, String > viewIdVsTitle = getSortedViewIdVsTitleWithPermissionCheck(viewIdVsCount,viewsMetaDataHolder);

        if((!queryDetails.getActionType().equals("CREATE") || !queryDetails.getActionModule().equals("SLIDESHOW")) &&NLPThreadLocal.hasAttribute("NLP_THREADLOCAL_SEARCH_TOKEN_STORED")
                && NLPThreadLocal.getAttribute("NLP_THREADLOCAL_SEARCH_TOKEN_STORED") != null
                && !viewIdVsTitle.isEmpty()
                && viewIdVsTitle.get(viewIdVsTitle.keySet().iterator().next()).split("[\\s\\-_]").length == highestMatchCount) {

            HashMap<String, String> directMatch = new HashMap<>();
            directMatch.put(viewIdVsTitle.keySet().iterator().next(), viewIdVsTitle.get(viewIdVsTitle.keySet().iterator().next()));
            finalOutput.put("directMatches", directMatch);

            // The direct match is removed so it does not appear again among the partial matches.
            viewIdVsTitle.remove(viewIdVsTitle.keySet().iterator().next());

            finalOutput.put("partialMatches", viewIdVsTitle);

        }
        if (finalOutput.isEmpty()) {
            finalOutput.put("partialMatches",viewIdVsTitle);
        }
        return finalOutput;
    }

    /**
     * Drops ids without a known title, then orders by title length, shortest first. The first key
     * is therefore the one `getFinalOutput` tests. Equal lengths keep the `HashMap`'s iteration
     * order.
     */
    private static LinkedHashMap<String, String> getSortedViewIdVsTitleWithPermissionCheck(HashMap<Long, Integer> viewIdVsCount, ViewsMetaDataHolder viewsMetaDataHolder) {
        NLPUtil.getProcessorInstance();
        LinkedHashMap<String, String> viewIdVsTitle = new LinkedHashMap<>();

        for (Map.Entry<Long, Integer> entry : viewIdVsCount.entrySet()) {
            Long viewId = entry.getKey();
            String viewName = viewsMetaDataHolder.getViewIdVsTitle().get(viewId);

            if (viewName != null) {
                viewIdVsTitle.put(String.valueOf(viewId), viewName);
            }
        }

        return viewIdVsTitle.entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getValue().length()))
                .collect(LinkedHashMap::new, (map, entry) -> map.put(entry.getKey(), entry.getValue()), Map::putAll);
    }

    /**
     * Needs both a view name and a report type from the query, and skips dashboards. Returned ids
     * are added with count 1 without overwriting existing entries; a non-numeric id throws to the
     * caller's catch.
     */
    private static void getSimilarViewsMetaDataFromRAG(QueryDetails queryDetails, DBDetails dbDetails,HashMap<Long, Integer> viewIdVsCount) {
        ExtractReportsInfoAPIInterface extractsReportsInfo = NLPUtil.getProcessorInstance();
        String reportType = getReportTypeFromQueryDetails(queryDetails);
        String userQuery = getViewName(queryDetails);

        if (userQuery != null && reportType != null && !reportType.equals("dashboard")) {
            ArrayList<String> similarViews = extractsReportsInfo.getSimilarViewsMetaDataFromRAG(NLPThreadLocal.getAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT"), userQuery,(Long) dbDetails.getDbId());
            LOGGER.log(Level.INFO, "View Matches for Slideshow creation fetched from RAG");
            if (similarViews != null && !similarViews.isEmpty()) {
                for (String similarView : similarViews) {
                    Long viewId = Long.valueOf(similarView);
                    if (!viewIdVsCount.containsKey(viewId)) {
                        viewIdVsCount.put(viewId, 1);
                    }
                }
            }
        }
    }

    /**
     * Returns the first standardized token of the first sub-criterion whose token is "type". No
     * match, or any exception while reading, gives null.
     */
    private static String getReportTypeFromQueryDetails(QueryDetails queryDetails) {
        if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            try {
                for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                    if (qdEntityInfo instanceof QDFilter && ((QDFilter) qdEntityInfo).getSubCriteria().length > 0) {
                        QDFilter[] subCriteria = ((QDFilter) qdEntityInfo).getSubCriteria();
                        for (QDFilter filter : subCriteria) {
                            if (filter.getTokens() != null && filter.getTokens()[0].equals("type")) {
                                return filter.getStandardizedTokens()[0][0];
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred in getting standardized tokens from query details for SlideShow Module", ex);
            }
        }
        return null;
    }

    /**
     * Returns the first standardized token of the first criteria sub-holder of the "viewname"
     * filter. No such filter or sub-holder, or an error, gives null, which disables the RAG
     * lookup.
     */
    private static String getViewName(QueryDetails queryDetails) {
        if(queryDetails != null && queryDetails.getQdEntityInfoList() != null) {
            try {
                for (QDEntityInfo qdEntityInfo : queryDetails.getQdEntityInfoList()) {
                    if (qdEntityInfo instanceof QDFilter && qdEntityInfo.getTokens()[0].equals("viewname")) {
                        List<QDCriteriaSubHolder> qdCriteriaSubHolderList = ((QDFilter) qdEntityInfo).getQDCriteriaSubHolderList();
                        if (qdCriteriaSubHolderList != null && qdCriteriaSubHolderList.size() > 0) {
                            QDCriteriaSubHolder qdCriteriaSubHolder = qdCriteriaSubHolderList.get(0);
                            if (qdCriteriaSubHolder != null) {
                                return qdCriteriaSubHolder.getStandardizedTokens()[0];
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception occurred in getting standardized tokens from query details for SlideShow Module", ex);
            }
        }
        return null;
    }
}

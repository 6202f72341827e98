/*
 * Builds natural-language query suggestions for a database, or one of its clusters, by filling
 * templates with column metadata. getQuerySuggestion reuses suggestions stored through
 * DataModelHandler, regenerates and stores them when none are usable, then drops the caller's
 * recent queries and turns the rest into JSON with timing entries. Generation calls
 * createSuggestion per template, which turns the template into token holders, links grouped
 * tokens, lets QSTemplateReplacer choose columns, forms the query text and records the chosen
 * columns and types. The second createQuerySuggestions builds follow-ups to a given query in two
 * passes and filters them by level.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.Column;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querysuggestion.GeneratedQueriesHolder;
import com.zoho.nlp.querysuggestion.datamodel.GenerationLevel;
import com.zoho.nlp.raz.DataModelHandler;
import com.zoho.nlp.raz.datamodelapi.DataModelAPI;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.querysuggestion.datamodel.GeneratedQueryInfo;
import com.zoho.nlp.raz.querysuggestion.datamodel.Template;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenMetaHolder;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.raz.querysuggestion.util.TemplateHandler;
import com.zoho.nlp.threadlocal.RAZThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class QueryGenerator {

    private static final Logger LOGGER = Logger.getLogger(QueryGenerator.class.getName());

    /**
     * A null clusterID means suggestions are read and stored for the whole database rather than
     * one cluster.
     */
    private Long dbID;
    private Long clusterID;
    private Long tableID;

    private HttpServletRequest request;
    /**
     * Both collections are created empty per generator and are final. They are passed by reference
     * into QSTemplateReplacer calls and the returned result, so whatever those calls add stays for
     * later calls on the same generator.
     */
    private final Set<IDHolder> columnsSelected;
    private final List<ColumnType> columnTypeSelected;

    public QueryGenerator(Long dbID, HttpServletRequest request) {
        this.dbID = dbID;

        this.request = request;
        this.columnsSelected = new HashSet<>();
        this.columnTypeSelected = new ArrayList<>();
    }

    public QueryGenerator(Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        this.dbID = dbID;
        this.clusterID = clusterID;
        this.tableID = tableID;

        this.request = request;
        this.columnsSelected = new HashSet<>();
        this.columnTypeSelected = new ArrayList<>();
    }

    /**
     * The generator of a DBDetails request: the database id, its cluster when the request is
     * scoped to exactly one, and the service context when it is the host's HTTP request. The
     * templates are English, so the language is not used here.
     */
    public QueryGenerator(DBDetails dBDetails, Object serviceRequestContext, Language language) {
        // Example: cluster-based with cluster ids [42] gives clusterID 42; with two ids, or when
        // not cluster-based, clusterID is null and the database-wide store is used. tableID is
        // always null here, and a context that is not an HttpServletRequest becomes a null
        // request.
        this((Long) dBDetails.getDbId(), dBDetails.isClusterBased() && dBDetails.getClusterIds().length == 1 ? dBDetails.getClusterIds()[0] : null, null,
                serviceRequestContext instanceof HttpServletRequest ? (HttpServletRequest) serviceRequestContext : null);
    }

    public QueryGenerator() {
        // All fields are null, but the two collections are still created.
        this(null, null);
    }

    public Long getDBID() {
        return this.dbID;
    }

    public Long getClusterID() {
        return this.clusterID;
    }

    public Long tableID() {
        return this.tableID;
    }

    public HttpServletRequest getRequest() {
        return this.request;
    }

    public Set<IDHolder> getColumnsSelected() {
        return this.columnsSelected;
    }

    public List<ColumnType> getColumnTypeSelected() {
        return this.columnTypeSelected;
    }

    public String getQuerySuggestion() throws Exception {
        // Passes an empty recent set, so no query is dropped as recent.
        return this.getQuerySuggestion(new HashSet());
    }

    public String getQuerySuggestion(Set<String> recentQueries) throws Exception {
        JSONObject querySuggestionJSON = new JSONObject();
        try {
            // init is paired with cleanAll in finally, so the thread-local state is released
            // whether generation succeeds or throws.
            RAZThreadLocal.init();
            NLPTracer.startMethodAction("QuerySuggestor.getQuerySuggestions", new StringTrace("QuerySuggestor.getQuerySuggestions"), Boolean.TRUE, LogTextColor.BLUE);
            Long startTime = System.currentTimeMillis();
            GeneratedQueryInfo generatedQueryInfo = null;
            // Stored suggestions come from the cluster store when clusterID is set, else from the
            // database store; the writes below use the same choice.
            if(this.clusterID == null) {
                generatedQueryInfo = DataModelHandler.getGeneratedQueries(this.dbID, this.request);
            } else {
                generatedQueryInfo = DataModelHandler.getGeneratedQueries(this.dbID, this.clusterID, this.request);
            }
            Boolean isAllSelectedColumnsPermitted = Boolean.TRUE;
            if(generatedQueryInfo != null) {
                // Only a stored result is checked; when the check returns FALSE, the stored set is
                // treated as unusable.
                isAllSelectedColumnsPermitted = DataModelHandler.isPermitted(generatedQueryInfo.getSelectedIDHolders(), this.dbID, this.request);
            }

            // Regenerates when nothing is stored, the stored map is empty or the permission check
            // failed, and stores the new result even when it is empty.
            if(generatedQueryInfo == null || generatedQueryInfo.getGeneratedQueries().isEmpty() || !isAllSelectedColumnsPermitted) {
                if(this instanceof IntegrationSpecificQueryGenerator) {
                    IntegrationSpecificQueryGenerator generator = (IntegrationSpecificQueryGenerator) this;
                    generatedQueryInfo = generator.createQuerySuggestions();
                } else {
                    generatedQueryInfo = createQuerySuggestions();
                }
                if(clusterID == null) {
                    DataModelHandler.storeGeneratedQueries(this.dbID, this.request, generatedQueryInfo);
                } else {
                    DataModelHandler.storeGeneratedQueries(this.dbID, this.clusterID, this.request, generatedQueryInfo);
                }
            }
            // Recent queries are removed here, after the store step, so they are filtered out of
            // the answer but not out of what was stored.
            LinkedHashMap<String, String> suggestedQueries = QueryGeneratorUtils.removeDuplicateQueries(generatedQueryInfo.getGeneratedQueries(), recentQueries);
            SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
            querySuggestionJSON = suggestionToJSON.getInitialQuerySuggestionJSON(suggestedQueries);
            Long endTime = System.currentTimeMillis();
            NLPTracer.endMethodAction("QuerySuggestor.getQuerySuggestions", new StringTrace("QuerySuggestor.getQuerySuggestions"), startTime, endTime, TimeNotation.MILLI_SECOND, Boolean.TRUE, LogTextColor.BLUE);
            // nlplogs holds the elapsed milliseconds; timelog is added only when the tracer
            // returns at least two strings, and it uses the second.
            Long timeTaken = NLPTracerUtil.getTimeInMilliseconds(TimeNotation.MILLI_SECOND, startTime, endTime);
            querySuggestionJSON.put("nlplogs", timeTaken);
            String[] nlpTracers = NLPTracer.getHTMLTraceString();
            if(nlpTracers != null && nlpTracers.length >= 2) {
                querySuggestionJSON.put("timelog", nlpTracers[1]);
            }
        } catch(Exception e) {
            // On failure, log the error, end the trace action and pass the error on to the caller
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            NLPTracer.exceptionEndMethodAction("QuerySuggestor.getQuerySuggestions", new StringTrace(e.getMessage()));
            throw e;
        } finally {
            RAZThreadLocal.cleanAll();
        }
        return querySuggestionJSON.toString();
    }

    /**
     * Fills the general template set in order with a null type. An exception from the lookup or
     * the loop stops it, and queries gathered so far are kept. A repeated query keeps its first
     * place but the JSON of its last fill.
     */
    public GeneratedQueryInfo createQuerySuggestions() {
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        JSONObject querySuggestionJSON = new JSONObject();
        try {
            Set<Template> templates = TemplateHandler.getTemplates();
            for(Template template : templates) {
                Pair<String, JSONObject> pair = createSuggestion(template, null);
                if(pair != null) {
                    queries.put(pair.getFirst(), pair.getSecond().toString());
                }
            }
        } catch (Exception e) {
            NLPTracer.exceptionEndMethodAction("QuerySuggestor.createQuerySuggestions", new StringTrace(e.getMessage()));
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.addAll(queries.keySet());
        GeneratedQueryInfo generatedQueryInfo = new GeneratedQueryInfo(queries, this.columnsSelected);
        return generatedQueryInfo;
    }

    /**
     * Follow-up questions to a query made of the given columns. Each template is filled twice:
     * once with every other column of the data model counted as taken, so that it takes the
     * query's own columns where their types fit, and once with the query's columns taken, so that
     * it moves on to the other columns. The level keeps the questions that use only the query's
     * columns (EXACT), some of them (EXISTING), none of them (RELATED) or all questions (ALL),
     * those of the first fill first.
     */
    public GeneratedQueriesHolder createQuerySuggestions(List<Column> columns, GenerationLevel generationLevel, Language language) {
        // Columns with no metadata are skipped, so they count as neither query columns nor other
        // columns and cannot affect the level test.
        Set<IDHolder> queryColumns = new HashSet<>();
        for (Column column : columns) {
            MetaDataInfo meta = column.getMetaDataInformation();
            if (meta == null) {
                continue;
            }
            queryColumns.add(new IDHolder(meta.getClusterID(), meta.getTableID(), meta.getColumnID()));
        }
        Set<IDHolder> otherColumns = new HashSet<>();
        try {
            for (MetaDataInfo meta : DataModelAPI.getMetaCandidatesByType(EnumSet.allOf(ColumnType.class), this.dbID, this.clusterID, this.request)) {
                otherColumns.add(new IDHolder(meta.getClusterID(), meta.getTableID(), meta.getColumnID()));
            }
        } catch (Exception e) {
            // If the candidate lookup fails, otherColumns stays empty, so the first pass fills
            // templates with nothing counted as taken.
            LOGGER.log(Level.INFO, e.getMessage());
        }
        // Removal relies on IDHolder equality, since both sets hold newly built holders.
        otherColumns.removeAll(queryColumns);
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        // The pass with otherColumns taken runs first, so its queries come first in the
        // LinkedHashMap and win when both passes form the same text.
        for (Set<IDHolder> taken : Arrays.asList(otherColumns, queryColumns)) {
            for (Template template : TemplateHandler.getTemplates()) {
                try {
                    Map<Integer, TokenMetaHolder> tokens = QSTemplateReplacer.convertTemplateToTokenHolders(template, this.dbID, this.clusterID, this.request, null);
                    for (Set<Integer> group : template.getGroups()) {
                        for (Integer i : group) {
                            tokens.get(i).addRelatedTokens(group);
                        }
                    }
                    // A copy of taken and a new type list are passed, so each template starts from
                    // the same taken set. The shared fields are still updated just below.
                    QSTemplateReplacer.updateTokenMetaHolders(tokens, QSTemplateReplacer.getTokenKeywordVsTokenIndex(tokens), new HashSet<>(taken), new ArrayList<ColumnType>(), this.dbID, this.clusterID, this.request);
                    String query = QueryGeneratorUtils.formQuery(tokens);
                    QSTemplateReplacer.updateSelectedColumns(this.columnsSelected);
                    QSTemplateReplacer.updateSelectedColumnTypes(this.columnTypeSelected);
                    Set<IDHolder> used = new HashSet<>();
                    for (TokenMetaHolder token : tokens.values()) {
                        MetaDataInfo meta = token.getMetaDataInformation();
                        if (meta != null) {
                            used.add(new IDHolder(meta.getClusterID(), meta.getTableID(), meta.getColumnID()));
                        }
                    }
                    // && binds tighter than ||. Example with query columns {A, B}: a fill using
                    // {A, C} passes EXISTING and ALL but not EXACT, since {A, B} lacks C, and not
                    // RELATED. A fill using only {A} passes EXACT, EXISTING and ALL. A fill using
                    // {C} or no column passes only RELATED and ALL.
                    boolean usesQueryColumns = !Collections.disjoint(used, queryColumns);
                    boolean accepted = generationLevel == GenerationLevel.ALL
                            || generationLevel == GenerationLevel.EXACT && usesQueryColumns && queryColumns.containsAll(used)
                            || generationLevel == GenerationLevel.EXISTING && usesQueryColumns
                            || generationLevel == GenerationLevel.RELATED && !usesQueryColumns;
                    // containsKey keeps the first fill of a query text and its JSON; a null query
                    // is never stored.
                    if (query != null && accepted && !queries.containsKey(query)) {
                        queries.put(query, QueryGeneratorUtils.createQuerySuggestionWithMeta(tokens.values(), query, this.dbID, this.request).toString());
                    }
                } catch (Exception e) {
                    // As in createSuggestion, a template that cannot be filled is left out.
                    LOGGER.log(Level.INFO, e.getMessage());
                }
            }
        }
        // Returns the generator's own column set, not the per-pass copies.
        return new GeneratedQueriesHolder(queries, this.columnsSelected, language);
    }

    /**
     * Fills one template and returns the query text with its JSON. It returns null when the
     * template yields no tokens or no query text, or on any exception, which is logged at INFO.
     * type is an integration name, or null for the general templates.
     */
    protected Pair<String, JSONObject> createSuggestion(Template template, String type) {
        try {
            Map<Integer, TokenMetaHolder> tokens = QSTemplateReplacer.convertTemplateToTokenHolders(template, this.dbID, this.clusterID, this.request, type);
            if(tokens == null) {
                return null;
            }
            List<Set<Integer>> groups = template.getGroups();
            for(Set<Integer> group : groups) {
                for(Integer i : group) {
                    // Every token in a group receives the whole group, its own index included; an
                    // index with no token throws here, and the template yields null.
                    tokens.get(i).addRelatedTokens(group);
                }
            }
            Map<String, Set<Integer>> tokenKeywordVsTokenIndex = QSTemplateReplacer.getTokenKeywordVsTokenIndex(tokens);
            // Passes the shared fields themselves, so columns and types recorded by earlier fills
            // on this generator reach this one.
            QSTemplateReplacer.updateTokenMetaHolders(tokens, tokenKeywordVsTokenIndex, this.columnsSelected, this.columnTypeSelected, this.dbID, this.clusterID, this.request);
            String query = QueryGeneratorUtils.formQuery(tokens);
            if(query == null) {
                return null;
            }
            // Runs only after a query was formed; a template that returned null above records
            // nothing.
            QSTemplateReplacer.updateSelectedColumns(this.columnsSelected);
            QSTemplateReplacer.updateSelectedColumnTypes(this.columnTypeSelected);
            JSONObject queryWithMeta = QueryGeneratorUtils.createQuerySuggestionWithMeta(tokens.values(), query, this.dbID, this.request);
            return new Pair<>(query, queryWithMeta);
        } catch (Exception e) {
            LOGGER.log(Level.INFO, e.getMessage());
        }
        return null;
    }
}

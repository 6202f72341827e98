/*
 * Extends an incomplete query by asking the autosuggestion interpreter which templates can follow
 * it. It appends the first chosen template's leading literal word, then tries up to five suggested
 * column names, interpreting each extended sentence into RAZ queries. loadMetaData must run first,
 * because it fills the shared fields (ids, request, token arrays, AS spans and parsed query
 * details) that every later step reads. Results gather in the oldRAZQueries list, which is created
 * once per instance and never cleared.
 */
package com.zoho.nlp.raz.incomplete;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.InterpretationEngine;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.phrasepredictor.TemplateConstants;
import com.zoho.nlp.raz.autosuggestion.suggester.column.ColumnEntityValuesFinder;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.incomplete.util.IncUtils;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class IncHandlingUsingAS implements IncHandlerInterface{

    private static final Logger LOGGER = Logger.getLogger(IncHandlingUsingAS.class.getName());
    /**
     * Accumulates results across calls on the same instance, since only the constructor creates
     * it; handleIncompleteQuery returns its full contents.
     */
    private ArrayList<RAZQuery> oldRAZQueries;
    private ASQueryDetails asQueryDetails;
    private ASInterpreter asInterpreter;
    private Long dbID;
    private Long clusterID;
    private Long tableID;
    private HttpServletRequest request;
    private String query;
    private String[] stdQueryTokens;
    private String[] stemmedQueryTokens;
    private String[] orgQueryTokens;
    /**
     * AS spans for the original tokens, set by loadMetaData; their span types decide whether the
     * caller's first query is carried over.
     */
    private ASSpan[] tokenizedOrgASSpans;
    /**
     * Parsed form of the current query; its token query is the base text that suggested words are
     * appended to.
     */
    private QueryDetails nlpQueryDetails;
    /**
     * Client-supplied next template and the suggestionsAfter anchor below are passed straight to
     * getNextTemplateForSuggestion.
     */
    private String nextTemplateByClient;
    private String suggestionsAfter;

    private NLPCoreEngine nlpCoreEngine;
    private InterpretationEngine interpretationEngine;

    public IncHandlingUsingAS()
    {
        nlpCoreEngine = new NLPCoreEngine();
        interpretationEngine = new InterpretationEngine();
        oldRAZQueries = new ArrayList<>();
    }

    @Override
    public RAZQuery[] handleIncompleteQuery(RAZQuery[] oldRAZQueries, MetaDataHolder metaDataHolder) {

        // Must come first: every field read below is set here.
        loadMetaData(metaDataHolder);
        for(ASSpan asp : tokenizedOrgASSpans)
        {
            // One criteria span is enough to carry over the caller's first query, so the array
            // must hold at least one element whenever such a span exists; the break keeps it from
            // being added more than once.
            if(asp.getSpanType().equals("criteria")){
                this.oldRAZQueries.add(oldRAZQueries[0]);
                break;
            }
        }

        String userQuery = nlpQueryDetails.getTokenQuery();
        try {

            String currentQueryTemplate = asInterpreter.getCurrentQueryTemplate(tokenizedOrgASSpans, nlpQueryDetails, dbID, clusterID, request);
            String standardizedTemplate = ASTemplateGenerator.getStandardizedASTemplate(currentQueryTemplate, false, dbID, clusterID, request);

            // next templates
            StringBuilder templateMessage = new StringBuilder();
            // Candidate follow-on templates come from the client's requested template, the raw
            // query, the standardized template of what was typed and the suggestionsAfter anchor;
            // templateMessage collects any message the interpreter writes.
            String[] nextTemplates = asInterpreter.getNextTemplateForSuggestion(nextTemplateByClient, this.query, standardizedTemplate, suggestionsAfter,
                    null, tokenizedOrgASSpans, nlpQueryDetails, templateMessage);
            // Only templates legal after the standardized current one are kept; if none survive, a
            // bare measure template is used so that column suggestions can still be made.
            nextTemplates = ASUtil.getLegalTemplates(standardizedTemplate, nextTemplates, null);
            if (nextTemplates.length == 0)
                nextTemplates = new String[]{"measure"};

            // Column suggestions are fetched for all candidate templates at once, keyed by
            // template, with at most MAX_COLUMNS_FOR_SUGGESTIONS per template.
            Map<String, MetaDataInfo[]> columnEntityMetaInformation = getColumnEntityMetaDataInformation(nextTemplates, nlpQueryDetails, RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS);

            // Append the template's first non-column token to the user query
            String template = selectFirstAppropriateTemplate(nextTemplates);
            userQuery = updateUserQuery(userQuery, template);

            // Only the chosen template's columns are used; a null result means no columns, and the
            // query list keeps only what it already held.
            MetaDataInfo[] metaDataInformations = ASUtil.getMetaDataInformationForColEntity(template, columnEntityMetaInformation);
            if(metaDataInformations != null){
                // At most five columns are tried, each appended to the extended query, re-parsed
                // and interpreted on its own, so five columns mean five separate interpretation
                // passes whose results all accumulate.
                for(int i = 0; i < 5 && i < metaDataInformations.length; i++){
                   String newQuery = userQuery + " " + metaDataInformations[i].getColumnNameUsedInQuery();
                    QueryDetails newQueryDetails = nlpCoreEngine.processSentence(newQuery, false, dbID, clusterID, request);
                    RAZQuery[] razQueries = interpretationEngine.interpret(newQueryDetails, 1, dbID, clusterID, tableID, request);
                    this.oldRAZQueries.addAll(Arrays.asList(razQueries));
                }
            }
        } catch (Exception e) {
            // Any failure past this point is logged, and whatever queries were collected before it
            // are still returned.
            LOGGER.log(Level.SEVERE, "Exception While Handling Incomplete Sentence using AutoSuggest Engine", e);
        }
        return this.oldRAZQueries.toArray(new RAZQuery[this.oldRAZQueries.size()]);
    }

    /**
     * Builds column suggestions per template from the given query details: NER spans become AS
     * spans, RAZ details are ranked with no partial word, entities are grouped per template, and
     * ColumnEntityValuesFinder picks up to numColumns columns for each. Any exception yields an
     * empty map, so callers get null for every template and add nothing.
     */
    private Map<String, MetaDataInfo[]> getColumnEntityMetaDataInformation(String[] nextTemplate, QueryDetails queryDetails, int numColumns) {

        try {

            Span[] nerSpans = queryDetails.getNERTags();
            String[] orgTokens = queryDetails.getOrgTokens();

            Set<Span> emptyMetaDataInformationSpans = new HashSet<>();
            String partialEnteredQuery = null;
            ASSpan[] refinedOrgASSpans = IncUtils.getASSpansFromNERSpans(nerSpans, orgTokens);
            RAZDetails[] rankedRAZDetailsArr = asInterpreter.getRankedRAZDetails(partialEnteredQuery, asInterpreter, queryDetails, emptyMetaDataInformationSpans, dbID, clusterID, tableID, request);
            Map<String, EntitiesGroupResult> templateWiseEntitiesGroupResult = asInterpreter.getTemplateWiseEntitiesGroupResult(refinedOrgASSpans, nerSpans, orgTokens, queryDetails.getStemmedTokens(), nextTemplate);
            Map<String, MetaDataInfo[]> columnEntityMetaDataInformation = ColumnEntityValuesFinder.getColumnEntityValues(rankedRAZDetailsArr, nextTemplate, refinedOrgASSpans, templateWiseEntitiesGroupResult, partialEnteredQuery, false, numColumns, dbID, clusterID, tableID, request);

            return columnEntityMetaDataInformation;
        } catch (Exception e){
            LOGGER.log(Level.WARNING, "No Column data found for the given Template");
        }
        return new HashMap<>();
    }

    /**
     * Copies the ids, request and token arrays from the holder and builds a fresh ASInterpreter,
     * then derives the AS spans and parsed query details; a failure in those last two is only
     * logged, leaving those two fields as they were.
     */
    private void loadMetaData(MetaDataHolder metaDataHolder) {

        asQueryDetails = metaDataHolder.getASQueryDetails();
        asInterpreter = new ASInterpreter();
        dbID = metaDataHolder.getDBID();
        clusterID = metaDataHolder.getClusterID();
        tableID = metaDataHolder.getTableID();
        request = metaDataHolder.getRequest();
        query = asQueryDetails.getCurrentQuery();
        stdQueryTokens = asQueryDetails.getStdQueryTokens();
        stemmedQueryTokens = asQueryDetails.getStemmedQueryTokens();
        orgQueryTokens = asQueryDetails.getOrgQueryTokens();
        nextTemplateByClient = asQueryDetails.getNextTemplate();
        suggestionsAfter = asQueryDetails.getSuggestionsAfter();

        try {
            tokenizedOrgASSpans = asInterpreter.getModifiedOrgASSpans(metaDataHolder, false);
            nlpQueryDetails = asInterpreter.getNLPQueryDetails(query, orgQueryTokens, stdQueryTokens, stemmedQueryTokens, tokenizedOrgASSpans, dbID, clusterID, request);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Occured while loading meta data");
        }

    }

    /**
     * Appends only the first template token that is not a column entity, then stops; if that token
     * is "by", the query "sales" becomes "sales by". With no such token the query is returned
     * unchanged.
     */
    private String updateUserQuery(String userQuery, String template) {
        String[] templateTokens = ASUtil.splitByWhiteSpace(template);
        for(String token : templateTokens){
            if(!TemplateConstants.COLUMN_ENTITIES_SET.contains(token)){
                userQuery += " " + token;
                return userQuery;
            }
        }
        return userQuery;
    }

    /**
     * Returns the first template whose text contains measure or dimension anywhere as a substring,
     * so "measure by dimension" qualifies; returns null when none does.
     */
    private String selectFirstAppropriateTemplate(String[] nextTemplates) {
        for(String nextTempl : nextTemplates){
            if(nextTempl.contains("measure") || nextTempl.contains("dimension")){
                return nextTempl;
            }
        }
        return null;
    }
}

/*
 * Extends an incomplete query by looking up its standardized template in a fixed whitelist, then
 * filling each whitelisted completion template position by position with literal words and
 * suggested column names. Each finished sentence is parsed and interpreted, and the resulting RAZ
 * queries gather in the instance's oldRAZQueries list, which is what gets returned. loadMetaData
 * must run before anything else, since it sets the shared ids, request, spans and query details
 * read by the template lookup, the recursion and the column search.
 */
package com.zoho.nlp.raz.incomplete;

import com.zoho.nlp.MetaDataHolder;
import com.zoho.nlp.raz.EntitiesGroupResult;
import com.zoho.nlp.raz.InterpretationEngine;
import com.zoho.nlp.raz.NLPCoreEngine;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.raz.autosuggestion.ASTemplateGenerator;
import com.zoho.nlp.autosuggestion.datastructure.ASQueryDetails;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.raz.autosuggestion.interpretation.ASInterpreter;
import com.zoho.nlp.raz.autosuggestion.suggester.column.ColumnEntityValuesFinder;
import com.zoho.nlp.raz.dataholder.RAZQuery;
import com.zoho.nlp.raz.dataholder.core.QueryDetails;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.raz.incomplete.dataHolders.IncTemplate;
import com.zoho.nlp.raz.incomplete.dataHolders.IncWhiteList;
import com.zoho.nlp.raz.incomplete.util.IncTemplateGenerator;
import com.zoho.nlp.raz.incomplete.util.IncUtils;
import com.zoho.nlp.raz.util.RAZConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class IncHandlingUsingFixedTemplates implements IncHandlerInterface{

    private static final Logger LOGGER = Logger.getLogger(IncHandlingUsingFixedTemplates.class.getName());
    /**
     * Static, so all instances share one map, and each constructor call reassigns it from
     * IncWhiteList. Keys are standardized templates, or a single token for the repeated-token
     * cases.
     */
    private static Map<String, List<IncTemplate>> whitelist;
    /**
     * Never cleared, so results from earlier calls on the same instance stay in every later
     * return; the array passed to handleIncompleteQuery is not read.
     */
    private ArrayList<RAZQuery> oldRAZQueries = new ArrayList<>();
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
    private ASSpan[] tokenizedOrgASSpans;
    private QueryDetails nlpQueryDetails;
    private String nextTemplateByClient;
    private String suggestionsAfter;
    private NLPCoreEngine nlpCoreEngine;
    private InterpretationEngine interpretationEngine;

    public IncHandlingUsingFixedTemplates(){
        whitelist = IncWhiteList.getWhitelist();
        nlpCoreEngine = new NLPCoreEngine();
        interpretationEngine = new InterpretationEngine();
    }

    @Override
    public RAZQuery[] handleIncompleteQuery(RAZQuery[] oldRAZQueries, MetaDataHolder metaDataHolder) {

        // Must come first: the template generation and recursion below read the fields it sets.
        loadMetaData(metaDataHolder);

        try {
            // The typed query is turned into a template and standardized, and that standardized
            // form is the whitelist key.
            String currentQueryTemplate = IncTemplateGenerator.getCurrentQueryTemplate(tokenizedOrgASSpans, nlpQueryDetails, dbID, clusterID, request);
            String standardizedTemplate = ASTemplateGenerator.getStandardizedASTemplate(currentQueryTemplate, false, dbID, clusterID, request);

            List<IncTemplate> templateList;
            // Templates made of one token repeated with commas, such as "measure , measure", all
            // share the key of that single token, so any number of repetitions finds the same
            // list; any other template must match a key exactly.
            if(isNSimpleCases(standardizedTemplate)){
                templateList = whitelist.get(standardizedTemplate.split(" ")[0]);//uses the repeated first token as key
            }
            else{
                templateList = whitelist.get(standardizedTemplate);
            }

            // A template with no whitelist entry adds nothing, so only queries already in the list
            // are returned.
            if(templateList != null){
                String prevQuery = nlpQueryDetails.getTokenQuery();
                handleIncompleteQuery(templateList, prevQuery);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured While Handling Incomplete Queries using Fixed Templates");
        }
        return this.oldRAZQueries.toArray(new RAZQuery[this.oldRAZQueries.size()]);
    }

    /**
     * Fills each whitelisted template independently, each starting from the parsed original query
     * and its token text and covering positions 0 through length-1; each template gets its own
     * sentence list.
     */
    private void handleIncompleteQuery(List<IncTemplate> templateList, String prevQuery) {

        for(IncTemplate template : templateList){
            List<String> newSentences = new ArrayList<>();
            String[] subTemplates = template.getTemplate().split(" ");
            handleIncompleteQueryRecursively(subTemplates, nlpQueryDetails, 0, subTemplates.length-1, prevQuery, newSentences);


        }
    }

    /**
     * Depth-first expansion: at each position a literal word is appended as is, and column
     * suggestions for that position's token are also tried, each re-parsed so the next lookup sees
     * the sentence built so far. Each position branches up to three ways (one literal, two
     * columns), so a three-token template can yield up to 27 sentences, each interpreted
     * separately.
     */
    private void handleIncompleteQueryRecursively(String[] subTemplates, QueryDetails queryDetails, int currentIndex, int lastIndex, String sentence, List<String> redefinedSentences) {

        if(currentIndex > lastIndex) {
            // The completed sentence is recorded, then parsed and interpreted; a failure here
            // loses only this one sentence.
            redefinedSentences.add(sentence);

            try {

                // The completed sentence is processed here, so literal tokens added after the
                // last column are part of the interpreted query.
                QueryDetails completedQueryDetails = nlpCoreEngine.processSentence(sentence, false, dbID, clusterID, request);
                RAZQuery[] razQueries = interpretationEngine.interpret(completedQueryDetails, 1, dbID, clusterID, tableID, request);
                this.oldRAZQueries.addAll(Arrays.asList(razQueries));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exceoption Occured while interpreting recursive query");
            }
        } else {

            try {
                // measure and dimension placeholders are never appended literally; any other
                // token, for example "by", is appended, and the recursion carries the unchanged
                // query details forward.
                if (!isWhiteListedNERTag(subTemplates[currentIndex])){
                    String nextSentence = sentence + " " + subTemplates[currentIndex];
                    handleIncompleteQueryRecursively(subTemplates, queryDetails, currentIndex + 1, lastIndex, nextSentence, redefinedSentences);
                }

                // Column lookup runs for every token, literal or not, as a one-element template
                // array, so the result map is keyed by that token.
                String[] nextTemplateArr = {subTemplates[currentIndex]};
                Map<String, MetaDataInfo[]> columnEntityMetaDataInformation = getColumnEntityMetaDataInformation(nextTemplateArr, queryDetails, RAZConstants.MAX_COLUMNS_FOR_SUGGESTIONS);

                String key = nextTemplateArr[0];
                MetaDataInfo[] metaDataInformations = columnEntityMetaDataInformation.get(key);

                // Null means no columns for this token, which leaves only the literal path taken
                // above.
                if(metaDataInformations != null){
                    // at most two columns are tried per position
                    int i = 2;
                    for(MetaDataInfo mdi:metaDataInformations){
                        // Post-decrement: the checks see 2 and 1 for the first two columns and 0
                        // for the third, where the loop breaks.
                        if(i-- ==0){

                            break;
                        }
                        String columnName = mdi.getColumnNameUsedInQuery();
                        String nextSentence = sentence + " " + columnName;
                        // The extended sentence is parsed again so the deeper lookup works from
                        // its own NER tags and tokens rather than the earlier ones.
                        QueryDetails nextQueryDetails = nlpCoreEngine.processSentence(nextSentence, false, dbID, clusterID, request);
                        handleIncompleteQueryRecursively(subTemplates, nextQueryDetails, currentIndex + 1, lastIndex, nextSentence, redefinedSentences);

                    }

                }

            } catch (Exception e) {
                // An exception abandons the remaining branches at this position but keeps
                // sentences already interpreted.
                LOGGER.log(Level.SEVERE, "Error while Recursively Handling Incomplete Sentences");
            }
        }
    }

    /**
     * Case-insensitive check for the two placeholder tokens that must be filled by a column and
     * are never appended literally.
     */
    private Boolean isWhiteListedNERTag(String token) {
        if(token.equalsIgnoreCase("measure") || token.equalsIgnoreCase("dimension"))
            return true;
        return false;

    }

    /**
     * Same pipeline as the autosuggest handler: NER spans become AS spans, RAZ details are ranked
     * with no partial word, entities are grouped per template, and up to numColumns columns are
     * chosen per template. Any exception yields an empty map, so the caller's get returns null and
     * that branch ends.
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
     * True when every space-separated token equals the first token or is a comma: "measure ,
     * measure" gives true, while "measure by dimension" fails at "by". A single-token template is
     * trivially true, so its key is itself.
     */
    private Boolean isNSimpleCases(String standardizedTemplate) {

        String standardizedConnectorSynonym = ",";
        String stemplTokens[] = standardizedTemplate.split(" ");

        for(int i = 0; i < stemplTokens.length; i++){

            if((!stemplTokens[0].equals(stemplTokens[i])) && (!stemplTokens[i].equals(",")))
                return false;
        }
        return true;
    }

    /**
     * True only when every given template maps to an empty array; each template must be a key in
     * the map, since a missing key makes get return null and the length read throw
     * NullPointerException.
     */
    private Boolean isEmpty(Map<String, MetaDataInfo[]> columnEntityMetaDataInformation, String[] nextTemplates) {

        Boolean isEmpty = true;

        for(String nextTemplate : nextTemplates){
            Boolean flag = columnEntityMetaDataInformation.get(nextTemplate).length == 0;
            isEmpty = isEmpty && flag;
        }

        return isEmpty;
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


}

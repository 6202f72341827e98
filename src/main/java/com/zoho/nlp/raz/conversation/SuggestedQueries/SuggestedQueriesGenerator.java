/*
 * Builds the initial list of suggested queries for a conversation session and returns it as a JSON
 * string. getSuggestedQueries loads template categories from XML, prunes them by skill
 * configuration and request source, then fills their placeholders with report, table and measure
 * names. Each name list is deduplicated and screened by filterMetaInformation first. Queries from
 * QueryGeneratorEngine are mixed into the template queries, and every query gets an HTML form and
 * a token JSON form before SuggestionToJSON serialises the list. Request attributes live in
 * NLPThreadLocal, which is opened and closed here only when no usable context already exists.
 */
package com.zoho.nlp.raz.conversation.SuggestedQueries;

import com.zoho.nlp.NLPRequestType;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.autosuggestion.ASJSONConstants;
import com.zoho.nlp.conversation.SuggestedQueries.SuggestedQueriesXMLParser;
import com.zoho.nlp.conversation.SuggestedQueries.SuggestedQuery;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateCategory;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateCategoryType;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateSubCategory;
import com.zoho.nlp.conversation.modules.ConversationSkillXMLLoader;
import com.zoho.nlp.conversation.skills.SkillObjectHolder;
import com.zoho.nlp.conversation.skills.action.ActionSkillMatchesHandler;
import com.zoho.nlp.conversation.skills.configurations.SkillConfiguration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.dataholder.core.QDFilter;
import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.autosuggestion.RAZASUtil;
import com.zoho.nlp.raz.autosuggestion.jsonhanlder.SuggestionToJSON;
import com.zoho.nlp.raz.datamodelapi.RAZDataModelAPI;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.querysuggestion.QueryGeneratorEngine;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.NLPTracer;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.trace.dataholder.TimeNotation;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuggestedQueriesGenerator
{
    private static final Logger LOGGER = Logger.getLogger(SuggestedQueriesGenerator.class.getName());
    /**
     * Used only to supply the DB id attribute when this class opens the thread-local; every data
     * lookup in getSuggestedQueries uses the method's own dbDetails parameter.
     */
    private final DBDetails dBDetails;
    private final String serviceName;
    /**
     * Properties added through setUserProperty before getSuggestedQueries runs are in this map
     * when it is handed to the thread-local.
     */
    private Map<String, Object> userPropertiesMap = new HashMap<>();

    public SuggestedQueriesGenerator(DBDetails dbDetails)
    {
        this.dBDetails = dbDetails;
        this.serviceName = "RAZ";
    }

    public void setUserProperty(String key, Object value)
    {
        userPropertiesMap.put(key, value);
    }

    /**
     * Returns a JSON string even on failure: an inner failure still serialises whatever list was
     * built, possibly empty, and an outer failure returns an empty object. Timing goes under
     * "nlplogs", and the second HTML trace string, when present, goes under "timelog".
     */
    public String getSuggestedQueries(Object serviceRequestContext, Language ziaLanguage, SkillConfiguration skillConfigurations, String requestSource, DBDetails dbDetails)
    {
        JSONObject querySuggestionJSON = new JSONObject();
        Boolean isThreadLocalInitialised = Boolean.FALSE;
        try
        {
            Long startTime = System.currentTimeMillis();
            List<SuggestedQuery> suggestedQueries = new ArrayList<>();
            List<SuggestedQuery> updatedSuggestedQueries = new ArrayList<>();
            // A fresh context is opened when none exists or the new conversation flow is off. When
            // an existing context is reused, its request attributes are left as they are. The flag
            // records ownership so the finally block closes only a context opened here.
            if (!NLPThreadLocal.isInitialized() || !NLPUtil.isConversationNewFlow()) {
                NLPThreadLocal.init();
                isThreadLocalInitialised = Boolean.TRUE;
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_CONTEXT", serviceRequestContext);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_DB_ID", dBDetails.getDbId());
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_USER_PROPERTY_MAP", userPropertiesMap);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", ziaLanguage);
                NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName);
            }
            // These two attributes are set on both paths, so a reused context is also marked as a
            // query-suggestion request.
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_IS_NEW_CONVERSATION_FLOW", Boolean.TRUE);
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_REQUEST_TYPE", NLPRequestType.QUERYSUGGESTION);
            NLPTracer.startMethodAction("SuggestedQueriesGenerator.getSuggestedQueries",new StringTrace("SuggestedQueriesGenerator.getSuggestedQueries"), true, LogTextColor.BLUE);
            try
            {
                LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories = SuggestedQueriesXMLParser.getTemplateCategories();//Get all the Templates from XML and populate a POJO
                // Categories are pruned before any names are fetched, so removed categories never
                // receive placeholder values.
                this.filterTemplateCategories(templateCategories, skillConfigurations, requestSource);
                if(templateCategories != null && templateCategories.size() >0)//Check if it is not null and is populated properly.
                {
                    List<String> reportNames = this.getFilteredReportNames(dbDetails);
                    // Copying through a LinkedHashSet drops repeated names but keeps first-seen
                    // order, for example [a, b, a] becomes [a, b].
                    if(reportNames != null && reportNames.size() >0)
                    {
                        Set<String> reportNamesSet = new LinkedHashSet<>(reportNames);
                        reportNames.clear();
                        reportNames.addAll(reportNamesSet);
                    }
                    // getFilteredReportNames never returns null, so size() is reached without a
                    // null check. An empty report list is passed as a flag so the helper can
                    // choose templates that need no report name.
                    LinkedHashMap<TemplateCategoryType, List<Pair>> categoryWiseFinalTemplates = SuggestedQueryHelper.getCategoryWiseFinalTemplates(templateCategories , reportNames.size()==0);
                    List<String> tableNameList = DataModelAPI.getAllTableName(dbDetails);
                    // The table and measure lists are null-checked because they come from the
                    // data-model API. filterMetaInformation turns a null list into an empty one.
                    if(tableNameList != null && tableNameList.size() >0)
                    {
                        Set<String> tablesNamesSet = new LinkedHashSet<>(tableNameList);
                        tableNameList.clear();
                        tableNameList.addAll(tablesNamesSet);
                    }
                    List<String> measuresList = RAZDataModelAPI.getAllMeasuresList(dbDetails);
                    if(measuresList != null && measuresList.size() >0)
                    {
                        Set<String> measuresSet = new LinkedHashSet<>(measuresList);
                        measuresList.clear();
                        measuresList.addAll(measuresSet);
                    }
                    List<String> filteredTableNameList = filterMetaInformation(tableNameList);
                    List<String> filteredMeasureList = filterMetaInformation(measuresList);
                    LinkedHashMap<TemplateCategoryType, List<Pair>> finalTemplatesWithReplacedMeta = SuggestedQueryHelper.replaceTemplateMeta(categoryWiseFinalTemplates, reportNames, filteredMeasureList, filteredTableNameList);
                    suggestedQueries = SuggestedQueryHelper.createSuggestedQueries(finalTemplatesWithReplacedMeta , templateCategories);
                    // Generated queries are merged in and reordered before the HTML and JSON forms
                    // are added, so the generated entries also get both forms.
                    updatedSuggestedQueries = this.addZiaSuggestedQuery(suggestedQueries,serviceRequestContext,ziaLanguage,dbDetails);
                    this.populateQueryInHtml(updatedSuggestedQueries);
                    this.populateQueryJson(updatedSuggestedQueries);
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.getSuggestedQueries.",e);
            }
            SuggestionToJSON suggestionToJSON = new SuggestionToJSON();
            querySuggestionJSON = suggestionToJSON.getInitialQuerySuggestionsJSON(updatedSuggestedQueries);
            Long endTime=System.currentTimeMillis();
            NLPTracer.endMethodAction("SuggestedQueriesGenerator.getSuggestedQueries",new StringTrace("SuggestedQueriesGenerator.getSuggestedQueries"), startTime, endTime, TimeNotation.MILLI_SECOND,true, LogTextColor.BLUE);
            Long timeTaken = NLPTracerUtil.getTimeInMilliseconds(TimeNotation.MILLI_SECOND, startTime, endTime);
            querySuggestionJSON.put("nlplogs", timeTaken);
            String[] nlpTracers = NLPTracer.getHTMLTraceString();
            if (nlpTracers != null && nlpTracers.length >= 2)
            {
                querySuggestionJSON.put("timelog", nlpTracers[1]);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.getSuggestedQueries.",e);
        }
        finally
        {
            if(isThreadLocalInitialised)
            {
                NLPThreadLocal.close();
            }
        }
        return querySuggestionJSON.toString();
    }

    /**
     * Removals from the category map are collected and applied after the loop, because removing
     * keys while iterating keySet would break the iteration. Sub-categories are removed directly
     * from each category's list. An exception leaves the map partly filtered and skips the
     * request-source pass.
     */
    private void filterTemplateCategories(LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories, SkillConfiguration skillConfigurations, String requestSource)
    {
        try
        {
            Set<TemplateCategoryType> templateCategoryTypesToRemove = new HashSet<>();
            for (TemplateCategoryType templateCategoryType : templateCategories.keySet())
            {
                if(templateCategoryType.equals(TemplateCategoryType.CREATE_VISUALISATION))
                {
                    TemplateCategory templateCategory = templateCategories.get(templateCategoryType);
                    if(templateCategory != null)
                    {
                        List<TemplateSubCategory> subCategories = templateCategory.getSubCategories();
                        // The dashboard property defaults to true when unset, so DASHBOARD
                        // sub-categories are dropped unless the property is explicitly false.
                        Boolean isDashboardSuggestionDisabled = NLPUtil.getBooleanPropertyValue(Boolean.TRUE, "za.zia.querysuggestions.disable.dashboard");
                        if(isDashboardSuggestionDisabled)
                        {
                            subCategories.removeIf((TemplateSubCategory subCategory) -> subCategory.getName().equalsIgnoreCase("DASHBOARD"));
                        }
                        // With no skill configuration, every remaining visualisation sub-category
                        // is kept.
                        subCategories.removeIf(subCategory -> (skillConfigurations != null ? !skillConfigurations.isSkillAllowed(subCategory.getName()) : false));
                    }
                }
                else if(templateCategoryType.equals(TemplateCategoryType.ACTION))
                {
                    // Because && binds tighter than ||, ACTION is removed when there is no
                    // configuration, or when ACTION itself is not allowed and no ACTION sub-skill
                    // is allowed either.
                    if(skillConfigurations == null || !skillConfigurations.isSkillAllowed("ACTION") && skillConfigurations.getAllowedSkillsWithSubSkill("ACTION").isEmpty())
                    {
                        templateCategoryTypesToRemove.add(templateCategoryType);
                    }
                }
                else if(templateCategoryType.equals(TemplateCategoryType.SLIDESHOW))
                {
                    // SLIDESHOW is kept only when a configuration exists and allows it.
                    if(skillConfigurations==null || !skillConfigurations.isSkillAllowed("SLIDESHOW"))
                    {
                        templateCategoryTypesToRemove.add(templateCategoryType);
                    }
                }
            }
            templateCategories.keySet().removeAll(templateCategoryTypesToRemove);
            this.filterTemplateCategoriesByRequestSource(templateCategories, requestSource);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in filterTemplateCategories." ,e);
        }
    }

    /**
     * Only the embed-page source changes anything, compared case-insensitively. For any other
     * source, including null, the removal set stays empty and removeAll leaves the map unchanged.
     */
    private void filterTemplateCategoriesByRequestSource(LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories, String requestSource)
    {
        Set<TemplateCategoryType> templateCategoryTypesToRemove = new HashSet<>();
        if(requestSource != null && requestSource.equalsIgnoreCase("ziaEmbedPage"))
        {
            // SLIDESHOW is queued even if it was already removed or never loaded. removeAll on an
            // absent key does nothing.
            templateCategoryTypesToRemove.add(TemplateCategoryType.SLIDESHOW);
            Set<String> allowedActions = new HashSet<>();
            allowedActions.add("EXPORT");
            allowedActions.add("OPEN");
            allowedActions.add("LIST");
            for(TemplateCategoryType templateCategoryType: templateCategories.keySet())
            {
                if(templateCategoryType.equals(TemplateCategoryType.CREATE_VISUALISATION))
                {
                    TemplateCategory templateCategory = templateCategories.get(templateCategoryType);
                    if(templateCategory != null)
                    {
                        List<TemplateSubCategory> subCategories = templateCategory.getSubCategories();
                        subCategories.removeIf(subCategory -> "DASHBOARD".equalsIgnoreCase(subCategory.getName()));
                    }
                }
                else if(templateCategoryType.equals(TemplateCategoryType.ACTION))
                {
                    TemplateCategory templateCategory = templateCategories.get(templateCategoryType);
                    if(templateCategory != null)
                    {
                        List<TemplateSubCategory> subCategories = templateCategory.getSubCategories();
                        // Unlike the DASHBOARD check, this match is case-sensitive, so a
                        // sub-category named "list" would be removed while "LIST" stays.
                        subCategories.removeIf(subCategory -> !allowedActions.contains(subCategory.getName()));
                    }
                }
            }
        }
        templateCategories.keySet().removeAll(templateCategoryTypesToRemove);
    }
    
    /**
     * Only the first generated suggestion is used, and it is not capitalised. A failed call or an
     * empty "querysuggestion" array makes getJSONObject(0) throw, which is logged, and null is
     * returned.
     */
    public SuggestedQuery getZiaSuggestedQuery(Object serviceRequestContext, Language ziaLanguage, DBDetails dbDetails)
    {
        SuggestedQuery suggestedQuery = null;
        try
        {
            QueryGeneratorEngine qgEngine = new QueryGeneratorEngine(dbDetails);
            String responseStr = qgEngine.getQuerySuggestion(serviceRequestContext, ziaLanguage);
            JSONObject responseJSON = new JSONObject(responseStr);
            JSONArray querySuggestionArr = responseJSON.getJSONArray("querysuggestion");
            JSONObject generatedQueryObj = querySuggestionArr.getJSONObject(0);
            String query = generatedQueryObj.getString("query");
            suggestedQuery = new SuggestedQuery(TemplateCategoryType.CREATE_VISUALISATION, "ZIA", query);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.getZiaSuggestedQuery.",e);
        }
        return suggestedQuery;
    }
    
    /**
     * Returns the non-visualisation queries in their input order, then the visualisation queries,
     * then a bounded number of generated queries. If suggestedQueries is null, an empty list is
     * returned and the generated queries are discarded.
     */
    public List<SuggestedQuery> addZiaSuggestedQuery(List<SuggestedQuery> suggestedQueries, Object serviceRequestContext, Language ziaLanguage, DBDetails dbDetails)
    {
        List<SuggestedQuery> reorderedSuggestedQueries = new ArrayList<>();
        List<SuggestedQuery> createVisualisationQueries = new  ArrayList<>();
        List<SuggestedQuery> ziaQueries = new  ArrayList<>();
        Set<TemplateCategoryType> templateCategoryTypes = new HashSet<>();
        try
        {
            // A failure while fetching generated queries is caught here so the template queries
            // are still reordered. Entries parsed before a mid-array failure are kept.
            try
            {
                QueryGeneratorEngine qgEngine = new QueryGeneratorEngine(dbDetails);
                String responseStr = qgEngine.getQuerySuggestion(serviceRequestContext, ziaLanguage);
                JSONObject responseJSON = new JSONObject(responseStr);
                JSONArray querySuggestionArr = responseJSON.getJSONArray("querysuggestion");
                for(int i=0; i< querySuggestionArr.length(); i++)
                {
                    JSONObject generatedQueryObj = querySuggestionArr.getJSONObject(i);
                    String query = generatedQueryObj.getString("query");
                    query = NLPUtil.capitalizeFirstLetter(query);
                    SuggestedQuery tempSuggestedQuery = new SuggestedQuery(TemplateCategoryType.CREATE_VISUALISATION, "ZIA", query);
                    ziaQueries.add(tempSuggestedQuery);
                }

            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.getZiaSuggestedQuery.",e);
            }
            if(suggestedQueries != null)
            {
                int ziaQueriesSize = ziaQueries.size();
                for(SuggestedQuery suggestedQuery : suggestedQueries)
                {
                    templateCategoryTypes.add(suggestedQuery.getTemplateCategoryType());
                    if(suggestedQuery.getTemplateCategoryType() == TemplateCategoryType.CREATE_VISUALISATION)
                    {
                        createVisualisationQueries.add(suggestedQuery);
                    }
                    else
                    {
                        reorderedSuggestedQueries.add(suggestedQuery);
                    }
                }
                reorderedSuggestedQueries.addAll(createVisualisationQueries);
                // The category count includes zero, so a list with at most two categories gets up
                // to four generated queries.
                if(templateCategoryTypes.size()<= 2)
                {
                    // Math.min keeps subList within bounds. For example, with only 3 generated
                    // queries, subList(0, 3) is used.
                    reorderedSuggestedQueries.addAll(ziaQueries.subList(0,Math.min(4,ziaQueriesSize)));
                }
                else
                {
                    if(createVisualisationQueries.isEmpty())
                    {
                        reorderedSuggestedQueries.addAll(ziaQueries.subList(0,Math.min(2,ziaQueriesSize)));
                    }
                    else
                    {
                        int createVisualisationQueriesSize = createVisualisationQueries.size();
                        // Generated queries top up the visualisation group to two. For example,
                        // three categories with one visualisation query and five generated queries
                        // add just one generated query, and two or more visualisation queries add
                        // none.
                        int requiredZiaQueries = Math.max(0, 2 - createVisualisationQueriesSize);
                        reorderedSuggestedQueries.addAll(ziaQueries.subList(0,Math.min(requiredZiaQueries,ziaQueriesSize)));
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.addZiaSuggestedQuery.",e);
        }
        return reorderedSuggestedQueries;
    }


    /**
     * Each query's HTML form is set in place, and a null query text would throw from split.
     */
    public void populateQueryInHtml(List<SuggestedQuery> suggestedQueries)
    {
        for(SuggestedQuery suggestedQuery: suggestedQueries)
        {
            generateHtmlQuery(suggestedQuery);
        }
    }

    /**
     * Each whitespace-separated token is wrapped in a default span and followed by a space. A
     * leading space in the query yields an empty first token, which is wrapped but gets no
     * trailing space. The final trim removes the space after the last token, so "show sales"
     * becomes two spans joined by one space.
     */
    public void generateHtmlQuery(SuggestedQuery suggestedQuery)
    {
        StringBuilder queryWithHTML = new StringBuilder();
        String query = suggestedQuery.getQuery();
        String[] tokens = query.split("\\s+");
        for(String token : tokens)
        {
            queryWithHTML.append(QueryInterpreterUtil.getDefaultHtmlSpan(token));
            if (!token.equals(""))
            {
                queryWithHTML.append(" ");
            }
        }
        suggestedQuery.setQueryInHtml(queryWithHTML.toString().trim());
    }

    public void populateQueryJson(List<SuggestedQuery> suggestedQueries)
    {
        for(SuggestedQuery suggestedQuery : suggestedQueries)
        {
            generateQueryJson(suggestedQuery);
        }
    }

    /**
     * Stores the entered query under "eq" and "sugaf", its tokens under "eqt", and the constant 2
     * under "qit". If building the JSON throws, the exception is logged and the query's JSON is
     * left unset.
     */
    public static void generateQueryJson(SuggestedQuery suggestedQuery)
    {
        JSONObject queryWithMetaJSON = new JSONObject();
        try
        {
            JSONArray enteredQueryTokenJSON = getQueryJSON(suggestedQuery);
            queryWithMetaJSON.put("eqt",enteredQueryTokenJSON);
            queryWithMetaJSON.put("eq",suggestedQuery.getQuery());
            queryWithMetaJSON.put("sugaf",suggestedQuery.getQuery());
            queryWithMetaJSON.put("qit",2);
            suggestedQuery.setQueryJson(queryWithMetaJSON.toString());
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unexpected exception occurred in SuggestedQueriesGenerator.generateQueryJson.",e);
        }
    }
    /**
     * Splits on the same whitespace rule as generateHtmlQuery, so the token JSON and the HTML
     * spans line up one to one. Every token is tagged with the "other" template code and asp
     * false.
     */
    public static JSONArray getQueryJSON(SuggestedQuery suggestedQuery)
    {
        String query = suggestedQuery.getQuery();
        String[] tokens = query.split("\\s+");
        JSONArray queryJsonArr = new JSONArray();
        for(String token : tokens)
        {
            JSONObject tokenObj = new JSONObject();
            tokenObj.put("tt",RAZASUtil.getTemplateCode("other"));
            tokenObj.put("asp",ASJSONConstants.ASP_FALSE);
            tokenObj.put("tv",token);
            queryJsonArr.put(tokenObj);
        }
        return queryJsonArr;
    }

    /**
     * Returns an empty list, never null, whenever the XML exclude-token set is null or empty, or
     * the input is null. Kept names are lowercased and trimmed. A name is dropped if it contains
     * an exclude token from either source, fails hasNumericsAndSpecialChars, is one character
     * long, or has more than three words.
     */
    public static List<String> filterMetaInformation(List<String> reportNameList)
    {
        List<String> updatedMetaList = new ArrayList<>();
        Set<String> excludeTokensForProperty = NLPUtil.getInitialSuggestedQueriesExcludeTokens();
        // The property exclude set is read before this check, but it is used only when the XML
        // exclude set is present.
        if(SuggestedQueriesXMLParser.excludeTokensSet != null && !SuggestedQueriesXMLParser.excludeTokensSet.isEmpty() && reportNameList!= null)
        {
            for(String reportName : reportNameList)
            {
                boolean includeReportName = true;
                reportName = reportName.toLowerCase().trim();
                for(String excludeToken: SuggestedQueriesXMLParser.excludeTokensSet)
                {
                    if (reportName.contains(excludeToken.toLowerCase()))
                    {
                        includeReportName = false;
                        break;
                    }
                }
                if(includeReportName)
                {
                    for(String excludeToken: excludeTokensForProperty)
                    {
                        if (reportName.contains(excludeToken.toLowerCase()))
                        {
                            includeReportName = false;
                            break;
                        }
                    }
                }
                if(includeReportName && NLPUtil.hasNumericsAndSpecialChars(reportName))
                {
                    includeReportName = false;
                }
                if(includeReportName)
                {
                    String[] reportNameTokens = reportName.split("\\s+");
                    if(reportName.length() == 1 || reportNameTokens.length>3)
                    {
                        includeReportName = false;
                    }
                }
                if(includeReportName)
                {
                    updatedMetaList.add(reportName);
                }
            }
            // When five or fewer names survive, up to five more are taken from the start of the
            // original list. These fallback names skip the exclude-token and word-count checks and
            // add only names not already kept. The result therefore never exceeds ten names: for
            // example, three survivors plus five fallbacks, minus any duplicates.
            if(updatedMetaList.size()<=5)
            {
                List<String> updatedNamesList = new ArrayList<>();
                if(reportNameList!= null && reportNameList.size() >0)
                {
                    for(String reportName1 : reportNameList)
                    {
                        // The fallback test uses the untrimmed original for
                        // hasNumericsAndSpecialChars and the trimmed length. Its result is trimmed
                        // and lowercased before the duplicate check, so it matches entries from
                        // the main pass.
                        if (!NLPUtil.hasNumericsAndSpecialChars(reportName1) && reportName1.trim().length()>1)
                        {
                            updatedNamesList.add(reportName1);
                        }
                    }
                    int addReportNames = Math.min(5, updatedNamesList.size());
                    for(int i=0; i<addReportNames; i++)
                    {
                        String fallbackName = updatedNamesList.get(i).toLowerCase().trim();
                        if(!updatedMetaList.contains(fallbackName))
                        {
                            updatedMetaList.add(fallbackName);
                        }
                    }
                }
            }
        }
        return updatedMetaList;
    }

    /**
     * Report names come from asking the action-skill matcher for a LIST REPORT query filtered on
     * the "reportname" token, with one empty criteria sub-holder. The matched values are then
     * screened by filterMetaInformation. The result is empty when the handler or skill holder is
     * missing or anything throws.
     */
    public List<String> getFilteredReportNames(DBDetails dbDetails)
    {
        List<String> reportNames = new ArrayList<>();
        try
        {
            // The flag is set for the duration of the matcher call only. The finally block removes
            // it on both the normal and the exception path, so it does not leak into later work on
            // the same thread.
            NLPThreadLocal.setAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL", "true");
            ActionSkillMatchesHandler actionSkillMatchesHandler = NLPUtil.getActionMatchesHandler("ACTION_SKILL_MATCHES_HANDLER_CLASS");
            SkillObjectHolder skillObjectHolder = ConversationSkillXMLLoader.getSkillObjectHolder();
            QueryDetails queryDetails = new RAZQueryDetails();
            queryDetails.setActionType("LIST");
            queryDetails.setActionModule("REPORT");
            QDFilter qdFilter = new QDFilter();
            qdFilter.setTokens(new String[]{"REPORTNAME".toLowerCase()});
            List<QDCriteriaSubHolder> subHolderList = new ArrayList<QDCriteriaSubHolder>();
            subHolderList.add(new QDCriteriaSubHolder());
            qdFilter.setQDCriteriaSubHolderList(subHolderList);
            if(actionSkillMatchesHandler != null && skillObjectHolder != null)
            {
                LinkedHashMap<String, String> actionSkillMatches = actionSkillMatchesHandler.populateMatchesForEntities(skillObjectHolder,actionSkillMatchesHandler,queryDetails,qdFilter, dbDetails);
                reportNames = this.filterMetaInformation(new ArrayList<>(actionSkillMatches.values()));
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unexpected exception occurred while fetching report names in SuggestedQueriesGenerator.getFilteredReportNames",e);
            return reportNames;
        }
        finally
        {
            NLPThreadLocal.removeAttribute("THREADLOCAL_KEY_CONV_ACTION_SKILL");
        }
        return reportNames;
    }

    /**
     * Returns 4 when every query shares one category. Otherwise it returns 2 when no query has the
     * DASHBOARD sub-category, and 1 when one does. An empty list has zero categories and no
     * DASHBOARD, so it returns 2. For example, ACTION and CREATE_VISUALISATION queries with a
     * DASHBOARD sub-category give 1.
     */
    public int getZiaSuggestedQueriesCount(List<SuggestedQuery> suggestedQueries)
    {
        int ziaQueriesCount = -1;
        Set<TemplateCategoryType> suggestedQueryCategories = new HashSet<>();
        for (SuggestedQuery suggestedQuery:suggestedQueries)
        {
            suggestedQueryCategories.add(suggestedQuery.getTemplateCategoryType());
        }
        if(suggestedQueryCategories.size() == 1) {
            ziaQueriesCount = 4;
        }
        if(ziaQueriesCount == -1)
        {
            Set<String> suggestedSubQueryCategories = new HashSet<>();
            for (SuggestedQuery suggestedQuery:suggestedQueries)
            {
                suggestedSubQueryCategories.add(suggestedQuery.getTemplateSubCategory());
            }
            // The DASHBOARD lookup is case-sensitive, unlike the sub-category filtering above.
            if(!suggestedSubQueryCategories.contains("DASHBOARD"))
            {
                ziaQueriesCount = 2;
            }

        }
        return (ziaQueriesCount == -1)?1: ziaQueriesCount;
    }


}

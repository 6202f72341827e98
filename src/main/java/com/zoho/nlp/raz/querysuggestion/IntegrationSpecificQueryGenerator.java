/*
 * Generates query suggestions from templates chosen per integration name, instead of the general
 * template set. createQuerySuggestions goes through the names in order, merges each with
 * QueryGeneratorUtils.mergeName, and fills that name's templates with the inherited
 * createSuggestion, collecting query text and JSON in one ordered map. All fills share the
 * parent's selected-column and column-type collections. The parent's getQuerySuggestion calls this
 * override when stored suggestions are not usable.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.querysuggestion.datamodel.GeneratedQueryInfo;
import com.zoho.nlp.raz.querysuggestion.datamodel.Template;
import com.zoho.nlp.raz.querysuggestion.util.QueryGeneratorUtils;
import com.zoho.nlp.raz.querysuggestion.util.TemplateHandler;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.trace.NLPTracer;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class IntegrationSpecificQueryGenerator extends QueryGenerator {
    private String[] integrationNames;
    private static final Logger LOGGER = Logger.getLogger(IntegrationSpecificQueryGenerator.class.getName());

    public IntegrationSpecificQueryGenerator(Long dbID, String[] integrationNames, HttpServletRequest request) {
        super(dbID, request);
        this.integrationNames = integrationNames;
    }

    public IntegrationSpecificQueryGenerator(Long dbID, Long clusterID, Long tableID, String[] integrationNames, HttpServletRequest request) {
        super(dbID, clusterID, tableID, request);
        this.integrationNames = integrationNames;
    }

    public IntegrationSpecificQueryGenerator(DBDetails dBDetails, String[] integrationNames, Object serviceRequestContext, Language language) {
        super(dBDetails, serviceRequestContext, language);
        this.integrationNames = integrationNames;
    }

    public String[] getIntegrationName() {
        return integrationNames;
    }

    @Override
    public GeneratedQueryInfo createQuerySuggestions() {
        LinkedHashMap<String, String> queries = new LinkedHashMap<>();
        JSONObject querySuggestionJSON = new JSONObject();
        try {
            // A null integrationNames array throws inside the try and ends in the catch, giving an
            // empty result.
            for(String integrationName : integrationNames) {
                integrationName = QueryGeneratorUtils.mergeName(integrationName);
                Set<Template> templates = TemplateHandler.getTemplates(integrationName);
                for (Template template : templates) {
                    // The merged name goes both to the template lookup and, as the type, to
                    // createSuggestion, which returns null for a template it cannot fill.
                    Pair<String, JSONObject> pair = super.createSuggestion(template, integrationName);
                    if (pair != null) {
                        // A query produced again by a later template replaces its JSON but keeps
                        // its first place in the LinkedHashMap.
                        queries.put(pair.getFirst(), pair.getSecond().toString());
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops all remaining names and templates; queries gathered before it
            // are kept and returned.
            NLPTracer.exceptionEndMethodAction("QuerySuggestor.createQuerySuggestions", new StringTrace(e.getMessage()));
        }
        LinkedHashSet<String> result = new LinkedHashSet<>();
        result.addAll(queries.keySet());
        // Hands over the generator's own selected-column set, the one every createSuggestion call
        // above worked with.
        GeneratedQueryInfo generatedQueryInfo = new GeneratedQueryInfo(queries, this.getColumnsSelected());
        return generatedQueryInfo;
    }
}

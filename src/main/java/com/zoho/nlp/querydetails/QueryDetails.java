/*
 * Holds what the engine found for one question and, in conversations, what the bot resolved.
 * Callers fill it through the constructor and setters, and the getters hand back the stored
 * references. The entity list is the state most methods share: addEntityInfo, setQdWhType,
 * removeEntityInfo and resetEntityInfoList all change it, and getQdEntityInfoList exposes it
 * directly. clone gives a copy whose entities and sentence can change on their own, while the span
 * arrays, the map and the JSON objects stay shared. Most fields are written under a short JSON
 * key, and serializing needs the mapper to supply the class-level filter.
 */
package com.zoho.nlp.querydetails;

import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.ContextType;
import com.zoho.nlp.conversation.FollowupQueries.FollowupQueryTemplate;
import com.zoho.nlp.conversation.skills.action.PayloadType;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.util.EntityCollection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What was found in one question: the sentence, the NER, chunk and dictionary spans, the spans
 * the data model preferred with their metadata, and the entities (measures, criteria, dimensions,
 * common entities) found for it. In a conversation it also keeps the skill, action, context and
 * missing entities the bot resolved, the client's function call and the follow-up questions
 * offered.
 */
@JsonFilter("querydetailsfilter")
public class QueryDetails implements Cloneable, EntityCollection<QDEntityInfo> {

    /**
     * The question's text forms and tokens; of all the fields, only this one and the entity list
     * get new objects in clone.
     */
    @JsonProperty("se")
    protected Sentence sentence;

    @JsonProperty("nsp")
    protected Span[] nerSpans;

    @JsonProperty("csp")
    protected Span[] chunkSpans;

    @JsonProperty("psp")
    protected Span[] preferredSpans;

    /**
     * Keyed by span, so a lookup needs a Span equal to the stored key rather than the same object.
     */
    @JsonProperty("pmd")
    protected Map<Span, MetaDataInfo[]> preferredSpanMetaData;

    @JsonProperty("ndsp")
    protected Span[] nerDictSpans;

    @JsonProperty("el")
    @JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@type")
    protected List<QDEntityInfo> qdEntityInfoList = new ArrayList<>();

    @JsonProperty("skt")
    protected String skillType;
    /**
     * Unlike the other fields, it carries no JSON key.
     */
    protected String extractionEngineImpl;

    @JsonProperty("at")
    protected String actionType;

    @JsonProperty("am")
    protected String actionModule;

    @JsonProperty("cxt")
    protected ContextType contextType;

    @JsonProperty("cxk")
    protected String contextKey;

    @JsonProperty("me")
    protected String[] missingEntities;

    /**
     * Kept as text; getFunctionCallAsJson parses it again on every call.
     */
    @JsonProperty("fc")
    protected String functionCall;

    @JsonProperty("pt")
    protected PayloadType payloadType;

    /**
     * A primitive, so it reads false until it is set.
     */
    @JsonProperty("cq")
    protected boolean complexQuery;

    @JsonProperty("llm")
    protected JSONObject llmresponse;

    @JsonProperty("fq")
    protected FollowupQueryTemplate[] followupQueries;

    @JsonProperty("qj")
    protected JSONArray enteredQueryJSONArr;

    /**
     * Spans and tokens for the conversation action finder, kept apart from nerSpans and the
     * sentence's own tokens.
     */
    @JsonProperty("afsp")
    protected Span[] actionFinderNERSpans;

    @JsonProperty("aft")
    protected String[] tokensForConvActionFinder;

    public QueryDetails() {
    }

    /**
     * Stores the arrays and the map as given, with no copy. The entity list starts empty, the
     * conversation fields start null and complexQuery starts false.
     */
    public QueryDetails(Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Span[] preferredSpans, Map<Span, MetaDataInfo[]> preferredSpanMetaData, Span[] nerDictSpans) {
        this.sentence = sentence;
        this.nerSpans = nerSpans;
        this.chunkSpans = chunkSpans;
        this.preferredSpans = preferredSpans;
        this.preferredSpanMetaData = preferredSpanMetaData;
        this.nerDictSpans = nerDictSpans;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }

    /**
     * The sentence; it carries every question the user entered in the conversation
     * (Sentence.getUserEnteredQueries).
     */
    public Sentence getAllSentences() {
        return sentence;
    }

    public Span[] getNERTags() {
        return nerSpans;
    }

    public void setNERTags(Span[] nerSpans) {
        this.nerSpans = nerSpans;
    }

    public Span[] getChunkSpan() {
        return chunkSpans;
    }

    public void setChunkSpan(Span[] chunkSpans) {
        this.chunkSpans = chunkSpans;
    }

    public Map<Span, MetaDataInfo[]> getPreferredSpanMetaData() {
        return preferredSpanMetaData;
    }

    public Span[] getNERDictSpans() {
        return nerDictSpans;
    }

    /**
     * The live list: changes made through it change this question's entities.
     */
    public List<QDEntityInfo> getQdEntityInfoList() {
        return qdEntityInfoList;
    }

    public void setQdEntityInfoList(List<QDEntityInfo> qdEntityInfoList) {
        this.qdEntityInfoList = qdEntityInfoList;
    }

    /**
     * A new array each call, so replacing its slots leaves the list unchanged, though the entities
     * in it are the same objects; a list of three entities gives an array of length three.
     */
    public QDEntityInfo[] getQDEntityInfo() {
        return qdEntityInfoList.toArray(new QDEntityInfo[qdEntityInfoList.size()]);
    }

    /**
     * Copies the entity list (each entity cloned) and the sentence, so entities and tokens added
     * to the copy do not show in the original. The span and other arrays are shared.
     */
    @Override
    public QueryDetails clone() throws CloneNotSupportedException {
        // super.clone copies only references, so without the next steps the copy would share the
        // entity list and the sentence with the original.
        QueryDetails clonedQueryDetails = (QueryDetails) super.clone();
        // Null entries are kept as null so that positions line up: [measure, null, criterion]
        // becomes [measure clone, null, criterion clone].
        clonedQueryDetails.qdEntityInfoList = new ArrayList<>(qdEntityInfoList.size());
        for (QDEntityInfo entityInfo : qdEntityInfoList) {
            clonedQueryDetails.qdEntityInfoList.add(entityInfo != null ? entityInfo.clone() : null);
        }
        if (sentence != null) {
            // Rebuilt through the seven-argument constructor, which receives the original's token
            // arrays, so the copy holds the same String[] objects; the Sentence object and its
            // query list are the only new parts.
            Sentence clonedSentence = new Sentence(sentence.getUserQuery(), sentence.getStandardizedQuery(),
                    sentence.getQueryFromStandardizedTokens(), sentence.getQueryFromStemmedTokens(),
                    sentence.getStandardizedTokens(), sentence.getTokensAfterTokenization(), sentence.getStemmedTokens());
            // When the original's list is null, the copy keeps the constructor's empty list
            // instead of null.
            if (sentence.getUserEnteredQueries() != null) {
                clonedSentence.setUserEnteredQueries(new ArrayList<>(sentence.getUserEnteredQueries()));
            }
            clonedQueryDetails.sentence = clonedSentence;
        }
        return clonedQueryDetails;
    }

    public Stream<QDEntityInfo> stream() {
        return qdEntityInfoList.stream();
    }

    public void addEntityInfo(QDEntityInfo entityInfo) {
        this.qdEntityInfoList.add(entityInfo);
    }

    /**
     * Replaces the question word entity with the given one; null removes it.
     */
    public void setQdWhType(QDWhType qdWhType) {
        // Every QDWhType instance is removed first, so at most one is left after the call even
        // when several were present. The new one goes in through addEntityInfo, which puts it at
        // the end of the default ArrayList.
        qdEntityInfoList.removeIf(QDWhType.class::isInstance);
        if (qdWhType != null) {
            addEntityInfo(qdWhType);
        }
    }

    /**
     * Removes every entity with the given id; true when one was removed.
     */
    public Boolean removeEntityInfo(Integer id) {
        // A null id removes nothing and returns FALSE; null entries in the list are skipped.
        Boolean removed = Boolean.FALSE;
        Iterator<QDEntityInfo> iterator = qdEntityInfoList.iterator();
        // The loop keeps going after the first match, so duplicate ids all go: ids [4, 7, 4] with
        // id 4 leave [7] and return TRUE.
        while (iterator.hasNext()) {
            QDEntityInfo entityInfo = iterator.next();
            if (entityInfo != null && id != null && id.equals(entityInfo.getId())) {
                // Removing through the iterator keeps the traversal valid while the list shrinks.
                iterator.remove();
                removed = Boolean.TRUE;
            }
        }
        return removed;
    }

    public void resetEntityInfoList() {
        // A new list is assigned instead of clearing the old one, so a list taken earlier from
        // getQdEntityInfoList keeps its entities and no longer follows this question.
        this.qdEntityInfoList = new ArrayList<>();
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    /**
     * The name of the extraction engine that built these details, as its toString gives it.
     */
    public void setExtractionEngineImpl(String extractionEngineImpl) {
        this.extractionEngineImpl = extractionEngineImpl;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getActionModule() {
        return actionModule;
    }

    public void setActionModule(String actionModule) {
        this.actionModule = actionModule;
    }

    public ContextType getContextType() {
        return contextType;
    }

    public void setContextType(ContextType contextType) {
        this.contextType = contextType;
    }

    public String getContextKey() {
        return contextKey;
    }

    public void setContextKey(String contextKey) {
        this.contextKey = contextKey;
    }

    public String[] getMissingEntities() {
        return missingEntities;
    }

    public void setMissingEntities(String[] missingEntities) {
        this.missingEntities = missingEntities;
    }

    public String getFunctionCall() {
        return functionCall;
    }

    public void setFunctionCall(String functionCall) {
        this.functionCall = functionCall;
    }

    /**
     * The function call parsed as a JSON array; null when none is set.
     */
    public JSONArray getFunctionCallAsJson() {
        if (functionCall == null) {
            return null;
        }
        // The text must be a JSON array; other text, such as an object literal, makes the
        // JSONArray constructor throw a JSONException.
        return new JSONArray(functionCall);
    }

    public PayloadType getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(PayloadType payloadType) {
        this.payloadType = payloadType;
    }

    public boolean isComplexQuery() {
        return complexQuery;
    }

    public void setComplexQuery(boolean complexQuery) {
        this.complexQuery = complexQuery;
    }

    public JSONObject getLlmresponse() {
        return llmresponse;
    }

    public void setLlmresponse(JSONObject llmresponse) {
        this.llmresponse = llmresponse;
    }

    public FollowupQueryTemplate[] getFollowupQueries() {
        return followupQueries;
    }

    public void setFollowupQueries(FollowupQueryTemplate[] followupQueries) {
        this.followupQueries = followupQueries;
    }

    public JSONArray getEnteredQueryJSONArr() {
        return enteredQueryJSONArr;
    }

    public void setEnteredQueryJSONArr(JSONArray enteredQueryJSONArr) {
        this.enteredQueryJSONArr = enteredQueryJSONArr;
    }

    public Span[] getActionFinderNERSpans() {
        return actionFinderNERSpans;
    }

    public void setActionFinderNERSpans(Span[] actionFinderNERSpans) {
        this.actionFinderNERSpans = actionFinderNERSpans;
    }

    public String[] getTokensForConvActionFinder() {
        return tokensForConvActionFinder;
    }

    public void setTokensForConvActionFinder(String[] tokensForConvActionFinder) {
        this.tokensForConvActionFinder = tokensForConvActionFinder;
    }
}

/*
 * Gives typed views of the entity list held by the QueryDetails base class, and carries the words
 * and span of the question that name the report type. Each typed getter scans the inherited
 * qdEntityInfoList on every call and copies the matches into a new array, so writing into a
 * returned array leaves the list alone. Entities reach these getters through that list, for
 * example through addCriteria. The two report-type fields are serialized by Jackson under the
 * short names "rt" and "rts".
 */
package com.zoho.nlp.raz.querydetails;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QdTrend;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import opennlp.tools.util.Span;

/**
 * The query details of the analytics engine: the entities by kind, and the words of the question
 * that name the kind of report wanted (chart, table...) with their span.
 */
public class RAZQueryDetails extends QueryDetails {

    /**
     * Null until setReportType is called; RAZQueryDetailsExtractor calls it only when report-type
     * words were found.
     */
    @JsonProperty("rt")
    private String[] reportTypeTokens;

    /**
     * Set on its own, apart from the tokens, so either one may be null while the other is set.
     */
    @JsonProperty("rts")
    private Span reportTypeSpan;

    /**
     * A no-argument constructor, which Jackson's default deserialization needs.
     */
    public RAZQueryDetails() {
        super();
    }

    public RAZQueryDetails(Sentence sentence, Span[] nerSpans, Span[] chunkSpans, Span[] preferredSpans, Map<Span, MetaDataInfo[]> preferredSpanMetaData, Span[] nerDictSpans) {
        super(sentence, nerSpans, chunkSpans, preferredSpans, preferredSpanMetaData, nerDictSpans);
    }

    public QDMeasure[] getMeasures() {
        List<QDMeasure> measures = getEntitiesOfClass(QDMeasure.class);
        return measures.toArray(new QDMeasure[measures.size()]);
    }

    public QDCriteria[] getCriterias() {
        List<QDCriteria> criterias = getEntitiesOfClass(QDCriteria.class);
        return criterias.toArray(new QDCriteria[criterias.size()]);
    }

    public void addCriteria(QDCriteria criteria) {
        addEntityInfo(criteria);
    }

    public QDDimension[] getDimensions() {
        List<QDDimension> dimensions = getEntitiesOfClass(QDDimension.class);
        return dimensions.toArray(new QDDimension[dimensions.size()]);
    }

    public QdTrend[] getTrends() {
        List<QdTrend> trends = getEntitiesOfClass(QdTrend.class);
        return trends.toArray(new QdTrend[trends.size()]);
    }

    public QDCorrelation[] getCorrelations() {
        List<QDCorrelation> correlations = getEntitiesOfClass(QDCorrelation.class);
        return correlations.toArray(new QDCorrelation[correlations.size()]);
    }

    /**
     * Matching uses isInstance, so an instance of any subclass is returned too.
     */
    public QDCommonEntity[] getCommonEntities() {
        List<QDCommonEntity> commonEntities = getEntitiesOfClass(QDCommonEntity.class);
        return commonEntities.toArray(new QDCommonEntity[commonEntities.size()]);
    }

    /**
     * The question word entity; null when the question has none.
     */
    public QDWhType getQdWhType() {
        // With several question-word entities, the first one in list order is returned and the
        // rest are ignored.
        List<QDWhType> whTypes = getEntitiesOfClass(QDWhType.class);
        return whTypes.isEmpty() ? null : whTypes.get(0);
    }

    public String[] getReportTypeTokens() {
        return reportTypeTokens;
    }

    /**
     * Only the tokens change; the span keeps whatever value it had.
     */
    public void setReportType(String[] reportTypeTokens) {
        this.reportTypeTokens = reportTypeTokens;
    }

    public Span getReportsTypeSpan() {
        return reportTypeSpan;
    }

    public void setReportTypeSpan(Span reportTypeSpan) {
        this.reportTypeSpan = reportTypeSpan;
    }

    // The entities of the given class, in the order they were added.
    private <T extends QDEntityInfo> List<T> getEntitiesOfClass(Class<T> entityClass) {
        // A fresh list is built on each call, and it is empty, not null, when nothing matches.
        return qdEntityInfoList.stream().filter(entityClass::isInstance).map(entityClass::cast).collect(Collectors.toList());
    }
}

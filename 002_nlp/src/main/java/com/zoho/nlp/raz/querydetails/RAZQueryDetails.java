package com.zoho.nlp.raz.querydetails;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.querydetails.QDCommonEntity;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.querydetails.Sentence;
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

    @JsonProperty("rt")
    private String[] reportTypeTokens;

    @JsonProperty("rts")
    private Span reportTypeSpan;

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

    public QdTrend[] getTrends() {
        List<QdTrend> trends = getEntitiesOfClass(QdTrend.class);
        return trends.toArray(new QdTrend[trends.size()]);
    }

    public QDCommonEntity[] getCommonEntities() {
        List<QDCommonEntity> commonEntities = getEntitiesOfClass(QDCommonEntity.class);
        return commonEntities.toArray(new QDCommonEntity[commonEntities.size()]);
    }

    public String[] getReportTypeTokens() {
        return reportTypeTokens;
    }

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
        return qdEntityInfoList.stream().filter(entityClass::isInstance).map(entityClass::cast).collect(Collectors.toList());
    }
}

package com.zoho.nlp.raz.querydetails;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.raz.ExtractQueryDetailsForReports;
import com.zoho.nlp.wh.WhType;
import com.zoho.nlp.trace.StringTrace;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.trace.NLPTracer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import opennlp.tools.util.Span;

/**
 * The entity extraction of the RAZ core on the 002 query details: the entities come from
 * ExtractQueryDetailsForReports, which turns the NER spans and chunk groups into measures,
 * dimensions, criteria and the question word; the question word is handed on in its 002 form and
 * the report type words go onto the query details.
 */
public class RAZQueryDetailsExtractor {

    /**
     * The standardized tokens and the tokens after tokenization of the query's sentence are
     * indexed by the same spans; the preferred span metadata gives the columns of a span. Returns
     * null when the query details have no sentence.
     */
    public List<QDEntityInfo> extract(QueryDetails qd) {
        if (qd == null || qd.getSentence() == null) {
            return null;
        }
        String[] standardizedTokens = qd.getSentence().getStandardizedTokens();
        String[] orgTokens = qd.getSentence().getTokensAfterTokenization();
        Span[] namedEntitiesSpanArr = qd.getNERTags() == null ? new Span[0] : qd.getNERTags();
        Span[] groupSpanArr = qd.getChunkSpan() == null ? new Span[0] : qd.getChunkSpan();
        Map<Span, MetaDataInfo[]> spanMetaDataInfoArr = qd.getPreferredSpanMetaData() == null ? new HashMap<>() : qd.getPreferredSpanMetaData();

        Long startExtractTime = System.currentTimeMillis();
        NLPTracer.startMethodAction("RAZQueryDetailsExtractor.extract", new StringTrace(Arrays.toString(namedEntitiesSpanArr) + " | " + Arrays.toString(groupSpanArr)));
        com.zoho.nlp.raz.dataholder.core.QueryDetails queryDetails = new ExtractQueryDetailsForReports(standardizedTokens, orgTokens).extract(namedEntitiesSpanArr, groupSpanArr, spanMetaDataInfoArr);
        List<QDEntityInfo> entities = queryDetails.stream().filter(Objects::nonNull).map(RAZQueryDetailsExtractor::toCurrentForm).collect(Collectors.toList());
        Long endExtractTime = System.currentTimeMillis();
        NLPTracer.endMethodAction("RAZQueryDetailsExtractor.extract", new StringTrace(entities.toString() + " and time taken is" + (endExtractTime.longValue() - startExtractTime.longValue()) + "ms"));

        if (qd instanceof RAZQueryDetails && queryDetails.getReportTypeTokens() != null) {
            ((RAZQueryDetails) qd).setReportType(queryDetails.getReportTypeTokens());
        }
        return entities;
    }

    private static QDEntityInfo toCurrentForm(QDEntityInfo entity) {
        if (entity instanceof QDCriteria && entity.getTokens() == null) {
            // A criteria given by its values alone has no column words; the 002 match finders
            // look its values up in the columns' data only when the column words are not null.
            ((QDCriteria) entity).setTokens(new String[0]);
        }
        if (!(entity instanceof com.zoho.nlp.raz.dataholder.core.QDWhType)) {
            return entity;
        }
        com.zoho.nlp.raz.dataholder.core.QDWhType olderWhType = (com.zoho.nlp.raz.dataholder.core.QDWhType) entity;
        QDWhType qdWhType = new QDWhType(olderWhType.getTokens(), olderWhType.getSpan(), WhType.valueOf(olderWhType.getWhType().name()), olderWhType.getId());
        qdWhType.setRelatedNERSpans(olderWhType.getRelatedNERSpans());
        return qdWhType;
    }
}

package com.zoho.nlp.translation;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.threadlocal.TranslationThreadLocal;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;
import com.zoho.nlp.translation.translator.properties.date.DateProperty;

import java.util.Arrays;

import opennlp.tools.util.Span;

/**
 * Several dates in one criteria ("2023 vs 2024", "january 2024 and march 2024"): the models trained
 * for several dates tag the dates and group them, one group per date or per dates that share a
 * part ("january and february 2023"). Each group is read as a date criteria of its own, and all the
 * dates come back in one {@link DateCriteria}, in the order named.
 */
public class MultiDateCriteriaEngine extends TemporalEngine {

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_MULTIDATECRITERIA;
    }

    /**
     * Null when no date is read. Each date is translated as the translation of this thread was
     * asked (its date property, service and language), which is set back after each one.
     */
    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        DateProperty dateProperty = TranslationThreadLocal.getUserDateProperty();
        String serviceName = TranslationThreadLocal.getServiceName();
        Language queryLanguage = TranslationThreadLocal.getQueryLanguage();
        TranslationEngine dateEngine = new TranslationEngine(null, dateProperty);
        DateCriteria dateCriteria = new DateCriteria();
        for (Span span : groupSpans) {
            String date = String.join(" ", Arrays.copyOfRange(tokens, span.getStart(), span.getEnd()));
            TranslationQueryDetails details = dateEngine.translate(date, TranslationEngine.TranslationType.DATE_CRITERIA, serviceName, queryLanguage);
            TranslationThreadLocal.init(dateProperty);
            TranslationThreadLocal.setServiceName(serviceName);
            TranslationThreadLocal.setQueryLanguage(queryLanguage);
            if (details != null && details.getCriteria() instanceof DateCriteria) {
                DateCriteria spanCriteria = (DateCriteria) details.getCriteria();
                dateCriteria.addDateIndvCriteria(spanCriteria.getIndvDateCriteria());
                dateCriteria.addDateRangeCriteria(spanCriteria.getDateRangeCriteria());
                dateCriteria.addPluginFormat(spanCriteria.getPluginFormat());
                for (String key : spanCriteria.getStdDateCriteria().keySet()) {
                    dateCriteria.getStdDateCriteria().put(key, spanCriteria.getStdDateCriteria().get(key));
                }
            }
        }
        if (dateCriteria.getIndvDateCriteria().length == 0 && dateCriteria.getDateRangeCriteria().length == 0) {
            return null;
        }
        return dateCriteria;
    }
}

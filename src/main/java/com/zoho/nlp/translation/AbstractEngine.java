package com.zoho.nlp.translation;

import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import opennlp.tools.util.Span;

/**
 * One kind of criteria in the translation pipeline: the models it reads (by key), the helper text
 * put before the criteria, and how the criteria is built from the tokens and their spans.
 */
public abstract class AbstractEngine {

    /**
     * Key of the NER and chunker models of this kind, e.g. "date_criteria".
     */
    public abstract String getNLPCriteriaModel();

    /**
     * Text put before the criteria when it is standardised; empty when the models were trained on
     * the criteria alone.
     */
    public String getHelperString() {
        return "";
    }

    /**
     * The criteria built from the tokens, or null when nothing could be translated.
     */
    protected abstract StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans);

    public TranslationQueryDetails getTranslationQueryDetials(String rawCriteria, String standardizedCriteria, String queryFromTokens, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        StandardCriteria criteria = getCriteria(rawCriteria, tokens, namedEntitySpans, groupSpans);
        return new TranslationQueryDetails(rawCriteria, standardizedCriteria, queryFromTokens, tokens, namedEntitySpans, groupSpans, criteria);
    }
}

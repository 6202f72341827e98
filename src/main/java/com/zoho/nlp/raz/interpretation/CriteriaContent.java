package com.zoho.nlp.raz.interpretation;

import com.zoho.nlp.translation.TranslationEngine.TranslationType;

import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * A raw criteria value of a question with the kind of translation it needs and where it stands.
 * Used as the key under which its translation is kept, so a value met again at the same place is
 * translated once.
 */
public class CriteriaContent {

    private final String content;
    private final TranslationType translationType;
    private final Span span;

    public CriteriaContent(String content, TranslationType translationType, Span span) {
        this.content = content;
        this.translationType = translationType;
        this.span = span;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CriteriaContent)) {
            return false;
        }
        CriteriaContent criteriaContent = (CriteriaContent) object;
        return Objects.equals(content, criteriaContent.content) && translationType == criteriaContent.translationType
                && Objects.equals(span, criteriaContent.span);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, translationType, span);
    }
}

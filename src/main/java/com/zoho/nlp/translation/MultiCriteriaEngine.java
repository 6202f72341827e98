package com.zoho.nlp.translation;

import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;
import com.zoho.nlp.translation.model.TranslationModelConstants;
import com.zoho.nlp.translation.translator.string.ExtractStringQueryDetails;

import java.util.Map;

import opennlp.tools.util.Span;

/**
 * Several values in one criteria ("east, west and north"): each value the models trained for
 * several criteria tag becomes a string criterion, cut from the criteria as the user typed it; a
 * column word before the criteria ("city is ...") is no value, and a negation excludes them all.
 * When the models find no value, the criteria is read as a string criteria.
 */
public class MultiCriteriaEngine extends StringEngine {

    /**
     * The multi criteria model's types under the names the string criteria model reader takes.
     */
    private static final Map<String, String> MODEL_TYPES = Map.of("value", "exactstrval", "startswith", "start",
            "endswith", "end", "notcontains", "contains");

    @Override
    public String getNLPCriteriaModel() {
        return TranslationModelConstants.TRANSLATION_MULTICRITERIA;
    }

    @Override
    protected StandardCriteria getCriteria(String rawCriteria, String[] tokens, Span[] namedEntitySpans, Span[] groupSpans) {
        Span[] spans = new Span[namedEntitySpans.length];
        boolean excluded = false;
        for (int i = 0; i < spans.length; i++) {
            String type = namedEntitySpans[i].getType();
            // A negation ("not", "except", "isn't") or a negated type ("notcontains") leaves the
            // values out.
            excluded |= type.startsWith("not");
            spans[i] = new Span(namedEntitySpans[i].getStart(), namedEntitySpans[i].getEnd(), MODEL_TYPES.getOrDefault(type, type));
        }
        // The tokens are the lower-cased criteria; the same tokens as typed keep the values' case.
        String[] typedTokens = new NewTokenizer().tokenizeME(rawCriteria.trim());
        StringCriteria criteria = new ExtractStringQueryDetails().extractStringCriteriaUsingModel(spans, groupSpans,
                typedTokens.length == tokens.length ? typedTokens : tokens, rawCriteria);
        if (criteria == null || criteria.getStringCriteria().length == 0) {
            return super.getCriteria(rawCriteria, tokens, namedEntitySpans, groupSpans);
        }
        for (StringIndvCriteria value : criteria.getStringCriteria()) {
            value.setCriteriaIncluded(!excluded);
        }
        return criteria;
    }
}

/*
 * Builds a Sentence: the Language is fixed at construction, withUserQuery sets the text, and build
 * derives every text form and token array from that text. The query must be set before build,
 * because build trims it.
 */
package com.zoho.nlp.querydetails;

import com.zoho.nlp.NLPCoreEngine;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.standardizer.NLPStandardizer;
import com.zoho.nlp.stemmer.SnowballStemmer;
import com.zoho.nlp.stemmer.Stemmer;
import com.zoho.nlp.tokenizer.Tokenizer;
import com.zoho.nlp.tokenizer.TokenizerRulesFactory;
import com.zoho.nlp.util.NLPUtil;

import opennlp.tools.util.Span;

/**
 * Builds a Sentence from a user query in a language: the query is standardized, tokenized with
 * the tokenizer rules of the language and current service, and each token stemmed.
 */
public class SentenceBuilder {

    private final Language language;
    private String userQuery;

    public SentenceBuilder(Language language) {
        this.language = language;
    }

    public SentenceBuilder withUserQuery(String userQuery) {
        this.userQuery = userQuery;
        return this;
    }

    public Sentence build() {
        String standardizedQuery = NLPStandardizer.standardize(userQuery);
        // The tokenizer gets the standardized text, not the raw query, and no pre-marked spans (an
        // empty Span array).
        Tokenizer tokenizer = TokenizerRulesFactory.getInstance(language, NLPUtil.getServiceName(), standardizedQuery, new Span[0]);
        String[] standardizedTokens = tokenizer.tokenize(NLPUtil.getServiceName());
        // A new stemmer is made on every build, and each token is stemmed on its own, so
        // stemmedTokens[i] matches standardizedTokens[i].
        Stemmer stemmer = new SnowballStemmer(language);
        String[] stemmedTokens = new String[standardizedTokens.length];
        for (int i = 0; i < standardizedTokens.length; i++) {
            stemmedTokens[i] = stemmer.stem(standardizedTokens[i]);
        }
        // The original-case tokens come from aligning the trimmed raw query against the
        // standardized tokens. The rebuilt queries join tokens with single spaces, so ["sales",
        // "by", "region"] gives "sales by region".
        return new Sentence(userQuery, standardizedQuery, String.join(" ", standardizedTokens), String.join(" ", stemmedTokens),
                standardizedTokens, new NLPCoreEngine().tokenizeOrgSentence(userQuery.trim(), standardizedTokens), stemmedTokens);
    }
}

package com.zoho.nlp.machinetranslation.core;

import com.zoho.nlp.querydetails.Sentence;

import opennlp.tools.util.Span;

/**
 * A sentence with the entity and chunk spans found on it. Translation replaces the sentence (and
 * may change the spans); the holder is what the next step of the pipeline reads.
 */
public class SentenceDetailsHolder {

    private Sentence sentence;
    private Span[] nerSpanArr;
    private Span[] chunkSpanArr;

    public SentenceDetailsHolder(Sentence sentence, Span[] nerSpanArr, Span[] chunkSpanArr) {
        this.sentence = sentence;
        this.nerSpanArr = nerSpanArr;
        this.chunkSpanArr = chunkSpanArr;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }

    public Span[] getNerSpanArr() {
        return nerSpanArr;
    }

    public Span[] getChunkSpanArr() {
        return chunkSpanArr;
    }
}

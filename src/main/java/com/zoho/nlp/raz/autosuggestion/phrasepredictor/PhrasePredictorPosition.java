package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

/**
 * Where suggestions are asked for in the query: before any text, inside it, or after all of it.
 */
public enum PhrasePredictorPosition {
    START,
    MID,
    END
}

/*
 * Decides whether a tokenized query is a follow-up or a new query. Entity tokens are first
 * replaced with their NER tag words. A DocumentCategorizerME built from the conversation
 * input-detector model then picks the best category, and that category's name is turned into an
 * InputType.
 */
package com.zoho.nlp.raz.conversation.model;

import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.raz.conversation.ConvActionFinder;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.doccat.DocumentCategorizer;
import opennlp.tools.doccat.DocumentCategorizerME;
import opennlp.tools.util.Span;

public class ConvDocumentCategorizer {

    private static final Logger LOGGER = Logger.getLogger(ConvDocumentCategorizer.class.getName());

    /**
     * Returns false both for FOLLOW_UP and when no prediction could be made and the type is null.
     */
    public static boolean isNonFollowUp(String[] tokens, Span[] spans) {

        // Replace the entity words with NER tag words
        String[] nerModifiedTokens = ConvActionFinder.replaceEntitiesWithNERTags(tokens, spans, new HashMap<>());

        // Predict whether the query is non follow-up or not
        InputType type = getInputType(nerModifiedTokens);

        return type != null && type.equals(InputType.NON_FOLLOW_UP);
    }

    public enum InputType {
        FOLLOW_UP, NON_FOLLOW_UP;
    }

    /**
     * A new categorizer is created from the model on every call. An IOException is logged and
     * gives null. A best-category name that matches no InputType constant makes valueOf throw
     * IllegalArgumentException to the caller.
     */
    public static InputType getInputType(String[] docWords) {
        DocumentCategorizer doccat = null;
        try {
            doccat = new DocumentCategorizerME(ModelHandler.getConvInputDetectorModel());

            double[] aProbs = doccat.categorize(docWords);
            return InputType.valueOf(doccat.getBestCategory(aProbs));
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return null;
    }
}

/*
 * Fixed set of suggested-query categories that the XML category names map to.
 */
package com.zoho.nlp.conversation.SuggestedQueries;

public enum TemplateCategoryType {

    CREATE_VISUALISATION,
    SLIDESHOW,
    ACTION,
    HELP,

}

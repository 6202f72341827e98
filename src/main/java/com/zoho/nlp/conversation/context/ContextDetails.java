/*
 * Declares an empty type that has no fields or methods.
 */
package com.zoho.nlp.conversation.context;

public class ContextDetails {

}

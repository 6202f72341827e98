/*
 * Fixed set of three followup levels; the enum carries no fields or behaviour.
 */
package com.zoho.nlp.conversation.classifier;

public enum FollowupLevel
{
    QUERY,OUTPUT,DEFAULT
}

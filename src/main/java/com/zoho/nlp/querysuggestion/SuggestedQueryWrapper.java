/*
 * Wraps one of two kinds of suggested-query result together with the time it was wrapped. Each
 * constructor sets one payload and leaves the other null, so callers tell the kinds apart by which
 * getter returns non-null.
 */
package com.zoho.nlp.querysuggestion;

import java.io.Serializable;

public class SuggestedQueryWrapper implements Serializable
{
    private final Long createdTime;
    private final GeneratedQueryInfo suggestedQueryInfo;
    private final GeneratedQueriesHolder generatedQueriesHolder;
    public SuggestedQueryWrapper(GeneratedQueryInfo suggestedQueryInfo)
    {
        // Epoch milliseconds taken when the wrapper is built, not when the wrapped query was
        // generated.
        this.createdTime = System.currentTimeMillis();
        this.suggestedQueryInfo = suggestedQueryInfo;
        this.generatedQueriesHolder = null;

    }

    /**
     * Wraps the questions of the DBDetails query engine; getGeneratedQueryInfo is then null.
     */
    public SuggestedQueryWrapper(GeneratedQueriesHolder generatedQueriesHolder)
    {
        this.createdTime = System.currentTimeMillis();
        this.suggestedQueryInfo = null;
        this.generatedQueriesHolder = generatedQueriesHolder;
    }
    public Long getCreatedTime()
    {
        return this.createdTime;
    }

    public GeneratedQueryInfo getGeneratedQueryInfo()
    {
        return  this.suggestedQueryInfo;
    }

    public GeneratedQueriesHolder getGeneratedQueriesHolder()
    {
        return this.generatedQueriesHolder;
    }
}

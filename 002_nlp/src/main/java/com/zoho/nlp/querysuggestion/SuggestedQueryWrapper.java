package com.zoho.nlp.querysuggestion;

import java.io.Serializable;

public class SuggestedQueryWrapper implements Serializable
{
    private final Long createdTime;
    private final GeneratedQueryInfo suggestedQueryInfo;
    public SuggestedQueryWrapper(GeneratedQueryInfo suggestedQueryInfo)
    {
        // Set in epoch milliseconds when the wrapper is built, so it records when the wrapper was
        // made rather than anything about the query.
        this.createdTime = System.currentTimeMillis();
        this.suggestedQueryInfo = suggestedQueryInfo;

    }
    public Long getCreatedTime()
    {
        return this.createdTime;
    }

    public GeneratedQueryInfo getGeneratedQueryInfo()
    {
        return  this.suggestedQueryInfo;
    }
}

/*
 * Collects the outcome of a diagnostic computation: a JSON result, a second "why" JSON result, or
 * an exception. A status flag is kept in step by the setters. Meta and ongoing date details go to
 * ComputationResult.
 */
package com.zoho.nlp.computationengine.params;

import com.zoho.nlp.computationengine.ComputationResult;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class DiagnosticComputationResult extends ComputationResult
{
    private JSONObject jsonObject;
    private JSONObject whyJSONObject;
    /**
     * Null until one of the three setters runs. setJsonObject and setWhyJSONObject set it to TRUE
     * and setException sets it to FALSE.
     */
    private Boolean computationStatus;
    private Exception exception;

    public DiagnosticComputationResult(Meta meta, OngoingDateDetails ongoingDateDetails)
    {
        super(meta, ongoingDateDetails);
    }

    @Override
    public JSONObject toJSON(Integer limit)
    {
        return null;
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort)
    {
        return null;
    }

    public void setJsonObject(JSONObject jsonObject)
    {
        this.jsonObject = jsonObject;
        this.computationStatus = Boolean.TRUE;
    }

    public JSONObject getJsonObject()
    {
        return this.jsonObject;
    }
    
    public JSONObject getWhyJSONObject()
    {
        return this.whyJSONObject;
    }
    
    public void setWhyJSONObject(JSONObject whyJSONObject)
    {
        this.whyJSONObject = whyJSONObject;
        this.computationStatus = Boolean.TRUE;
    }

    public Boolean getComputationStatus()
    {
        return this.computationStatus;
    }
    
    public Exception getException()
    {
        return this.exception;
    }

    public void setException(Exception e)
    {
        this.exception = e;
        // Only the status changes here; a JSON object set earlier stays in place, and a later JSON
        // setter flips the status back to TRUE without clearing the exception.
        this.computationStatus = Boolean.FALSE;
    }
}

/*
 * Carries span arrays, a partial-match flag, a training flag, database and cluster identifiers and
 * the servlet request as one value. Values are set only through the constructors and read back
 * through getters. The no-argument and Boolean constructors leave everything except the training
 * flag null. The full constructor always switches training off.
 */
package com.zoho.nlp;

import javax.servlet.http.HttpServletRequest;

import opennlp.tools.util.Span;

public class DictionaryHolder
{
    private Long dbID;
    private Long clusterID;
    private HttpServletRequest request;

    /**
     * These four fields are package-private, so other classes in com.zoho.nlp can read or
     * overwrite them directly, bypassing the constructors.
     */
    Span[] autoSugestSpanArr;
    Span[] dictionarySpanArr;
    Boolean usePartialMatches;
    Boolean isTraining;

    public DictionaryHolder()
    {
        this.isTraining = Boolean.FALSE;
    }

    public DictionaryHolder(Boolean isTraining)
    {
        this.isTraining = isTraining;
    }

    public DictionaryHolder(Span[] dictionarySpanArr, Span[] autoSugestSpanArr, Boolean usePartialMatches, Long dbID, Long clusterID, HttpServletRequest request)
    {
        this.dictionarySpanArr = dictionarySpanArr;
        this.autoSugestSpanArr = autoSugestSpanArr;
        this.dbID = dbID;
        this.clusterID = clusterID;
        this.request = request;
        this.usePartialMatches = usePartialMatches;
        this.isTraining = Boolean.FALSE;
    }

    public Span[] getDictionarySpanArr() {
        return dictionarySpanArr;
    }
    public Span[] getAutoSugestSpanArr() {
        return autoSugestSpanArr;
    }
    public Long getDBID() {
        return dbID;
    }
    public Long getClusterID() {
        return clusterID;
    }
    public HttpServletRequest getRequest() {
        return request;
    }
    public Boolean getUsePartialMatches() {
        return usePartialMatches;
    }
    public Boolean getTrainingMode(){return isTraining;}
}

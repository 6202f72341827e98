package com.zoho.nlp.raz.dataholder.interpreter;

import java.util.Locale;
import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * Holds the function and its rank.
 */
public class RankedFunction
{

    private String function; // Contains the function which is applied on the entity.
    private Span functionSpan; // Contains the position of the function span.
    private String windowFunction; // Specifies the window function applied on a measure(Eg:rolling average,cumulative average). 
    private Span windowFunctionSpan; // Contains the position of the window function span.
    private Double functionRank; // The rank of the calculation that represents the relatedness of the function to an entity.
    private Boolean defaultFunction; // Indicates weather the function (COUNT) is applied on the condition (Eg: count of occurences)?

    /**
     * Sets every field, including the window function and its span.
     */
    public RankedFunction(String function, Span functionSpan, String windowFunction, Span windowFunctionSpan,
                          Double functionRank, Boolean defaultFunction)
    {
        this.function = function;
        this.functionSpan = functionSpan;
        this.windowFunction = windowFunction;
        this.windowFunctionSpan = windowFunctionSpan;
        this.functionRank = functionRank;
        this.defaultFunction = defaultFunction;
    }

    /**
     * Leaves the window function and its span null. setWindowFunction can fill them in later.
     */
    public RankedFunction(String function, Span functionSpan, Double functionRank, Boolean defaultFunction)
    {
        this.function = function;
        this.functionSpan = functionSpan;
        this.functionRank = functionRank;
        this.defaultFunction = defaultFunction;
    }

    public void setWindowFunction(String windowFunction, Span windowFunctionSpan)
    {
        this.windowFunction = windowFunction;
        this.windowFunctionSpan = windowFunctionSpan;
    }

    /**
     * Replaces the function and its span together.
     */
    public void setFunction(String function, Span functionSpan)
    {
        this.function = function;
        this.functionSpan = functionSpan;
    }

    public String getFunction()
    {
        return function;
    }

    public String getWindowFunction()
    {
        return windowFunction;
    }

    public Double getFunctionRank()
    {
        return functionRank;
    }

    public Span getFunctionSpan()
    {
        return functionSpan;
    }

    public Span getWindowFunctionSpan()
    {
        return windowFunctionSpan;
    }

    public Boolean isDefaultFunction()
    {
        return defaultFunction;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two functions are equal when their names match ignoring case and their ranks are equal.
        // Spans, the window function and the default flag are ignored.
        if (obj instanceof RankedFunction)
        {
            RankedFunction functionPair = (RankedFunction) obj;
            return functionPair.function.equalsIgnoreCase(this.function) && Objects.equals(functionPair.functionRank, this.functionRank);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.function == null ? null : this.function.toLowerCase(Locale.ROOT));
        hash = 97 * hash + Objects.hashCode(this.functionRank);
        return hash;
    }

    @Override
    public RankedFunction clone()
    {
        // The copy shares the same Span objects, the window function's too.
        return new RankedFunction(this.function, this.functionSpan, this.windowFunction, this.windowFunctionSpan, this.functionRank, this.defaultFunction);
    }
}

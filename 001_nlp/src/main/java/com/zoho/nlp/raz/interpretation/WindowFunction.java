package com.zoho.nlp.raz.interpretation;

public class WindowFunction
{
    private WindowFunctionType windowFunctionType;
    /**
     * Holds an index, although its getter is named getBaseDimension; it may be null.
     */
    private Integer baseDimensionIndex;
    
    public WindowFunction(WindowFunctionType windowFunctionType,Integer baseDimensionIndex)
    {
        this.windowFunctionType = windowFunctionType;
        this.baseDimensionIndex = baseDimensionIndex;
    }
    
    public WindowFunctionType getWindowFunctionType()
    {
        return this.windowFunctionType;
    }
    
    public Integer getBaseDimension()
    {
        return this.baseDimensionIndex;
    }
}

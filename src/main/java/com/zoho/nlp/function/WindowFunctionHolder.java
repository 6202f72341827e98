/*
 * Pairs a window function with the index of its base dimension, writes the pair into the query
 * JSON, and gives it value equality so that holders can be compared or kept in hash collections.
 * Both fields are set only in the constructor, so a holder's hash stays the same once it is
 * stored.
 */
package com.zoho.nlp.function;

import com.zoho.nlp.dataholder.QueryConstants;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A window function and the index of the dimension it runs over.
 */
public class WindowFunctionHolder
{
    private WindowFunction windowFunctionType;
    /**
     * An index, not a dimension object; it may be null, which toJSONObject leaves out and equals
     * matches only with another null.
     */
    private Integer baseDimensionIndex;
    
    public WindowFunctionHolder(WindowFunction windowFunctionType,Integer baseDimensionIndex)
    {
        this.windowFunctionType = windowFunctionType;
        this.baseDimensionIndex = baseDimensionIndex;
    }
    
    public WindowFunction getWindowFunctionType()
    {
        return this.windowFunctionType;
    }
    
    public Integer getBaseDimension()
    {
        return this.baseDimensionIndex;
    }

    /**
     * Type and base dimension, under the query JSON keys; a null base dimension is left out.
     */
    public JSONObject toJSONObject()
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(QueryConstants.WINDOW_FUNCTION_TYPE, this.windowFunctionType);
        if (this.baseDimensionIndex != null)
        {
            jsonObject.put(QueryConstants.WINDOW_FUNCTION_BASEINDEX, this.baseDimensionIndex);
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object)
        {
            return true;
        }
        if (!(object instanceof WindowFunctionHolder))
        {
            return false;
        }
        WindowFunctionHolder holder = (WindowFunctionHolder) object;
        // Enum constants are compared by identity, and Objects.equals treats two null indices as
        // equal, so (RUNNING_TOTAL, null) equals (RUNNING_TOTAL, null).
        return this.windowFunctionType == holder.windowFunctionType && Objects.equals(this.baseDimensionIndex, holder.baseDimensionIndex);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.windowFunctionType, this.baseDimensionIndex);
    }
}

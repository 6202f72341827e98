/*
 * The window calculations a query can name, each paired with a base dimension in
 * WindowFunctionHolder.
 */
package com.zoho.nlp.function;

public enum WindowFunction
{
    NORMAL,
    RUNNING_TOTAL, 
    TOTAL_PERCENTAGE,
    DIFFERENCE,
    DIFFERENCE_PERCENTAGE,
    PREVIOUS_PERCENTAGE,
    GROUP_100_PERCENTAGE,
    MOVING_SUM,
    MOVING_AVERAGE,
    MOVING_MAXIMUM, 
    MOVING_MINIMUM;
}

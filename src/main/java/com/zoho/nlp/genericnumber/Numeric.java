package com.zoho.nlp.genericnumber;

/**
 * A measure value of one number type (GenericShort, GenericInt, GenericLong, GenericDouble).
 * Operations taking a T work on two values of the same type; GenericArithmeticUtil combines values
 * of different types.
 */
@SuppressWarnings("rawtypes")
public interface Numeric<T extends Numeric> extends Comparable<Numeric> {

    T plus(T target);

    T minus(T target);

    /**
     * Percent change from this value to target, rounded to two decimals; null when target is null.
     */
    Double changeInPercent(T target);

    /**
     * Target as a percent of this value, rounded to two decimals; null when target is null.
     */
    Double compositionPercent(T target);

    Numeric divide(T target);

    Numeric divide(int divisor);

    /**
     * 1, -1 or 0 as the value is positive, negative or zero.
     */
    int signum();

    Double toDouble();

    Long toLong();
}

package com.zoho.nlp.genericnumber;

/**
 * Arithmetic on two Numeric values that may be of different number types. Values of one type use
 * that type's own operation; otherwise two whole-number values (short, int, long) are widened to
 * GenericLong and any other mix to GenericDouble before the operation.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class GenericArithmeticUtil {

    private GenericArithmeticUtil() {
    }

    public static Numeric add(Numeric first, Numeric second) {
        Numeric[] values = toCommonType(first, second);
        return values[0].plus(values[1]);
    }

    public static Numeric subtract(Numeric first, Numeric second) {
        Numeric[] values = toCommonType(first, second);
        return values[0].minus(values[1]);
    }

    /**
     * Whole-number types divide with truncation toward zero, e.g. a GenericInt 7 divided by 2 gives
     * 3.
     */
    public static Numeric divide(Numeric dividend, int divisor) {
        return dividend.divide(divisor);
    }

    /**
     * Negative, zero or positive as first is less than, equal to or greater than second.
     */
    public static int compareTo(Numeric first, Numeric second) {
        Numeric[] values = toCommonType(first, second);
        return values[0].compareTo(values[1]);
    }

    /**
     * Percent change from start to end, rounded to two decimals, e.g. 50 to 60 gives 20.0; null
     * when either value is null.
     */
    public static Double changeInPercent(Numeric start, Numeric end) {
        if (start == null || end == null) {
            return null;
        }
        Numeric[] values = toCommonType(start, end);
        return values[0].changeInPercent(values[1]);
    }

    /**
     * part as a percent of whole, rounded to two decimals, e.g. 50 of 200 gives 25.0; null when
     * either value is null.
     */
    public static Double compositionPercent(Numeric whole, Numeric part) {
        if (whole == null || part == null) {
            return null;
        }
        Numeric[] values = toCommonType(whole, part);
        return values[0].compositionPercent(values[1]);
    }

    private static Numeric[] toCommonType(Numeric first, Numeric second) {
        if (first.getClass() == second.getClass()) {
            return new Numeric[] { first, second };
        }
        if (isWholeNumber(first) && isWholeNumber(second)) {
            return new Numeric[] { GenericLong.of(first.toLong()), GenericLong.of(second.toLong()) };
        }
        return new Numeric[] { new GenericDouble(first.toDouble()), new GenericDouble(second.toDouble()) };
    }

    private static boolean isWholeNumber(Numeric value) {
        return value instanceof GenericShort || value instanceof GenericInt || value instanceof GenericLong;
    }
}

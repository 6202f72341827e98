/*
 * Wraps a Short so it can act as a Numeric. Sums, differences and quotients are narrowed back to
 * short. Percent change and share are worked out in double and rounded to two decimals. A zero
 * divisor gives null, and a zero base gives null or positive infinity instead of a division.
 */
package com.zoho.nlp.genericnumber;

public class GenericShort implements Numeric<GenericShort> {
    private Short value;

    public GenericShort(short i) {
        this.value = i;
    }

    public static GenericShort of(short i){
        return new GenericShort(i);
    }

    public GenericShort plus(GenericShort target) {
        // Java widens both operands to int and the cast keeps only the low 16 bits, so 30000 +
        // 10000 wraps to -25536.
        return GenericShort.of((short)( value + target.value));
    }

    public GenericShort minus(GenericShort target) {
        return GenericShort.of((short)(value - target.value));
    }

    public String toString() {
        if (value != null) {
            return value + "";
        } else {
            return "";
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compareTo(Numeric o) {
        // Any Numeric that is not a GenericShort throws ClassCastException here.
        GenericShort targetGenericInt = (GenericShort)o;
        return value.compareTo(targetGenericInt.value);
    }

    @Override
    public Double changeInPercent(GenericShort target) {
        if (target != null && target.value != null && this.value != null) {
            // Both zero gives null. Otherwise a zero base alone gives positive infinity whatever
            // the target's sign.
            if(value.equals((short) 0) && target.value.equals((short) 0)){
                return null;
            }
            if(value.equals((short) 0)){
                return Double.POSITIVE_INFINITY;
            }
            double numVal = target.value, denVal = value;
            // Base 40 and target 50 give (50-40)/40*100 = 25.0, while base 3 and target 4 give
            // 33.333…, which is rounded to 33.33.
            double actualPercent = ((numVal - denVal) / denVal) * 100;
            if (Double.isInfinite(actualPercent)) {
                return Double.POSITIVE_INFINITY;
            } else {
                double parseValue = Math.round(actualPercent * 100.0) / 100.0;
                return parseValue;
            }
        } else {
            return null;
        }
    }

   @Override
    public Numeric divide(GenericShort target) {
        if (target != null && value != null) {
            if(target.value.equals((short) 0)){
                return null;
            }
            // Integer division truncates toward zero, so 7 / 2 gives 3 and -7 / 2 gives -3.
            return GenericShort.of((short)(value / target.value));
        } else {
            return null;
        }
    }

    @Override
    public int signum() {
        if ((value.shortValue() > 0)) {
            return 1;
        } else if ((value.shortValue() < 0)) {
            return -1;
        }
        return 0;
    }

    @Override
    public Numeric divide(int divisor) {
        if(divisor == 0){
            return null;
        }
        if (value != null){
            return GenericShort.of((short)(value / divisor));
        } else {
            return null;
        }
    }

    @Override
    public Double toDouble() {
        return value.doubleValue();
    }

    @Override
    public Long toLong() {
        return value.longValue();
    }

    @Override
    public Double compositionPercent(GenericShort target) {
        if (target != null && target.value != null && this.value != null) {
            if(value.equals((short) 0)){
                return Double.POSITIVE_INFINITY;
            }
            double numVal = target.value, denVal = value;
            // Share of the target within this value: base 200 and target 50 give 25.0. A zero base
            // returns positive infinity whatever the target.
            double actualPercent = (numVal / denVal) * 100;
            if (Double.isInfinite(actualPercent)) {
                return Double.POSITIVE_INFINITY;
            }
            else {
                double parseValue = Math.round(actualPercent * 100.0) / 100.0;
                return parseValue;
            }
        } else {
            return null;
        }
    }
}

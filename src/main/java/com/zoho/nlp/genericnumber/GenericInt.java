/*
 * Wraps an int in the Numeric interface so callers can add, subtract, divide, compare and take
 * percentages without knowing the boxed type. Each arithmetic call returns a new instance through
 * of and leaves both operands unchanged. The percent methods return null when an operand is
 * missing and round to two decimals.
 */
package com.zoho.nlp.genericnumber;

public class GenericInt implements Numeric<GenericInt> {
    
    /**
     * Boxed so that toString and the null checks can test it, though the only constructor sets it
     * from a primitive.
     */
    private Integer value;
    
    public GenericInt(int i) {
        this.value = i;
    }
    
    public static GenericInt of(int i) {
        return new GenericInt(i);
    }

    @Override
    public GenericInt plus(GenericInt target) {
        // Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
        return of(this.value + target.value);
    }

    @Override
    public GenericInt minus(GenericInt target) {
        return of(this.value - target.value);
    }

    @Override
    public String toString() {
        return (value != null) ? value + "" : "";
    }

    @Override
    public int compareTo(Numeric o) {
        // The argument must be a GenericInt; any other Numeric throws ClassCastException here.
        GenericInt targetGenericInt = (GenericInt) o;
        return this.value.compareTo(targetGenericInt.value);
    }
    
    @Override
    public Double changeInPercent(GenericInt target) {
        if(target == null || target.value == null) {
            return null;
        }
        // Relative change from this value to target, e.g. 200 to 250 gives 25.0, and 3 to 1 gives
        // -66.666..., which is rounded below to -66.67.
        double actualPercent = (((double) (target.value-this.value)/this.value)*100);
        // A zero start value gives positive infinity for any change, as in GenericDouble, or no
        // result when both are zero.
        if (Double.isNaN(actualPercent)) {
            return null;
        }
        if (Double.isInfinite(actualPercent)) {
            return Double.POSITIVE_INFINITY;
        }
        double percent = Math.round(actualPercent*100.0)/100.0;
        return percent;
    }

    @Override
    public Numeric divide(GenericInt target) {
        if(target == null || this.value == null) {
            return null;
        }
        // Integer division truncates toward zero, e.g. 7 / 2 gives 3; a zero target value throws
        // ArithmeticException.
        return of(this.value / target.value);
    }

    @Override
    public int signum() {
        if (this.value > 0) {
            return 1;
        } else if(this.value < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public Numeric divide(int divisor) {
        if (this.value != null) {
            // Truncates the same way, e.g. -7 / 2 gives -3; the divisor must be nonzero.
            return of(this.value/divisor);
        }
        return null;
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
    public Double compositionPercent(GenericInt target) {
        if (target == null || target.value == null || this.value == null) {
            return null;
        }
        // A zero base gives infinity, as in GenericShort.
        if (this.value == 0) {
            return Double.POSITIVE_INFINITY;
        }
        // Target as a share of this value, e.g. 50 of 200 gives 25.0, rounded to two decimals.
        double actualPercent = ((double) target.value / this.value) * 100;
        return Math.round(actualPercent * 100.0) / 100.0;
    }

}

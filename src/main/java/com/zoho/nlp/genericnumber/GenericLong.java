/*
 * Wraps a long in the Numeric interface with the same operations and rounding rules as the int
 * version, each arithmetic result being a fresh instance made by of. Percent methods return null
 * when an operand is missing and round to two decimals with Math.round.
 */
package com.zoho.nlp.genericnumber;

public class GenericLong implements Numeric<GenericLong> {
    
    private Long value;
    
    public GenericLong(long i) {
        this.value = i;
    }
    
    public static GenericLong of(long i) {
        return new GenericLong(i);
    }

    @Override
    public GenericLong plus(GenericLong target) {
        // Long addition wraps past Long.MAX_VALUE.
        return of(this.value + target.value);
    }

    @Override
    public GenericLong minus(GenericLong target) {
       return of(this.value - target.value);
    }

    @Override
    public int compareTo(Numeric o) {
        // Throws ClassCastException when o is any other Numeric type.
        GenericLong targetGenericLong = (GenericLong) o;
        return this.value.compareTo(targetGenericLong.value);
    }

    @Override
    public String toString() {
        return (value != null) ? value + "" : "";
    }
    
    @Override
    public Double changeInPercent(GenericLong target) {
        if(target == null || target.value == null) {
            return null;
        }
        // Casting the difference to double before dividing keeps the fraction, e.g. 400 to 300
        // gives -25.0, where long division would drop it.
        double actualPercent = (((double) (target.value-this.value)/this.value)*100);
        // A zero base has no defined change when target is also zero, otherwise it gives positive
        // infinity, as in GenericDouble.
        if (Double.isNaN(actualPercent)) {
            return null;
        }
        if (Double.isInfinite(actualPercent)) {
            return Double.POSITIVE_INFINITY;
        }
        // Multiplying by 100, rounding to a whole number and dividing back keeps two decimals,
        // e.g. 12.3456 becomes 1234.56, then 1235, then 12.35.
        return Math.round(actualPercent*100.0)/100.0;
    }

    @Override
    public Numeric divide(GenericLong target) {
        if(target == null || this.value == null) {
            return null;
        }
        // Long division truncates toward zero; a zero target value throws ArithmeticException.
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
            // The int divisor widens to long, e.g. 10 / 4 gives 2.
            return of(this.value/divisor);
        }
        return null;
    }

    @Override
    public Double toDouble() {
        // The only constructor sets value from a primitive, so unboxing here does not meet null.
        return value.doubleValue();
    }

    @Override
    public Long toLong() {
        return value.longValue();
    }

    @Override
    public Double compositionPercent(GenericLong target) {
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

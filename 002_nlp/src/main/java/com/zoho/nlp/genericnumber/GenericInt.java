package com.zoho.nlp.genericnumber;

/**
 * Wraps a boxed int so int measures work through the Numeric operations; the value stays non-null
 * when built through the constructor.
 */
public class GenericInt implements Numeric<GenericInt> {
    
    private Integer value;
    
    public GenericInt(int i) {
        this.value = i;
    }
    
    public static GenericInt of(int i) {
        return new GenericInt(i);
    }

    @Override
    public GenericInt plus(GenericInt target) {
        return of(this.value + target.value);
    }

    @Override
    public GenericInt minus(GenericInt target) {
        return of(this.value - target.value);
    }

    @Override
    public String toString() {
        // A null value prints as an empty string, not "null".
        return (value != null) ? value + "" : "";
    }

    @Override
    public int compareTo(Numeric o) {
        // o must be a GenericInt; any other Numeric fails the cast.
        GenericInt targetGenericInt = (GenericInt) o;
        return this.value.compareTo(targetGenericInt.value);
    }
    
    @Override
    public Double changeInPercent(GenericInt target) {
        // Relative change from this value to target as GenericLong works it out, e.g. 50 to 60 gives 20.0.
        return (target == null || target.value == null) ? null : GenericLong.of(this.value).changeInPercent(GenericLong.of(target.value));
    }

    @Override
    public Numeric divide(GenericInt target) {
        if(target == null || this.value == null) {
            return null;
        }
        // Integer division truncates toward zero, e.g. 7 / 2 gives 3.
        return of(this.value / target.value);
    }

    @Override
    public int signum() {
        return GenericLong.of(this.value).signum();
    }

    @Override
    public Numeric divide(int divisor) {
        if (this.value != null) {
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
        // Target as a share of this value as GenericLong works it out, e.g. 50 of 200 gives 25.0.
        return (target == null || target.value == null) ? null : GenericLong.of(this.value).compositionPercent(GenericLong.of(target.value));
    }

}

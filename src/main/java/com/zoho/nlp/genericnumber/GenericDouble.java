package com.zoho.nlp.genericnumber;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Wraps a Double, for decimal, currency and percent measures and for computed values such as
 * percentages. A null value prints as an empty string, like the other generic numbers; once format
 * digits are set, the value prints rounded half up to that many decimals.
 */
public class GenericDouble implements Numeric<GenericDouble> {

    private Double value;

    private Integer formatDigits = null;

    public GenericDouble(Double d) {
        this.value = d;
    }

    public static GenericDouble of(double d) {
        return new GenericDouble(d);
    }

    @Override
    public GenericDouble plus(GenericDouble target) {
        return of(this.value + target.value);
    }

    @Override
    public GenericDouble minus(GenericDouble target) {
        return of(this.value - target.value);
    }

    /**
     * Number of decimals toString prints, e.g. 0.8126 with 3 digits prints 0.813.
     */
    public void setFormatDigits(int formatDigits) {
        this.formatDigits = formatDigits;
    }

    public Integer getFormatDigits() {
        return formatDigits;
    }

    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        // Infinity and NaN have no decimal form and print as they are.
        if (formatDigits == null || value.isInfinite() || value.isNaN()) {
            return value + "";
        }
        return BigDecimal.valueOf(value).setScale(formatDigits, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public int compareTo(Numeric o) {
        // o must be a GenericDouble; any other Numeric fails the cast.
        GenericDouble targetGenericDouble = (GenericDouble) o;
        return this.value.compareTo(targetGenericDouble.value);
    }

    @Override
    public Double changeInPercent(GenericDouble target) {
        if (target == null || target.value == null || this.value == null) {
            return null;
        }
        // No change is defined from 0 to 0; a zero base gives positive infinity.
        if (value == 0 && target.value == 0) {
            return null;
        }
        if (value == 0) {
            return Double.POSITIVE_INFINITY;
        }
        // Relative change from this value to target, e.g. 2.0 to 3.0 gives 50.0.
        double actualPercent = ((target.value - value) / value) * 100;
        if (Double.isInfinite(actualPercent)) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.round(actualPercent * 100.0) / 100.0;
    }

    @Override
    public Double compositionPercent(GenericDouble target) {
        if (target == null || target.value == null || this.value == null) {
            return null;
        }
        if (value == 0) {
            return Double.POSITIVE_INFINITY;
        }
        // Target as a share of this value, e.g. 50.0 of 200.0 gives 25.0.
        double actualPercent = (target.value / value) * 100;
        if (Double.isInfinite(actualPercent)) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.round(actualPercent * 100.0) / 100.0;
    }

    @Override
    public Numeric divide(GenericDouble target) {
        if (target == null || target.value == null || this.value == null) {
            return null;
        }
        // A zero divisor returns null instead of an infinite value.
        if (target.value == 0) {
            return null;
        }
        return of(this.value / target.value);
    }

    @Override
    public Numeric divide(int divisor) {
        if (divisor == 0 || this.value == null) {
            return null;
        }
        return of(this.value / divisor);
    }

    @Override
    public int signum() {
        if (this.value > 0) {
            return 1;
        } else if (this.value < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public Double toDouble() {
        return value;
    }

    @Override
    public Long toLong() {
        return (value != null) ? value.longValue() : null;
    }
}

/*
 * Wraps a BigDecimal so that amounts from JSON, text or numbers can be added, compared and
 * formatted without each caller parsing them. Every operation converts its operand through
 * toDecimal and returns a new Money, leaving this one unchanged.
 */
package com.talverix.b7core;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Immutable decimal amount. Operands and constructor values may be a Money, a Number or text;
 * null or text that is not a number counts as 0. toString() prints the plain value with the
 * scale it has (e.g. "8.00", "2"); format() prints two decimals. Rounding is half up.
 */
public class Money {
    private final BigDecimal value;

    public Money(Object value) {
        this.value = toDecimal(value);
    }

    private static BigDecimal toDecimal(Object v) {
        // Money and BigDecimal are used as they are; anything else goes through toString, so
        // Integer 12 gives 12 and Double 0.1 gives 0.1 rather than its binary expansion.
        if (v instanceof Money) return ((Money) v).value;
        if (v instanceof BigDecimal) return (BigDecimal) v;
        try {
            // Trimming lets " 8.00 " parse as 8.00.
            return v == null ? BigDecimal.ZERO : new BigDecimal(v.toString().trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public Money add(Object other) {
        return new Money(value.add(toDecimal(other)));
    }

    public Money subtract(Object other) {
        return new Money(value.subtract(toDecimal(other)));
    }

    public Money multiply(Object other) {
        return new Money(value.multiply(toDecimal(other)));
    }

    /**
     * Ratio to 16 significant digits, trailing zeros dropped: 900 / 600 = 1.5. Dividing by 0
     * throws ArithmeticException.
     */
    public Money divide(Object divisor) {
        BigDecimal q = value.divide(toDecimal(divisor), MathContext.DECIMAL64).stripTrailingZeros();
        // stripTrailingZeros can leave a negative scale, e.g. 1200 becomes 1.2E+3; setScale(0)
        // turns it back into 1200.
        return new Money(q.scale() < 0 ? q.setScale(0) : q);
    }

    /**
     * Divides by divisor and rounds to scale decimals: divide(1, 2) turns 15.5 into 15.50.
     */
    public Money divide(Object divisor, int scale) {
        // Rounds half up: 2 / 3 at scale 2 gives 0.67 and 10 / 3 gives 3.33; a zero divisor throws
        // ArithmeticException.
        return new Money(value.divide(toDecimal(divisor), scale, RoundingMode.HALF_UP));
    }

    /**
     * round, scale and setScale with two arguments are divide(divisor, scale); with one they keep
     * the value and round it to scale decimals.
     */
    public Money round(Object divisor, int scale) {
        return divide(divisor, scale);
    }

    public Money round(int scale) {
        return divide(1, scale);
    }

    public Money scale(Object divisor, int scale) {
        return divide(divisor, scale);
    }

    public Money setScale(Object divisor, int scale) {
        return divide(divisor, scale);
    }

    public Money setScale(int scale) {
        return divide(1, scale);
    }

    /**
     * This amount times factor, e.g. a height/width ratio times a width in pixels.
     */
    public Money getValue(Object factor) {
        return multiply(factor);
    }

    public boolean isGreaterThan(Object other) {
        // compareTo ignores scale, so 8.00 and 8 are equal and neither is greater.
        return value.compareTo(toDecimal(other)) > 0;
    }

    public boolean greaterThan(Object other) {
        return isGreaterThan(other);
    }

    public boolean isPositive(Object zero) {
        return isGreaterThan(zero);
    }

    public boolean isLessThan(Object other) {
        return value.compareTo(toDecimal(other)) < 0;
    }

    public boolean isLessOrEqual(Object other) {
        // True for equal amounts as well.
        return !isGreaterThan(other);
    }

    /**
     * Two decimals, e.g. 15.5 gives "15.50" and 12 gives "12.00".
     */
    public String format() {
        return format(2);
    }

    public String format(int scale) {
        // Rounds half up before printing: 2.345 gives "2.35".
        return value.setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public String toString() {
        // toPlainString never prints an exponent.
        return value.toPlainString();
    }
}

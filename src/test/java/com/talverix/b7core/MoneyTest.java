/*
 * Tests the Money value type: arithmetic with strings, numbers and other Money values, comparisons
 * against both, and text that is no number counting as zero.
 */
package com.talverix.b7core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoneyTest {

    @Test
    public void arithmeticKeepsDecimalsExact() {
        Money total = new Money(0).add(new Money("12.50").multiply(1)).add(new Money("3.00"));
        assertEquals("15.50", total.format());
        assertEquals("15.50", total.divide(1, 2).toString());
        assertEquals("12.00", new Money(30).subtract(new Money("18")).format());
        // 0.1 + 0.2 prints "0.3", not the binary double sum 0.30000000000000004.
        assertEquals("0.3", new Money(0.1).add(0.2).toString());
        // 900 / 600 = 1.5 exactly.
        assertEquals("1.5", new Money(900).divide(new Money(600)).toString());
        // 1.5 × 700 = 1050, shown without decimals after setScale with 0.
        assertEquals("1050", new Money("1.5").multiply(700).setScale(Integer.valueOf(1), 0).toString());
        // 1572864 / 1048576 = 1.5; round(1) keeps one decimal.
        assertEquals("1.5", new Money(1572864 / (1024 * 1024D)).round(1).toString());
        assertEquals("2", new Money("1").add(Integer.valueOf(1)).toString());
    }

    @Test
    public void comparesAgainstNumbersAndMoney() {
        Money fee = new Money("30");
        assertTrue(new Money("30.01").greaterThan(fee));
        // Equal amounts are not greater: "30.00" and "30" compare by value.
        assertFalse(new Money("30.00").greaterThan(fee));
        assertTrue(new Money("8.00").isGreaterThan(0));
        assertFalse(new Money("0.00").isPositive(0));
        assertTrue(new Money("1").subtract(Integer.valueOf(1)).isLessThan(1));
        assertTrue(new Money("10000").isGreaterThan(9999));
    }

    @Test
    public void textThatIsNoNumberCountsAsZero() {
        assertTrue(new Money("").isLessOrEqual(0));
        assertEquals("0", new Money("abc").toString());
        assertEquals("0.00", new Money((Object) null).format());
        // 96.666 to two places rounds up to "96.67" instead of being cut to "96.66".
        assertEquals("96.67", new Money("96.666").format(2));
    }
}

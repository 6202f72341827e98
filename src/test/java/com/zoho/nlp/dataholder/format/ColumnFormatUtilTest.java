/*
 * Pins the output of ColumnFormatUtil's decimal, percent and currency formatters for fixed inputs.
 * It covers grouping and decimal separators, half-up rounding to the given scale, unit suffixes
 * for large numbers, the optional plus sign on percents, and where the minus goes relative to the
 * currency symbol.
 */
package com.zoho.nlp.dataholder.format;

import static org.junit.Assert.assertEquals;

import com.zoho.nlp.insights.unit.UnitType;

import java.math.BigDecimal;

import org.junit.Test;

public class ColumnFormatUtilTest {

    @Test
    public void aNumberIsRoundedHalfUpAndGroupedWithTheGivenSeparators() {
        // At scale 2, 1234567.885 becomes .89, so a half rounds up; the ',' and '.' arguments are
        // the grouping and decimal separators.
        assertEquals("1,234,567.89", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("1234567.885"), UnitType.NONE, ',', '.', Boolean.FALSE, 2, null, null));
        // A char stands where the UnitType went in the call above, so this is another overload;
        // swapping the separators gives 1.234.567,89.
        assertEquals("1.234.567,89", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("1234567.885"), '.', ',', Boolean.FALSE, 2, null, null));
        // A null unit type gives plain formatting, and -950.5 is padded to the scale of 2 as
        // -950.50.
        assertEquals("-950.50", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("-950.5"), null, ',', '.', Boolean.FALSE, 2, null, null));
    }

    @Test
    public void aUnitTypeShowsLargeNumbersInThousandsMillionsOrBillions() {
        assertEquals("1.23M", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("1234567"), UnitType.THOUSANDS_MILLIONS_BILLIONS, ',', '.', Boolean.FALSE, 2, null, null));
        // The test expects 4500 under AUTO with the Boolean TRUE to show as 4.5K, not 4.50K.
        assertEquals("4.5K", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("4500"), UnitType.AUTO, ',', '.', Boolean.TRUE, 2, null, null));
        // Below a thousand AUTO adds no suffix: 999 stays 999.00 at scale 2.
        assertEquals("999.00", ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal("999"), UnitType.AUTO, ',', '.', Boolean.FALSE, 2, null, null));
    }

    @Test
    public void aPercentCarriesItsSignOnlyWhenAsked() {
        // The fourth argument asks for the sign: TRUE gives +12.5%, FALSE gives 12.5%, and -3 at
        // scale 0 with TRUE shows as -3%.
        assertEquals("+12.5%", ColumnFormatUtil.getFormattedPercentVal(new BigDecimal("12.5"), ',', '.', Boolean.TRUE, Boolean.FALSE, 1, null, null));
        assertEquals("12.5%", ColumnFormatUtil.getFormattedPercentVal(new BigDecimal("12.5"), ',', '.', Boolean.FALSE, Boolean.FALSE, 1, null, null));
        assertEquals("-3%", ColumnFormatUtil.getFormattedPercentVal(new BigDecimal("-3"), ',', '.', Boolean.TRUE, Boolean.FALSE, 0, null, null));
    }

    @Test
    public void aNegativeAmountPutsTheMinusBeforeTheCurrency() {
        // The positive 1234.5 comes out as -$1,234.50 with both Booleans TRUE, the minus placed
        // before the symbol; with both FALSE neither symbol nor minus appears.
        assertEquals("-$1,234.50", ColumnFormatUtil.getFormattedCurrencyVal("$", new BigDecimal("1234.5"), ',', '.', Boolean.FALSE, 2, Boolean.TRUE, Boolean.TRUE, null, "US", null));
        assertEquals("1,234.50", ColumnFormatUtil.getFormattedCurrencyVal("$", new BigDecimal("1234.5"), ',', '.', Boolean.FALSE, 2, Boolean.FALSE, Boolean.FALSE, null, "US", null));
    }
}

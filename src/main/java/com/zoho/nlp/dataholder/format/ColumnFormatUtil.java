package com.zoho.nlp.dataholder.format;

import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes numbers as a column's format shows them: rounded half up to the format's decimal
 * places, digits grouped by three with the thousand separator, the decimal separator before the
 * decimals, and in a unit (K, M, B) where the unit type asks for one. The separators carry what the
 * reader's language and country change, so lang and countryCode select nothing further here.
 * trimZeros drops trailing zeros of the decimals (and a separator left bare).
 */
public class ColumnFormatUtil {

    private static final String[] UNITS = { "K", "M", "B" };

    private ColumnFormatUtil() {
    }

    /**
     * The number in the unit type's unit: with AUTO or THOUSANDS_MILLIONS_BILLIONS a value of a
     * thousand or more is divided down and suffixed, e.g. 1234567 with 2 places gives "1.23M";
     * NONE or null keeps the number, e.g. "1,234,567.00".
     */
    public static String getFormattedDecmialVal(Number value, UnitType unitType, char thouSep, char deciSep, Boolean trimZeros,
            Integer decimalPoints, Language lang, String countryCode) {
        BigDecimal number = toBigDecimal(value);
        String unit = "";
        if (unitType != null && unitType != UnitType.NONE) {
            int unitIndex = -1;
            BigDecimal thousand = BigDecimal.valueOf(1000);
            while (unitIndex + 1 < UNITS.length && number.abs().compareTo(thousand) >= 0) {
                number = number.divide(thousand);
                unitIndex++;
            }
            if (unitIndex >= 0) {
                unit = UNITS[unitIndex];
            }
        }
        return formatNumber(number, thouSep, deciSep, trimZeros, decimalPoints) + unit;
    }

    /**
     * The number itself, e.g. 1234.5 with 2 places gives "1,234.50".
     */
    public static String getFormattedDecmialVal(Number value, char thouSep, char deciSep, Boolean trimZeros, Integer decimalPoints,
            Language lang, String countryCode) {
        return getFormattedDecmialVal(value, UnitType.NONE, thouSep, deciSep, trimZeros, decimalPoints, lang, countryCode);
    }

    /**
     * The value (already in percent, e.g. 12.5 for 12.5%) with "%"; with showSign a positive value
     * gets a leading "+".
     */
    public static String getFormattedPercentVal(Number value, char thouSep, char deciSep, Boolean showSign, Boolean trimZeros,
            Integer decimalPoints, Language lang, String countryCode) {
        BigDecimal number = toBigDecimal(value);
        String sign = Boolean.TRUE.equals(showSign) && number.signum() > 0 ? "+" : "";
        return sign + formatNumber(number, thouSep, deciSep, trimZeros, decimalPoints) + "%";
    }

    /**
     * The amount with its currency: the representation (or the symbol when there is none) before
     * the amount when showCurrency is set. A negative amount is written "-" + currency + the
     * amount without its sign, e.g. "-$1,234.50"; negativeValue marks it negative whatever the
     * sign of value.
     */
    public static String getFormattedCurrencyVal(String currencySymbol, Number value, char thouSep, char deciSep, Boolean trimZeros,
            Integer decimalPoints, Boolean showCurrency, Boolean negativeValue, Language lang, String countryCode, String currencyRep) {
        BigDecimal number = toBigDecimal(value);
        boolean negative = Boolean.TRUE.equals(negativeValue) || number.signum() < 0;
        String currency = currencyRep != null ? currencyRep : currencySymbol;
        StringBuilder amount = new StringBuilder();
        if (negative) {
            amount.append('-');
        }
        if (Boolean.TRUE.equals(showCurrency) && currency != null) {
            amount.append(currency);
        }
        amount.append(formatNumber(number.abs(), thouSep, deciSep, trimZeros, decimalPoints));
        return amount.toString();
    }

    private static BigDecimal toBigDecimal(Number value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(String.valueOf(value));
    }

    /**
     * Rounds half up to decimalPoints places (a null count keeps the value's own decimals) and
     * writes the digits grouped.
     */
    private static String formatNumber(BigDecimal number, char thouSep, char deciSep, Boolean trimZeros, Integer decimalPoints) {
        BigDecimal rounded = decimalPoints != null ? number.setScale(decimalPoints, RoundingMode.HALF_UP) : number;
        String plain = rounded.abs().toPlainString();
        int dot = plain.indexOf('.');
        String integerPart = dot < 0 ? plain : plain.substring(0, dot);
        String decimalPart = dot < 0 ? "" : plain.substring(dot + 1);
        if (Boolean.TRUE.equals(trimZeros) || decimalPoints == null) {
            decimalPart = decimalPart.replaceAll("0+$", "");
        }
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < integerPart.length(); i++) {
            if (i > 0 && (integerPart.length() - i) % 3 == 0) {
                grouped.append(thouSep);
            }
            grouped.append(integerPart.charAt(i));
        }
        if (!decimalPart.isEmpty()) {
            grouped.append(deciSep).append(decimalPart);
        }
        return (rounded.signum() < 0 ? "-" : "") + grouped;
    }
}

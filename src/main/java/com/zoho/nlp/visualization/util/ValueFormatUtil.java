package com.zoho.nlp.visualization.util;

import com.zoho.nlp.dataholder.format.ColumnFormatUtil;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.dataholder.format.SeparatorUtil;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Formats the numbers the visualizations show: rounding, short-hand units (K, M, B) and the
 * column's own number, currency or percent format.
 */
public class ValueFormatUtil {

	private static final String NO_UNIT = "NONE";
	private static final String[] UNITS = { "K", "M", "B" };

	/**
	 * The value rounded half up to the given number of decimals, e.g. 16.9867 to 2 gives 16.99.
	 */
	public static double formatToPrecision(double value, int precision) {
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * The rounded value as plain text with exactly the given number of decimals, e.g. 5 to 2 gives
	 * "5.00".
	 */
	public static String formatToPrecisionString(double value, int precision) {
		return BigDecimal.valueOf(value).setScale(precision, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * The value in thousands, millions or billions with its unit, e.g. 1234567 to 2 gives
	 * "1.23M"; a value below a thousand is only rounded, e.g. 950.456 gives "950.46".
	 */
	public static String formatToShortHandNotation(double value, int precision) {
		int unitIndex = getUnitIndex(value);
		if (unitIndex < 0) {
			return BigDecimal.valueOf(formatToPrecision(value, precision)).stripTrailingZeros().toPlainString();
		}
		double scaled = value / Math.pow(1000, unitIndex + 1);
		return BigDecimal.valueOf(formatToPrecision(scaled, precision)).stripTrailingZeros().toPlainString() + UNITS[unitIndex];
	}

	/**
	 * The unit suffix a value is shown with under a column's rounding mode (the name of its unit
	 * type): "K", "M" or "B" by the value's size, and "NONE" when the value is below a thousand or
	 * the mode is NONE.
	 */
	public static String getCurrencyUnitFormat(String roundingMode, double value, Language language, String countryCode) {
		if (roundingMode == null || NO_UNIT.equals(roundingMode)) {
			return NO_UNIT;
		}
		int unitIndex = getUnitIndex(value);
		return unitIndex < 0 ? NO_UNIT : UNITS[unitIndex];
	}

	/**
	 * The value in the column's format: currency, percent or number; any other format, or none,
	 * gives the value rounded to two decimals.
	 */
	public static String getFormatValue(double value, Format format, Language language, String countryCode) {
		if (format instanceof CurrencyFormat) {
			return getCurrencyFormatNumber(value, (CurrencyFormat) format, language, countryCode);
		} else if (format instanceof PercentFormat) {
			return getFormattedPercentVal(value, (PercentFormat) format, language, countryCode);
		} else if (format instanceof NumberFormat) {
			return getNumberFormatValue(value, (NumberFormat) format, language, countryCode);
		}
		return formatToPrecisionString(value, 2);
	}

	/**
	 * The number in the column's number format (separators, decimals, rounding unit).
	 */
	public static String getNumberFormatValue(double value, NumberFormat numberFormat, Language language, String countryCode) {
		char thouSep = SeparatorUtil.getSeparatorChar(numberFormat.getThousandSeparator());
		char deciSep = SeparatorUtil.getSeparatorChar(numberFormat.getDecimalSeparator());
		return ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(value), numberFormat.getRoundingMode(), thouSep, deciSep,
				Boolean.FALSE, numberFormat.getDecimalPoints(), language, countryCode);
	}

	/**
	 * The number of a currency value in the column's format, without its currency: the widgets
	 * show the currency as their prefix.
	 */
	public static String getCurrencyFormatNumber(double value, CurrencyFormat currencyFormat, Language language, String countryCode) {
		char thouSep = SeparatorUtil.getSeparatorChar(currencyFormat.getThousandSeparator());
		char deciSep = SeparatorUtil.getSeparatorChar(currencyFormat.getDecimalSeparator());
		return ColumnFormatUtil.getFormattedDecmialVal(new BigDecimal(value), currencyFormat.getRoundingMode(), thouSep, deciSep,
				Boolean.FALSE, currencyFormat.getDecimalPoints(), language, countryCode);
	}

	/**
	 * The percentage in the column's percent format; a positive value gets "+" when the format
	 * shows the sign.
	 */
	public static String getFormattedPercentVal(double value, PercentFormat percentFormat, Language language, String countryCode) {
		char thouSep = SeparatorUtil.getSeparatorChar(percentFormat.getThousandSeparator());
		char deciSep = SeparatorUtil.getSeparatorChar(percentFormat.getDecimalSeparator());
		return ColumnFormatUtil.getFormattedPercentVal(new BigDecimal(value), thouSep, deciSep, percentFormat.isShowSign(),
				Boolean.FALSE, percentFormat.getDecimalPoints(), language, countryCode);
	}

	/**
	 * Copies the chart points as {x label, y value, data label (empty), y-axis label}: the y-axis
	 * label is the value in the measure's format, or in short-hand notation when it has none.
	 */
	public static List<List<Object[]>> getDataPointsWithYAxisLabel(List<List<Object[]>> dataPoints, InsightMeasure insightMeasure,
			Language language, String countryCode) {
		List<List<Object[]>> labelled = new ArrayList<>();
		Format format = insightMeasure == null ? null : insightMeasure.getFormat();
		for (List<Object[]> rows : dataPoints) {
			List<Object[]> labelledRows = new ArrayList<>();
			for (Object[] point : rows) {
				Object yValue = point[1];
				String yLabel = "";
				if (yValue != null) {
					double value = Double.parseDouble(String.valueOf(yValue));
					yLabel = format != null ? getFormatValue(value, format, language, countryCode) : formatToShortHandNotation(value, 2);
				}
				labelledRows.add(new Object[] { point[0], yValue, "", yLabel });
			}
			labelled.add(labelledRows);
		}
		return labelled;
	}

	/**
	 * 0 for thousands, 1 for millions, 2 for billions; -1 below a thousand.
	 */
	private static int getUnitIndex(double value) {
		double abs = Math.abs(value);
		int unitIndex = -1;
		while (unitIndex + 1 < UNITS.length && abs >= Math.pow(1000, unitIndex + 2)) {
			unitIndex++;
		}
		return unitIndex;
	}

}

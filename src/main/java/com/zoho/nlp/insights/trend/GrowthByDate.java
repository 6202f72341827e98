package com.zoho.nlp.insights.trend;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The largest rise and the largest fall of a measure between two successive periods, in value and
 * in percent, with the periods they happened in (all of them when periods tie). A rise is a
 * change above 0 and a fall one below 0; without any, the change and its periods stay null.
 */
public class GrowthByDate extends Growth {

	private Numeric largestPositiveChangeInValue;
	private final Set<String> largestPositiveChangeInValueDate = new LinkedHashSet<>();
	private Double largestPositiveChangeInPct;
	private final Set<String> largestPositiveChangeInPctDate = new LinkedHashSet<>();
	private Numeric largestNegativeChangeInValue;
	private final Set<String> largestNegativeChangeInValueDate = new LinkedHashSet<>();
	private Double largestNegativeChangeInPct;
	private final Set<String> largestNegativeChangeInPctDate = new LinkedHashSet<>();

	public GrowthByDate(QueryColumn measureColumn, QueryColumn dateColumn) {
		super(measureColumn, dateColumn);
	}

	@Override
	public void analyzeGrowth(ResultSet rs) throws SQLException {
		String dateAlias = dateColumn.getDBAliasColName();
		while (rs.next()) {
			String date = rs.getString(dateAlias);
			Numeric value = getGrowthValue(rs);
			Double pct = getGrowthPct(rs);
			if (date == null) {
				continue;
			}
			if (value != null) {
				double change = value.toDouble();
				if (change > 0) {
					largestPositiveChangeInValue = updateLargest(largestPositiveChangeInValue, value, largestPositiveChangeInValueDate, date, true);
				} else if (change < 0) {
					largestNegativeChangeInValue = updateLargest(largestNegativeChangeInValue, value, largestNegativeChangeInValueDate, date, false);
				}
			}
			if (pct != null) {
				if (pct > 0) {
					largestPositiveChangeInPct = updateLargest(largestPositiveChangeInPct, pct, largestPositiveChangeInPctDate, date, true);
				} else if (pct < 0) {
					largestNegativeChangeInPct = updateLargest(largestNegativeChangeInPct, pct, largestNegativeChangeInPctDate, date, false);
				}
			}
		}
	}

	/**
	 * The new largest change (the greater one for a rise, the smaller one for a fall); the dates
	 * are reset to this date when it beats the old one, and this date is added when it ties.
	 */
	private static Numeric updateLargest(Numeric largest, Numeric change, Set<String> dates, String date, boolean rise) {
		int comparison = largest == null ? 1 : Double.compare(change.toDouble(), largest.toDouble()) * (rise ? 1 : -1);
		return comparison < 0 ? largest : addDate(change, comparison, dates, date);
	}

	private static Double updateLargest(Double largest, Double change, Set<String> dates, String date, boolean rise) {
		int comparison = largest == null ? 1 : Double.compare(change, largest) * (rise ? 1 : -1);
		return comparison < 0 ? largest : addDate(change, comparison, dates, date);
	}

	private static <T> T addDate(T change, int comparison, Set<String> dates, String date) {
		if (comparison > 0) {
			dates.clear();
		}
		dates.add(date);
		return change;
	}

	private static String[] toArray(Set<String> dates) {
		return dates.isEmpty() ? null : dates.toArray(new String[0]);
	}

	public Numeric getLargestPositiveChangeInValue() {
		return largestPositiveChangeInValue;
	}

	public String[] getLargestPositiveChangeInValueDate() {
		return toArray(largestPositiveChangeInValueDate);
	}

	public Double getLargestPositiveChangeInPct() {
		return largestPositiveChangeInPct;
	}

	public String[] getLargestPositiveChangeInPctDate() {
		return toArray(largestPositiveChangeInPctDate);
	}

	public Numeric getLargestNegativeChangeInValue() {
		return largestNegativeChangeInValue;
	}

	public String[] getLargestNegativeChangeInValueDate() {
		return toArray(largestNegativeChangeInValueDate);
	}

	public Double getLargestNegativeChangeInPct() {
		return largestNegativeChangeInPct;
	}

	public String[] getLargestNegativeChangeInPctDate() {
		return toArray(largestNegativeChangeInPctDate);
	}
}

package com.zoho.nlp.insights.trend;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The change of a measure between successive periods for each value of a category column: per
 * period and category the change in value and in percent, and per category its largest rise and
 * largest fall in percent with the period (the first one when periods tie).
 */
public class GrowthByCategoryDate extends Growth {

	private final QueryColumn nonDateColumn;
	private final Map<String, Map<String, Pair<Numeric, Double>>> dateVSCatVSGrowth = new LinkedHashMap<>();
	private final Map<String, Pair<Double, String>> largestPostiveChangePctCatMap = new HashMap<>();
	private final Map<String, Pair<Double, String>> largestNegativeChangePctCatMap = new HashMap<>();

	public GrowthByCategoryDate(QueryColumn measureColumn, QueryColumn dateColumn, QueryColumn nonDateColumn) {
		super(measureColumn, dateColumn);
		this.nonDateColumn = nonDateColumn;
	}

	@Override
	public void analyzeGrowth(ResultSet rs) throws SQLException {
		String dateAlias = dateColumn.getDBAliasColName();
		String categoryAlias = nonDateColumn.getDBAliasColName();
		while (rs.next()) {
			String date = rs.getString(dateAlias);
			String category = rs.getString(categoryAlias);
			Numeric value = getGrowthValue(rs);
			Double pct = getGrowthPct(rs);
			if (date == null || category == null || (value == null && pct == null)) {
				continue;
			}
			dateVSCatVSGrowth.computeIfAbsent(date, k -> new LinkedHashMap<>()).put(category, new Pair<>(value, pct));
			if (pct != null && pct > 0) {
				Pair<Double, String> largest = largestPostiveChangePctCatMap.get(category);
				if (largest == null || pct > largest.getFirst()) {
					largestPostiveChangePctCatMap.put(category, new Pair<>(pct, date));
				}
			} else if (pct != null && pct < 0) {
				Pair<Double, String> largest = largestNegativeChangePctCatMap.get(category);
				if (largest == null || pct < largest.getFirst()) {
					largestNegativeChangePctCatMap.put(category, new Pair<>(pct, date));
				}
			}
		}
	}

	/**
	 * Period to category to (change in value, change in percent); either may be null.
	 */
	public Map<String, Map<String, Pair<Numeric, Double>>> getDateVSCatVSGrowth() {
		return dateVSCatVSGrowth;
	}

	/**
	 * Category to (largest rise in percent, its period), for categories that rose.
	 */
	public Map<String, Pair<Double, String>> getLargestPostiveChangePctCatMap() {
		return largestPostiveChangePctCatMap;
	}

	/**
	 * Category to (largest fall in percent, its period), for categories that fell.
	 */
	public Map<String, Pair<Double, String>> getLargestNegativeChangePctCatMap() {
		return largestNegativeChangePctCatMap;
	}
}

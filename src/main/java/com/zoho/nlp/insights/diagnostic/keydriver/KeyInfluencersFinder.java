package com.zoho.nlp.insights.diagnostic.keydriver;

import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencer;
import com.zoho.nlp.insights.dataholder.keyinfluencer.KeyInfluencerData;
import com.zoho.nlp.insights.diagnostic.dataholder.AnalyzeColumn;
import com.zoho.nlp.insights.diagnostic.dataholder.ExplainBy;
import com.zoho.nlp.insights.diagnostic.helper.DiagnosticUtil;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.trace.StringTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Finds the key drivers of the analysed measure from the rows of the period diagnosed and of the
 * period it is compared with.
 * <p>
 * For an explain-by dimension every value is a candidate: its causal effect is the change of its
 * total of the measure from the compared period to the diagnosed one, and its edge weight that
 * change as a share of the changes of all the column's values (change_v / sum |change|), so it
 * carries the sign of the change and the values that changed most come first when the positive
 * ones are sorted descending and the negative ones ascending. For an explain-by measure the causal
 * effect is its correlation with the analysed measure over the diagnosed period's rows and the edge
 * weight the squared correlation. A column with a single value, no change, a constant measure or
 * fewer than two usable rows gives no driver.
 */
public class KeyInfluencersFinder extends AbstractKeyInfluencersFinder {

	private static final Logger LOGGER = Logger.getLogger(KeyInfluencersFinder.class.getName());

	private final InsightsTracer insightsTracer;

	/**
	 * The drivers are computed here from the rows alone, so the host's service context is not
	 * needed.
	 */
	public KeyInfluencersFinder(InsightsTracer insightsTracer, Object serviceContext) {
		this.insightsTracer = insightsTracer;
	}

	@Override
	public KeyInfluencer[] getKeyDrivers(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData, RAZData comparatorRazData, boolean parallel) {
		if (analyzeColumn == null || explainBy == null || explainBy.length == 0 || !(razData instanceof DataRowWise) || !(comparatorRazData instanceof DataRowWise)) {
			return new KeyInfluencer[0];
		}
		String[][] rows = ((DataRowWise) razData).getData();
		String[][] comparatorRows = ((DataRowWise) comparatorRazData).getData();
		if (rows.length + comparatorRows.length < 2) {
			return new KeyInfluencer[0];
		}
		Pair<InsightMeasure[], InsightDimension[]> columns = DiagnosticUtil.convertToInsightMeasuresAndDimensions(analyzeColumn, explainBy);
		InsightMeasure[] measures = columns.getFirst();
		InsightDimension[] dimensions = columns.getSecond();
		int measureStart = (rows.length > 0 ? rows[0] : comparatorRows[0]).length - measures.length;
		// A leading column the explain-by columns do not account for is the report's date dimension.
		int dimensionStart = measureStart - dimensions.length;
		if (dimensionStart < 0) {
			LOGGER.log(Level.WARNING, "Diagnostic rows have fewer columns than the explain-by columns need");
			return new KeyInfluencer[0];
		}
		Double[] target = getTarget(rows, measureStart);
		Double[] comparatorTarget = getTarget(comparatorRows, measureStart);

		IntStream dimensionIndices = IntStream.range(0, dimensions.length);
		IntStream measureIndices = IntStream.range(1, measures.length);
		if (parallel) {
			dimensionIndices = dimensionIndices.parallel();
			measureIndices = measureIndices.parallel();
		}
		List<KeyInfluencer> keyInfluencers = new ArrayList<>();
		keyInfluencers.addAll(dimensionIndices
				.mapToObj(d -> getDimensionDrivers(dimensions[d], dimensionStart + d, rows, target, comparatorRows, comparatorTarget, analyzeColumn))
				.flatMap(List::stream).collect(Collectors.toList()));
		keyInfluencers.addAll(measureIndices
				.mapToObj(m -> getMeasureDriver(measures[m], measureStart + m, rows, target, analyzeColumn))
				.filter(keyInfluencer -> keyInfluencer != null).collect(Collectors.toList()));
		if (insightsTracer != null) {
			insightsTracer.addMessageAction("Key Influencers Finder", new StringTrace(String.format("Key drivers from %s rows: %s", rows.length, keyInfluencers)));
		}
		return keyInfluencers.toArray(new KeyInfluencer[0]);
	}

	private static Double[] getTarget(String[][] rows, int measureStart) {
		Double[] target = new Double[rows.length];
		for (int i = 0; i < rows.length; i++) {
			target[i] = toNumber(rows[i][measureStart]);
		}
		return target;
	}

	private static List<KeyInfluencer> getDimensionDrivers(InsightColumn column, int index, String[][] rows, Double[] target, String[][] comparatorRows,
			Double[] comparatorTarget, AnalyzeColumn analyzeColumn) {
		// Each value's change: its total in the diagnosed period less its total in the compared one.
		Map<String, Double> changes = new LinkedHashMap<>();
		addTotals(changes, index, rows, target, 1);
		addTotals(changes, index, comparatorRows, comparatorTarget, -1);
		List<KeyInfluencer> drivers = new ArrayList<>();
		double totalChange = changes.values().stream().mapToDouble(Math::abs).sum();
		if (changes.size() < 2 || totalChange == 0) {
			return drivers;
		}
		for (Map.Entry<String, Double> entry : changes.entrySet()) {
			double change = entry.getValue();
			drivers.add(new KeyInfluencer(column, new KeyInfluencerData(entry.getKey()), analyzeColumn, change, change / totalChange));
		}
		return drivers;
	}

	private static void addTotals(Map<String, Double> totals, int index, String[][] rows, Double[] target, int sign) {
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][index] != null && target[i] != null) {
				totals.merge(rows[i][index], sign * target[i], Double::sum);
			}
		}
	}

	private static KeyInfluencer getMeasureDriver(InsightColumn column, int index, String[][] rows, Double[] target, AnalyzeColumn analyzeColumn) {
		List<double[]> pairs = new ArrayList<>();
		for (int i = 0; i < rows.length; i++) {
			Double value = toNumber(rows[i][index]);
			if (value != null && target[i] != null) {
				pairs.add(new double[] { value, target[i] });
			}
		}
		if (pairs.size() < 2) {
			return null;
		}
		double meanX = pairs.stream().mapToDouble(p -> p[0]).average().getAsDouble();
		double meanY = pairs.stream().mapToDouble(p -> p[1]).average().getAsDouble();
		double covariance = 0, varianceX = 0, varianceY = 0;
		for (double[] pair : pairs) {
			covariance += (pair[0] - meanX) * (pair[1] - meanY);
			varianceX += (pair[0] - meanX) * (pair[0] - meanX);
			varianceY += (pair[1] - meanY) * (pair[1] - meanY);
		}
		if (varianceX == 0 || varianceY == 0) {
			return null;
		}
		double correlation = covariance / Math.sqrt(varianceX * varianceY);
		return new KeyInfluencer(column, new KeyInfluencerData(column.getColumnName()), analyzeColumn, correlation, correlation * Math.abs(correlation));
	}

	/**
	 * Null for an empty or non-numeric cell; grouping separators are ignored.
	 */
	private static Double toNumber(String cell) {
		if (cell == null || cell.trim().isEmpty()) {
			return null;
		}
		try {
			return Double.valueOf(cell.trim().replace(",", ""));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}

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
 * Finds the key drivers of the analysed measure from the rows of one period.
 * <p>
 * For an explain-by dimension every value is a candidate: its causal effect is the mean of the
 * measure over the rows holding that value less the mean over the other rows, and its edge weight
 * is the share of the measure's total variation that the value accounts for
 * (n_v * (mean_v - mean)^2 / sum (y - mean)^2). For an explain-by measure the causal effect is its
 * correlation with the analysed measure and the edge weight the squared correlation. The edge
 * weight carries the sign of the causal effect, so the strongest drivers come first when the
 * positive ones are sorted descending and the negative ones ascending. A column with a single
 * value, a constant measure or fewer than two usable rows gives no driver.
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
	public KeyInfluencer[] getKeyDrivers(AnalyzeColumn analyzeColumn, ExplainBy[] explainBy, RAZData razData, boolean parallel) {
		if (analyzeColumn == null || explainBy == null || explainBy.length == 0 || !(razData instanceof DataRowWise)) {
			return new KeyInfluencer[0];
		}
		String[][] rows = ((DataRowWise) razData).getData();
		if (rows.length < 2) {
			return new KeyInfluencer[0];
		}
		Pair<InsightMeasure[], InsightDimension[]> columns = DiagnosticUtil.convertToInsightMeasuresAndDimensions(analyzeColumn, explainBy);
		InsightMeasure[] measures = columns.getFirst();
		InsightDimension[] dimensions = columns.getSecond();
		int measureStart = rows[0].length - measures.length;
		// A leading column the explain-by columns do not account for is the report's date dimension.
		int dimensionStart = measureStart - dimensions.length;
		if (dimensionStart < 0) {
			LOGGER.log(Level.WARNING, "Diagnostic rows have fewer columns than the explain-by columns need");
			return new KeyInfluencer[0];
		}
		Double[] target = new Double[rows.length];
		for (int i = 0; i < rows.length; i++) {
			target[i] = toNumber(rows[i][measureStart]);
		}

		IntStream dimensionIndices = IntStream.range(0, dimensions.length);
		IntStream measureIndices = IntStream.range(1, measures.length);
		if (parallel) {
			dimensionIndices = dimensionIndices.parallel();
			measureIndices = measureIndices.parallel();
		}
		List<KeyInfluencer> keyInfluencers = new ArrayList<>();
		keyInfluencers.addAll(dimensionIndices
				.mapToObj(d -> getDimensionDrivers(dimensions[d], dimensionStart + d, rows, target, analyzeColumn))
				.flatMap(List::stream).collect(Collectors.toList()));
		keyInfluencers.addAll(measureIndices
				.mapToObj(m -> getMeasureDriver(measures[m], measureStart + m, rows, target, analyzeColumn))
				.filter(keyInfluencer -> keyInfluencer != null).collect(Collectors.toList()));
		if (insightsTracer != null) {
			insightsTracer.addMessageAction("Key Influencers Finder", new StringTrace(String.format("Key drivers from %s rows: %s", rows.length, keyInfluencers)));
		}
		return keyInfluencers.toArray(new KeyInfluencer[0]);
	}

	private static List<KeyInfluencer> getDimensionDrivers(InsightColumn column, int index, String[][] rows, Double[] target, AnalyzeColumn analyzeColumn) {
		Map<String, double[]> sumAndCount = new LinkedHashMap<>();
		double sum = 0;
		int count = 0;
		for (int i = 0; i < rows.length; i++) {
			String value = rows[i][index];
			if (value == null || target[i] == null) {
				continue;
			}
			double[] valueSumAndCount = sumAndCount.computeIfAbsent(value, v -> new double[2]);
			valueSumAndCount[0] += target[i];
			valueSumAndCount[1]++;
			sum += target[i];
			count++;
		}
		List<KeyInfluencer> drivers = new ArrayList<>();
		if (sumAndCount.size() < 2) {
			return drivers;
		}
		double mean = sum / count;
		double totalVariation = 0;
		for (int i = 0; i < rows.length; i++) {
			if (rows[i][index] != null && target[i] != null) {
				totalVariation += (target[i] - mean) * (target[i] - mean);
			}
		}
		if (totalVariation == 0) {
			return drivers;
		}
		for (Map.Entry<String, double[]> entry : sumAndCount.entrySet()) {
			double valueSum = entry.getValue()[0];
			double valueCount = entry.getValue()[1];
			double valueMean = valueSum / valueCount;
			double othersMean = (sum - valueSum) / (count - valueCount);
			double causalEffect = valueMean - othersMean;
			double edgeWeight = Math.signum(causalEffect) * valueCount * (valueMean - mean) * (valueMean - mean) / totalVariation;
			drivers.add(new KeyInfluencer(column, new KeyInfluencerData(entry.getKey()), analyzeColumn, causalEffect, edgeWeight));
		}
		return drivers;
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

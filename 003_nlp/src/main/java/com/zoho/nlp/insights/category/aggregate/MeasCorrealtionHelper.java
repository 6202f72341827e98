/*
 * Computes pairwise correlations between measures over a shared date axis. Each analyze method
 * filters its inputs into a TreeMap with contiguous indices from 0. It then queries every
 * measure's aggregated value per date, keeps only the dates all measures share, and builds a
 * dates-by-measures matrix. The chosen Pearson, Spearman or Kendall implementation turns that
 * matrix into correlation, p-value and standard-error matrices. Upper-triangle cells become
 * CorrelatedEntity records held in correlatedEntitys, which getCorrelatedMeasures reads
 * afterwards, so an analyze call must come first, and each analyze call discards the previous
 * results.
 */
package com.zoho.nlp.insights.category.aggregate;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.correlation.AbstractCorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.CorrelatedEntity;
import com.zoho.nlp.insights.correlation.CorrelationAlgorithm;
import com.zoho.nlp.insights.correlation.KendallsCorrelationImpl;
import com.zoho.nlp.insights.correlation.PearsonsCorrelationImpl;
import com.zoho.nlp.insights.correlation.SpearmansCorrelationImpl;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.linear.RealMatrix;

public class MeasCorrealtionHelper {

	/**
	 * At least this many dates are required both per measure and in the common date set; below it
	 * an analysis reports false.
	 */
	private final static int MIN_OBSERVATIONS = 5;
	/**
	 * Passed to getQueryData in every per-date query, next to the descending sort.
	 */
	private final static Integer MAX_OBSERVATIONS = 1000;

	private final CorrelationAlgorithm correlationAlgorithm;
	private final InsightDBAPIInterface insightDBAPIImpl;
	private final DBProp dbProp;
	/**
	 * Replaced with a new empty list at the start of each analyze call, so a call that returns
	 * false leaves no stale pairs behind.
	 */
	private List<CorrelatedEntity> correlatedEntitys;

	
	public MeasCorrealtionHelper(CorrelationAlgorithm correlationAlgorithm, InsightDBAPIInterface insightDBAPIImpl,
					DBProp dbProp) {
		this.correlationAlgorithm = correlationAlgorithm;
		this.insightDBAPIImpl = insightDBAPIImpl;
		this.dbProp = dbProp;
	}
	


	/**
	 * Keeps measures whose aggregate function resolves to SUM or COUNT. Keys run 0,1,2… without
	 * gaps even when measures are dropped, and that lets matrix column i map back to get(i). For
	 * example, measures [SUM, AVG, COUNT] give keys 0 to SUM and 1 to COUNT.
	 */
	private static TreeMap<Integer, InsightMeasure> getValidMeasures(InsightMeasure[] measureCols) {
		TreeMap<Integer, InsightMeasure> measureList = new TreeMap<>();
		Integer index = 0;
		for (InsightMeasure measureCol : measureCols) {
			Function function = measureCol.getFunction();
			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);
			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);
			if( sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT ) {
				measureList.put(index++, measureCol);
			}
		}
		return measureList;
	}

	
	/**
	 * Correlates the main measures of formula metas. Each meta supplies its own query context and
	 * date dimension, unlike analyzeMeasureCorrelation, which uses one dimension and meta for all
	 * measures.
	 */
	Boolean analyzeAggregateMeasureCorrelation(InsightFormulaMeta[] insightFormulaMetas) throws Exception {
		
		correlatedEntitys = new ArrayList<>();
		TreeMap<Integer, InsightFormulaMeta> validFormulaMetas = getValidFormulaMeta(insightFormulaMetas);
		
		if (validFormulaMetas.size() < 2) {
			return false;
		}

		double[][] dataMatrix = getDataMatrix(validFormulaMetas);

		// An empty 0x0 matrix from getDataMatrix signals too few dates and lands here.
		if (dataMatrix.length < MIN_OBSERVATIONS) {
			return false;
		}

		AbstractCorrelationAlgorithm algo = getCorrelationAlgorithm(this.correlationAlgorithm, dataMatrix);

		RealMatrix corrMatrix = algo.getCorrelationMatrix();
		RealMatrix pValueMatrix = algo.getCorrelationPValues();
		RealMatrix standardErroRealMatrix = algo.getCorrelationStandardErrors();

		int corrColMatrixDim = corrMatrix.getColumnDimension(); 

		for (int i = 0; i < corrColMatrixDim; i++) {
			
			double[] rowMatrix = corrMatrix.getRow(i);
			// The algorithm may provide no p-value or standard-error matrix, and then those fields
			// stay unset on each entity.
			double[] pValueRow = pValueMatrix != null ? pValueMatrix.getRow(i) : null;
			double[] standardErrorRow = standardErroRealMatrix != null ? standardErroRealMatrix.getRow(i) : null;
			String firstVal = validFormulaMetas.get(i).getMainMeasure().getColumnName();
			
			for (int j = 0; j < rowMatrix.length; j++) {
				// Only cells above the diagonal are used, because the matrix is symmetric and the
				// diagonal is self-correlation. For example, 3 measures yield the pairs (0,1),
				// (0,2) and (1,2), so three entities.
				if (i != j && i < j) {
					String secondVal = validFormulaMetas.get(j).getMainMeasure().getColumnName();
					double currCorrVal = rowMatrix[j];
					CorrelatedEntity ce = new CorrelatedEntity(currCorrVal, new Pair<>(firstVal, secondVal), null);
					if (pValueRow != null) {
						ce.setpValue(pValueRow[j]);
					}
					if (standardErrorRow != null) {
						ce.setStdError(standardErrorRow[j]);
					}
					correlatedEntitys.add(ce);
				}
			}
		}
		
		return true;

	}

	/**
	 * Same flow as analyzeAggregateMeasureCorrelation, but it filters by aggregate function and
	 * groups every measure by the one dateCol within insightMeta.
	 */
	Boolean analyzeMeasureCorrelation(InsightMeasure[] measureCols, InsightDimension dateCol, InsightMeta insightMeta)
					throws Exception {
		
		correlatedEntitys = new ArrayList<>();
		TreeMap<Integer, InsightMeasure> indexVsMeasure = getValidMeasures(measureCols);
		
		if (indexVsMeasure.size() < 2) {
			return false;
		}

		double[][] dataMatrix = getDataMatrix(indexVsMeasure, dateCol, insightMeta);

		if (dataMatrix.length < MIN_OBSERVATIONS) {
			return false;
		}

		AbstractCorrelationAlgorithm algo = getCorrelationAlgorithm(this.correlationAlgorithm, dataMatrix);

		RealMatrix corrMatrix = algo.getCorrelationMatrix();
		RealMatrix pValueMatrix = algo.getCorrelationPValues();
		RealMatrix standardErroRealMatrix = algo.getCorrelationStandardErrors();

		int corrColMatrixDim = corrMatrix.getColumnDimension(); 

		for (int i = 0; i < corrColMatrixDim; i++) {
			
			double[] rowMatrix = corrMatrix.getRow(i);
			double[] pValueRow = pValueMatrix != null ? pValueMatrix.getRow(i) : null;
			double[] standardErrorRow = standardErroRealMatrix != null ? standardErroRealMatrix.getRow(i) : null;
			String firstVal = indexVsMeasure.get(i).getColumnName();
			
			for (int j = 0; j < rowMatrix.length; j++) {
				if (i != j && i < j) {
					String secondVal = indexVsMeasure.get(j).getColumnName();
					double currCorrVal = rowMatrix[j];
					CorrelatedEntity ce = new CorrelatedEntity(currCorrVal, new Pair<>(firstVal, secondVal), null);
					if (pValueRow != null) {
						ce.setpValue(pValueRow[j]);
					}
					if (standardErrorRow != null) {
						ce.setStdError(standardErrorRow[j]);
					}
					correlatedEntitys.add(ce);
				}
			}
		}

		return true;
	}

	/**
	 * Returns an empty array before any analyze call, and also after an analyze call that returned
	 * false.
	 */
	public CorrelatedEntity[] getCorrelatedMeasures() {
		if (this.correlatedEntitys != null) {
			return correlatedEntitys.toArray(new CorrelatedEntity[correlatedEntitys.size()]);
		}
		return new CorrelatedEntity[0];
	}

	/**
	 * Builds the observation matrix for formula metas. Each meta runs its own query grouped by its
	 * main dimension, and the date and measure texts are parsed as doubles. If any meta has fewer
	 * than MIN_OBSERVATIONS dates, the method returns 0x0 at once without querying the rest.
	 */
	private double[][] getDataMatrix(TreeMap<Integer, InsightFormulaMeta> indexVsFormulaMeta) throws Exception {
		Map<InsightMeasure, TreeMap<Double, Double>> colVsDateVsVal = new HashMap<>();

		for (Map.Entry<Integer, InsightFormulaMeta> entry : indexVsFormulaMeta.entrySet()) {
			InsightFormulaMeta validFormulaMeta = entry.getValue();
			TreeMap<Double, Double> dateVsMeasureVal = new TreeMap<>();
			List<QueryColumn> selectCols = new ArrayList<>();
			InsightMeasure measureCol = validFormulaMeta.getMainMeasure();
			QueryColumn measQueryColumn = new QueryColumn(measureCol,
							InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));

			QueryColumn rawDateQueryColumn = new QueryColumn(validFormulaMeta.getMainDimension(),
							QueryFunction.ACTUAL);

			selectCols.add(measQueryColumn);
			selectCols.add(rawDateQueryColumn);
			QueryColumn[] groupByColumns = new QueryColumn[] { rawDateQueryColumn };
			QueryData queryData = this.insightDBAPIImpl.getQueryData(
							selectCols.toArray(new QueryColumn[selectCols.size()]), groupByColumns, 2,
							Sort.DESCENDING, null, null, MAX_OBSERVATIONS, dbProp, validFormulaMeta, Boolean.FALSE);

			QueryRowData[] qr = queryData.getSQLRowData();

			// Rows are walked from the end. The TreeMap keeps dates sorted whatever the walk
			// order, and if a date repeats, the row nearer index 0 wins because it is put last.
			for (int i = qr.length - 1; i >= 0; i--) {
				QueryRowData queryRowData = qr[i];
				String dateCellInfo = queryRowData.getData(rawDateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
				// A row with a null date or null measure is dropped instead of being counted as
				// zero.
				if (dateCellInfo != null && measCellInfo != null) {
					Double date = Double.valueOf(dateCellInfo);
					Double measure = Double.valueOf(measCellInfo);
					dateVsMeasureVal.put(date, measure);
				}
			}
					

			colVsDateVsVal.put(measureCol, dateVsMeasureVal);
			if (dateVsMeasureVal.keySet().size() < MIN_OBSERVATIONS) {
				return new double[0][0];
			}

		}
		
		// Only dates present for every measure are used, so each row of the matrix compares values
		// from the same date. For example, dates {1..6} and {2..7} share {2..6}, which gives 5
		// rows, just enough to pass.
		Double[] bestOrderedKeys = getBestIntersectingKeySet(colVsDateVsVal);
		
		if (bestOrderedKeys.length < MIN_OBSERVATIONS) {
			return new double[0][0];
		}

		double[][] dataMatrix = new double[bestOrderedKeys.length][indexVsFormulaMeta.size()];
		// Every common date is in every measure's map, so each get below finds a value to unbox.
		// Column index follows the contiguous TreeMap keys.
		for (int index = 0; index < indexVsFormulaMeta.size(); index++) {
			InsightMeasure insightMeasure = indexVsFormulaMeta.get(index).getMainMeasure();
			Map<Double, Double> dateVsMeasure = colVsDateVsVal.get(insightMeasure);

			for (int i = 0; i < bestOrderedKeys.length; i++) {
				dataMatrix[i][index] = dateVsMeasure.get(bestOrderedKeys[i]);
			}

		}

		return dataMatrix;
	}

	
	/**
	 * Same as the formula variant, except that one group-by date column is built once and shared
	 * by all measure queries, and all of them run against the same insightMeta.
	 */
	private double[][] getDataMatrix(TreeMap<Integer, InsightMeasure> indexVsMeasure,
			InsightDimension dateDimension, InsightMeta insightMeta) throws Exception {
		
		Map<InsightMeasure, TreeMap<Double, Double>> colVsDateVsVal = new HashMap<>();
		QueryColumn rawDateQueryColumn = new QueryColumn(dateDimension,
				QueryFunction.ACTUAL);

		QueryColumn[] groupByColumns = new QueryColumn[] { rawDateQueryColumn };

		for (Map.Entry<Integer, InsightMeasure> entry : indexVsMeasure.entrySet()) {

			TreeMap<Double, Double> dateVsMeasureVal = new TreeMap<>();
			List<QueryColumn> selectCols = new ArrayList<>();
			InsightMeasure measureCol = entry.getValue();
			QueryColumn measQueryColumn = new QueryColumn(measureCol,
					InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM));

			selectCols.add(measQueryColumn);
			selectCols.add(rawDateQueryColumn);
			
			QueryData queryData = this.insightDBAPIImpl.getQueryData(
					selectCols.toArray(new QueryColumn[selectCols.size()]), groupByColumns, 2,
					Sort.DESCENDING, null, null, MAX_OBSERVATIONS, dbProp, insightMeta, Boolean.FALSE);

			QueryRowData[] qr = queryData.getSQLRowData();

			// Reverse walk as in the formula variant, where a repeated date keeps the row nearer
			// index 0.
			for (int i = qr.length - 1; i >= 0; i--) {
				QueryRowData queryRowData = qr[i];
				String dateCellInfo = queryRowData.getData(rawDateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();
				if (dateCellInfo != null && measCellInfo != null) {
					Double date = Double.valueOf(dateCellInfo);
					Double measure = Double.valueOf(measCellInfo);
					dateVsMeasureVal.put(date, measure);
				}
			}


			colVsDateVsVal.put(measureCol, dateVsMeasureVal);
			if (dateVsMeasureVal.keySet().size() < MIN_OBSERVATIONS) {
				return new double[0][0];
			}

		}
		
		// Intersects the dates across all measures and rejects the result below MIN_OBSERVATIONS,
		// the same as the formula variant.
		Double[] bestOrderedKeys = getBestIntersectingKeySet(colVsDateVsVal);

		if (bestOrderedKeys.length < MIN_OBSERVATIONS) {
			return new double[0][0];
		}	

		double[][] dataMatrix = new double[bestOrderedKeys.length][indexVsMeasure.size()];
		for (int index = 0; index < indexVsMeasure.size(); index++) {
			InsightMeasure insightMeasure = indexVsMeasure.get(index);
			Map<Double, Double> dateVsMeasure = colVsDateVsVal.get(insightMeasure);

			for (int i = 0; i < bestOrderedKeys.length; i++) {
				dataMatrix[i][index] = dateVsMeasure.get(bestOrderedKeys[i]);
			}

		}

		return dataMatrix;
	}

	/**
	 * Seeds a TreeSet with the first measure's dates and narrows it with retainAll for each later
	 * measure. The result is the ascending intersection, which is what sets the row order of the
	 * data matrix. Callers reach this only after filling at least two entries.
	 */
	private Double[] getBestIntersectingKeySet(Map<InsightMeasure, TreeMap<Double, Double>> colVsDateVsVal) {
		TreeSet<Double> bestTreeSet = null;
		for (Map.Entry<InsightMeasure, TreeMap<Double, Double>> entry : colVsDateVsVal.entrySet()) {
			InsightMeasure key = entry.getKey();
			TreeMap<Double, Double> value = entry.getValue();
			Set<Double> dateSet = value.keySet();
			if (bestTreeSet == null) {
				bestTreeSet = new TreeSet<Double>();
				bestTreeSet.addAll(dateSet);
			} else {
				bestTreeSet.retainAll(dateSet);
			}
		}
		return bestTreeSet.toArray(new Double[bestTreeSet.size()]);
	}



	/**
	 * Maps the requested enum to an implementation built on the data matrix, with rows as
	 * observations and columns as measures. Only the three listed values produce an object.
	 */
	private AbstractCorrelationAlgorithm getCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm,
					double[][] data) {
		switch (correlationAlgorithm) {
		case PEARSONS:
			return new PearsonsCorrelationImpl(data);
		case SPEARMANS:
			return new SpearmansCorrelationImpl(data);
		case KENDALLS:
			return new KendallsCorrelationImpl(data);
		}
		return null;
	}

	/**
	 * Keeps a meta only when its main measure uses the FORMULA function, its main dimension is a
	 * DATE column and it is not blacklisted. Kept metas get contiguous indices from 0, as in
	 * getValidMeasures.
	 */
	private TreeMap getValidFormulaMeta(InsightFormulaMeta[] insightFormulaMetas) {
		TreeMap<Integer, InsightFormulaMeta> treeMap = new TreeMap<>();
		int index = 0;
		for (InsightFormulaMeta insightFormulaMeta : insightFormulaMetas) {
			boolean isFormulaColumn = insightFormulaMeta.getMainMeasure().getFunction() == Function.FORMULA;
			boolean isBlacklisted   = insightFormulaMeta.isMetaBlackListed();
			boolean hasDateDimension = insightFormulaMeta.getMainDimension().getColumnType() == ColumnType.DATE;

			if (isFormulaColumn && hasDateDimension && !isBlacklisted) {
				treeMap.put(index++, insightFormulaMeta);
			}
		}
		return treeMap;
	}

}

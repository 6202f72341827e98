/*
 * Turns a set of measures into pairwise correlations over time. analyzeMeasureCorrelation keeps
 * only measures aggregated by SUM or COUNT and fetches each one's totals per raw date through the
 * DB interface. It keeps the dates every measure shares and builds a date-by-measure matrix, which
 * the configured algorithm turns into correlation, p-value and standard-error matrices. Each pair
 * above the diagonal becomes a CorrelatedEntity stored in the instance, which
 * getCorrelatedMeasures returns, so analyzeMeasureCorrelation must run first.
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
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.linear.RealMatrix;

public class MeasCorrealtionHelper{

	/**
	 * If any single measure, or the set of dates all measures share, has fewer than this many
	 * dates, getDataMatrix returns an empty matrix and the analysis returns false.
	 */
	private static final int MIN_OBSERVATIONS = 5;
	/**
	 * Row cap passed to each per-measure query, so at most this many dates per measure can enter
	 * the matrix.
	 */
	private static final Integer MAX_OBSERVATIONS = 1000;
	private final CorrelationAlgorithm correlationAlgorithm;
	private final InsightDBAPIInterface insightDBAPIImpl;
	private final DBProp dbProp;
	/**
	 * Results of the last analyzeMeasureCorrelation call. It is null until the first call and
	 * replaced with a fresh list at the start of each call, so a call that returns false leaves it
	 * empty.
	 */
	private List<CorrelatedEntity> correlatedEntitys;

	public MeasCorrealtionHelper(CorrelationAlgorithm correlationAlgorithm, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp) {
		this.correlationAlgorithm = correlationAlgorithm;
		this.insightDBAPIImpl = insightDBAPIImpl;
		this.dbProp = dbProp;
	}

	/**
	 * Keys run 0, 1, 2 with no gaps because index grows only for kept measures; callers use each
	 * key both as a matrix column and to look the measure back up. Example: for measures
	 * aggregated as SUM, something else, then COUNT, the first gets key 0 and the third gets key
	 * 1.
	 */
	private static TreeMap<Integer, InsightMeasure> getValidMeasures(InsightMeasure[] measureCols) {

		TreeMap<Integer, InsightMeasure> measureList = new TreeMap<>();

		Integer index = Integer.valueOf(0);

		for( InsightMeasure measureCol : measureCols) {

			Function function = measureCol.getFunction();

			QueryFunction sqlMeaFun = InsightFinderUtil.getSQLFunction(function);

			QueryFunction sqlMeaAggFun = InsightFinderUtil.getAggMeasureFunction(measureCol, sqlMeaFun);

			if(sqlMeaAggFun == QueryFunction.SUM || sqlMeaAggFun == QueryFunction.COUNT) {

				measureList.put(index++, measureCol);
			}
		}

		return measureList;
	}

	/**
	 * Returns false when fewer than two measures qualify or the matrix has too few rows; otherwise
	 * returns true, with the pairs stored for getCorrelatedMeasures.
	 */
	Boolean analyzeMeasureCorrelation(InsightMeasure[] measureCols, InsightDimension dateCol, InsightMeta insightPCMeta) throws Exception {

		correlatedEntitys = new ArrayList<>();

		TreeMap<Integer, InsightMeasure> indexVsMeasure = getValidMeasures(measureCols);

		if(indexVsMeasure.size() < 2) return false;

		double[][] dataMatrix = getDataMatrix(indexVsMeasure,dateCol,insightPCMeta);
		if(dataMatrix.length < MIN_OBSERVATIONS) return false;

		AbstractCorrelationAlgorithm algo = getCorrelationAlgorithm(correlationAlgorithm, dataMatrix);

		RealMatrix corrMatrix = algo.getCorrelationMatrix();
		RealMatrix pValueMatrix = algo.getCorrelationPValues();
		RealMatrix standardErroRealMatrix = algo.getCorrelationStandardErrors();

		int corrColMatrixDim = corrMatrix.getColumnDimension();


		for (int i = 0;i < corrColMatrixDim ;i++ ) { // Looping the row.

			double[] rowMatrix = corrMatrix.getRow(i);
			// The p-value and standard-error matrices may be null, and then those fields stay
			// unset on every entity.
			double[] pValueRow = pValueMatrix!=null ? pValueMatrix.getRow(i) : null;
			double[] standardErrorRow = standardErroRealMatrix!=null ? standardErroRealMatrix.getRow(i) : null; 
			// Row i of the correlation matrix belongs to matrix column i, which getDataMatrix
			// filled from the measure at key i, so the names line up.
			String firstVal = indexVsMeasure.get(i).getColumnName();

			for (int j = 0; j < rowMatrix.length; j ++) { // Looping the col.

				if(i == j || i > j)continue; // Checking the both entity are not same and computing a entity for one time.

				String secondVal = indexVsMeasure.get(j).getColumnName();

				double currCorrVal = rowMatrix[j]; //Getting correlation value.

				// With n measures this yields n(n-1)/2 entities; for example, three measures give
				// pairs (0,1), (0,2) and (1,2). The third constructor argument is left null.
				CorrelatedEntity ce = new CorrelatedEntity(currCorrVal, new Pair<String, String>(firstVal, secondVal), null); 
				if(pValueRow!=null) {
					ce.setpValue(pValueRow[j]);
				}if(standardErrorRow!=null) {
					ce.setStdError(standardErrorRow[j]);
				}
				correlatedEntitys.add(ce);
			}
		}
		return true;
	}

	/**
	 * Returns a new array of the stored results, or an empty array if no analysis has run.
	 */
	public CorrelatedEntity [] getCorrelatedMeasures () {
		if(correlatedEntitys != null) {

		return correlatedEntitys.toArray(new CorrelatedEntity[correlatedEntitys.size()]);
		}
		else {
			return new CorrelatedEntity[] {};
		}
	}

	/**
	 * Rows are the shared dates in ascending order and columns are measures by their key in
	 * indexVsMeasure.
	 */
	private double[][] getDataMatrix(TreeMap<Integer, InsightMeasure> indexVsMeasure, InsightDimension dateDimension, InsightMeta insightPCMeta) throws Exception {

		Map<InsightMeasure, TreeMap<Double,Double>> colVsDateVsVal = new HashMap<>();

		// The date is grouped on as-is, and this one QueryColumn serves as select column, group-by
		// column and alias lookup.
		QueryColumn rawDateQueryColumn = new QueryColumn(dateDimension, QueryFunction.ACTUAL);

		QueryColumn [] groupByColumns = new QueryColumn[] {rawDateQueryColumn}; 

		for(java.util.Map.Entry<Integer, InsightMeasure> entry : indexVsMeasure.entrySet()) {

			TreeMap<Double,Double> dateVsMeasureVal = new TreeMap<>(); // Always sorted in ascending order

			List<QueryColumn> selectCols = new ArrayList<>(); 

			InsightMeasure measureCol = entry.getValue();

			// Each measure is queried on its own with the date as the only grouping, so each query
			// gives one aggregated value per date.
			QueryColumn measQueryColumn = new QueryColumn(measureCol, InsightFinderUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM) ); 

			selectCols.add(measQueryColumn);                           
			selectCols.add(rawDateQueryColumn);


			QueryData queryData = insightDBAPIImpl.getQueryData(selectCols.toArray(new QueryColumn[selectCols.size()]), groupByColumns, 2, Sort.DESCENDING, null, null, MAX_OBSERVATIONS, dbProp, insightPCMeta, Boolean.FALSE);

			QueryRowData qr [] = queryData.getSQLRowData();

			// Because the loop walks backwards, when two rows carry the same date put keeps the
			// value from the row nearer the start of the array.
			for ( int i = qr.length-1; i >= 0 ; i--) {

				QueryRowData queryRowData =qr[i];

				String dateCellInfo = queryRowData.getData(rawDateQueryColumn.getDBAliasColName()).getValue();

				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();

				// Rows with a null date or value are dropped. Both strings must parse as numbers,
				// or Double.valueOf throws NumberFormatException, which propagates out of the
				// method.
				if(dateCellInfo!=null && measCellInfo!=null) {

					Double date = Double.valueOf(dateCellInfo);
					Double measure = Double.valueOf(measCellInfo);

					dateVsMeasureVal.put(date, measure);
				}
			}
			colVsDateVsVal.put(measureCol, dateVsMeasureVal);

			//Insight can be generated only when we have at least five data points, if not we are returning an empty matrix here. 
			if(dateVsMeasureVal.keySet().size() < MIN_OBSERVATIONS) return new double[][]{};
		}

		// Only dates that every measure has survive, so each matrix row is complete; for example,
		// dates {1..6} and {2..7} give five shared rows.
		Double [] bestOrderedKeys =  getBestIntersectingKeySet(colVsDateVsVal);

		if(bestOrderedKeys.length<MIN_OBSERVATIONS) return new double[][]{};


		double [][] dataMatrix = new double[bestOrderedKeys.length][indexVsMeasure.size()];

		for (int index = 0 ; index < indexVsMeasure.size(); index++) {

			InsightMeasure insightMeasure  = indexVsMeasure.get(index);

			Map<Double, Double> dateVsMeasure = colVsDateVsVal.get(insightMeasure);

			for(int i = 0 ; i < bestOrderedKeys.length ; i++) {

				// This lookup never returns null, because every key in bestOrderedKeys is present
				// in each measure's map.
				dataMatrix[i][index] = dateVsMeasure.get(bestOrderedKeys[i]).doubleValue();

			}
		}
		return dataMatrix;
	}

	/**
	 * Starts from the first map's date set and narrows it with retainAll for each further map,
	 * returning the intersection in ascending order. The map must hold at least one entry.
	 */
	private Double[] getBestIntersectingKeySet (Map<InsightMeasure, TreeMap<Double,Double>> colVsDateVsVal) {

		TreeSet<Double> bestTreeSet = null;

		for(Map.Entry<InsightMeasure, TreeMap<Double,Double>> entry : colVsDateVsVal.entrySet() ) {

			InsightMeasure key = entry.getKey();

			TreeMap<Double, Double> value = entry.getValue();

			Set<Double> dateSet = value.keySet();

			if(bestTreeSet == null) {

				bestTreeSet = new TreeSet<Double>();

				bestTreeSet.addAll(dateSet);

				continue;
			}

			bestTreeSet.retainAll(dateSet);
		}
		return bestTreeSet.toArray(new Double[bestTreeSet.size()]);
	}

	/**
	 * Picks the implementation from the configured enum and passes it the date-by-measure matrix;
	 * any other enum value yields null.
	 */
	private AbstractCorrelationAlgorithm getCorrelationAlgorithm(CorrelationAlgorithm correlationAlgorithm, double[][] data) {

		switch (correlationAlgorithm) {

		case PEARSONS:
			return new PearsonsCorrelationImpl(data);

		case SPEARMANS:
			return new SpearmansCorrelationImpl(data);

		case KENDALLS:
			return new KendallsCorrelationImpl(data);

		default:
			break;
		}
		return null;
	}



}

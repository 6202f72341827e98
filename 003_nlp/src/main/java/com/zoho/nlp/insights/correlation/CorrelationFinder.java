/*
 * Finds how strongly the values of one criteria dimension move together over time, taking the date
 * dimension as the shared axis of observations. analyzeCriteriaCorrelation first asks the database
 * for the criteria values to compare. For each measure it then builds a matrix with one column per
 * criteria value and one row per date common to all of them, and hands it to a Pearson, Spearman
 * or Kendall implementation. Pairs past the strong positive or negative thresholds are collected
 * per measure and sorted, and the first of each list is kept as the strongest. Results live in the
 * instance maps, so the getters reflect only the latest analyzeCriteriaCorrelation call.
 */
package com.zoho.nlp.insights.correlation;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.insights.InsightConstants;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.FilterColumn;
import com.zoho.nlp.insights.db.FilterType;
import com.zoho.nlp.insights.db.InsightDBAPIInterface;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.math3.linear.RealMatrix;

public class CorrelationFinder {

	private static final int MIN_OBSERVATIONS = 6; // minimum number of shared time points needed to correlate
	/**
	 * Row cap passed to each per-criteria-value query in getDataMatrix, so at most 1000 dates feed
	 * any one column.
	 */
	private static final Integer MAX_OBSERVATIONS = 1000;

	private final CorrelationAlgorithm correlationAlgorithm;
	private final InsightDBAPIInterface insightDBAPIImpl;
	private final DBProp dbProp;
	Map<InsightMeasure, CorrelatedEntity> strongestPostive;        // correlation value higher than STRONG_POSITIVE_CORRELATION_THRESHOLD 
	Map<InsightMeasure, CorrelatedEntity> strongestNegative;       // correlation value lesser than STRONG_NEGATIVE_CORRELATION_THRESHOLD
	/**
	 * Every strong pair per measure, not just the top one; these lists are sorted in place by the
	 * chosen comparator at the end of analyzeCriteriaCorrelation, so their first element matches
	 * the strongest map.
	 */
	Map<InsightMeasure, List<CorrelatedEntity>> strongPositiveCorrelatedVals;
	Map<InsightMeasure, List<CorrelatedEntity>> strongNegativeCorrelatedVals;


	public CorrelationFinder( CorrelationAlgorithm correlationAlgorithm, InsightDBAPIInterface insightDBAPIImpl, DBProp dbProp ) {
		this.correlationAlgorithm = correlationAlgorithm;
		this.insightDBAPIImpl = insightDBAPIImpl;
		this.dbProp = dbProp;
	}

	/**
	 * Returns false when fewer than two criteria values come back, or as soon as any measure has
	 * fewer than MIN_OBSERVATIONS shared dates. In that second case it stops before the sorting
	 * step, so no strongest entries are picked even for measures already processed. limitCriteria
	 * caps how many criteria values, and so how many matrix columns, are compared.
	 */
	public boolean analyzeCriteriaCorrelation( InsightMeasure[] insightMeasures, InsightDimension criteriaDimension, InsightDimension dateDimension, Integer limitCriteria, InsightMeta insightMeta ) throws Exception {

		// Fresh maps on every call, so pairs from an earlier analysis never mix with this one.
		strongestPostive = new HashMap<InsightMeasure, CorrelatedEntity>();
		strongPositiveCorrelatedVals = new HashMap<InsightMeasure, List<CorrelatedEntity>>();
		strongestNegative = new HashMap<InsightMeasure, CorrelatedEntity>();
		strongNegativeCorrelatedVals = new HashMap<InsightMeasure, List<CorrelatedEntity>>();

		Map<Integer, String> indexVSCatVal = getCriteriaValues(criteriaDimension, dateDimension, limitCriteria, insightMeta);

		if ( indexVSCatVal.keySet().size() < 2 ) {
			return false; // too few criteria values to analyze
		}

		for ( InsightMeasure insightMeasure : insightMeasures ) {

			double[][] dataMatrix = getDataMatrix( insightMeasure, criteriaDimension, dateDimension, insightMeta, indexVSCatVal );

			// getDataMatrix returns a 0x0 matrix when too few dates are shared, which is caught
			// here.
			if( dataMatrix.length < MIN_OBSERVATIONS ) return false;

			AbstractCorrelationAlgorithm algo = getCorrelationAlgorithm(correlationAlgorithm, dataMatrix);

			RealMatrix corrMatrix = algo.getCorrelationMatrix();

			RealMatrix pValueMatrix = algo.getCorrelationPValues();

			RealMatrix standardErroRealMatrix = algo.getCorrelationStandardErrors();

			int corrColMatrixDim = corrMatrix.getColumnDimension();

			// The correlation matrix is square, with one row and one column per criteria index, so
			// i and j map back to criteria values through indexVSCatVal.
			for( int i=0; i<corrColMatrixDim; i++ ) { 

				double[] rowMatrix = corrMatrix.getRow(i);
				double[] pValueRow = pValueMatrix != null ? pValueMatrix.getRow(i) : null;
				double[] standardErrorRow = standardErroRealMatrix != null ? standardErroRealMatrix.getRow(i) : null;
				String firstVal = indexVSCatVal.get(i);

				for (int j = 0; j < rowMatrix.length; j++) {

					// The matrix is symmetric and its diagonal pairs each value with itself, so
					// only j > i is kept; with three criteria values that yields (0,1), (0,2) and
					// (1,2).
					if ( i == j || i > j ) {// already populated
						continue;
					}

					String secondVal =  indexVSCatVal.get(j);

					double currCorrVal = rowMatrix[j];
					CorrelatedEntity ce = new CorrelatedEntity( currCorrVal, new Pair<String, String>(firstVal, secondVal), insightMeasure );

					if( pValueRow != null ) {
						ce.setpValue(pValueRow[j]);
					}

					if( standardErrorRow != null ) {
						ce.setStdError(standardErrorRow[j]);
					}

					// Pairs lying between the two thresholds are dropped; the p-value and standard
					// error were attached above so the comparators can use them.
					if ( currCorrVal > InsightConstants.STRONG_POSITIVE_CORRELATION_THRESHOLD ) {
						addToMap(strongPositiveCorrelatedVals, ce, insightMeasure);
					}

					if ( currCorrVal < InsightConstants.STRONG_NEGATIVE_CORRELATION_THRESHOLD ) {
						addToMap(strongNegativeCorrelatedVals, ce, insightMeasure);
					}

				}
			}


		}

		Comparator<CorrelatedEntity> comparator;

		// For Pearson only the p-value orders the list, smallest first; otherwise the largest
		// absolute correlation wins and the p-value breaks ties. Example: r=0.95 with p=0.04
		// against r=0.85 with p=0.001 gives the second under Pearson and the first under Spearman
		// or Kendall.
		if( correlationAlgorithm == CorrelationAlgorithm.PEARSONS ) {
			comparator = getPValueComparator();
		} else {
			comparator = getCorrelationComparator().thenComparing( getPValueComparator() );
		}

		for (Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry : strongPositiveCorrelatedVals.entrySet()) {

			InsightMeasure key = entry.getKey();
			List<CorrelatedEntity> value = entry.getValue();
			// Lists are only created when an entity is added, so after sorting value.get(0) is the
			// top-ranked pair for this measure.
			if ( value.size() > 0 ) {
				Collections.sort(value, comparator);
				strongestPostive.put(key, value.get(0));
			}

		}

		for (Map.Entry<InsightMeasure, List<CorrelatedEntity>> entry : strongNegativeCorrelatedVals.entrySet()) {

			InsightMeasure key = entry.getKey();
			List<CorrelatedEntity> value = entry.getValue();
			if ( value.size() > 0 ) {
				Collections.sort(value, comparator);
				strongestNegative.put(key, value.get(0));
			}

		}

		return true;

	}

	/**
	 * Null before the first call to analyzeCriteriaCorrelation, since the fields are only assigned
	 * there.
	 */
	public Map<InsightMeasure, CorrelatedEntity> getStrongestPositiveCorrelatedMap() {
		return strongestPostive;
	}

	public Map<InsightMeasure, CorrelatedEntity> getStrongestNegativeCorrelatedMap() {
		return strongestNegative;
	}

	public Map<InsightMeasure, List<CorrelatedEntity>> getStrongPCorrelations() {
		return strongPositiveCorrelatedVals;
	}

	public Map<InsightMeasure, List<CorrelatedEntity>> getStrongNCorrelations() {
		return strongNegativeCorrelatedVals;
	}

	/**
	 * Groups rows by criteria value with a count of date entries per group, excludes null
	 * criteria, orders on argument 2 descending and caps the result at limitCriteria rows.
	 */
	private Map<Integer, String> getCriteriaValues( InsightDimension criteriaDimension, InsightDimension dateDimension, Integer limitCriteria, InsightMeta insightMeta ) throws Exception {

		Map<Integer, String> indexVsCatval = new HashMap<Integer, String>();

		QueryColumn nonDateQueryColumn = new QueryColumn(criteriaDimension, QueryFunction.ACTUAL);
		QueryColumn timePoints = new QueryColumn(dateDimension, QueryFunction.COUNT);

		List<QueryColumn> selColumns = new ArrayList<QueryColumn>();
		selColumns.add(nonDateQueryColumn);
		selColumns.add(timePoints);

		List<QueryColumn> groupByCols = new ArrayList<QueryColumn>();
		groupByCols.add(nonDateQueryColumn);

		List<FilterColumn> whereFilters = new ArrayList<FilterColumn>();
		FilterColumn<String> criteriaNotNull = new FilterColumn<String>(criteriaDimension, FilterType.NOT_NULL, QueryFunction.ACTUAL );
		whereFilters.add(criteriaNotNull);


		QueryData queryData =  this.insightDBAPIImpl.getQueryData(
				selColumns.toArray(new QueryColumn[ selColumns.size() ]),
				groupByCols.toArray(new QueryColumn[ groupByCols.size() ]),
				2, Sort.DESCENDING,
				whereFilters.toArray(new FilterColumn[ whereFilters.size() ]),
				null,
				limitCriteria,
				this.dbProp, 
				insightMeta, 
				Boolean.FALSE);

		QueryRowData[] queryRowData = queryData.getSQLRowData();

		if ( queryRowData != null ) {

			// The index only advances for kept values, so keys stay contiguous from 0;
			// getDataMatrix relies on this when it walks indices 0 to size-1.
			Integer index = 0;

			for (QueryRowData row : queryRowData) {

				CellInfo cellInfo = row.getData(nonDateQueryColumn.getDBAliasColName());
				String catValue = cellInfo.getValue(); 

				// Also drops the literal text NULL in any letter case.
				if(catValue != null && !catValue.equalsIgnoreCase("NULL")) {
					indexVsCatval.put(index++, catValue);
				}

			}

		}

		return indexVsCatval;

	}

	/**
	 * Result rows are the dates shared by all kept criteria values in ascending order, and columns
	 * are criteria indexes. Example: if A has dates 1 to 7 and B has 2 to 8, both pass the
	 * six-date minimum, the shared dates are 2 to 7 and the matrix is 6x2 with A in column 0 and B
	 * in column 1.
	 */
	private double[][] getDataMatrix( InsightMeasure insightMeasure, InsightDimension criteriaDimension, InsightDimension dateDimension, InsightMeta insightMeta, Map<Integer, String> indexVsCatVal ) throws Exception {

		Map<String, TreeMap<Double, Double>> catVsDateVsMeasureVal = new HashMap<String, TreeMap<Double, Double>>();

		// Grouping by the raw date gives one aggregated measure value per date, using the function
		// InsightFinderUtil picks with SUM passed in.
		QueryColumn measQueryColumn = new QueryColumn( insightMeasure, InsightFinderUtil.getAggMeasureFunction( insightMeasure, QueryFunction.SUM ));
		QueryColumn rawDateQueryColumn = new QueryColumn( dateDimension, QueryFunction.ACTUAL );

		QueryColumn[] selectColumns = { measQueryColumn, rawDateQueryColumn };
		QueryColumn[] groupByColumns = { rawDateQueryColumn };

		// One query per criteria value, each filtered to rows equal to that value.
		for ( String filterValue: indexVsCatVal.values() ) {

			TreeMap<Double, Double> dateVsMeasureVal = new TreeMap<Double, Double>();

			FilterColumn<String> filterColumn = new FilterColumn<String>( criteriaDimension, FilterType.EQUAL, QueryFunction.ACTUAL );
			filterColumn.addFilterData( filterValue );

			List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();
			whereFilterColumns.add(filterColumn);	

			QueryData queryData = this.insightDBAPIImpl.getQueryData( selectColumns, 
					groupByColumns, 
					2, Sort.DESCENDING,
					whereFilterColumns.toArray(new FilterColumn[ whereFilterColumns.size() ]),
					null,
					MAX_OBSERVATIONS,
					this.dbProp,
					insightMeta,
					Boolean.FALSE);

			QueryRowData[] qr = queryData.getSQLRowData();
			// The TreeMap sorts by date whatever the row order; if a date appears twice, the put
			// from the lower row index runs last and wins.
			for( int i=qr.length-1;i>=0; i-- ) {
				QueryRowData queryRowData = qr[i];

				String dateCellInfo = queryRowData.getData(rawDateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measQueryColumn.getDBAliasColName()).getValue();

				if ( dateCellInfo != null && measCellInfo != null ) {

					// Both cells must hold numeric text; Double.valueOf throws
					// NumberFormatException otherwise, and it propagates out of
					// analyzeCriteriaCorrelation.
					Double date = Double.valueOf(dateCellInfo);
					Double measure = Double.valueOf(measCellInfo);

					dateVsMeasureVal.put(date, measure);		

				}


			}
			// Values with too few dates are left out of the intersection, so they cannot shrink
			// it.
			if( dateVsMeasureVal.keySet().size() < MIN_OBSERVATIONS ) {
				continue;// too few observations for this criteria value
			}
			catVsDateVsMeasureVal.put(filterValue, dateVsMeasureVal);
		}

		Double[] bestOrderedKeys = getBestIntersectingKeySet( catVsDateVsMeasureVal );

		if( bestOrderedKeys.length < MIN_OBSERVATIONS ) {
			return new double[0][0];
		}

		double[][] dataMatrix = new double[bestOrderedKeys.length][indexVsCatVal.size()];

		for ( int index = 0; index < indexVsCatVal.size(); index++ ) {

			String catVal = indexVsCatVal.get( index );

			Map<Double, Double> dateVsMeasure = catVsDateVsMeasureVal.get(catVal);

			// Columns of dropped criteria values stay at 0.0 in every row. For kept values every
			// shared date is a key of their map, so the get never returns null.
			if( dateVsMeasure != null ) {
				for( int i=0; i<bestOrderedKeys.length; i++ ) {
					dataMatrix[i][ index ] = dateVsMeasure.get( bestOrderedKeys[i] );
				}
			}

		}
		return dataMatrix;
	}

	/**
	 * Intersects the date sets of all entries: the first set is copied and each later one trims it
	 * with retainAll. The TreeSet keeps dates ascending, which fixes the row order of the matrix;
	 * an empty input map gives an empty array.
	 */
	private Double[] getBestIntersectingKeySet( Map<String, TreeMap<Double, Double>> catVsDateVsMeasureVal ) {

		TreeSet<Double> bestTreeSet = null;

		for (Map.Entry<String, TreeMap<Double, Double>> entry : catVsDateVsMeasureVal.entrySet()) {

			String key = entry.getKey();
			TreeMap<Double, Double> value = entry.getValue();

			Set<Double> dateSet = value.keySet();

			if( bestTreeSet == null) {
				bestTreeSet = new TreeSet<Double>();
				bestTreeSet.addAll(dateSet);
			} else {
				bestTreeSet.retainAll(dateSet);
			}

		}
		if( bestTreeSet != null ) {
			return bestTreeSet.toArray( new Double[bestTreeSet.size()] );
		} else {
			return new Double[0];
		}
	}

	/**
	 * Appends ce to the measure's list, creating the list on first use.
	 */
	private void addToMap(Map<InsightMeasure, List<CorrelatedEntity>> map, CorrelatedEntity ce, InsightMeasure insightMeasure) {

		if (map.containsKey(insightMeasure)) {
			List<CorrelatedEntity> list = map.get(insightMeasure);
			list.add(ce);
		} else {
			List<CorrelatedEntity> list = new ArrayList<CorrelatedEntity>();
			list.add(ce);
			map.put(insightMeasure, list);
		}

	}

	/**
	 * Ranks by magnitude, so a correlation of -0.9 comes before 0.8.
	 */
	private Comparator<CorrelatedEntity> getCorrelationComparator() {

		Comparator<CorrelatedEntity> comparator = new Comparator<CorrelatedEntity>() {

			@Override
			public int compare(CorrelatedEntity o1, CorrelatedEntity o2) {

				Double c1 = Math.abs( o1.getCorrelation() );
				Double c2 = Math.abs( o2.getCorrelation() );
				// Descending order of absolute correlation, compared exactly so the ordering stays
				// transitive.
				return Double.compare( c2, c1 );

			}
		};

		return comparator;

	}

	/**
	 * Used alone for Pearson and as the tie-breaker after magnitude for the other algorithms.
	 */
	private Comparator<CorrelatedEntity> getPValueComparator() {

		Comparator<CorrelatedEntity> comparator = new Comparator<CorrelatedEntity>() {

			@Override
			public int compare(CorrelatedEntity o1, CorrelatedEntity o2) {

				Double c1 = Math.abs( o1.getpValue() );
				Double c2 = Math.abs( o2.getpValue() );	

				if( c1 == null || c2 == null ) {
					return 0;
				}

				// Ascending order, so the smallest p-value ranks first.
				return Double.compare( c1, c2 );

			}
		};

		return comparator;

	}

	/**
	 * Each implementation receives the matrix with dates as rows and criteria values as columns;
	 * any enum constant not listed returns null.
	 */
	private AbstractCorrelationAlgorithm getCorrelationAlgorithm(CorrelationAlgorithm algo, double[][] data) {
		switch (algo) {
		case PEARSONS:
			return new PearsonsCorrelationImpl(data);
		case SPEARMANS: 
			return new SpearmansCorrelationImpl(data);
		case KENDALLS:
			return new KendallsCorrelationImpl(data);
		default:
			return null;
		}
	}

}

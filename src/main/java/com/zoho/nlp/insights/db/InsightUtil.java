package com.zoho.nlp.insights.db;

import com.zoho.nlp.computationengine.ComputationEngine;
import com.zoho.nlp.computationengine.PreLoadDataStatus;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.data.DataRowWise;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.ClusterDetails;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.configuration.InsightsOverallConfiguration;
import com.zoho.nlp.insights.correlation.PearsonsCorrelationImpl;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Helpers over the columns of an insight meta, and the data loads that change its date level.
 */
public class InsightUtil {

	/**
	 * Measure functions whose values can be summed up again after a load (so one load serves every
	 * grouping); any other function needs a load per grouping.
	 */
	private static final Set<Function> LINEAR_FUNCTIONS = Collections.unmodifiableSet(EnumSet.of(Function.SUM, Function.COUNT, Function.MAXIMUM, Function.MINIMUM));

	/**
	 * Date levels from the finest to the coarsest, as a date column is drilled up.
	 */
	private static final List<Function> DATE_DRILL_UP_LEVELS = Collections.unmodifiableList(Arrays.asList(Function.FULLDATE, Function.ABS_WEEK, Function.ABS_MONTH, Function.ABS_QUARTER, Function.YEAR));

	/**
	 * The dimensions, then the measures, in the order the insight tables lay out their columns.
	 * A null array adds nothing.
	 */
	public static List<InsightColumn> getColumns(InsightDimension[] dimensions, InsightMeasure[] measures) {
		List<InsightColumn> columns = new ArrayList<>();
		if (dimensions != null) {
			columns.addAll(Arrays.asList(dimensions));
		}
		if (measures != null) {
			columns.addAll(Arrays.asList(measures));
		}
		return columns;
	}

	/**
	 * The data provider's rows as query data: cell j of each row belongs to the j-th of the
	 * dimensions, then the measures, each read with the function a query on the insight table
	 * gives it (a measure its aggregate), so the cells are found under the same names. The
	 * criteria are already applied by the provider. Data that is not row-wise gives no rows.
	 */
	public static QueryData convertRAZDataToQueryData(InsightDimension[] dimensions, InsightMeasure[] measures, InsightCriteria[] criteria, RAZData razData) {
		QueryData queryData = new QueryData();
		if (!(razData instanceof DataRowWise)) {
			return queryData;
		}
		List<QueryColumn> queryColumns = new ArrayList<>();
		for (InsightColumn column : getColumns(dimensions, measures)) {
			QueryFunction function = InsightFinderUtil.getSQLFunction(column.getFunction());
			queryColumns.add(new QueryColumn(column, column instanceof InsightMeasure ? InsightFinderUtil.getAggMeasureFunction(column, function) : function));
		}
		for (String[] row : ((DataRowWise) razData).getData()) {
			QueryRowData rowData = new QueryRowData();
			for (int j = 0; j < row.length && j < queryColumns.size(); j++) {
				rowData.addData(new CellInfo<>(queryColumns.get(j), row[j]));
			}
			queryData.addRowData(rowData);
		}
		return queryData;
	}

	/**
	 * Adds to the request's database details each cluster the columns belong to that it does not
	 * list yet. Columns without a cluster are skipped.
	 */
	public static void addClusterDetails(DBDetails dbDetails, InsightDimension[] dimensions, InsightMeasure[] measures, InsightCriteria[] criteria) {
		Set<Long> clusterIds = new HashSet<>(Arrays.asList(dbDetails.getClusterIds()));
		List<InsightColumn> columns = getColumns(dimensions, measures);
		if (criteria != null) {
			columns.addAll(Arrays.asList(criteria));
		}
		for (InsightColumn column : columns) {
			Long clusterId = column != null ? column.getClusterID() : null;
			if (clusterId != null && clusterIds.add(clusterId)) {
				dbDetails.addClusterDetails(new ClusterDetails(clusterId));
			}
		}
	}

	/**
	 * The report's criteria followed by the focused ones (an explain-data request looks at the
	 * report narrowed to its focus). Null arrays add nothing.
	 */
	public static List<InsightCriteria> addInsightCriteria(InsightCriteria[] criteria, InsightCriteria[] focusedCriteria) {
		List<InsightCriteria> allCriteria = new ArrayList<>();
		if (criteria != null) {
			allCriteria.addAll(Arrays.asList(criteria));
		}
		if (focusedCriteria != null) {
			allCriteria.addAll(Arrays.asList(focusedCriteria));
		}
		return allCriteria;
	}

	/**
	 * True when a measure's function is not one of SUM, COUNT, MAXIMUM and MINIMUM (an average,
	 * say), so its values cannot be combined again after one load.
	 */
	public static boolean hasNonLinearFunctions(InsightMeta insightMeta) {
		for (InsightMeasure measure : insightMeta.getMeasures()) {
			if (measure.getFunction() != null && !LINEAR_FUNCTIONS.contains(measure.getFunction())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the load gave a single row, moves the meta's date dimensions one level down (a year to
	 * its quarters, say) where the column allows it, and loads the data again. Without such a
	 * dimension the given status is returned and the meta is left as it was.
	 */
	public static PreLoadDataStatus drillDownAndLoadData(InsightMeta insightMeta, PreLoadDataStatus preLoadDataStatus, InsightsOverallConfiguration insightsOverallConfiguration) throws NLPException {
		boolean changed = false;
		for (InsightDimension dimension : insightMeta.getDimensions()) {
			if (dimension.getColumnType() == ColumnType.DATE) {
				Function descendant = InsightFinderUtil.getAllowedDescendantDateFunction(dimension.getFunction(), dimension);
				if (descendant != null) {
					dimension.setFunction(descendant);
					changed = true;
				}
			}
		}
		return changed ? loadData(insightMeta, insightsOverallConfiguration) : preLoadDataStatus;
	}

	/**
	 * When the load gave too many rows, moves the meta's date dimensions one level up (days to
	 * weeks, weeks to months, months to quarters, quarters to years) where the column allows it,
	 * and loads the data again. Without such a dimension nothing is loaded and the status says no
	 * data was fetched.
	 */
	public static PreLoadDataStatus drillUpAndLoadData(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration) throws NLPException {
		boolean changed = false;
		for (InsightDimension dimension : insightMeta.getDimensions()) {
			if (dimension.getColumnType() == ColumnType.DATE) {
				int index = DATE_DRILL_UP_LEVELS.indexOf(dimension.getFunction());
				if (index >= 0 && index < DATE_DRILL_UP_LEVELS.size() - 1) {
					Function ancestor = DATE_DRILL_UP_LEVELS.get(index + 1);
					if (InsightColumnUtil.isOperationAllowedOnInsightColumn(ancestor, dimension)) {
						dimension.setFunction(ancestor);
						changed = true;
					}
				}
			}
		}
		return changed ? loadData(insightMeta, insightsOverallConfiguration) : new PreLoadDataStatus();
	}

	private static PreLoadDataStatus loadData(InsightMeta insightMeta, InsightsOverallConfiguration insightsOverallConfiguration) throws NLPException {
		ComputationEngine computationEngine = insightsOverallConfiguration.getComputationEngine();
		return computationEngine.preLoadData(ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(insightMeta.getMeasures()),
				ComputationEngineConversion.convertInsightDimToComputationDim(insightMeta.getDimensions()),
				ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(insightMeta.getCriteria()));
	}

	public static double[] getPrimitiveDoubleArr(List<Double> values) {
		return values.stream().mapToDouble(Double::doubleValue).toArray();
	}

	/**
	 * The Pearson correlation of every pair of columns of the data (one row per observation),
	 * as a square matrix with one row and column per data column.
	 */
	public static RealMatrix getCorrelationMatrix(double[][] data) {
		return new PearsonsCorrelationImpl(data).getCorrelationMatrix();
	}

}

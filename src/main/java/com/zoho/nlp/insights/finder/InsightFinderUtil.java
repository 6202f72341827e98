package com.zoho.nlp.insights.finder;

import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.WindowFunction;
import com.zoho.nlp.function.WindowFunctionHolder;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightChildMeta;
import com.zoho.nlp.insights.db.meta.InsightFormulaMeta;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Column helpers shared by the insight finders: SQL functions of column functions, date and
 * non-date dimensions, date drill-down levels and measure checks. The SQL rules match those the
 * computation engine applies to its own columns (SQLiteUtil).
 */
public class InsightFinderUtil {

	private static final Map<Function, QueryFunction> FUNCTION_VS_SQL_FUNCTION = new EnumMap<>(Function.class);
	private static final Map<QueryFunction, Function> SQL_FUNCTION_VS_FUNCTION = new EnumMap<>(QueryFunction.class);

	/**
	 * Date levels from the coarsest to the finest, as a date column is drilled down.
	 */
	private static final List<Function> DATE_DRILL_DOWN_LEVELS = Collections.unmodifiableList(Arrays.asList(Function.YEAR, Function.ABS_QUARTER, Function.ABS_MONTH, Function.ABS_WEEK, Function.FULLDATE));

	private static final Set<Function> SEASONAL_DATE_FUNCTIONS = Collections.unmodifiableSet(EnumSet.of(Function.QUARTER, Function.MONTH, Function.WEEK, Function.DAY,
			Function.HOUR, Function.WEEKDAY, Function.SEASONAL, Function.SEASONAL_MONTH, Function.SEASONAL_QUARTER, Function.SEASONAL_WEEK));

	private static final Set<ColumnType> MEASURE_COLUMN_TYPES = Collections.unmodifiableSet(EnumSet.of(ColumnType.NUMBER, ColumnType.POSITIVE_NUMBER, ColumnType.DECIMAL_NUMBER,
			ColumnType.CURRENCY, ColumnType.PERCENT, ColumnType.DURATION));

	static {
		// The computation engine's table (SQLiteUtil); its Function constants bear the same names
		for (Map.Entry<com.zoho.nlp.computationengine.data.Function, QueryFunction> entry : SQLiteUtil.getSQLFunctions().entrySet()) {
			Function function = Function.valueOf(entry.getKey().name());
			FUNCTION_VS_SQL_FUNCTION.put(function, entry.getValue());
			SQL_FUNCTION_VS_FUNCTION.put(entry.getValue(), function);
		}
	}

	/**
	 * The SQL function of a column function; null for a null function or one SQL cannot apply
	 * (for example RANGE), so callers skip such columns.
	 */
	public static QueryFunction getSQLFunction(Function function) {
		return function != null ? FUNCTION_VS_SQL_FUNCTION.get(function) : null;
	}

	/**
	 * The column function of a SQL function (DATE gives FULLDATE); null when there is none.
	 */
	public static Function getFunction(QueryFunction queryFunction) {
		return queryFunction != null ? SQL_FUNCTION_VS_FUNCTION.get(queryFunction) : null;
	}

	/**
	 * The aggregate that combines rows of a measure whose values are already aggregated: maxima by
	 * max and minima by min, every other measure by the requested function. Null when no function
	 * is requested.
	 */
	public static QueryFunction getAggMeasureFunction(InsightColumn measure, QueryFunction function) {
		if (function == null) {
			return null;
		}
		if (measure.getFunction() == Function.MAXIMUM) {
			return QueryFunction.MAX;
		}
		if (measure.getFunction() == Function.MINIMUM) {
			return QueryFunction.MIN;
		}
		return function;
	}

	/**
	 * The functions that group a date column by its period: its date function, followed by the
	 * given function unless that is null or ACTUAL. A column without a date function gets only the
	 * given function. Example: a MONTH column with MAX gives [MONTH, MAX].
	 */
	public static QueryFunction[] getDateGrpFunctions(InsightDimension dateColumn, QueryFunction function, DBProp dbProp, InsightMeta insightMeta) {
		QueryFunction dateFunction = getSQLFunction(dateColumn.getFunction());
		if (dateFunction == null || dateFunction.ordinal() < QueryFunction.YEAR.ordinal() || dateFunction.ordinal() > QueryFunction.WEEKDAY.ordinal()) {
			return new QueryFunction[] {function};
		}
		if (function == null || function == QueryFunction.ACTUAL) {
			return new QueryFunction[] {dateFunction};
		}
		return new QueryFunction[] {dateFunction, function};
	}

	/**
	 * Splits dimensions into DATE and non-DATE arrays (first and second), keeping their order.
	 * Dimensions without a column type are left out; a null array gives two empty arrays.
	 */
	public static Pair<InsightDimension[], InsightDimension[]> getDateAndNonDateDimIndeces(InsightDimension[] dimensions) {
		List<InsightDimension> dateDimensions = new ArrayList<>();
		List<InsightDimension> nonDateDimensions = new ArrayList<>();
		if (dimensions != null) {
			for (InsightDimension dimension : dimensions) {
				if (dimension != null && dimension.getColumnType() != null) {
					if (dimension.getColumnType() == ColumnType.DATE) {
						dateDimensions.add(dimension);
					} else {
						nonDateDimensions.add(dimension);
					}
				}
			}
		}
		return new Pair<>(dateDimensions.toArray(new InsightDimension[0]), nonDateDimensions.toArray(new InsightDimension[0]));
	}

	public static InsightDimension[] getNonDateDimensions(InsightDimension[] dimensions) {
		return getDateAndNonDateDimIndeces(dimensions).getSecond();
	}

	/**
	 * Splits date dimensions into those grouped by a seasonal function (first) and the others
	 * (second), keeping their order.
	 */
	public static Pair<InsightDimension[], InsightDimension[]> getSeasonalAndNonSeasonalDateDims(InsightDimension[] dateDimensions) {
		List<InsightDimension> seasonal = new ArrayList<>();
		List<InsightDimension> nonSeasonal = new ArrayList<>();
		if (dateDimensions != null) {
			for (InsightDimension dateDimension : dateDimensions) {
				if (isSeasonalDateFunction(dateDimension.getFunction())) {
					seasonal.add(dateDimension);
				} else {
					nonSeasonal.add(dateDimension);
				}
			}
		}
		return new Pair<>(seasonal.toArray(new InsightDimension[0]), nonSeasonal.toArray(new InsightDimension[0]));
	}

	/**
	 * True for the date functions that repeat every year (quarter, month, week, day, hour and
	 * weekday of the year, and the seasonal functions).
	 */
	public static boolean isSeasonalDateFunction(Function function) {
		return function != null && SEASONAL_DATE_FUNCTIONS.contains(function);
	}

	/**
	 * The next finer date level: YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK, FULLDATE. Null for
	 * FULLDATE, other functions and null.
	 */
	public static Function getDescendantDateFunction(Function dateFunction) {
		int index = DATE_DRILL_DOWN_LEVELS.indexOf(dateFunction);
		if (index < 0 || index == DATE_DRILL_DOWN_LEVELS.size() - 1) {
			return null;
		}
		return DATE_DRILL_DOWN_LEVELS.get(index + 1);
	}

	/**
	 * The date level finer than the one a date criterion is given in.
	 */
	public static Function getDescendantDateFunction(CriteriaType criteriaType) {
		return getDescendantDateFunction(getDateFunctionFromCriteriaType(criteriaType));
	}

	/**
	 * The next finer date level, when the column allows it; null otherwise.
	 */
	public static Function getAllowedDescendantDateFunction(Function dateFunction, InsightColumn dateColumn) {
		Function descendant = getDescendantDateFunction(dateFunction);
		if (descendant != null && InsightColumnUtil.isOperationAllowedOnInsightColumn(descendant, dateColumn)) {
			return descendant;
		}
		return null;
	}

	/**
	 * The date level of a date criterion (YEAR, ABS_QUARTER, ABS_MONTH, ABS_WEEK, FULLDATE,
	 * DATE_TIME); null for other criteria.
	 */
	public static Function getDateFunctionFromCriteriaType(CriteriaType criteriaType) {
		if (criteriaType == null) {
			return null;
		}
		switch (criteriaType) {
			case YEAR:
				return Function.YEAR;
			case ABS_QUARTER:
				return Function.ABS_QUARTER;
			case ABS_MONTH:
				return Function.ABS_MONTH;
			case ABS_WEEK:
				return Function.ABS_WEEK;
			case FULLDATE:
			case DATE:
				return Function.FULLDATE;
			case DATE_TIME:
				return Function.DATE_TIME;
			default:
				return null;
		}
	}

	/**
	 * True when the measure carries a window function other than NORMAL (running total, moving
	 * average and the like).
	 */
	public static boolean isWindowPresent(InsightMeasure measure) {
		WindowFunctionHolder windowFunctionHolder = measure.getWindowFunction();
		return windowFunctionHolder != null && windowFunctionHolder.getWindowFunctionType() != null
				&& windowFunctionHolder.getWindowFunctionType() != WindowFunction.NORMAL;
	}

	public static InsightMeasure[] getInsightMetaArr(InsightMeasure measure) {
		return new InsightMeasure[] {measure};
	}

	/**
	 * Column types whose values are numbers, so the column can be aggregated as a measure.
	 */
	public static Set<ColumnType> getMeasureColumnTypes() {
		return new LinkedHashSet<>(MEASURE_COLUMN_TYPES);
	}

	public static InsightType getInsightType(InsightMeta insightMeta) {
		if (insightMeta instanceof InsightChildMeta) {
			return InsightType.Child;
		}
		if (insightMeta instanceof InsightFormulaMeta) {
			return InsightType.Formula;
		}
		return InsightType.Parent;
	}

}

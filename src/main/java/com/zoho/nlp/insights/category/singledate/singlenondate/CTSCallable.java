/*
 * For one value of a non-date column, this code loads a measure's series grouped by date and
 * filtered to rows equal to that value, then derives trend, seasonality and forecast insights from
 * it. call() runs the query and reorders the rows oldest-first. It then asks a forecast API from
 * InsightTimeSeriesAPIFactory for the trend, season and forecast components. It falls back to a
 * local trend calculation when there are too few points, or when the API throws MLException or
 * NoClassDefFoundError. Results are kept in fields and read through getters once call() returns
 * the instance. The category labels are used in narration, so they must be set before call().
 */
package com.zoho.nlp.insights.category.singledate.singlenondate;

import com.zlabs.ml.wrapper.exception.MLException;
import com.zoho.nlp.criteria.CriteriaType;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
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
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.insights.narration.InsightNarrator;
import com.zoho.nlp.insights.narration.InsightsNarrationEngine;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.insights.timeseries.InsightForecastAPI;
import com.zoho.nlp.insights.timeseries.InsightForecastMeta;
import com.zoho.nlp.insights.timeseries.InsightTimeSeriesAPIFactory;
import com.zoho.nlp.insights.timeseries.TimeSeriesUtil;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.insights.timeseries.ZLabsForecastAPI;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.string.StringIndvCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * this class provides the structure for operation of a Time Series Callable
 */
class CTSCallable implements Callable {

	private Logger logger = null;

	private Insight trendInsight;
	private Insight seasonalityInsight;
	private Insight forecastInsight;
	/**
	 * Trend type paired with its percentage change; reset to null on each call and left null only
	 * if no trend path assigns it.
	 */
	private Pair<TrendType, Double> trendAndChangeInPercent;
	private String specificWorkSpace;
	private Language lang;
	private String countryCode;
	private String categoryLabel;
	private String subCategoryLabel;
	private InsightDBAPIInterface insightDBAPIImpl;
	private QueryColumn measureQueryColumn;
	private QueryColumn dateQueryColumn;
	private InsightColumn nonDateCol;
	private String filterValue;
	private Integer dataPointLimit;
	private DBProp dbProp;
	private InsightMeta insightMeta;

	/**
	 * True only when the factory returns a ZLabsForecastAPI; it is passed to forecast narration
	 * and is never set when the point count is too small.
	 */
	private boolean convertDate;

	private static final String TREND_KEY = "trend";
	private static final String SEASON_KEY = "season";
	/**
	 * Number of forecast points requested from the API factory.
	 */
	private static final int FORECAST_POINTS = 3;


	/**
	 * initialises the required variables for the call invoke
	 * @param insightDBAPIImpl the instance of the {@link InsightDBAPIInterface}
	 * @param measureQueryColumn the instance of the {@link QueryColumn}
	 * @param dateQueryColumn the instance of the {@link QueryColumn} for date
	 * @param nonDateCol the instance of the {@link InsightColumn}
	 * @param filterValue the filter value as string
	 * @param dataPointLimit the integer of point limit value
	 * @param dbProp the instance of the {@link DBProp}
	 * @param insightMeta the instance of the {@link InsightMeta}
	 */
	public CTSCallable(InsightDBAPIInterface insightDBAPIImpl, QueryColumn measureQueryColumn, QueryColumn dateQueryColumn, InsightColumn nonDateCol, String filterValue, Integer dataPointLimit, DBProp dbProp, InsightMeta insightMeta) {
		this.insightDBAPIImpl = insightDBAPIImpl;
		this.measureQueryColumn = measureQueryColumn;
		this.dateQueryColumn = dateQueryColumn;
		this.nonDateCol = nonDateCol;
		this.filterValue = filterValue;
		this.dataPointLimit = dataPointLimit;
		this.dbProp = dbProp;
		this.insightMeta = insightMeta;
		convertDate = false;
		logger = Logger.getLogger(CTSCallable.class.getName());
	}

	@Override
	public Object call() throws Exception {

		try{
			InsightMeasure measureCol;
			ArrayList<Long> dateVals;
			ArrayList<Double> values;
			measureCol = (InsightMeasure) measureQueryColumn.getInsightCol();

			// The measure and the date are selected, and the grouping is by date alone, so each
			// row holds one aggregated measure per date.
			QueryColumn[] selectColumns = new QueryColumn[] { measureQueryColumn, dateQueryColumn };
			QueryColumn[] groupByColumns = new QueryColumn[] { dateQueryColumn };
			FilterColumn<String> filterColumn = new FilterColumn<>(nonDateCol, FilterType.EQUAL, QueryFunction.ACTUAL);
			filterColumn.addFilterData(filterValue);
			List<FilterColumn> whereFilterColumns = new ArrayList<>();
			whereFilterColumns.add(filterColumn);


			// Rows come back sorted descending, with dataPointLimit passed as the cap; the loop
			// below reverses them.
			QueryData queryData = insightDBAPIImpl.getQueryData(selectColumns, groupByColumns, 2, Sort.DESCENDING, whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, dataPointLimit, dbProp, insightMeta, false);
			QueryRowData[] qr = queryData.getSQLRowData();
			dateVals = new ArrayList<>();
			values =  new ArrayList<>();

			// Walking from the last row to the first turns the descending result into oldest-first
			// order. Rows with a null date or measure are skipped, so dateVals and values stay the
			// same length and aligned by index.
			for (int i = qr.length-1; i >= 0 ; i--) {
				QueryRowData queryRowData = qr[i];
				String dateCellInfo = queryRowData.getData(dateQueryColumn.getDBAliasColName()).getValue();
				String measCellInfo = queryRowData.getData(measureQueryColumn.getDBAliasColName()).getValue();
				if(dateCellInfo == null || measCellInfo == null)
					continue;

				// The date cell is parsed as a Long and the measure as a Double; non-numeric text
				// throws NumberFormatException, which the outer catch wraps.
				dateVals.add(new Long(dateCellInfo));
				values.add(new Double(measCellInfo));
			}

			trendAndChangeInPercent = null;

			// Both the date column and nonDateCol are cast to InsightDimension; a column of
			// another type fails here and is wrapped as INSIGHT_FAILED.
			InsightForecastMeta insightForecastMeta = getInsightForecastMeta(measureCol, (InsightDimension) dateQueryColumn.getInsightCol(), (InsightDimension) nonDateCol, filterValue);

			try {

				InsightForecastAPI insightForecastAPI = InsightTimeSeriesAPIFactory.getInsightForecastAPI(FORECAST_POINTS, dbProp.getServiceContext());

				// The count must be strictly greater than the API's minimum. For example, with a
				// minimum of 10, exactly 10 points goes to the local trend path in the else
				// branch.
				if(dateVals.size() > insightForecastAPI.getMinInputDates()){

					this.convertDate = insightForecastAPI instanceof ZLabsForecastAPI;

				 	// The API's smoothed trend is preferred; when it returns null, the raw values
				 	// are used for the trend instead.
				 	double[] trend = insightForecastAPI.getTrendComponent(dateVals, values, insightForecastMeta);
					if(trend != null){
						trendAndChangeInPercent = TimeSeriesUtil.getTrendandChangeInPercent(measureCol, trend);
						
					}
					else{
						logger.log(Level.WARNING, "Trend Component is not deduced from ZLabs API");
						trendAndChangeInPercent = TimeSeriesUtil.getTrendandChangeInPercent(measureCol, ArrayUtils.toPrimitive(values.toArray(new Double[values.size()])));
					}

					double[] season = insightForecastAPI.getSeasonalityComponent(dateVals, values, insightForecastMeta);
					Integer seasonFrequency = insightForecastAPI.getSeasonality(dateVals, values, insightForecastMeta);

					// A seasonality insight needs both the seasonal component and its frequency;
					// if either is null, no seasonality insight is made.
					if(season != null && seasonFrequency != null){

						// Only the first cycle is kept: a frequency of 12 takes indexes 0 to 11.
						// Arrays.copyOfRange pads with 0.0 if season is shorter than the
						// frequency.
						double[] singleSeason = Arrays.copyOfRange(season, 0, seasonFrequency);
						
						Pair<Integer,Integer> seasonMaxAndMin = TimeSeriesUtil.getSeasonHighAndLow(singleSeason,seasonFrequency);
						
						if(seasonMaxAndMin != null){
							
							int maxIndex, minIndex;
							maxIndex = seasonMaxAndMin.getFirst();
							minIndex = seasonMaxAndMin.getSecond();
						
							Function dateFunction = dateQueryColumn.getInsightCol().getFunction();						
							InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue, measureCol, (InsightDimension) nonDateCol, insightMeta, categoryLabel, subCategoryLabel, dbProp);
							// Indexes are shifted to 1-based positions, so a high at index 0 is
							// narrated as position 1.
							seasonalityInsight = InsightNarrator.getSeasonalityInsight(measureCol, dateFunction, seasonFrequency, maxIndex+1, minIndex+1, insightGroup, dbProp.getInsightConfiguration());
						}
						else {
							logger.log(Level.WARNING, "Seasonal Frequency Doesn't match with Seasonality");
						}

					}

					ForecastResult forecastResult = insightForecastAPI.getForecastComponent(dateVals, values, insightForecastMeta);
					if(forecastResult != null && forecastResult.hasResult()){
						InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue, measureCol, (InsightDimension) nonDateCol, insightMeta, categoryLabel, subCategoryLabel, dbProp);
						Function dateFunction = dateQueryColumn.getInsightCol().getFunction();						
						// The base for the forecast change skips the points the API ignores: with
						// 20 values and 2 ignored, it reads index 17.
						Double lastValue = getLastDisplayedValue(values, insightForecastAPI.getNoPointsIgnored());

						// The change percentage must be computed against lastValue before the
						// forecast is narrated.
						forecastResult.computeChangePct(lastValue);

						forecastInsight = InsightNarrator.getForecastInsight(measureCol, dateFunction, lastValue, forecastResult, convertDate, insightGroup, dbProp.getInsightConfiguration());
					}

				} else { // if input size is small
					trendAndChangeInPercent = TimeSeriesUtil.getTrendandChangeInPercent(measureCol, ArrayUtils.toPrimitive(values.toArray(new Double[values.size()])));
				}

			}
			catch(MLException e) {
				logger.log(Level.WARNING, "Not Using ZLabs API for Trend");
				/** Revert to local trend analyser */
				trendAndChangeInPercent = TimeSeriesUtil.getTrendandChangeInPercent(measureCol, ArrayUtils.toPrimitive(values.toArray(new Double[values.size()])));
			}
			catch(NoClassDefFoundError e){
				logger.log(Level.WARNING, "Not Using ZLabs API for Trend");
				/** Revert to local trend analyser */
				trendAndChangeInPercent = TimeSeriesUtil.getTrendandChangeInPercent(measureCol, ArrayUtils.toPrimitive(values.toArray(new Double[values.size()])));
			}

			// A trend insight is narrated only for a known trend type, never for null or UNKNOWN.
			if(trendAndChangeInPercent!=null){
				TrendType trend = trendAndChangeInPercent.getFirst();
				if(trend != null && trend != TrendType.UNKNOWN){
					InsightGroup insightGroup = new InsightsNarrationEngine().getCriteriaInsightGroup(filterValue, measureCol, (InsightDimension) nonDateCol, insightMeta, categoryLabel, subCategoryLabel, dbProp);
					trendInsight = InsightNarrator.getTrendInsight(measureCol, trend, insightGroup, dbProp.getInsightConfiguration());
				}
			}

		}  catch (Exception ex) {
			throw new NLPException(InsightExceptions.INSIGHT_FAILED, ex);
		}

		// Returning the instance lets the caller read all results through the getters on the
		// Future's value.
		return this;

	}

	/*
	 * Getters and setters for the computed results and labels
	 */

	public Insight getTrendInsight() {
		return trendInsight;
	}
	public Insight getSeasonalityInsight() {
		return seasonalityInsight;
	}
	public Insight getForecastInsight() {
		return forecastInsight;
	}

	public Pair<TrendType, Double> getTrendAndChangeInPct(){
		return trendAndChangeInPercent;
	}

	/**
	 * Returns the filter value that selected this series' rows.
	 */
	public String getCriteria() {
		return filterValue;
	}

	/**
	 * Read when insight groups are built inside call(), so it only takes effect if set beforehand.
	 */
	public void setCategoryLabel(String categoryLabel){
		this.categoryLabel = categoryLabel;
	}

 	public void setSubCategoryLabel(String subCategoryLabel){
		this.subCategoryLabel = subCategoryLabel;
	}

 	/*
 	 * Helper functions for construction of the forecast meta and criteria
 	 */

	private InsightForecastMeta getInsightForecastMeta(InsightMeasure measureCol, InsightDimension dateCol, InsightDimension nonDateCol, String filterValue) {

		// The criterion mirrors the SQL equality filter, so the forecast meta describes the same
		// slice of data that was queried.
		InsightCriteria insightCriteria = constructInsightCriteria(nonDateCol, filterValue);
		return new InsightForecastMeta(measureCol, dateCol, new InsightCriteria[] { insightCriteria });
	}

	private InsightCriteria constructInsightCriteria(InsightDimension nonDateCol, String filterValue) {

		Long clusterId = nonDateCol.getClusterID();
		Long tableID = nonDateCol.getTableID();
		Long columnId = nonDateCol.getColumnID();
		String tableName = nonDateCol.getTableName();
		String columnName = nonDateCol.getColumnName();
		ColumnType columnType = nonDateCol.getColumnType();
		Function function = nonDateCol.getFunction();

		// An included EQUALS string criterion on filterValue, matching the FilterType.EQUAL filter
		// used in the query.
		CriteriaType criteriaType = CriteriaType.INDIVIDUAL_VALUES;
		StringCriteria standardCriteria = new StringCriteria();
        StringIndvCriteria stringIndvCriteria = new StringIndvCriteria();
        stringIndvCriteria.setStringValue(filterValue);
        stringIndvCriteria.setCriteriaIncluded(true);
        stringIndvCriteria.setStringIndvCriteriaType(StringIndvCriteria.StringIndvCriteriaType.EQUALS);
        standardCriteria.setStringCriteria(new StringIndvCriteria[] { stringIndvCriteria });
        Boolean isCriteriaIncluded = true;

		InsightCriteria insightCriteria = new InsightCriteria(clusterId, tableID, columnId, tableName, columnName, columnType, function, criteriaType, standardCriteria, isCriteriaIncluded);
		insightCriteria.setCriteriaValues(new String[]{filterValue});

		return insightCriteria;
	}

	/**
	 * Needs values.size() greater than noPointsIgnored; otherwise the index is negative and get()
	 * throws IndexOutOfBoundsException.
	 */
	private Double getLastDisplayedValue(ArrayList<Double> values, int noPointsIgnored) {
		return values.get(values.size() - (noPointsIgnored + 1));
	}

}

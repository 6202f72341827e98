/*
 * Computes SUM aggregates of a measure, either over all data or separately for each configured
 * category value of a group dimension. Each path builds one SUM select column, runs it through the
 * data processor (or, for the whole-measure path with child tables involved, through the data
 * operator), and reads the single result row back as a Double. When a date column is given,
 * DateEngine supplies start and end dates that become a string range. The value, range and an
 * OngoingDateDetails are wrapped in Aggregate objects. All collaborators come from the constructor
 * and are shared by every call.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.Aggregate;
import com.zoho.nlp.computationengine.CategoryAggregate;
import com.zoho.nlp.computationengine.Date;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
import com.zoho.nlp.computationengine.helper.ComputationColumnUtil;
import com.zoho.nlp.data.RAZData;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no mutable state beyond the constructor arguments, so one instance can serve repeated
 * getSum calls.
 */
public class SumEngine {

	private final Meta meta;
	private final CEDataProcessor dataProcessor;
	private final CEConfiguration cNEngineConfiguration;
	private final CEDataOperator cEDataOperator;
	private final CEInmemoryDataCache cEDataCache;
	private final DBDetails dBDetails;
	/**
	 * Only used when child tables are involved, where it is handed to the data operator.
	 */
	private final Object serviceContext;
	
	private static final Logger LOGGER = Logger.getLogger(SumEngine.class.getName());

	public SumEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator,
			CEInmemoryDataCache cEDataCache, DBDetails dBDetails, Object serviceContext) {
		this.meta = meta;
		this.dataProcessor = dataProcessor;
		this.cNEngineConfiguration = cNEngineConfiguration;
		this.cEDataOperator = cEDataOperator;
		this.cEDataCache = cEDataCache;
		this.dBDetails = dBDetails;
		this.serviceContext = serviceContext;
	}

	/** Returns the SUM aggregate sql value of the given measure column or null
	 * @param measureCol
	 * @return
	 * @throws NLPException
	 */
	private Double getSum(ComputationMeasure measureCol) throws NLPException {

		// columns to display in result (could be measure columns also)
		LOGGER.log(Level.INFO, "Sum Engine : getSum() call");
		
		List<QueryColumn> queryColList = new ArrayList<>();
		// SQLiteUtil chooses the aggregate function from the measure and the requested SUM, and
		// the measure paired with it is the only select column.
		QueryFunction sqlMeaAggFun = SQLiteUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM);
		QueryColumn queryColSum = new QueryColumn(measureCol, sqlMeaAggFun);
		queryColList.add(queryColSum);
		
		QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
		// Maps each display column name to its query column; the name is later used to find the
		// cell in the result row.
		Map<String, QueryColumn> dispColVSQueryColumn = SQLiteUtil.getDispColVSQueryCol(selectColumns);

		// get data with user filter
		QueryData queryData = null;
		try {
			// A null configuration falls through to the data processor. The child-table branch
			// asks the operator for all of meta's measures with no dimensions and meta's criteria,
			// then converts the RAZData into QueryData shaped by the select columns.
			if (cNEngineConfiguration != null && cNEngineConfiguration.isChildTableInvolved()) {
				RAZData razData = cEDataOperator.getDataIfChildTableInvolved(meta.getMeasures(), new ComputationDimension[0], meta.getCriteria(), dBDetails, serviceContext, cEDataCache);
				queryData = ComputationColumnUtil.convertRAZDataToQueryData(selectColumns, razData);
			} else {
				// Only the select columns and the processor config are passed; every grouping,
				// filter and ordering argument is null, so one summary row is expected.
				queryData = dataProcessor.getQueryData(selectColumns, null, null, null, null, null,
						null, ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
			}
		} catch (NLPException ne) {
			// NLPException passes through unchanged, while any other exception is wrapped as
			// COMPUTATION_ENGINE_CALCULATION_FAILED so callers handle one exception type.
			throw ne;
		} catch (Exception e) {
			throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
		}
		LOGGER.log(Level.INFO, "Sum Engine - getSum(): queryData successful");
		QueryRowData[] rowDataArr = queryData.getSQLRowData();
		
		// Exactly one row is accepted; zero rows, several rows or a null array all end in a null
		// result.
		if ((rowDataArr != null) && (rowDataArr.length == 1)) {
			QueryRowData rowData = rowDataArr[0];

			for (Iterator<Map.Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry<String, QueryColumn> entry = iterator.next();
				String dispCol = entry.getKey();
				QueryColumn queryCol = entry.getValue();

				CellInfo cellInfo = rowData.getData(dispCol);
				String aggValStr = cellInfo.getValue();
				// getNumericVal only acts as a check that the cell holds a number; the returned
				// value is parsed again from the string, for example "12.5" becomes 12.5. With a
				// single select column, the loop returns on its only entry.
				Numeric aggVal = SQLiteUtil.getNumericVal(queryColSum, aggValStr);

				if (aggVal != null) {
					return Double.parseDouble(aggValStr);
				}
			}
		}
		// Reached when the row count is not one or the cell is not numeric.
		return null;
	}

	/** Returns the sum of the measure, along with the start and end dates
	 * of the given dimension as time-range when it is a date column.
	 * @param measure
	 * @param dimension
	 * @return
	 * @throws NLPException
	 * @throws Exception
	 */
	public Aggregate getSum(ComputationMeasure measure, ComputationDimension dimension) throws NLPException, Exception {
		try {
			// The sum may be null and is passed to Aggregate unchanged.
			Double sum = getSum(measure);
			Pair<String, String> range = null;
			// Only a DATE dimension yields a range; a null or non-date dimension leaves the range
			// null.
			if (dimension != null && dimension.getColumnType() == ColumnType.DATE) {
				DateEngine dateEngine = new DateEngine(meta, dataProcessor, cEDataOperator, cEDataCache, cNEngineConfiguration);
				// With null group column and value, the dates cover the whole data rather than one
				// category.
				Date date = dateEngine.getStartEndDates(dimension, measure, null, null);
			
				// A range is built only when both dates exist, using their toString forms.
				if (date != null && date.getStartDate() != null && date.getEndDate() != null) {
					range = new Pair<>(date.getStartDate().toString(), date.getEndDate().toString());
				}
			}
			
			// The ongoing-date flag mirrors the configuration's exclusion setting and is false
			// when there is no configuration.
			return new Aggregate(sum, range, meta, new OngoingDateDetails(false, cNEngineConfiguration != null && cNEngineConfiguration.isOngDateExcluded(), null));
		} catch (NLPException ne) {
			throw ne;
		} catch (Exception e) {
			throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
		}
	}

	/** Sum of the measure for each category value of the group dimension.
	 * If a date column is provided, the time-range of each category is returned in its aggregate.
	 * Returns null when no category has a value.
	 * 
	 * @param measureCol
	 * @param dateCol
	 * @param groupDimension
	 * @param categoryConfiguration
	 * @return
	 * @throws NLPException
	 * @throws Exception
	 */
	public CategoryAggregate getSum(ComputationMeasure measureCol, ComputationDimension dateCol, ComputationDimension groupDimension, CategoryConfiguration categoryConfiguration) throws NLPException, Exception {
		LOGGER.log(Level.INFO, "Sum Engine : CategoryAggregate call");
		// LinkedHashMap keeps categories in the order getCategoryValues returns them. A repeated
		// value overwrites its entry but keeps its first position.
		Map<String, Aggregate> categoryAggregateMap = new LinkedHashMap<>();

		for (String enumVal : categoryConfiguration.getCategoryValues()) {
			FilterColumn<String> filterColumn = null;
			// A DATE group dimension is compared through the date grouping functions SQLiteUtil
			// derives from it. Other types are compared on their actual values.
			if (groupDimension.getColumnType() == ColumnType.DATE) {
				QueryFunction[] dateFunctions = SQLiteUtil.getDateGrpFunctions(groupDimension, QueryFunction.ACTUAL);
				filterColumn = new FilterColumn<String>(groupDimension, FilterType.EQUAL, dateFunctions);
			} else {
				filterColumn = new FilterColumn<String>(groupDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
			}

			// Each pass filters on a single category value with EQUAL, so each query returns the
			// sum for that category alone.
			filterColumn.addFilterData(enumVal);
			
			List<FilterColumn> whereFilterColumns = new ArrayList<>();
			whereFilterColumns.add(filterColumn);

			List<QueryColumn> queryColList = new ArrayList<>();
			QueryFunction sqlMeaAggFun = SQLiteUtil.getAggMeasureFunction(measureCol, QueryFunction.SUM);
			QueryColumn queryColSum = new QueryColumn(measureCol, sqlMeaAggFun);
			queryColList.add(queryColSum);

			QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
			Map<String, QueryColumn> dispColVSQueryColumn = SQLiteUtil.getDispColVSQueryCol(selectColumns);

			// get data filtered on the current category value
			QueryData queryData = null;
			try {
				// This path always queries the data processor and does not check the child-table
				// setting.
				queryData = dataProcessor.getQueryData(selectColumns, null, null, null,
						whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, null, 
						ComputationUtil.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));

			} catch (NLPException ne) {
				throw ne;
			} catch (Exception e) {
				throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
			}
			LOGGER.log(Level.INFO, "Sum Engine - CategoryAggregate: queryData successful");
			QueryRowData[] rowDataArr = queryData.getSQLRowData();
			
			// A category whose query gives no single row, or a non-numeric sum, is left out of the
			// map.
			if ((rowDataArr != null) && (rowDataArr.length == 1)) {
				QueryRowData rowData = rowDataArr[0];

				for (Iterator<Map.Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, QueryColumn> entry = iterator.next();
					String dispCol = entry.getKey();
					QueryColumn queryCol = entry.getValue();

					CellInfo cellInfo = rowData.getData(dispCol);
					String aggValStr = cellInfo.getValue();
					Numeric aggVal = SQLiteUtil.getNumericVal(queryColSum, aggValStr);

					if (aggVal != null) {
						Pair<String, String> range = null;

						if (dateCol != null && dateCol.getColumnType().equals(ColumnType.DATE)) {
							DateEngine dateEngine = new DateEngine(meta, dataProcessor, cEDataOperator, cEDataCache, cNEngineConfiguration);
							// The date range is restricted to rows where the group dimension
							// equals the current category value.
							Date date = dateEngine.getStartEndDates(dateCol, measureCol, groupDimension, enumVal);

							if (date != null && date.getStartDate() != null && date.getEndDate() != null) {
								range = new Pair<>(date.getStartDate().toString(), date.getEndDate().toString());
							}
						}
						// The value is parsed from the cell string, as in the whole-measure path.
						categoryAggregateMap.put(enumVal, new Aggregate(Double.parseDouble(aggValStr), range, meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null)));
					}
				}
			}
		}
		
		// For example, if none of three category queries returns a numeric row, the map stays
		// empty and null is returned instead of an empty CategoryAggregate.
		if (categoryAggregateMap.size() > 0) {
			return new CategoryAggregate(meta, new OngoingDateDetails(false, cNEngineConfiguration.isOngDateExcluded(), null), categoryAggregateMap);
		}

		return null;
	}

}

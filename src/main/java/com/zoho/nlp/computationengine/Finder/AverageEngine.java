/*
 * Computes the average of a measure for listed category values of a group dimension, plus one
 * extra aggregate, and returns both as an AverageCategoryAggregate. The constructor stores the
 * collaborators, and getAverage passes them to ComputationUtil.getDataProcessorConfig for each
 * dataProcessor.getQueryData call. Every query has no grouping columns, so each result is read
 * from its first row. The configuration's exclude flag selects one of two paths. The exclude path
 * runs one AVERAGE query over rows outside the listed values; otherwise each value gets an
 * unfiltered SUM query and an AVERAGE query restricted to that value.
 */
package com.zoho.nlp.computationengine.Finder;

import com.zoho.nlp.computationengine.Average;
import com.zoho.nlp.computationengine.AverageCategoryAggregate;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.CategoryConfiguration;
import com.zoho.nlp.computationengine.data.ColumnType;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.datahandler.SQLiteUtil;
import com.zoho.nlp.computationengine.dataoperator.CEDataOperator;
import com.zoho.nlp.computationengine.dataprocessor.CEDataProcessor;
import com.zoho.nlp.computationengine.dataprocessor.util.CellInfo;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.FilterType;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryColumn;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryData;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryFunction;
import com.zoho.nlp.computationengine.dataprocessor.util.QueryRowData;
import com.zoho.nlp.computationengine.exception.ComputationEngineExceptions;
import com.zoho.nlp.computationengine.helper.CEInmemoryDataCache;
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
 * Average Finder Class
 *
 */
public class AverageEngine
{

	/** The meta. */
	private final Meta						meta;
	
	/** The data processor.*/
	private final CEDataProcessor			dataProcessor;
	
	/** The c NEngine configuration. */
	private final CEConfiguration			cNEngineConfiguration;
	
	/** The c E data operator. */
	private final CEDataOperator			cEDataOperator;
	
	/** The c E data cache. */
	private final CEInmemoryDataCache		cEDataCache;
	
	/** The db details. */
	private final DBDetails				dBDetails;
	
	/** The service context. */
	private final Object					serviceContext;
	
	/** The Constant LOGGER. */
	private static final Logger LOGGER = Logger.getLogger(SumEngine.class.getName());
	
	/**
	 * Instantiates a new average engine.
	 *
	 * @param meta the meta
	 * @param dataProcessor the data processor
	 * @param cNEngineConfiguration the c NLP engine configuration
	 * @param cEDataOperator the c E data operator
	 * @param cEDataCache the c E data cache
	 * @param dBDetails the db details
	 * @param serviceContext the service context
	 */
	public AverageEngine(Meta meta, CEDataProcessor dataProcessor, CEConfiguration cNEngineConfiguration, CEDataOperator cEDataOperator,
			CEInmemoryDataCache cEDataCache, DBDetails dBDetails, Object serviceContext)
	{
		// The stored references are shared by every query that getAverage builds.
		this.meta = meta;
		this.dataProcessor = dataProcessor;
		this.cNEngineConfiguration = cNEngineConfiguration;
		this.cEDataOperator = cEDataOperator;
		this.cEDataCache = cEDataCache;
		this.dBDetails = dBDetails;
		this.serviceContext = serviceContext;
	}

	/**
	 * Gets the category aggregate for Average.
	 *
	 * @param measureCol the measure col
	 * @param dateCol the date col
	 * @param groupDimension the group dimension
	 * @param categoryConfiguration the category configuration
	 * @return the average category aggregate
	 * @throws NLPException 
	 * @throws Exception the exception
	 */
	public AverageCategoryAggregate getAverage(ComputationMeasure measureCol, ComputationDimension dateCol, ComputationDimension groupDimension,
			CategoryConfiguration categoryConfiguration) throws NLPException, Exception

	{
		LOGGER.log(Level.INFO, "Average Engine : CategoryAggregate call");

		// Insertion order follows the category values; a repeated value replaces its earlier entry
		// but keeps the first position.
		Map<String, Average>	categoryAggregateMap		= new LinkedHashMap<String, Average>();
		List<QueryColumn>				queryColList				= new ArrayList<QueryColumn>();

		// queryColAvg is reused later as the parsing reference for each category result.
		QueryFunction					sqlMeaAggFun				= SQLiteUtil.getAggMeasureFunction(measureCol, SQLiteUtil.getSQLFunction(Function.AVERAGE));
		QueryColumn						queryColAvg					= new QueryColumn(measureCol, sqlMeaAggFun);
		queryColList.add(queryColAvg);
		QueryColumn[] selectColumns = queryColList.toArray(new QueryColumn[queryColList.size()]);
		// Keys are display column names, which are used below to look up cells in each result row.
		Map<String, QueryColumn> dispColVSQueryColumn = SQLiteUtil.getDispColVSQueryCol(selectColumns);
		// Stays null unless a query returns data; the final return depends on it.
		String otherAverageAggregate = null;
		List<FilterColumn> whereFilterColumnsForOtherAvg = new ArrayList<FilterColumn>();
	    QueryData otherAverageAggregateData = null;
	    
	    // This branch fills only otherAverageAggregate, so categoryAggregateMap stays empty.
	    if (categoryConfiguration.isExcludeCategoryValues())
		{
	    	
	    	// One NOT_EQUAL filter carries every listed value; with values A and B, the query
	    	// averages the measure over rows whose group value is neither A nor B.
	    	FilterColumn filterColumn = new FilterColumn<>(groupDimension, FilterType.NOT_EQUAL, QueryFunction.ACTUAL);
			for (String enumVal : categoryConfiguration.getCategoryValues())
			{
				
				filterColumn.addFilterData(enumVal);

			}
			whereFilterColumnsForOtherAvg.add(filterColumn);
			try
			{
			
				otherAverageAggregateData = dataProcessor.getQueryData(queryColList.toArray(new QueryColumn[0]), null, null, null,
						whereFilterColumnsForOtherAvg.toArray(new FilterColumn[whereFilterColumnsForOtherAvg.size()]), null, null, ComputationUtil
								.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
			
				if (otherAverageAggregateData != null)
				{
					QueryRowData[] qryRowData = otherAverageAggregateData.getSQLRowData();
	
					// Has no grouping columns, so the single aggregate sits in row zero under the
					// AVERAGE column's DB alias.
					CellInfo meaCellInfo = qryRowData[0].getData(queryColList.get(0).getDBAliasColName());
					otherAverageAggregate = meaCellInfo.getValue();
					
				}
			}
			catch (NLPException ne)
			{
				// NLPException is rethrown unchanged so its own code survives; any other exception
				// is wrapped as a calculation failure.
				throw ne;
			}
			catch (Exception e)
			{
				throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
			}

	    	
	    }

	    else
	    {
	    		// Each category value gets its own SUM query and its own filtered AVERAGE query.
	    		for (String enumVal : categoryConfiguration.getCategoryValues())
			{
				QueryFunction sqlMeaAggFunForOtherAvg = SQLiteUtil.getAggMeasureFunction(measureCol, SQLiteUtil.getSQLFunction(Function.SUM));
				QueryColumn queryColSum = new QueryColumn(measureCol, sqlMeaAggFunForOtherAvg);
				List<QueryColumn> queryColForOtherAvgList = new ArrayList<QueryColumn>();
				queryColForOtherAvgList.add(queryColSum);

				// queryColList also holds exactly one column, so the array fits this list.
				QueryColumn[] selectColumnsForOtherAvg = queryColForOtherAvgList.toArray(new QueryColumn[queryColList.size()]);
				
				try
				{
					// whereFilterColumnsForOtherAvg is empty on this path, so the SUM spans every
					// row the processor sees. The same query repeats for each value, and the last
					// result is kept.
					otherAverageAggregateData = dataProcessor.getQueryData(selectColumnsForOtherAvg, null, null, null,
							whereFilterColumnsForOtherAvg.toArray(new FilterColumn[whereFilterColumnsForOtherAvg.size()]), null, null, ComputationUtil
									.getDataProcessorConfig(meta, cNEngineConfiguration, cEDataOperator, cEDataCache));
				
				}
				catch (NLPException ne)
				{
					throw ne;
				}
				catch (Exception e)
				{
					throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
				}
			
				if (otherAverageAggregateData != null)
				{
					QueryRowData[] qryRowData = otherAverageAggregateData.getSQLRowData();
	
					CellInfo meaCellInfo = qryRowData[0].getData(queryColSum.getDBAliasColName());
					otherAverageAggregate = meaCellInfo.getValue();
				}
	
				FilterColumn<String> filterColumn = null;
				// DATE group columns are compared through the date grouping functions from
				// SQLiteUtil; other columns are compared by their ACTUAL value.
				if (groupDimension.getColumnType() == ColumnType.DATE)
				{
					QueryFunction[] dateFunctions = SQLiteUtil.getDateGrpFunctions(groupDimension, QueryFunction.ACTUAL);
					filterColumn = new FilterColumn<>(groupDimension, FilterType.EQUAL, dateFunctions);
					filterColumn.addFilterData(enumVal);
				}
				else
				{
					filterColumn = new FilterColumn<>(groupDimension, FilterType.EQUAL, QueryFunction.ACTUAL);
				}
				// The value is added here for every column type.
				filterColumn.addFilterData(enumVal);
	
				List<FilterColumn> whereFilterColumns = new ArrayList<FilterColumn>();
				whereFilterColumns.add(filterColumn);
	
				QueryData queryData = null;
				try
				{
					// selectColumns holds only the AVERAGE column, so the result is the measure's
					// average over rows that match enumVal.
					queryData = dataProcessor.getQueryData(selectColumns, null, null, null,
							whereFilterColumns.toArray(new FilterColumn[whereFilterColumns.size()]), null, null, ComputationUtil.getDataProcessorConfig(meta,
									cNEngineConfiguration, cEDataOperator, cEDataCache));
				}
				catch (NLPException ne)
				{
					throw ne;
				}
				catch (Exception e)
				{
					throw new NLPException(ComputationEngineExceptions.COMPUTATION_ENGINE_CALCULATION_FAILED, e);
				}
				LOGGER.log(Level.INFO, "Average Engine - CategoryAggregate: queryData successful");
				QueryRowData[] rowDataArr = queryData.getSQLRowData();
	
				// Exactly one row is accepted; zero rows, several rows or a null array leave
				// enumVal out of the map.
				if (rowDataArr != null && rowDataArr.length == 1)
				{
	
					QueryRowData rowData = rowDataArr[0];
	
					// dispColVSQueryColumn was built from the single AVERAGE column, so this loop
					// normally runs once; every pass writes under the same enumVal key.
					for (Iterator<Map.Entry<String, QueryColumn>> iterator = dispColVSQueryColumn.entrySet().iterator(); iterator.hasNext();)
					{
						Map.Entry<String, QueryColumn>	entry	    = iterator.next();
						String									dispCol	    = entry.getKey();
						QueryColumn								queryCol    = entry.getValue();
	
						CellInfo								cellInfo    = rowData.getData(dispCol);
						String									aggValStr   = cellInfo.getValue();
						// A null Numeric skips the value. The stored Double is parsed again from
						// the raw string, not taken from aggVal.
						Numeric									aggVal	    = SQLiteUtil.getNumericVal(queryColAvg, aggValStr);
						if (aggVal != null)
						{
	
							// Ongoing-date details are built with a false first flag and the
							// configuration's isOngDateExcluded setting.
							categoryAggregateMap.put(enumVal, new Average(Double.parseDouble(aggValStr), null, meta, new OngoingDateDetails(false, cNEngineConfiguration
									.isOngDateExcluded(), null)));
						}
					}
				}
			}
		}
	    
	    
	    

		// Null is returned only when no category average was stored and no other aggregate was
		// read, for example on the exclude path when the query yields null data.
		if (categoryAggregateMap.size() <= 0 && otherAverageAggregate == null)
		{
			return null;
		}
        // The other aggregate is converted from its cell string to a double here.
        return new AverageCategoryAggregate(meta, categoryAggregateMap, Double.parseDouble(otherAverageAggregate));
	}
}

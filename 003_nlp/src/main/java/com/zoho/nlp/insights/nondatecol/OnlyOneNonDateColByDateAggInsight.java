/*
 * Accumulates, for each measure column and each value of the non-date (category) column, running
 * statistics across query result rows: the min and max (each paired with the date of the row where
 * it was first seen), the sum, the running average and the row count. The constructor registers
 * every measure alias with an empty category map and records all columns in selectCols, so aliases
 * can later be mapped back to QueryColumn objects. analyze walks the rows, picks out the category,
 * date and measure cells by alias, and passes each row that has both a category and a date to
 * updateAggInsights. getOnlyOneNonDateColByDateAggInsightHolders is called afterwards to turn the
 * accumulated slots into holder arrays, skipping categories whose min equals max.
 */
package com.zoho.nlp.insights.nondatecol;

import com.zoho.nlp.datastructure.BidirectionalMap;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.QueryColumn;
import com.zoho.nlp.insights.dataholder.CellInfo;
import com.zoho.nlp.insights.dataholder.QueryData;
import com.zoho.nlp.insights.db.QueryRowData;
import com.zoho.nlp.insights.db.inmemory.sqlite.InsightSQLiteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class OnlyOneNonDateColByDateAggInsight
{
	/**
	 * Keyed first by measure alias, then by category value; each inner value is the five-slot
	 * array whose layout is given by the index fields below.
	 */
	private Map<String, Map<String, Object[]>> categoryVSAggInsights;
	/**
	 * Holds the alias-to-column pairs of all measures plus the date and non-date columns; used to
	 * recover the QueryColumn for numeric parsing and as the key of the result map.
	 */
	private BidirectionalMap<String, QueryColumn> selectCols;
	
	private QueryColumn[] measureColumns;
	private QueryColumn dateColumn;
	private QueryColumn nonDateColumn;
	
	/**
	 * Slot positions in each category's Object[5]. The min and max slots hold {Numeric, Long date}
	 * pairs; the sum and agg slots hold Numeric; the count slot holds the Integer row count.
	 */
	private int minValIndex = 0;
	private int maxValIndex = 1;
	private int sumValIndex = 2;
	private int aggValIndex = 3;
	private int countValIndex = 4;
	
	private static final Logger LOGGER = Logger.getLogger(OnlyOneNonDateColByDateAggInsight.class.getName());
	
	/**
	 * Each distinct measure alias gets its own empty category map here, so updateAggInsights can
	 * fetch it without a null check and the result map gets an entry (possibly an empty array) for
	 * each of them.
	 */
	public OnlyOneNonDateColByDateAggInsight(QueryColumn[] measureColumns, QueryColumn dateColumn, QueryColumn nonDateColumn)
	{
		this.categoryVSAggInsights = new HashMap<String, Map<String,Object[]>>();
		this.selectCols = new BidirectionalMap<String, QueryColumn>();
		
		for(QueryColumn queryCol : measureColumns)
		{
			Map<String, Object[]> catVSAggInsights = new HashMap<String, Object[]>();
			this.categoryVSAggInsights.put(queryCol.getDBAliasColName(), catVSAggInsights);
			this.selectCols.put(queryCol.getDBAliasColName(), queryCol);
		}
		
		this.selectCols.put(dateColumn.getDBAliasColName(), dateColumn);
		this.selectCols.put(nonDateColumn.getDBAliasColName(), nonDateColumn);
		
		this.measureColumns = measureColumns;
		this.dateColumn = dateColumn;
		this.nonDateColumn = nonDateColumn;
	}
	
	public void analyze(QueryData queryData)
	{
		try
		{
		QueryRowData[] rowDataArr = queryData.getSQLRowData();
		int k = 0;
		for(QueryRowData rowData : rowDataArr)
		{
			k++;
			CellInfo[] cellInfoArr = rowData.getCellInfoArr();
			
			String catValue = null;
			Long dateVal = null;
			// Seeding every measure alias with null lets the containsKey test below act as a
			// filter: cells of unrelated columns are ignored, and a measure absent from the row
			// keeps a null value.
			Map<String, String> measureColVSVal = new HashMap<String, String>();
			for(QueryColumn queryCol : this.measureColumns)
			{
				measureColVSVal.put(queryCol.getDBAliasColName(), null);
			}
			
			for(int i = 0; i < cellInfoArr.length; i++)
			{
				CellInfo cellInfo = cellInfoArr[i];
				QueryColumn qryColumn = cellInfo.getQueryColumn();
				String selectCol = qryColumn.getDBAliasColName();
				String val = cellInfo.getValue();
				
				if(selectCol.equals(this.nonDateColumn.getDBAliasColName()))
				{
					catValue = val;
				}
				else if(selectCol.equals(this.dateColumn.getDBAliasColName()))
				{
					// The date cell is parsed as a long; non-numeric text throws
					// NumberFormatException, which the catch below rethrows unchanged out of
					// analyze.
					dateVal = val != null ? Long.parseLong(val)  : null;
				}
				else if(measureColVSVal.containsKey(selectCol))
				{
					measureColVSVal.put(selectCol, val);
				}
			}
			
			// Rows without a category or a date are skipped entirely and count toward no category
			// for any measure.
			if(dateVal != null && (catValue != null))
			{
				updateAggInsights(measureColVSVal, catValue, dateVal);
			}
		}
		
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * For each measure of the row, either folds the value into the category's existing five-slot
	 * record or starts a new one.
	 */
	private void updateAggInsights(Map<String, String> measureColVSVal, String catValue, Long dateVal)
	{
		for(Map.Entry<String, String> entry : measureColVSVal.entrySet())
		{
			String meaDispCol = entry.getKey();
			String meaVal = entry.getValue();
			QueryColumn meaQueryCol = this.selectCols.getVal(meaDispCol);
			
			Map<String, Object[]> meaAggInsights = this.categoryVSAggInsights.get(meaDispCol);
			if(meaAggInsights.containsKey(catValue))
			{
				Object[] aggValues = meaAggInsights.get(catValue);
				
				Object[] tempMinValPair = (Object[]) aggValues[0];
				Numeric tempMinVal = (Numeric) tempMinValPair[0];
				
				Object[] tempMaxValPair = (Object[]) aggValues[1];
				Numeric tempMaxVal = (Numeric) tempMaxValPair[0];
				
				Numeric tempVal = InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal);
				// The comparisons are strict, so on ties the earlier row keeps its date: values 5
				// (date d1), 3 (d2), 3 (d3) leave min as {3, d2}.
				if (GenericArithmeticUtil.compareTo(tempVal, tempMinVal) < 0)
				{
					aggValues[this.minValIndex] = new Object[]{tempVal, dateVal};
				}
				
				if(GenericArithmeticUtil.compareTo(tempVal, tempMaxVal) > 0)
				{
					aggValues[this.maxValIndex] = new Object[]{tempVal, dateVal};
				}
				
				// The average is recomputed from the running sum and count on every row: for
				// values 4, 6, 8 the third row gives sum 18, count 3 and agg 6.
				aggValues[this.sumValIndex] = GenericArithmeticUtil.add((Numeric) aggValues[this.sumValIndex], tempVal);
				int count = (Integer) aggValues[this.countValIndex] + 1;
				aggValues[this.countValIndex] = count;
				aggValues[this.aggValIndex] = GenericArithmeticUtil.divide((Numeric) aggValues[this.sumValIndex], count);
				
				meaAggInsights.put(catValue, aggValues);
			}
			else
			{
				Object[] minValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), dateVal};
				Object[] maxValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), dateVal};
				// The first row of a category seeds min, max, sum and agg from that row's value,
				// with the date stored beside min and max and the count starting at 1.
				Object[] aggValues = new Object[]{minValPair, maxValPair, InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), Integer.valueOf(1)};// min, max, sum, agg, count
				
				meaAggInsights.put(catValue, aggValues);
			}
		}
	}
	
	/**
	 * Produces one holder array per measure column; the min and max dates become the decimal
	 * string of their long values. A category whose min equals max, for example one seen in a
	 * single row or with identical values, is left out, so a measure can map to an empty array.
	 */
	public Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> getOnlyOneNonDateColByDateAggInsightHolders()
	{
		Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> measureColVSOnlyOneNonDateColByDateAggInsightHolder = new HashMap<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]>();
		
		for(Map.Entry<String, Map<String, Object[]>> entry : this.categoryVSAggInsights.entrySet())
		{
			String meaDispCol = entry.getKey();
			QueryColumn meaQueryCol = this.selectCols.getVal(meaDispCol);
			Map<String, Object[]> catVSAggInsights = entry.getValue();
			
			List<OnlyOneNonDateColByDateAggInsightHolder> onlyOneNonDateColByDateAggInsightHolders = new ArrayList<>();
			Iterator<Map.Entry<String, Object[]>> catIterator = catVSAggInsights.entrySet().iterator();
			while(catIterator.hasNext())
			{
				Map.Entry<String, Object[]> catEntry = catIterator.next();
				
				String category = catEntry.getKey();
				Object[] values = catEntry.getValue();
				Object[] minValPair = (Object[]) values[this.minValIndex];
				Numeric minVal = (Numeric) minValPair[0];
				String minValDate = ((Long) minValPair[1]).toString();
				
				Object[] maxValPair = (Object[]) values[this.maxValIndex];
				Numeric maxVal = (Numeric) maxValPair[0];
				String maxValDate = ((Long) maxValPair[1]).toString();
				Numeric sumVal = (Numeric) values[this.sumValIndex];
				Numeric aggVal = (Numeric) values[this.aggValIndex];
				
				if(!isMinMaxSame(minVal, maxVal))
				{
					OnlyOneNonDateColByDateAggInsightHolder onlyOneNonDateColByDateAggInsightHolder = new OnlyOneNonDateColByDateAggInsightHolder(sumVal, minVal, minValDate, maxVal, maxValDate, aggVal, category);
					onlyOneNonDateColByDateAggInsightHolders.add(onlyOneNonDateColByDateAggInsightHolder);
				}
			}
			
			measureColVSOnlyOneNonDateColByDateAggInsightHolder.put(meaQueryCol, onlyOneNonDateColByDateAggInsightHolders.toArray(new OnlyOneNonDateColByDateAggInsightHolder[onlyOneNonDateColByDateAggInsightHolders.size()]));
		}
		
		
		return measureColVSOnlyOneNonDateColByDateAggInsightHolder;
	}
	
	/**
	 * Compares the double forms with Double.equals, so equal values held in different numeric
	 * representations count as the same; Double.equals also treats NaN as equal to NaN and 0.0 as
	 * different from -0.0.
	 */
	private boolean isMinMaxSame(Numeric minValue, Numeric maxValue)
    {
    	Double min = minValue.toDouble();
    	Double max = maxValue.toDouble();
 
    	return min.equals(max);
    }
}

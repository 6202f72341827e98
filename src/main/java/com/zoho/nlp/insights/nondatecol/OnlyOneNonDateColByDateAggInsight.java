/*
 * Aggregates query rows for each measure column and each value of one category column. For every
 * pair it keeps a running minimum and maximum, each with the date value where it occurred, plus a
 * sum and an average. Call the constructor first, then analyze with the row data.
 * getOnlyOneNonDateColByDateAggInsightHolders then turns the stored aggregates into holders.
 * Categories that never had a dated row, or whose minimum equals their maximum, are left out of
 * the result.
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
   * The key is the measure alias, and each entry maps a category value to Object[4]: a {Numeric,
   * Long date or null} min pair, a max pair of the same shape, the Numeric sum and the Numeric
   * average.
   */
  private Map<String, Map<String, Object[]>> categoryVSAggInsights;
  /**
   * Maps each alias to its column; it is used to look up the QueryColumn that parses a measure
   * value and keys the output.
   */
  private BidirectionalMap<String, QueryColumn> selectCols;
  private QueryColumn[] measureColumns;
  private QueryColumn dateColumn;
  private QueryColumn nonDateColumn;
  /**
   * These indices must match the literal positions used when the array is built in
   * updateAggInsights.
   */
  private int minValIndex = 0;
  private int maxValIndex = 1;
  private int sumValIndex = 2;
  private int aggValIndex = 3;

  private static final Logger LOGGER = Logger.getLogger(OnlyOneNonDateColByDateAggInsight.class.getName());

  /**
   * An empty category map is created for every measure alias up front, so updateAggInsights can
   * fetch it without a null check. The date and category columns go into selectCols but get no
   * aggregate map.
   */
  public OnlyOneNonDateColByDateAggInsight(QueryColumn[] measureColumns, QueryColumn dateColumn, QueryColumn nonDateColumn)
  {
    categoryVSAggInsights = new HashMap<>();
    selectCols = new BidirectionalMap<>();
    for(QueryColumn queryCol : measureColumns)
    {
      Map<String, Object[]> catVSAggInsights = new HashMap<>();
      categoryVSAggInsights.put(queryCol.getDBAliasColName(), catVSAggInsights);
      selectCols.put(queryCol.getDBAliasColName(), queryCol);
    }
    selectCols.put(dateColumn.getDBAliasColName(), dateColumn);
    selectCols.put(nonDateColumn.getDBAliasColName(), nonDateColumn);

    this.measureColumns = measureColumns;
    this.dateColumn = dateColumn;
    this.nonDateColumn = nonDateColumn;
  }

  public void analyze(QueryData queryData)
  {
    int k = 0;
    try
    {
      // Counts the rows seen for each category during this call, and that running count is the
      // divisor for the average. For example, rows of category "A" with values 10, 20 and 30 give
      // counts 1, 2, 3 and a final sum of 60, so the average is 60/3 = 20.
      Map<String, Integer> catValVsTotalValues = new HashMap<>();
      QueryRowData[] rowDataArr = queryData.getSQLRowData();
      for(QueryRowData rowData: rowDataArr)
      {
        k++;
        CellInfo[] cellInfoArr = rowData.getCellInfoArr();

        String catValue = null;
        Long dateVal = null;
        Map<String, String> measureColVSVal = new HashMap<>();  //column name vs its value in the row

        // Every measure alias is seeded with null, so a row with no cell for a measure still
        // passes null for it to updateAggInsights.
        for(QueryColumn queryCol : measureColumns)
        {
          measureColVSVal.put(queryCol.getDBAliasColName(), null);
        }

        for(int i=0; i<cellInfoArr.length; i++)
        {
          CellInfo cellInfo = cellInfoArr[i];
          QueryColumn qryColumn = cellInfo.getQueryColumn();
          String selectCol = qryColumn.getDBAliasColName();
          String val = cellInfo.getValue();

          // Each cell is routed by its alias: first the category column, then the date column,
          // then the measures. Cells of any other column are ignored.
          if(selectCol.equals(nonDateColumn.getDBAliasColName()))
          {
            catValue = val;
          }
          else if(selectCol.equals(dateColumn.getDBAliasColName()))
          {
            // A date cell must hold a decimal long; any other text throws NumberFormatException,
            // which the catch below rethrows.
            dateVal = val != null ? Long.parseLong(val) : null;
          }
          else if(measureColVSVal.containsKey(selectCol))
          {
            measureColVSVal.put(selectCol, val);
          }
        }

        // Rows with a null category are skipped entirely and are not counted.
        if(catValue != null)
        {
          if(catValVsTotalValues.containsKey(catValue))
          {
            catValVsTotalValues.put(catValue, catValVsTotalValues.get(catValue) + 1);
          }
          else
          {
            catValVsTotalValues.put(catValue, 1);
          }
          updateAggInsights(measureColVSVal, catValue, dateVal , catValVsTotalValues.get(catValue));
        }
      }
    }
    catch(Exception e)
    {
      throw e;
    }
  }

  /**
   * Runs once per row, for each measure, and updates that category's Object[4] in place, or
   * creates it on the category's first row.
   */
  private void updateAggInsights(Map<String, String> measureColVSVal, String catValue, Long dateVal, Integer totalValues)
  {
    Iterator iterator = measureColVSVal.entrySet().iterator();

    while(iterator.hasNext())
    {
      Map.Entry<String, String> entry = (Map.Entry)iterator.next();
      String meaDispCol = entry.getKey();
      String meaVal = entry.getValue();

      QueryColumn meaQueryCol = selectCols.getVal(meaDispCol);
      Map<String, Object[]> meaAggInsights = categoryVSAggInsights.get(meaDispCol);

      if(meaAggInsights.containsKey(catValue))
      {
        Object[] aggValues = meaAggInsights.get(catValue);

        Object[] tempMinValPair = (Object[])aggValues[minValIndex];
        Numeric tempMinVal = (Numeric)tempMinValPair[0];

        Object[] tempMaxValPair = (Object[])aggValues[maxValIndex];
        Numeric tempMaxVal = (Numeric)tempMaxValPair[0];

        Numeric tempVal = InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal);

        // Undated rows still add to the sum and average, but they never replace min or max, so a
        // stored min or max always keeps the date it came from.
        if(dateVal != null && GenericArithmeticUtil.compareTo(tempVal, tempMinVal) < 0)
        {
          aggValues[minValIndex] = new Object[]{tempVal, dateVal};
        }
        if(dateVal != null && GenericArithmeticUtil.compareTo(tempVal, tempMaxVal) > 0)
        {
          aggValues[maxValIndex] = new Object[]{tempVal, dateVal};
        }
        aggValues[sumValIndex] = GenericArithmeticUtil.add((Numeric)aggValues[sumValIndex] , (tempVal));
        // The average is recomputed on each row as the current sum divided by the category's
        // running row count.
        aggValues[aggValIndex] = GenericArithmeticUtil.divide((Numeric)aggValues[sumValIndex] , totalValues);

        meaAggInsights.put(catValue, aggValues);
      }
      else
      {
        Object[] minValPair = null;
        Object[] maxValPair = null;

        // On a category's first row, a dated value starts both min and max. An undated value
        // instead sets sentinels of Integer.MAX_VALUE and Integer.MIN_VALUE with null dates. For
        // example, an undated 5 followed by 7 on date d replaces both sentinels, since 7 <
        // MAX_VALUE and 7 > MIN_VALUE, giving min = max = {7, d}.
        if(dateVal != null)
        {
          minValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), dateVal};
          maxValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), dateVal};
        }
        else
        {
          minValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, String.valueOf(Integer.MAX_VALUE)), dateVal};
          maxValPair = new Object[]{InsightSQLiteUtil.getNumericVal(meaQueryCol, String.valueOf(Integer.MIN_VALUE)), dateVal};
        }

        // Sum and average both start at this row's value, which matches a count of 1.
        Object[] aggValues = { minValPair, maxValPair, InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal), InsightSQLiteUtil.getNumericVal(meaQueryCol, meaVal) };
        meaAggInsights.put(catValue, aggValues);
      }
    }
  }

  /**
   * Puts one array into the map for every measure column, even when all its categories were
   * filtered out and the array is empty.
   */
  public Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> getOnlyOneNonDateColByDateAggInsightHolders()
  {
    Map<QueryColumn, OnlyOneNonDateColByDateAggInsightHolder[]> measureColVSOnlyOneNonDateColByDateAggInsightHolder = new HashMap<>();
    Iterator iterator = categoryVSAggInsights.entrySet().iterator();

    while(iterator.hasNext())
    {
      Map.Entry<String, Map<String, Object[]>> entry = (Map.Entry)iterator.next();
      String meaDispCol = entry.getKey();
      QueryColumn meaQueryCol = selectCols.getVal(meaDispCol);

      Map<String, Object[]> catVSAggInsights = entry.getValue();
      List<OnlyOneNonDateColByDateAggInsightHolder> onlyOneNonDateColByDateAggInsightHolders = new ArrayList<>();

      Iterator catIterator = catVSAggInsights.entrySet().iterator();
      while(catIterator.hasNext())
      {
        Map.Entry<String, Object[]> catEntry = (Map.Entry)catIterator.next();
        String category = catEntry.getKey();
        Object[] values =  catEntry.getValue();

        // Categories with no dated min or max have nothing to report.
        if(((Object[])values[minValIndex])[1] == null || ((Object[])values[maxValIndex])[1] == null)
        {
          continue;
        }

        Object[] minValPair = (Object[])values[minValIndex];
        Numeric minVal = (Numeric)minValPair[0];
        // The dates reach the holder as the decimal string form of the Long read from the date
        // column.
        String minValDate = ((Long)minValPair[1]).toString();

        Object[] maxValPair = (Object[])values[maxValIndex];
        Numeric maxVal = (Numeric)maxValPair[0];
        String maxValDate = ((Long)maxValPair[1]).toString();

        Numeric sumVal = (Numeric)values[sumValIndex];
        Numeric aggVal = (Numeric)values[aggValIndex];

        // A category whose min equals its max is dropped, as with a category that had a single
        // dated row.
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
   * Compares the two values as Doubles with equals, so NaN matches NaN while 0.0 and -0.0 differ.
   */
  private boolean isMinMaxSame(Numeric minValue, Numeric maxValue)
  {
    Double min = minValue.toDouble();
    Double max = maxValue.toDouble();
    return min.equals(max);
  }
}

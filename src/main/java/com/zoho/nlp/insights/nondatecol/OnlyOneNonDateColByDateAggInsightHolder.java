/*
 * Carries one category's result for one measure: the total, the average, and the min and max each
 * with the date string where it occurred. The values are set once in the constructor and are then
 * only read through getters.
 */
package com.zoho.nlp.insights.nondatecol;

import com.zoho.nlp.genericnumber.Numeric;

public class OnlyOneNonDateColByDateAggInsightHolder
{
  private Numeric totalVal;
  private Numeric minVal;
  private String minValDate;
  private Numeric maxVal;
  private String maxValDate;
  private Numeric avgVal;
  private String catValue;

  /**
   * Several arguments share a type, so positions can be swapped silently.
   * OnlyOneNonDateColByDateAggInsight passes sum, min, min date, max, max date, average and
   * category in exactly this order.
   */
  public OnlyOneNonDateColByDateAggInsightHolder(Numeric totalVal,Numeric minVal,String minValDate, Numeric maxVal, String maxValDate, Numeric avgVal, String catValue)
  {
    this.totalVal = totalVal;
    this.minVal = minVal;
    this.minValDate = minValDate;
    this.maxVal = maxVal;
    this.maxValDate = maxValDate;
    this.avgVal = avgVal;
    this.catValue = catValue;
  }

  public Numeric getTotalVal()
  {
    return totalVal;
  }

  public Numeric getMinVal()
  {
    return minVal;
  }

  public Numeric getMaxVal()
  {
    return maxVal;
  }

  public Numeric getAvgVal()
  {
    return avgVal;
  }

  public String getCatValue()
  {
    return catValue;
  }

  public String getMinValDate()
  {
    return minValDate;
  }

  public String getMaxValDate()
  {
    return maxValDate;
  }
}

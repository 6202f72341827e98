/*
 * Holds a season frequency, high and low periods, and the peak and low points, and writes them all
 * to one JSON object. Both toJSON overloads produce the same object and ignore limit and sort.
 * Points pass through getFormattedSeasonalPoints. It converts them to date strings only when
 * isDateInMS is true and the meta yields a date function; otherwise they are written unchanged.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import org.json.JSONObject;

public class Seasonality extends ComputationResult {

  private final Integer seasonFrequency;
  private final Integer highPeriod;
  private final Integer lowPeriod;
  private final String[] seasonalPeaks;
  private final String[] seasonalLows;
  private final Boolean isDateInMS;

  /**
   * Parameter order interleaves periods and points (highPeriod, seasonalPeaks, lowPeriod,
   * seasonalLows), unlike the field order, so positional arguments need care.
   */
  public Seasonality(Meta meta, OngoingDateDetails ongoingDateDetails, Integer seasonFrequency, Integer highPeriod, String[] seasonalPeaks, Integer lowPeriod, String[] seasonalLows, Boolean isDateInMS) {
    super(meta, ongoingDateDetails);
    this.seasonFrequency = seasonFrequency;
    this.highPeriod = highPeriod;
    this.seasonalPeaks = seasonalPeaks;
    this.lowPeriod = lowPeriod;
    this.seasonalLows = seasonalLows;
    this.isDateInMS = isDateInMS;
  }

  public Integer getSeasonFrequency() {
    return seasonFrequency;
  }

  public Integer getHighPeriod() {
    return highPeriod;
  }

  public Integer getLowPeriod() {
    return lowPeriod;
  }

  public String[] getSeasonalPeaks() {
    return seasonalPeaks;
  }

  public String[] getSeasonalLows() {
    return seasonalLows;
  }

  public Boolean isDateInMS() {
    return isDateInMS;
  }


  @Override
  public JSONObject toJSON(final Integer limit) {
    // Passes a null sort, which the two-argument overload never reads.
    return toJSON(limit, null);
  }

  /**
   * Returns the seasonality frequency, periods and points as a json
   */
  @Override
  public JSONObject toJSON(final Integer limit, final Sort sort) {
    JSONObject seasonalityJSON = new JSONObject();

    seasonalityJSON.put("season_frequency", seasonFrequency);
    seasonalityJSON.put("season_high_period", highPeriod);
    seasonalityJSON.put("season_low_period", lowPeriod);

    // points held in milliseconds are formatted back to date strings
    seasonalityJSON.put("season_high_points", getFormattedSeasonalPoints(seasonalPeaks));
    seasonalityJSON.put("season_low_points", getFormattedSeasonalPoints(seasonalLows));

    return seasonalityJSON;
  }

  /**
   * Builds a new array of formatted dates and leaves the input array unchanged. When isDateInMS is
   * false or no date function is found, the same array is returned. isDateInMS is unboxed here, so
   * it must not be null.
   */
  private String[] getFormattedSeasonalPoints(String[] seasonalPoints) {
    if (isDateInMS) {
      Function dateFunction = ComputationUtil.getDateFunction(this.getMeta());
      if (dateFunction != null) {
        String[] formattedPoints = new String[seasonalPoints.length];
        for (int i = 0; i < seasonalPoints.length; i++) {
          formattedPoints[i] = ComputationUtil.getFormattedDateFromMillisecond(seasonalPoints[i], dateFunction);
        }
        return formattedPoints;
      }
    }
    return seasonalPoints;
  }

}

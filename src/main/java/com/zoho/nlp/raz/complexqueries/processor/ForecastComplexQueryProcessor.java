/*
 * Answers forecast-type complex queries in three stages that the caller runs in order. First it
 * reads the forecast period from the extracted concept JSON. Next it asks the computation engine
 * to forecast the first measure over the first date dimension. Last it renders the predicted
 * points. The period alone picks the response shape: exactly one period gives a three-line HTML
 * summary of the first predicted point, and more than one gives a pictorial JSON holding an empty
 * bar entry and a table of every point. Both shapes narrate dates through one shared formatter,
 * which returns the raw value if conversion fails.
 */
package com.zoho.nlp.raz.complexqueries.processor;

import com.zoho.nlp.computationengine.Forecast;
import com.zoho.nlp.computationengine.OngoingDateDetails;
import com.zoho.nlp.computationengine.configuration.ForecastConfiguration;
import com.zoho.nlp.computationengine.configuration.TimeSeriesAPIImplementation;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.params.ForecastParams;
import com.zoho.nlp.dataholder.Criteria;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.insights.ComputationEngineConversion;
import com.zoho.nlp.insights.configuration.FiscalYear;
import com.zoho.nlp.insights.configuration.WeekConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.timeseries.ForecastData;
import com.zoho.nlp.insights.timeseries.ForecastResult;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.complexqueries.ComplexQueryConceptCondition;
import com.zoho.nlp.raz.complexqueries.ComplexQueryMeta;
import com.zoho.nlp.raz.complexqueries.ComplexQueryUtil;
import com.zoho.nlp.raz.complexqueries.Concept;
import com.zoho.nlp.raz.complexqueries.OutputType;
import com.zoho.nlp.raz.complexqueries.computation.ComplexQueryData;
import com.zoho.nlp.raz.complexqueries.computation.ForecastQueryData;
import com.zoho.nlp.raz.complexqueries.extraction.ComplexQueryConceptDetails;
import com.zoho.nlp.raz.complexqueries.extraction.ForecastConceptDetails;
import com.zoho.nlp.raz.complexqueries.interpretation.ComplexQueryOutput;
import com.zoho.nlp.raz.complexqueries.interpretation.ForecastQueryOutput;
import com.zoho.nlp.raz.complexqueries.response.ColumnHeader;
import com.zoho.nlp.raz.complexqueries.response.HTMLResponse;
import com.zoho.nlp.raz.complexqueries.response.TableResponse;
import com.zoho.nlp.raz.complexqueries.response.TokenProperty;
import com.zoho.nlp.visualization.pictorialvisualization.viztype.VizType;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastComplexQueryProcessor extends ComplexQueryProcessor {
  
  private static final Logger LOGGER = Logger.getLogger(ForecastComplexQueryProcessor.class.getName());
  
  /**
   * Builds the concept details from the extraction JSON, where output_type is required because
   * getString throws if it is missing. Each criteria object that carries forecast_period
   * overwrites the period, so when there are duplicates the last one in array order wins: periods
   * 3 then 6 leave 6. If no criteria object has the key, the condition keeps the period it was
   * constructed with.
   */
  @Override
  public ComplexQueryConceptDetails getQueryExtractionDetails(JSONObject conceptDetails) throws Exception {
    OutputType outputType = ComplexQueryUtil.getOutputTypeFromString(conceptDetails.getString("output_type"));
    ComplexQueryConceptCondition complexQueryConceptCondition = new ComplexQueryConceptCondition();
    // A missing key or an explicit JSON null skips period parsing here, so getJSONArray is never
    // reached for those cases.
    if (conceptDetails.has("criteria") && conceptDetails.get("criteria") != null && conceptDetails.get("criteria") != JSONObject.NULL) {
      JSONArray criteria = conceptDetails.getJSONArray("criteria");

      for (Object object : criteria) {
        // Each element is cast to JSONObject, so a non-object entry in the criteria array throws
        // ClassCastException out of this method.
        JSONObject criteriaObject = (JSONObject) object;
        if (criteriaObject.has("forecast_period")) {
          complexQueryConceptCondition.setPeriod(criteriaObject.getInt("forecast_period"));
        }
      }
    }
    return new ForecastConceptDetails(Concept.FORECAST, outputType, complexQueryConceptCondition);
  }

  /**
   * Converts the query's columns to computation-engine types and runs the forecast. Only the first
   * measure is used, and the dimension is the first DATE-typed one that getForecastDimension
   * finds. Returns null when the engine gives no result, otherwise data pairing the original
   * measure and dimension with the forecast.
   */
  @Override
  public ComplexQueryData getComplexQueryData(ComplexQueryMeta complexQueryMeta, ComplexQueryConceptDetails complexQueryConceptDetails, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws Exception {
    ForecastConceptDetails forecastConceptDetails = (ForecastConceptDetails) complexQueryConceptDetails;
    Measure measure = complexQueryMeta.getMeasures()[0];
    Dimension dimension = getForecastDimension(complexQueryMeta.getDimensions());
    ComputationMeasure computationMeasure = ComputationEngineConversion.convertInsightMeasureToComputatoinMeasure(InsightColumnUtil.getInsightMeasure(measure));
    ComputationDimension computationDimension = ComputationEngineConversion.convertInsightDimToComputationDim(InsightColumnUtil.getInsightDimension(dimension));
    ArrayList<ComputationCriteria> computationCriteriaList = new ArrayList<ComputationCriteria>();
    for (Criteria criteria : complexQueryMeta.getCriteria()) {
      // The flag is set on the query meta's own Criteria objects before conversion, so it stays
      // set on them after this call returns.
      criteria.setZiaCriteria(true);
      computationCriteriaList.add(ComputationEngineConversion.convertInsightCriteriaToComputationCriteria(InsightColumnUtil.getInsightCriteria(criteria, complexQueryProcessorConfiguration.getTimeZone())));
    }
    ComputationCriteria[] computationCriteria = computationCriteriaList.toArray(new ComputationCriteria[computationCriteriaList.size()]);
    // The period extracted by getQueryExtractionDetails goes into ForecastConfiguration together
    // with the default time-series implementation.
    ForecastParams forecastParams = new ForecastParams(computationMeasure, computationDimension, computationCriteria, new ForecastConfiguration(forecastConceptDetails.getComplexQueryConceptCondition().getPeriod(), TimeSeriesAPIImplementation.DEFAULT), complexQueryProcessorConfiguration.getCeConfiguration(), null);
    ForecastResult forecastResult = complexQueryProcessorConfiguration.getComputationEngine().getForecast(forecastParams);
    ForecastQueryData forecastQueryData = null;
    if(forecastResult != null) {
    	// Wraps the engine's result set in a Forecast with both ongoing-date flags false and keeps
    	// the engine's flag for whether dates are in milliseconds. The unconverted Dimension is
    	// stored so the output stage can read its column name and date function.
    	Forecast forecast = new Forecast(null, new OngoingDateDetails(false, false, null), forecastResult.getResultSet(), forecastResult.isDateInMS());
    	forecastQueryData = new ForecastQueryData(measure,dimension,forecast);
    }
    return forecastQueryData;
  }
  
  /**
   * Chooses the response from the period alone, so nothing else in the data affects the shape. A
   * period of 1 sets HTML, any period above 1 sets the pictorial JSON, and 0 or a negative period
   * returns an output with neither set.
   */
  @Override
  public ComplexQueryOutput getQueryOutput(ComplexQueryConceptDetails complexQueryConceptDetails, ComplexQueryData queryComputationOutput, ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) throws NLPException {
        ForecastQueryOutput forecastQueryOutput = new ForecastQueryOutput();
        ForecastConceptDetails forecastConceptDetails = (ForecastConceptDetails) complexQueryConceptDetails;
      
        if (forecastConceptDetails.getComplexQueryConceptCondition().getPeriod() == 1) {
        	String html = getSingleForecastResponse((ForecastQueryData) queryComputationOutput,complexQueryProcessorConfiguration);
        	forecastQueryOutput.setHtmlResponse(html);
        } else if (forecastConceptDetails.getComplexQueryConceptCondition().getPeriod() > 1) {
        	JSONObject pictorialJSON = new JSONObject();
        	// The BAR entry is an empty object; only the TABLE entry carries the forecast rows.
        	pictorialJSON.put(VizType.BAR.name(), new JSONObject());
        	pictorialJSON.put(VizType.TABLE.name(), getForecastResultTable((ForecastQueryData) queryComputationOutput,complexQueryProcessorConfiguration));
        	forecastQueryOutput.setPictorialJSON(pictorialJSON);
        }
       
    return forecastQueryOutput;
  }
  
  
  /**
   * Scans in array order and returns the first DATE column. It returns null for a null array, an
   * empty array or one with no date column. For example, [Region (text), Month (date), Year
   * (date)] gives Month.
   */
  private Dimension getForecastDimension(Dimension[] dimensions) {
		Dimension forecastDimension = null;
		if (dimensions != null) {
			for (Dimension dimension : dimensions) {
				if (dimension.getColumnType() == ColumnType.DATE) {
					forecastDimension = dimension;
					break;
				}
			}
		}
		return forecastDimension;
	}
  
  
  /**
   * Uses only the first forecast point, forecastedData[0], and formats both its predicted value
   * and its change to 2 decimals, appending "%" to the change. Lines are keyed 1 to 3 in an
   * insertion-ordered map, so they render as date, value, change.
   */
  private String getSingleForecastResponse(ForecastQueryData forecastQueryData,ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) {
	  
	Forecast forecast = (Forecast) forecastQueryData.getComputationResult();
	ForecastData forecastedData = forecast.getForecastedData()[0];
	String dateValue = getFormattedDateValue(forecastQueryData.getDimension(),forecastedData.getDate(),complexQueryProcessorConfiguration.getFiscalYear() ,complexQueryProcessorConfiguration.getWeekConfiguration());
	String forecastValue = String.valueOf(ValueFormatUtil.formatToPrecision(forecastedData.getPredictedValue().doubleValue(), 2));
	String absoluteDiffValue = ValueFormatUtil.formatToPrecision(forecastedData.getAbsouluteChangePct(), 2) + "%";
	Map<Integer, Map<String, TokenProperty>> lineToTokens = new LinkedHashMap<>();
    
    Map<String, TokenProperty> dateValueLine = new LinkedHashMap<>();
    // Tokens are keyed by their text in an insertion-ordered map, so the put order is the display
    // order. Only the label token gets the true flag.
    dateValueLine.put(forecastQueryData.getDimension().getColumnName(), new TokenProperty(true, "black"));
    dateValueLine.put(": ", new TokenProperty(false, "black"));
    dateValueLine.put(dateValue, new TokenProperty(false, "black"));
    lineToTokens.put(1, dateValueLine);
    
    Map<String, TokenProperty> forecastValueLine = new LinkedHashMap<>();
    forecastValueLine.put("Forecasted Value", new TokenProperty(true, "black"));
    forecastValueLine.put(": ", new TokenProperty(false, "black"));
    forecastValueLine.put(forecastValue, new TokenProperty(false, "black"));
    lineToTokens.put(2, forecastValueLine);
    
    Map<String, TokenProperty> pctDiffLine = new LinkedHashMap<>();
    pctDiffLine.put("Absolute Pct Change", new TokenProperty(true, "black"));
    pctDiffLine.put(": ", new TokenProperty(false, "black"));
    pctDiffLine.put(absoluteDiffValue, new TokenProperty(false, "black"));
    lineToTokens.put(3, pctDiffLine);
    
	return HTMLResponse.generateHTMLResponse(lineToTokens, false);
  }
  
  
  
  /**
   * Emits one row per forecast point under three headers: the date column's name, "Predicted
   * Value" and "Change %". Unlike the single-point response, the change value gets no "%" suffix.
   */
  private JSONObject getForecastResultTable(ForecastQueryData forecastQueryData,ComplexQueryProcessorConfiguration complexQueryProcessorConfiguration) {

		Forecast forecast = (Forecast) forecastQueryData.getComputationResult();
		List<ColumnHeader> columnHeaders = new ArrayList<>();
		columnHeaders.add(new ColumnHeader(forecastQueryData.getDimension().getColumnName(), "PLAIN"));
		columnHeaders.add(new ColumnHeader("Predicted Value", "NUMBER"));
		columnHeaders.add(new ColumnHeader("Change %", "PLAIN"));
		
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (ForecastData forecastedData : forecast.getForecastedData()) {
			ArrayList<String> rowDetails = new ArrayList<String>();
			rowDetails.add(getFormattedDateValue(forecastQueryData.getDimension(),forecastedData.getDate(),complexQueryProcessorConfiguration.getFiscalYear() ,complexQueryProcessorConfiguration.getWeekConfiguration()));
			rowDetails.add(ValueFormatUtil.formatToPrecisionString(forecastedData.getPredictedValue().doubleValue(), 2));
			rowDetails.add(ValueFormatUtil.formatToPrecisionString(forecastedData.getAbsouluteChangePct().doubleValue(), 2));
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			// Zips header names with rowDetails by index, so the three values must be added above
			// in the same order as the headers.
			for (int columnIndex = 0; columnIndex < columnHeaders.size(); columnIndex++) {
				row.put(columnHeaders.get(columnIndex).getName(), rowDetails.get(columnIndex));
			}
			rows.add(row);
		}
		return TableResponse.generateJSONOutput(columnHeaders, rows);
	}
  
  /**
   * Turns the raw date string into milliseconds using the dimension's function, the fiscal year
   * and the week configuration, then narrates it in English. Any exception is logged at SEVERE and
   * the unchanged input string is returned, so a bad date degrades the display rather than failing
   * the response.
   */
  private String getFormattedDateValue(Dimension dateDimension, String dateValue,FiscalYear fiscalYear,WeekConfiguration weekConfiguration) {
		try {
			return DateNarrationUtil.getDateNarration(
					InsightDateUtil.MillisecondDateConversion(fiscalYear,weekConfiguration, dateValue, dateDimension.getFunction()),
					dateDimension.getFunction(), Language.ENGLISH,fiscalYear ,weekConfiguration,null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while converting milliseconds to date format", e);
		}
		return dateValue;
	}
  
}

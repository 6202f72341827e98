/*
 * Builds the JSON parts of an extreme-values diagnostic: a narrated title, a four-column table of
 * outlier points, and a narration produced by the visualization engine. getTitle, getPictorialVal
 * and getNarration each cast the diagnostic ID to ExtremeValuesInsight and return null when the
 * intent is INCREASE with no upper extremes or DECREASE with no lower extremes. getTable pairs
 * getColumnDetails, whose headers come from narration templates, with getRowDetails, which picks
 * lower or upper extremes by intent and turns each one into a row through getRow1. The title and
 * headers are rendered with a fixed English, "en"/"IN" configuration in the JVM default time zone.
 * Row cells use the insight's own language and country code.
 */
package com.zoho.nlp.visualization.diagnostics.response;

import com.zoho.nlp.computationengine.ExtremeValues;
import com.zoho.nlp.dataholder.format.CurrencyFormat;
import com.zoho.nlp.dataholder.format.NumberFormat;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.MonthConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.InsightDateUtil;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.diagnostic.insightdata.ExtremeValuesInsight;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.DateNarrationUtil;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.insights.timeseries.ExtremeValue;
import com.zoho.nlp.insights.trace.InsightsTracer;
import com.zoho.nlp.insights.unit.UnitType;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.visualization.engine.VisualizationEngine;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;
import com.zoho.nlp.visualization.pictorialvisualization.chart.table.TableVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.widget.PrimaryKPIWidgetVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.widget.PrimaryWidgetVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.widget.WidgetVisualization;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.KPI;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetData;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetLabel;
import com.zoho.nlp.visualization.pictorialvisualization.widget.holder.WidgetValue;
import com.zoho.nlp.visualization.util.ValueFormatUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no fields, so every method works only from its arguments and keeps no state between
 * calls.
 */
public class ExtremeValuesResponse extends DiagnosticResponse {

	@Override
	public JSONObject getTitle(DiagnosticID diagnosticID) throws NLPException {
		
		ExtremeValuesInsight extremeValuesInsight = ((ExtremeValuesInsight)diagnosticID); 
		
		String insightCategory="DIAGNOSTIC_TABLE_DETAILS";
		String insightSubCat="DIAGNOSTIC_EXTREME_VALUES_INSIGHT_TITLE";
		
		// The intent is matched by its string form. An intent that is neither INCREASE nor
		// DECREASE never triggers the empty check below.
		boolean isIncrease=extremeValuesInsight.getIntent().toString().equals("INCREASE");
		boolean isDecrease=extremeValuesInsight.getIntent().toString().equals("DECREASE");
		
		// No title is produced when the extreme list that matches the intent is empty. With any
		// other intent a title is built even if both lists are empty.
		if((isIncrease && extremeValuesInsight.getExtremeValues().getUpperExtremeValues().isEmpty()) || (isDecrease && extremeValuesInsight.getExtremeValues().getLowerExtremeValues().isEmpty())){
			return null;
		}
		
		List<InsNRCol> insNRColList=new ArrayList<InsNRCol>();
		
		List<InsNRTxt> insNRTxtList=new ArrayList<InsNRTxt>();
		
		// The measure goes first, then the key influencer column. This is the order in which the
		// narration template receives its columns.
		InsNRCol insNRCol=new InsNRCol(extremeValuesInsight.getMeasure());
		
		insNRColList.add(insNRCol);
		
		insNRCol=new InsNRCol(extremeValuesInsight.getKeyInfCol());
		
		insNRColList.add(insNRCol);
		
		// The key influencer value is the only text value passed to the title template.
		InsNRTxt insNRTxt=new InsNRSingleTxt(extremeValuesInsight.getKeyInfValue(), InsightNarrationType.KEY_TEXT_VALUE, Boolean.FALSE, Boolean.TRUE);
		
		insNRTxtList.add(insNRTxt);
		
		InsightNarrationHolder insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCat);
		
		insightNarrationHolder.setInsightCols(insNRColList.toArray(new InsNRCol[]{}));
		
		insightNarrationHolder.setInsightTextVals(insNRTxtList.toArray(insNRTxtList.toArray(new InsNRTxt[]{})));
		
		// Returns the whole rendered insight object. The column headers take only its "insightval"
		// array.
		return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),new InsightGroup("",InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent,Language.ENGLISH),new DescriptiveIOConf(InsightService.DEFAULT,"en","IN",TimeZone.getDefault())).getInsight();		
	}

	@Override
	public JSONObject getSubTitle(DiagnosticID diagnosticID) throws NLPException {
		// This diagnostic never has a subtitle.
		return null;
	}

	@Override
	public JSONObject getPictorialVal(DiagnosticID diagnosticID) throws NLPException {
		
		
		ExtremeValuesInsight extremeValuesInsight = ((ExtremeValuesInsight)diagnosticID); 
		
		boolean isIncrease=extremeValuesInsight.getIntent().toString().equals("INCREASE");
		boolean isDecrease=extremeValuesInsight.getIntent().toString().equals("DECREASE");
		
		// Same guard as getTitle, so a table is built only when the list chosen by the intent has
		// entries.
		if((isIncrease && extremeValuesInsight.getExtremeValues().getUpperExtremeValues().isEmpty()) || (isDecrease && extremeValuesInsight.getExtremeValues().getLowerExtremeValues().isEmpty())){
			return null;
		}
		
		TableVisualization tableVisualization = getTable(extremeValuesInsight);

		return tableVisualization.toJSON();
	}

	@Override
	public JSONObject getNarration(DiagnosticID diagnosticID, InsightsTracer diagnosticInsightsTracer) throws NLPException {
		// The engine is created before the guard, so its construction runs even when null is then
		// returned.
		VisualizationEngine visualizationEngine = new VisualizationEngine(diagnosticID, diagnosticInsightsTracer);
		
		ExtremeValuesInsight extremeValuesInsight = ((ExtremeValuesInsight)diagnosticID); 
		
		boolean isIncrease=extremeValuesInsight.getIntent().toString().equals("INCREASE");
		boolean isDecrease=extremeValuesInsight.getIntent().toString().equals("DECREASE");
		
		if((isIncrease && extremeValuesInsight.getExtremeValues().getUpperExtremeValues().isEmpty()) || (isDecrease && extremeValuesInsight.getExtremeValues().getLowerExtremeValues().isEmpty())){
			return null;
		}
		
		return visualizationEngine.getNarrationJSON();
	}

	public TableVisualization getTable(ExtremeValuesInsight extremeValuesInsight) throws NLPException {
		
		// Rows and columns are built separately. They line up only because getRow1 adds its four
		// cells in the same order getColumnDetails adds its headers.
		return new TableVisualization(getRowDetails(extremeValuesInsight), getColumnDetails(extremeValuesInsight));
	}

	public ColumnDetails getColumnDetails(ExtremeValuesInsight extremeValuesInsight) throws NLPException {
		
		// Header order is date, expected, actual, deviation. The widget order in getRow1 must
		// change together with this order.
		Column column1=getCOl1(extremeValuesInsight);

		Column column2=getCOl2(extremeValuesInsight.getMeasure());

		Column column3=getCOl3(extremeValuesInsight.getMeasure());

		Column column4=getCOl4();
		
		List<Column> columnList=new ArrayList<Column>();
		
		columnList.add(column1);
		columnList.add(column2);
		columnList.add(column3);
		columnList.add(column4);
		
		return new ColumnDetails(columnList);
	}
	
	/**
	 * Returns one row per selected extreme value, in the order selectExtremeValues returns them.
	 * An empty selection yields a RowDetails with no rows.
	 */
	public  RowDetails getRowDetails(ExtremeValuesInsight extremeValuesInsight) throws NLPException {

		List<Row> rowList=new ArrayList<Row>();

		ExtremeValues extremeValues=extremeValuesInsight.getExtremeValues();
		
		// Both lists are filtered through selectExtremeValues with the insight's overall
		// configuration. The branch below decides which one is used.
		ExtremeValue[] lowerExtremeValues = NarrationVizUtil.selectExtremeValues(extremeValues.getLowerExtremeValues(),extremeValuesInsight.getInsightsOverallConfiguration()); 
		
		ExtremeValue[] upperExtremeValues = NarrationVizUtil.selectExtremeValues(extremeValues.getUpperExtremeValues(),extremeValuesInsight.getInsightsOverallConfiguration()); 
		
        DiagnosticEntities.Change intent = extremeValuesInsight.getIntent();
        
        // DECREASE uses the lower extremes. Every other intent, INCREASE included, uses the upper
        // extremes.
        if(intent.toString().equals("DECREASE")){
        	
        	for(ExtremeValue extremeValue:lowerExtremeValues){
        		
        		String date=extremeValue.getDateTime();
        		
        		// The raw date-time is first converted using the date function of the descendant
        		// data column. It is then narrated in the configured language, fiscal year and
        		// week setup, with short month names.
        		date=InsightDateUtil.MSDateConversion(extremeValuesInsight.getInsightsOverallConfiguration(),date,extremeValuesInsight.getDecendentDataCol().getFunction());
        
        		date=DateNarrationUtil.getDateNarration(date, extremeValuesInsight.getDecendentDataCol().getFunction(), extremeValuesInsight.getInsightsOverallConfiguration().getLanguage(), extremeValuesInsight.getInsightsOverallConfiguration().getFiscalYear(), extremeValuesInsight.getInsightsOverallConfiguration().getWeekConfiguration(), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
        		
        		// Values are rounded to two decimals and kept as strings. getRow1 reads expected
        		// and actual back with Double.parseDouble, so they must stay plain numeric text.
        		String expected= String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getExpectedValue().doubleValue(),2));
        		
        		String actual=String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getActualValue().doubleValue(),2));
        		
        		String deviationPercentage=String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getDeviationPercentage().doubleValue(),2));
        		
        		// The deviation percentage is passed unsigned by this code. getRow1 adds the plus
        		// or minus prefix.
        		RowAsWidget rowAsWidget=getRow1(date, expected, actual, deviationPercentage, extremeValuesInsight);
    	
        		 
        		rowList.add(rowAsWidget);
        	}
        }else{

        	for(ExtremeValue extremeValue:upperExtremeValues){
        		
        		String date=extremeValue.getDateTime();

        		// Same date conversion and narration as in the DECREASE branch.
        		date=InsightDateUtil.MSDateConversion(extremeValuesInsight.getInsightsOverallConfiguration(),date,extremeValuesInsight.getDecendentDataCol().getFunction());

        		date=DateNarrationUtil.getDateNarration(date, extremeValuesInsight.getDecendentDataCol().getFunction(), extremeValuesInsight.getInsightsOverallConfiguration().getLanguage(), extremeValuesInsight.getInsightsOverallConfiguration().getFiscalYear(), extremeValuesInsight.getInsightsOverallConfiguration().getWeekConfiguration(), new MonthConfiguration(MonthConfiguration.MonthRepresentation.SHORT));
        		
        		String expected= String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getExpectedValue().doubleValue(),2));
        		
        		String actual=String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getActualValue().doubleValue(),2));
        		
        		String deviationPercentage=String.valueOf(ValueFormatUtil.formatToPrecision(extremeValue.getDeviationPercentage().doubleValue(),2));
        		
        		// Upper extremes produce the same four-cell row layout as lower ones.
        		RowAsWidget rowAsWidget=getRow1(date, expected, actual, deviationPercentage, extremeValuesInsight);
    	
        		 
        		rowList.add(rowAsWidget);
        	}
        }

		return new RowDetails(rowList);
	}
	
	/**
	 * The date column header template depends on the time granularity of the descendant data
	 * column, chosen by getSubCategory.
	 */
	public Column getCOl1(ExtremeValuesInsight extremeValuesInsight) throws NLPException {
		
		String insightCategory="DRILLED_DOWN_OUTLIER";
		String insightSubCategory=getSubCategory(extremeValuesInsight);
		InsightNarrationHolder insightNarrationHolder= new InsightNarrationHolder(insightCategory, insightSubCategory);
		JSONArray insight=NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),new InsightGroup("",InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent,Language.ENGLISH),new DescriptiveIOConf(InsightService.DEFAULT,"en","IN",TimeZone.getDefault())).getInsight().getJSONArray("insightval");
		return new Column(insight);
	}

	
	/**
	 * ABS_QUARTER maps to CASE2, ABS_MONTH to CASE3, ABS_WEEK to CASE4, and FULLDATE or DATE_TIME
	 * to CASE5. Any other function, YEAR included, keeps CASE1.
	 */
	private String getSubCategory(ExtremeValuesInsight extremeValuesInsight) {
		String insightSubCategory="DIAGNOSTIC_TABLE_COL1_CASE1";
		Function function = extremeValuesInsight.getDecendentDataCol().getFunction();
		if(function==Function.ABS_QUARTER){
			insightSubCategory="DIAGNOSTIC_TABLE_COL1_CASE2";
		}
		else if(function==Function.ABS_MONTH){
			insightSubCategory="DIAGNOSTIC_TABLE_COL1_CASE3";
		}
		else if(function==Function.ABS_WEEK){
			insightSubCategory="DIAGNOSTIC_TABLE_COL1_CASE4";
		}
		else if(function==Function.FULLDATE || function==Function.DATE_TIME){
			insightSubCategory="DIAGNOSTIC_TABLE_COL1_CASE5";
		}
		return insightSubCategory;
	}

	/**
	 * The expected-value header receives the measure column as its only template column.
	 */
	public Column getCOl2(InsightColumn insightColumn) throws NLPException {
		
		String insightCategory="DRILLED_DOWN_OUTLIER";
		String insightSubCategory="DIAGNOSTIC_TABLE_COL2";
		List<InsNRCol> insNRCols=new ArrayList<InsNRCol>();
		
		InsNRCol insNRCol3=new InsNRCol(insightColumn);
		
		insNRCols.add(insNRCol3);
        InsightNarrationHolder insightNarrationHolder= new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[]{}));
		JSONArray insight=NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),new InsightGroup("",InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent,Language.ENGLISH),new DescriptiveIOConf(InsightService.DEFAULT,"en","IN",TimeZone.getDefault())).getInsight().getJSONArray("insightval");
		return new Column(insight);
	}
	
	/**
	 * The actual-value header uses the same measure column as the expected-value header, but a
	 * different subcategory.
	 */
	public Column getCOl3(InsightColumn insightColumn) throws NLPException {
		
		String insightCategory="DRILLED_DOWN_OUTLIER";
		String insightSubCategory="DIAGNOSTIC_TABLE_COL3";
		List<InsNRCol> insNRCols=new ArrayList<InsNRCol>();
		
		InsNRCol insNRCol3=new InsNRCol(insightColumn);
		
		insNRCols.add(insNRCol3);

        InsightNarrationHolder insightNarrationHolder= new InsightNarrationHolder(insightCategory, insightSubCategory);
        insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[]{}));
		JSONArray insight=NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),new InsightGroup("",InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent,Language.ENGLISH),new DescriptiveIOConf(InsightService.DEFAULT,"en","IN",TimeZone.getDefault())).getInsight().getJSONArray("insightval");
		return new Column(insight);
	}
	
	/**
	 * The deviation header template takes no columns.
	 */
	public Column getCOl4() throws NLPException {

		String insightCategory="DRILLED_DOWN_OUTLIER";
		String insightSubCategory="DIAGNOSTIC_TABLE_COL4";

        InsightNarrationHolder insightNarrationHolder= new InsightNarrationHolder(insightCategory, insightSubCategory);
		JSONArray insight=NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder),new InsightGroup("",InsightRootType.INSIGHT_COMMON_GROUP, InsightType.Parent,Language.ENGLISH),new DescriptiveIOConf(InsightService.DEFAULT,"en","IN",TimeZone.getDefault())).getInsight().getJSONArray("insightval");
		return new Column(insight);
	}
	
	/**
	 * Builds one table row as four widgets: a date label, the expected value, the actual value,
	 * and the deviation as a KPI cell. expected and actual must parse as doubles on entry.
	 */
	public RowAsWidget getRow1(String date,String expected,String actual,String deviationPercentage, ExtremeValuesInsight extremeValuesInsight){

		InsightMeasure insightMeasure = extremeValuesInsight.getMeasure();

		
		Language language = extremeValuesInsight.getInsightsOverallConfiguration().getLanguage();
        
        String countryCode = extremeValuesInsight.getInsightsOverallConfiguration().getCountryCode();
	
        
        // Prefixes start empty and suffixes start as "NONE". Only the currency and rounding-mode
        // branches below change them, and the deviation cell always ends in "%".
        String col2Prefix="";
		String col3Prefix="";
		String col4Prefix ="";
		String col4Suffix = "%";
		
		String col2Suffix="NONE";
		String col3Suffix = "NONE";
        String kpiDirection="";

		
        // The sign comes from expected minus actual. For example, expected 120.50 and actual 95.00
        // give 25.5, so the cell gets "-" and a NEGATIVE direction. Equal values give 0, which is
        // not above 0, so the cell gets "+" and a POSITIVE direction.
        if((Double.parseDouble(expected) - Double.parseDouble(actual))>0){
        	col4Prefix="-";
            kpiDirection="NEGATIVE";
        }else {
        	col4Prefix="+";
            kpiDirection="POSITIVE";
        }
		
		// The branch follows the measure's format type. A null format fails every instanceof test
		// and falls through to the default branch.
		if(insightMeasure.getFormat() instanceof CurrencyFormat){

			CurrencyFormat currencyFormat = (CurrencyFormat)insightMeasure.getFormat();
			col2Prefix=currencyFormat.getCurrencyRep();
			col3Prefix=currencyFormat.getCurrencyRep();
			
			// Unit suffixes are computed from the raw numbers before expected and actual are
			// overwritten with formatted text. Moving this block after the overwrite would pass
			// display strings to Double.parseDouble.
			if(currencyFormat.getRoundingMode()!=null){
				col2Suffix = ValueFormatUtil.getCurrencyUnitFormat(currencyFormat.getRoundingMode().getValue(), Double.parseDouble(expected), language, countryCode);
				col3Suffix = ValueFormatUtil.getCurrencyUnitFormat(currencyFormat.getRoundingMode().getValue(), Double.parseDouble(actual), language, countryCode);
			}
			
			// Currency values get the currency representation as their prefix and are formatted
			// with the measure's own currency settings.
			expected = ValueFormatUtil.getCurrencyFormatNumber(Double.parseDouble(expected), currencyFormat, language, countryCode);
			
			actual= ValueFormatUtil.getCurrencyFormatNumber(Double.parseDouble(actual), currencyFormat, language, countryCode);
			
		}else if(insightMeasure.getFormat() instanceof NumberFormat){
			
			NumberFormat numberFormat = (NumberFormat)insightMeasure.getFormat();
			
			// A number format without a rounding mode leaves both suffixes as "NONE".
			if(numberFormat.getRoundingMode()!=null){
				
				col2Suffix=ValueFormatUtil.getCurrencyUnitFormat(numberFormat.getRoundingMode().getValue(), Double.parseDouble(expected), language, countryCode);
				
				col3Suffix =ValueFormatUtil.getCurrencyUnitFormat(numberFormat.getRoundingMode().getValue(), Double.parseDouble(actual), language, countryCode);
			}
			
			actual = ValueFormatUtil.getNumberFormatValue(Double.parseDouble(actual), numberFormat, language, countryCode);
			
			expected = ValueFormatUtil.getNumberFormatValue(Double.parseDouble(expected), numberFormat, language, countryCode);

		}else if(insightMeasure.getFormat() instanceof PercentFormat){
			
			PercentFormat format = (PercentFormat)insightMeasure.getFormat();
			
			// Percent values keep empty prefixes and "NONE" suffixes. The percent formatter alone
			// shapes the text.
			actual = ValueFormatUtil.getFormattedPercentVal(Double.parseDouble(actual), format, language, countryCode);
			
			expected = ValueFormatUtil.getFormattedPercentVal(Double.parseDouble(expected), format, language, countryCode);
			
		}else{ 
			// Any other format falls back to a new NumberFormat(2, THOUSANDS_MILLIONS_BILLIONS).
			// Whether a unit suffix is added depends on the rounding mode that constructor sets.
			NumberFormat numberFormat = new NumberFormat(2, UnitType.THOUSANDS_MILLIONS_BILLIONS);
			
			if(numberFormat.getRoundingMode()!=null){
				
				col2Suffix=ValueFormatUtil.getCurrencyUnitFormat(numberFormat.getRoundingMode().getValue(), Double.parseDouble(expected), language, countryCode);
				
				col3Suffix =ValueFormatUtil.getCurrencyUnitFormat(numberFormat.getRoundingMode().getValue(), Double.parseDouble(actual), language, countryCode);
			}
			
			actual = ValueFormatUtil.getNumberFormatValue(Double.parseDouble(actual), numberFormat, language, countryCode);
			
			expected = ValueFormatUtil.getNumberFormatValue(Double.parseDouble(expected), numberFormat, language, countryCode);
		}
		

        // The first cell carries the narrated date as a label, and all three of its data parts are
        // "NONE".
        WidgetValue widgetValue1=new WidgetValue(new WidgetLabel(date), new WidgetData("NONE", "NONE", "NONE"));

		// Value cells have no label. Their data is prefix, formatted value, suffix.
		WidgetValue widgetValue2=new WidgetValue(null, new WidgetData(col2Prefix, expected, col2Suffix));
		
		WidgetValue widgetValue3=new WidgetValue(null, new WidgetData(col3Prefix, actual, col3Suffix));
		

        WidgetValue widgetValue4=new WidgetValue(null, new WidgetData(col4Prefix, deviationPercentage, col4Suffix));
        
        // Only the deviation cell carries the KPI direction worked out above.
        KPI kpi = new KPI(kpiDirection, true);
        
		
		PrimaryWidgetVisualization primaryWidgetVisualization1=new PrimaryWidgetVisualization(widgetValue1);
		
		PrimaryWidgetVisualization primaryWidgetVisualization2=new PrimaryWidgetVisualization(widgetValue2);
		
		PrimaryWidgetVisualization primaryWidgetVisualization3=new PrimaryWidgetVisualization(widgetValue3);
		
		PrimaryKPIWidgetVisualization primaryWidgetVisualization4=new PrimaryKPIWidgetVisualization(widgetValue4,kpi);
		

		
		// The widgets are added in header order: date, expected, actual, deviation.
		List<WidgetVisualization> widgetVisualizationList=new ArrayList<WidgetVisualization>();
		
		widgetVisualizationList.add(primaryWidgetVisualization1);
		widgetVisualizationList.add(primaryWidgetVisualization2);
		widgetVisualizationList.add(primaryWidgetVisualization3);
		widgetVisualizationList.add(primaryWidgetVisualization4);

		return new RowAsWidget(widgetVisualizationList);
	}
	
	/**
	 * Maps a date function to a coarser one. YEAR, ABS_QUARTER and ABS_MONTH map to YEAR, ABS_WEEK
	 * to ABS_QUARTER, FULLDATE to ABS_MONTH, and anything else to YEAR. A null argument makes the
	 * enum switch throw NullPointerException.
	 */
	private Function getPreceedingFunction(Function function)
	{
		switch(function) {
			 
		case YEAR:
		case ABS_QUARTER:
		case ABS_MONTH:
				return Function.YEAR;
		case ABS_WEEK:
				return Function.ABS_QUARTER;	
		case FULLDATE:
				return Function.ABS_MONTH;					
		default:
				return Function.YEAR;
		}
	}

}

/*
 * Builds a single narration for a measure-range bucket diagnostic. The public entry point unpacks
 * the insight's target measure, date dimension, concentration map, intent, current date, group and
 * configuration, and hands them to a static builder. The builder picks one bucket by intent and
 * narrates its key as text and the second value of its pair as a two-decimal percentage. It also
 * adds the measure column, its aggregation function, a date preposition and the current date.
 * These pieces go into an InsightNarrationHolder that NarrationVizUtil turns into the result; the
 * title and description hooks return null.
 */
package com.zoho.nlp.visualization.narration.finder;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.diagnostic.dataholder.DiagnosticEntities;
import com.zoho.nlp.insights.diagnostic.insightdata.DiagnosticID;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.insightdata.MeasureRangeBucketCountInsight;
import com.zoho.nlp.insights.narration.InsNRCol;
import com.zoho.nlp.insights.narration.InsNRDate;
import com.zoho.nlp.insights.narration.InsNRDatePrep;
import com.zoho.nlp.insights.narration.InsNRFun;
import com.zoho.nlp.insights.narration.InsNRNum;
import com.zoho.nlp.insights.narration.InsNRSingleTxt;
import com.zoho.nlp.insights.narration.InsNRTxt;
import com.zoho.nlp.insights.narration.InsightNarrationHolder;
import com.zoho.nlp.insights.narration.InsightNarrationType;
import com.zoho.nlp.insights.narration.InsightNarratorBuilder;
import com.zoho.nlp.visualization.narration.DiagnosticNarrationVisualization;
import com.zoho.nlp.visualization.narration.NarrationInsightData;
import com.zoho.nlp.visualization.narration.util.NarrationVizUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MeasureRangeBucketNarration implements DiagnosticNarrationVisualization {

	@Override
	public NarrationInsightData getDiagnosticNarrationInsightData(DiagnosticID insightData) throws NLPException {
		// The cast assumes the caller passes a MeasureRangeBucketCountInsight; any other
		// DiagnosticID subtype throws ClassCastException here.
		MeasureRangeBucketCountInsight measureRangeBucketCountInsight = (MeasureRangeBucketCountInsight) insightData;
		Map<String, Pair<String, String>> concentrationMap = measureRangeBucketCountInsight.getConcentrationMap();
		DiagnosticEntities.Change intent = measureRangeBucketCountInsight.getIntent();
		List<NarrationInsightData> insights = new ArrayList<>();
		// The overall configuration is cast to DiagnosticIOConf because the private builder, the
		// date narration and the final rendering all take that type.
		return getDiagnosticInsightNarration(measureRangeBucketCountInsight.getTargetMeasure(),measureRangeBucketCountInsight.getDateDimension(), concentrationMap, intent, measureRangeBucketCountInsight.getCurrentDate(),measureRangeBucketCountInsight.getInsightGroup(),(DiagnosticIOConf)measureRangeBucketCountInsight.getInsightsOverallConfiguration());
	}

	@Override
	public NarrationInsightData getInsightDataTitle(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public NarrationInsightData getInsightDataDescription(DiagnosticID insightData) throws NLPException {
		return null;
	}

	@Override
	public String getTimeStatsKey() {
		// A constant, so every instance of this narrator reports under the same key.
		return "MEAS_RANGE_BUCKET_INSIGHT_NR";
	}

	// An increase narrates the first bucket of the concentration map, otherwise the last one.
    private static NarrationInsightData getDiagnosticInsightNarration(InsightColumn targetMeasure,InsightDimension dateDimension, Map<String, Pair<String, String>> concentrationMap, DiagnosticEntities.Change intent, String currentDate, InsightGroup insightGroup, DiagnosticIOConf insightConfiguration) throws NLPException
    {
    	  List<InsNRCol> insNRCols = new ArrayList<InsNRCol>();
    	  List<InsNRTxt> insNRTxts = new ArrayList<InsNRTxt>();
    	  List<InsNRDatePrep> insNRDatePrepList = new ArrayList<>();
          List<InsNRDate> insNRDateList = new ArrayList<InsNRDate>();
          List<InsNRFun> insNRFunList = new ArrayList<>(); 
          
          // The same date function drives both this date preposition and the InsNRDate built for
          // the current date further down, which keeps the two consistent.
          InsNRDatePrep insNRDatePrep = new InsNRDatePrep(dateDimension.getFunction());
          insNRDatePrepList.add(insNRDatePrep);
          String insightCat = "INSIGHT_KEYIF_MEASURE_BUCKET";         
          // Copying the entries gives index access to the first and last buckets, and which entry
          // counts as first or last is whatever order the map iterates in. The map must hold at
          // least one entry, since get(0) on an empty list throws IndexOutOfBoundsException.
          List<Map.Entry<String, Pair<String, String>>> list = new ArrayList<>(concentrationMap.entrySet());
          Map.Entry<String, Pair<String, String>> firstElement = list.get(0);
          // With a single entry, firstElement and lastElement are the same bucket, so both intents
          // narrate it.
          Map.Entry<String, Pair<String, String>> lastElement = list.get(list.size()-1);
          
          List<InsNRNum> insNRNums = new ArrayList<>();
          PercentFormat pc =new PercentFormat();
          pc.setDecimalPoints(2);
          String insightSubCategory=null;
          
          // intent must be non-null, and every Change value other than INCREASE falls into the
          // offsetter branch.
          if (intent.equals(DiagnosticEntities.Change.INCREASE)) {
        	  insightSubCategory = "INSIGHT_TOP_CONTRIBUTOR_CASE1";
        	  InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(firstElement.getKey(),InsightNarrationType.KEY_TEXT_VALUE);
              insNRTxts.add(insNRTxt1);
              new GenericDouble(Double.parseDouble(firstElement.getValue().getFirst()));
        	  // The second string of the bucket's pair is the narrated share; a non-numeric string
        	  // makes Double.parseDouble throw NumberFormatException and no narration is built.
        	  double contPct = Double.parseDouble(firstElement.getValue().getSecond());
              GenericDouble contPctDouble = new GenericDouble(contPct);
              InsNRNum insightPct2 = new InsNRNum(pc,contPctDouble,InsightNarrationType.NUMBER);
              insNRNums.add(insightPct2);
          }else {
        	  // Mirrors the increase branch but reads the last bucket and uses the offsetter
        	  // subcategory, so each call adds exactly one text and one number.
        	  insightSubCategory = "INSIGHT_TOP_OFFSETTER_CASE1";
        	  InsNRSingleTxt insNRTxt1 = new InsNRSingleTxt(lastElement.getKey(),InsightNarrationType.KEY_TEXT_VALUE);
              insNRTxts.add(insNRTxt1);
              new GenericDouble(Double.parseDouble(lastElement.getValue().getFirst()));
        	  double contPct = Double.parseDouble(lastElement.getValue().getSecond());
              GenericDouble contPctDouble = new GenericDouble(contPct);
              InsNRNum insightPct2 = new InsNRNum(pc,contPctDouble,InsightNarrationType.NUMBER);
              insNRNums.add(insightPct2);
          }
         
          InsNRCol insightMeasureCol = new InsNRCol(targetMeasure);
          insNRCols.add(insightMeasureCol);
          
          InsNRFun insNRFun = null;
          // When the measure's axis label is modified, no aggregation function is narrated; the
          // null is still added, so the function array always has one slot.
          if(!InsightColumnUtil.isAxisLabelModified(targetMeasure)) {
        	  insNRFun = new InsNRFun(targetMeasure.getFunction());
          }
          insNRFunList.add(insNRFun);
          
          InsNRDate insNRDate1 = new InsNRDate(true, insightConfiguration, dateDimension.getFunction(), currentDate);
  		  insNRDateList.add(insNRDate1);
  		     
  		 // The category is fixed; only the subcategory varies with intent.
  		 InsightNarrationHolder insightNarrationHolder = new InsightNarrationHolder(insightCat, insightSubCategory);
  		 insightNarrationHolder.setInsightCols(insNRCols.toArray(new InsNRCol[insNRCols.size()])); 
         insightNarrationHolder.setInsightTextVals(insNRTxts.toArray(new InsNRTxt[insNRTxts.size()]));
         insightNarrationHolder.setInsightDates(insNRDateList.toArray(new InsNRDate[0]));
         insightNarrationHolder.setInsNRDatePreps(insNRDatePrepList.toArray(new InsNRDatePrep[0]));
         insightNarrationHolder.setInsightFuns(insNRFunList.toArray(new InsNRFun[0]));
         insightNarrationHolder.setInsightNumVals(insNRNums.toArray(new InsNRNum[insNRNums.size()]));
  		   
  		 // The renderer combines the holder with the insight group and configuration to produce
  		 // the final NarrationInsightData.
  		 return NarrationVizUtil.getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}
	
}

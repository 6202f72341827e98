package com.zoho.nlp.insights.narration;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dataholder.format.Format;
import com.zoho.nlp.dataholder.format.PercentFormat;
import com.zoho.nlp.exception.NLPException;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.genericnumber.GenericArithmeticUtil;
import com.zoho.nlp.genericnumber.GenericDouble;
import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.insights.InsightExceptions;
import com.zoho.nlp.insights.concentration.ConcentrationValue;
import com.zoho.nlp.insights.configuration.InsightConfiguration;
import com.zoho.nlp.insights.dataholder.InsightColumn;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.insights.threadlocal.InsightThreadLocalUtil;
import com.zoho.nlp.insights.visualization.InsightWidgetType2;
import com.zoho.nlp.insights.visualization.WidgetFunction;
import com.zoho.nlp.insights.visualization.WidgetValue;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.narration.xml.SeparatorType;
import com.zoho.nlp.narration.xml.TopBottomType;
import java.util.TreeMap;

/**
 * Fills narration templates from typed placeholder values and builds or extends Insight objects.
 */
public class InsightNarrator {

    /**
     * Fills one placeholder. It takes the entry at the placeholder's index from the holder array
     * for its type and appends that entry's narration to the insight under the given content type.
     * Null entries are skipped for fun, datefun, date, text and dateprep. For num, col and topbot
     * the entry is used directly. The method returns true whenever it does not throw.
     */
    private static Boolean updateInsightPlaceHolder(InsightNarrationHolder insightNarrationHolder, Insight insight, String placeHolder, InsightContentType insightContentType, InsightConfiguration insightConfiguration) throws NLPException {
       try { 
           Language lang = insightConfiguration.getLanguage();
            String countryCode = insightConfiguration.getCountryCode();
            // The placeholder holds a type name and a one-digit, 1-based index between its first and last characters
            String placeHolderType = placeHolder.substring(1, placeHolder.length()-2);
            // The index is the single character just before the last one. For a six-character
            // placeholder the type is characters 1 to 3 and the digit is character 4. A two-digit
            // index would leave its first digit in the type name, which then reaches the default
            // branch.
            Integer placeHolderIndex = Integer.parseInt(placeHolder.substring(placeHolder.length()-2, placeHolder.length()-1));
            InsNRNum[] insightNumValArr = insightNarrationHolder.getInsightNumVals();
            InsNRTxt[] insightTextValArr = insightNarrationHolder.getInsightTextVals();
            InsNRCol[] insightCols = insightNarrationHolder.getInsightCols();
            InsNRDate[] insightDates = insightNarrationHolder.getInsightDates();
            InsNRDatePrep[] insightDatePreps = insightNarrationHolder.getInsNRDatePreps();
            InsNRDateFun[] insightDateFuns = insightNarrationHolder.getInsightDateFuns();
            InsNRFun[] insightFuns = insightNarrationHolder.getInsightFuns();
            InsNRTopBot[] insightTopBots = insightNarrationHolder.getInsNRTopBots();
            
            // Converts the index to zero-based. An index of 0 becomes -1, and the resulting array
            // error is rethrown as INSIGHT_NARRATION_EXCEPTION by the catch below.
            placeHolderIndex = placeHolderIndex-1;
            
            switch(placeHolderType) {
                case "num":
                    InsNRNum insightNumVal = insightNumValArr[placeHolderIndex];
                    Format format = insightNumVal.getFormat();
                    if(format != null) {
                        // A format set on the entry takes precedence. Without one, the number is
                        // formatted by language and country code only.
                        insight.updateInsight(getNumValNarration(insightNumVal.getVal(), format, lang, countryCode), insightNumVal.getNarrationType(), insightContentType);
                    }
                    else {
                        insight.updateInsight(getNumValNarration(insightNumVal.getVal(), lang, countryCode), insightNumVal.getNarrationType(), insightContentType);
                    }
                    break;
                    
                case "fun":
                    InsNRFun insNRFun = insightFuns[placeHolderIndex];
                    Boolean capitalizeFirstLetterOfFun = insNRFun.doCaptializeFirstLetter();
                    if(insNRFun != null) {
                        String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(insNRFun.getFunction(), lang);
                        if(capitalizeFirstLetterOfFun != null && capitalizeFirstLetterOfFun && funStr != null && !funStr.isEmpty()) {
                            LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                            funStr = linguisticAPI.capitalizeFirstLetter(funStr);
                        }
                        insight.updateInsight(funStr, insightContentType);
                    }
                    break;
                case "datefun":
                    InsNRDateFun insNRDateFun = insightDateFuns[placeHolderIndex];
                    if(insNRDateFun != null && insNRDateFun.getFunction() != null) {
                        Function dateFunction = insNRDateFun.getFunction();
                        // A full date is narrated as a day only for English and only when the
                        // entry asks for it.
                        if(dateFunction == Function.FULLDATE && lang == Language.ENGLISH && insNRDateFun.doDisplayDateAsDay()) {
                            dateFunction = Function.DAY;
                        }
                        String funStr = InsightNarrationTemplatesHandler.getFunctionNarration(dateFunction, lang);
                        if(insNRDateFun.doPluralize()) {
                            LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                            funStr = linguisticAPI.pluralize(funStr);
                        }
                        if(funStr != null) {
                            insight.updateInsight(funStr, insightContentType);
                        }
                    }
                    break;
                case "date":
                    InsNRDate insNRDate = insightDates[placeHolderIndex];
                    if(insNRDate != null) {
                        DateVal[] dates = insNRDate.getDates();
                        String separator = null;
                        Function function = insNRDate.getFunction();
                        if(function != null && dates != null) {
                            for(int i =0; i< dates.length; i++) {
                                DateVal date = dates[i];
                               
                                // The narration is computed before any separator is emitted, but
                                // it is appended after the separator.
                                String dateNarration = DateNarrationUtil.getDateNarration(date.getDateTimeStr(), function, lang, insightConfiguration);
                                // Separators go before each element, never before the first. For
                                // three dates A, B and C the output is A, a LAST_BEFORE_ELEMENT
                                // separator, B, a LAST_ELEMENT separator, then C. A single date
                                // gets no separator.
                                if(i>0 && i == dates.length-1) {
                                    separator = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang);
                                    insight.updateInsight(separator, insightContentType);
                                }
                                else if(i>0 && i != dates.length-1) {
                                    separator = InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_BEFORE_ELEMENT, lang);
                                    insight.updateInsight(separator, insightContentType);
                                }
                                // An unordered-list alternative token is attached only when the
                                // date carries additional info.
                                AltToken altToken = null;
                                if(date.getAdditionalInfo() != null) {
                                    altToken = new AltToken(AltToken.Style.UNORDERED_LIST, date.getAdditionalInfo());
                                }
                                insight.updateInsight(dateNarration, altToken, insNRDate.getNarrationType(), insightContentType, Boolean.FALSE);
                                }
                            }
                        }
                    break;
                case "text":
                    InsNRTxt insNRTxt = insightTextValArr[placeHolderIndex];
                    if(insNRTxt != null) {
                        if(insNRTxt instanceof InsNRSingleTxt) {
                            InsNRSingleTxt insNRSingleText = (InsNRSingleTxt)insNRTxt;
                            Boolean captializeFirstLetterVal = insNRSingleText.doCapitalizeFirstLetter();
                            String val = insNRSingleText.getVal();
                           // Values that are already entirely upper case are not title-cased, so
                           // they keep their case.
                           boolean isValUpperCase=val.equals(val.toUpperCase());
                            if(captializeFirstLetterVal != null && captializeFirstLetterVal && val != null && !isValUpperCase) {
                                LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                                val = linguisticAPI.toTitleCase(val);
                            }
                            insight.updateInsight(val, insNRSingleText.getAltToken(), insNRTxt.getNarrationType(), insightContentType, insNRSingleText.doEncode());
                        }
                        else if(insNRTxt instanceof InsNRMultiTxt) {
                            InsNRMultiTxt insNRMultiTxt = (InsNRMultiTxt)insNRTxt;
                            String[] content = insNRMultiTxt.getContent();
                            AltToken metaAltToken = insNRMultiTxt.getAltToken();
                            String parentVal = insNRMultiTxt.getParentVal();
                            Boolean encode = insNRMultiTxt.doEncode();
                            InsightNarrationType insightNarrationType = insNRMultiTxt.getNarrationType();
                            insight.updateInsight(content, metaAltToken, parentVal, insightNarrationType, insightContentType, encode);
                        }
                    }
                    break;
                case "col":
                    InsNRCol insNRCol = insightCols[placeHolderIndex];
                    InsightColumn insightColumn = insNRCol.getInsightColumn();
                    Boolean capitalizeFirstLetter = insNRCol.doCapitalizeFirstLetter();
                    String colName = insightColumn.getDisplayColumnName();
                    // As with text, a column name that is entirely upper case is not title-cased.
                    boolean isValueUpperCase=colName.equals(colName.toUpperCase());
                    LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
                    if(capitalizeFirstLetter != null && capitalizeFirstLetter && colName != null && !isValueUpperCase) {
                        colName = linguisticAPI.toTitleCase(colName);
                    }
                    Boolean pluralize = insNRCol.doPluralize(); 
                    // Pluralizing runs after capitalizing, so it works on the title-cased name.
                    if(pluralize != null && pluralize && colName != null) {
                        colName = linguisticAPI.pluralize(colName);
                    }
                    // Column names are always appended as COLUMN_NAME with encoding on, whatever
                    // the entry's own narration type is.
                    insight.updateInsight(colName, InsightNarrationType.COLUMN_NAME, insightContentType, Boolean.TRUE);
                    break;
                case "dateprep":
                    InsNRDatePrep insNRDatePrep = insightDatePreps[placeHolderIndex];
                    if(insNRDatePrep != null) {
                        Function function = insNRDatePrep.getFunction();
                        if(function != null) {
                            insight.updateInsight(InsightNarrationTemplatesHandler.getDatePrepNarration(function, lang), insightContentType);
                        }
                    }
                    break;
                case "topbot":
                    InsNRTopBot insNRTopBot = insightTopBots[placeHolderIndex];
                    TopBottomType type = insNRTopBot.getTopBottom();
                    Integer number = insNRTopBot.getNumber();
                    Double percent = insNRTopBot.getPercentage();
                    String[] values = insNRTopBot.getValues();
                    if(type != null && number != null) {
                       String topBotNarration = InsightNarratorUtil.getTopBotNarration(type, number, percent, values, lang);
                        // When values are present they are attached as an ordered list alongside
                        // the top/bottom text. Otherwise the text alone is appended. The
                        // percentage may be null.
                        if(topBotNarration != null && values != null) {
                            AltToken altToken = new AltToken(AltToken.Style.ORDERED_LIST, values);
                            insight.updateInsight(topBotNarration, altToken, InsightNarrationType.KEY_TEXT_VALUE, insightContentType, Boolean.TRUE);
                        }
                        else if(topBotNarration != null){
                            insight.updateInsight(topBotNarration, InsightNarrationType.KEY_TEXT_VALUE, insightContentType);
                        }
                    }
                    break;
                default:
                    // Placeholder types not listed above are rejected.
                    throw new NLPException(InsightExceptions.INSIGHT_NARRATION_EXCEPTION);
            	}
       }
       catch(NLPException ne) {
           throw ne;
       }
       catch(Exception e) {
           throw new NLPException(InsightExceptions.INSIGHT_NARRATION_EXCEPTION, e, "Exception occured while updating the insights placeholder with value"); 
       }
        return true;
    }
    
    /**
     * This is true only for a String attribute equal to "true", ignoring case. Any other type or
     * value counts as false.
     */
    private static boolean isDevolopment() {
    	Object devMode = InsightThreadLocalUtil.getAttribute("INSIGHT_DEVELOPMENT_MODE");
    	return devMode != null && (devMode instanceof String) && ((String)devMode).equalsIgnoreCase("true");
    }
    
    /**
     * Returns null unless both bounds are present. The number entries are ordered min, max, then
     * max minus min, so for 10 and 35 the third value is 25, all in the column's format.
     */
    public static Insight getSingleMeaDistributionNarration(InsightColumn meaCol, Numeric minVal, Numeric maxVal, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException{
    		String insightCategory="INSIGHT_SINGLE_MEASURE_DISTRIBUTION_CAT";
    		String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
    		if(minVal!=null&&maxVal!=null) {
    			Numeric diffVal=GenericArithmeticUtil.subtract(maxVal, minVal);
    			InsNRNum insightNumVal1=new InsNRNum(meaCol.getFormat(), minVal, InsightNarrationType.NUMBER);
    			InsNRNum insightNumVal2=new InsNRNum(meaCol.getFormat(), maxVal, InsightNarrationType.NUMBER);
    			InsNRNum insightNumVal3=new InsNRNum(meaCol.getFormat(), diffVal,InsightNarrationType.NUMBER);
    			InsNRNum[] insightNumVals = {insightNumVal1, insightNumVal2, insightNumVal3};
    			InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
			    insightNarrationHolder.setInsightNumVals(insightNumVals);	
			    InsightWidgetType2 insightWidget = null;
			    try {
				insightWidget = new InsightWidgetType2();
				insightWidget.setDataColumn(meaCol);
				WidgetValue widgetValue1 = new WidgetValue();
				widgetValue1.setWidgetFunction(WidgetFunction.MAXIMUM);
			        WidgetValue widgetValue2 = new WidgetValue();
				widgetValue2.setWidgetFunction(WidgetFunction.MINIMUM);
				// The maximum is the primary widget value and the minimum is the secondary one.
				insightWidget.setPrimaryValue(widgetValue1);
				insightWidget.setSecondaryValue(widgetValue2);
			    }
			    catch(Exception e) {
				   // Any failure while building the widget is reported as a visualization
				   // exception.
				   throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION); 
			    }
			    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
						  insightWidget, insightConfiguration);
    		}
    		return null;
    }
    
    
    /**
     * Returns null when there is no aggregate value. The holder carries one column, one function
     * and one number, each at index 1.
     */
    public static Insight getAggInsightForSingleMeaNarration(InsightColumn firstMeaCol, Numeric aggVal, Function function, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException {
    	String insightCategory="INSIGHT_AGG_SINGLE_MEASURE_DISTRIBUTION_CAT";
    	String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
    	if(aggVal!=null) {
    		InsNRFun insNRFun1=new InsNRFun(function, true);
    		InsNRCol insNRCol1=new InsNRCol(firstMeaCol);
    		InsNRNum insightNumVal1=new InsNRNum(firstMeaCol.getFormat(), aggVal, InsightNarrationType.NUMBER);
    		InsNRCol[] insNRCols= {insNRCol1};
    		InsNRFun insNRFun[] = {insNRFun1};
    		InsNRNum insightNumVals[] = {insightNumVal1};
    		InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
    		insightNarrationHolder.setInsightCols(insNRCols);
    		insightNarrationHolder.setInsightNumVals(insightNumVals);
    		insightNarrationHolder.setInsightFuns(insNRFun);
    		InsightWidgetType2 insightWidget = null;
    		try {
		    insightWidget = new InsightWidgetType2();
		    insightWidget.setDataColumn(firstMeaCol);
		    WidgetValue widgetValue1 = new WidgetValue();
	            // The widget's primary value is SUM whatever function is passed in.
	            widgetValue1.setWidgetFunction(WidgetFunction.SUM);
		    insightWidget.setPrimaryValue(widgetValue1);
    		}
    		catch(Exception e) {
    			throw new NLPException(InsightExceptions.INSIGHT_VISUALIZATION_EXCEPTION); 
    		}
		    return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup,
				  insightWidget, insightConfiguration);
}
    	return null;
 }
    

/**
 * Returns null unless both standard deviations are present. The holder gets the two columns in
 * argument order and the literal text "total". No widget is built.
 */
public static Insight getStdDevInsightNarration(InsightColumn firstMeaCol, Double firstMeaStdDev, InsightColumn secondMeaCol, Double secondMeaStdDev, InsightGroup insightGroup, InsightConfiguration insightConfiguration) throws NLPException{
	String insightCategory="INSIGHT_STDDEV_CAT";
	String insightSubCategory="INSIGHT_SUB_CATEGORY_DEFAULT";
	if(firstMeaStdDev!=null && secondMeaStdDev!=null) {
		InsNRCol insNRCol1=new InsNRCol(firstMeaCol);
		InsNRCol insNRCol2=new InsNRCol(secondMeaCol);
		InsNRSingleTxt insightTextVal1=new InsNRSingleTxt("total");
		InsNRCol[] insightCols = {insNRCol1, insNRCol2};
		InsNRSingleTxt[]  insightTextVals={insightTextVal1};
		InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightCategory, insightSubCategory);
		insightNarrationHolder.setInsightCols(insightCols);
		insightNarrationHolder.setInsightTextVals(insightTextVals);
		return getInsight(new InsightNarratorBuilder(insightNarrationHolder), insightGroup, insightConfiguration);
	}
	return null;
}

	private static void addNextConcentrationNarration(Insight paretoInsight, Pair<Double,TreeMap<Double,ConcentrationValue>> contributors, Double concentration, Integer totalcontributingVals, String insghtNarrationSubCategory, InsNRCol[] insightCols, InsightConfiguration insightConfiguration) throws NLPException {
		Language lang = insightConfiguration.getLanguage();
        String countryCode = insightConfiguration.getCountryCode();
	    String insightNarrationCategory="INSIGHT_BEST_BUCKET_CONCENTRATION_CAT";
	    // This narration continues an existing insight, so it starts with the last-element
	    // separator to join onto the text already there.
	    paretoInsight.updateInsight(InsightNarrationTemplatesHandler.getSeparatorNarration(SeparatorType.LAST_ELEMENT, lang), InsightContentType.INSIGHT_NARRATION);
	    TreeMap<Double, ConcentrationValue> contributorsMap=contributors.getSecond();
	    Integer contributorsCount=contributorsMap.size();
		String[] firstNVals=InsightNarratorUtil.getDescOrderedConcentrationValues(contributorsMap, lang, countryCode);
		// The top count is the number of entries in the map, and totalcontributingVals is the
		// overall count it is set against.
		InsNRTopBot insNRTopBot1=new InsNRTopBot(TopBottomType.TOP, contributorsCount, totalcontributingVals, firstNVals);
		InsNRTopBot[] insNRTopBots={insNRTopBot1};
		// The first element of the pair is unboxed, so it must not be null. The same value is
		// shown as a percentage and compared against the concentration.
		GenericDouble num2= new GenericDouble(contributors.getFirst().doubleValue());
		PercentFormat pc=new PercentFormat();
		// The covered share is shown with two decimal places.
		pc.setDecimalPoints(2);
		InsNRNum insightPct1=new InsNRNum(pc, num2, InsightNarrationType.NUMBER);
		InsNRNum[] insightPctVals={insightPct1};
		Double variation=GenericArithmeticUtil.changeInPercent(new GenericDouble(concentration), num2);
		// If the change in percent between the target concentration and the share actually covered
		// is above 5, the default subcategory replaces the one the caller passed.
		insghtNarrationSubCategory=variation.doubleValue() > 5 ? "INSIGHT_SUB_CATEGORY_DEFAULT" : insghtNarrationSubCategory;
		// If the subcategory is still null here, only the separator added at the start is appended
		// to the insight.
		if(insightNarrationCategory!=null && insghtNarrationSubCategory!=null) {
			InsightNarrationHolder  insightNarrationHolder=new InsightNarrationHolder(insightNarrationCategory, insghtNarrationSubCategory);
			insightNarrationHolder.setInsightCols(insightCols);
			insightNarrationHolder.setInsightNumVals(insightPctVals);
			insightNarrationHolder.setInsNRTopBots(insNRTopBots);
			// The result is appended to paretoInsight rather than returned as a new insight.
			updateInsight(paretoInsight, new InsightNarratorBuilder(insightNarrationHolder), insightConfiguration);
		}
	}
	
}

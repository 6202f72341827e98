/*
 * Builds a natural-language narration of an analytics query (measures, dimensions, criteria) from
 * XML templates, returning plain text, HTML and JSON forms. getInterpretedQuery sets thread-local
 * language and service, loads templates, then calls preProcess, which sorts the inputs into
 * instance lists: trend and forecast measures, date and other criteria, and seasonal date info.
 * Each group is narrated column by column in getEntitiesNarration and stored in a placeholder map
 * keyed by the lower-cased category name. The date-function, trend and forecast steps replace the
 * measure or dimension entry with a phrase framed by a wrapping template. A main category and
 * subcategory pair then picks the top template, which is filled from that map.
 */
package com.zoho.nlp.raz.narration;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.core.NarratorTokenProperty;
import com.zoho.nlp.narration.xml.core.TokenWithProp;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.treedatastructure.TreeUtil;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class RAZTemplatesNarrationEngine extends RAZNarrationEngine {

	private static final Logger LOGGER = Logger.getLogger(RAZTemplatesNarrationEngine.class.getName());
	
	/**
	 * Set to true by preProcess when there are no measures or when any top/bottom criterion
	 * exists; passed to PlaceHolderUtil for every column phrase.
	 */
	private boolean pluralize = Boolean.FALSE;
	/**
	 * True only when there are no measures and every dimension is a non-table-alone date
	 * dimension. For example, 0 measures and 2 date dimensions gives 2 == 2, so true; 0 measures
	 * and 0 dimensions is also true.
	 */
	private boolean isOnlyDateDimensionPresent = Boolean.FALSE;
	
	/**
	 * A measure with both a trend and a forecast is added to both lists.
	 */
	private List<IMeasure> trendMeasureList = new LinkedList<>();
	private List<IMeasure> forecastedMeasureList = new LinkedList<>();
	/**
	 * Holds only non-date or table-alone dimensions; it replaces the caller's dimension array once
	 * preProcess has run.
	 */
	private List<IDimension> preProcessedDimensionList = new LinkedList<>();
	private List<ICriteria> preProcessedCriteriaList = new LinkedList<>();
	/**
	 * Seasonal date criteria merged with date dimensions come first, followed by date dimensions
	 * that found no criterion; all are narrated under DATEFUNCTION.
	 */
	private List<IColumn> seasonalDateInfoList = new LinkedList<>();
	
	/**
	 * Holds DATE-type criteria that are not seasonal. The forecast step may take one of them;
	 * otherwise all are moved into otherCriteria.
	 */
	List<ICriteria> dateCriteria = new ArrayList<>();
	List<ICriteria> topbottomCriteria = new ArrayList<>();
	/**
	 * Non-date criteria from preProcess; it becomes the criteria array narrated and used for the
	 * main category choice.
	 */
	List<ICriteria> otherCriteria = new ArrayList<>();

	@Override
	public InterpretedQuery getInterpretedQuery(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria, ThrashedEntityDetails[] thrashedEntitiesDetails, VisualizationType visualizationType, boolean areAllColumnsUnique, DBDetails dbDetails, VisualizationType visualizationTypeApplied, String serviceName, Language language) throws JSONException {
		
		// The thread-local context must exist before the attributes are set, and it is closed in
		// the finally block even when narration fails.
		NLPThreadLocal.init();
		/** Below details are stored for data handling during templates narration **/  
		NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
		if(serviceName != null) {
            NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
        }
		// Templates are loaded before any XMLNarrationEngine reads the shared templates holder.
		RAZNarrationTemplatesHandler.loadTemplates(serviceName, language);
		// This empty narration is what gets returned if any later step throws.
		InterpretedQuery narration = new InterpretedQuery("", "", "", new JSONArray());
		try {
			// preProcess fills the instance lists that every later step reads, so it must run
			// first.
			preProcess(measures, dimensions, criteria);
			// From here on, dimensions excludes merged and unmerged date dimensions, which are
			// narrated through seasonalDateInfoList instead.
			dimensions = preProcessedDimensionList.toArray(new IDimension[preProcessedDimensionList.size()]);
			
			Map<String, TokenWithProp> placeHolderVsValuesMap = new HashMap<>();
			InterpretedQuery iq;
			
			if(measures.length > 0) {
				iq = getEntitiesNarration(measures, RAZNarrationCategory.MEASURE.toString(), language, serviceName);
				placeHolderVsValuesMap.put(RAZNarrationCategory.MEASURE.toString().toLowerCase(), getDefaultPropObj(iq));
			}
			
			if(dimensions.length > 0) {
				iq = getEntitiesNarration(dimensions, RAZNarrationCategory.DIMENSION.toString(), language, serviceName);
				placeHolderVsValuesMap.put(RAZNarrationCategory.DIMENSION.toString().toLowerCase(), getDefaultPropObj(iq));
			}
			
			if(seasonalDateInfoList.size() > 0) {
				RAZNarrationCategory dateCat = RAZNarrationCategory.DATEFUNCTION;
				iq = getEntitiesNarration(seasonalDateInfoList.toArray(new IColumn[seasonalDateInfoList.size()]), dateCat.toString(), language, serviceName);
				
				// Dimensions present gives DIMENSION_WITH_DATEFUNCTION; only measures present
				// gives MEASURE_WITH_DATEFUNCTION; neither present falls back to
				// DIMENSION_WITH_DATEFUNCTION.
				RAZNarrationSubCategory subCat = dimensions.length > 0 ? RAZNarrationSubCategory.DIMENSION_WITH_DATEFUNCTION : (measures.length > 0 ? RAZNarrationSubCategory.MEASURE_WITH_DATEFUNCTION : RAZNarrationSubCategory.DIMENSION_WITH_DATEFUNCTION);
				Map<String, TokenWithProp> map = new HashMap<>();
				// Takes the lower-cased text before the first underscore of the subcategory name,
				// so it matches the key used for the measure or dimension placeholder.
				String cat = subCat.toString().toLowerCase().split("_")[0];
				// If there is no measure or dimension phrase, an empty token is used so that the
				// date-function template still has a value for that placeholder.
				if(placeHolderVsValuesMap.containsKey(cat)) {
					map.put(cat, placeHolderVsValuesMap.get(cat));
				} else {
					map.put(cat, getDefaultPropObj(new InterpretedQuery("", "", "", new JSONArray())));
				}
				map.put(dateCat.toString().toLowerCase(), getDefaultPropObj(iq));
				iq = getUpdatedInterpretedQuery(dateCat.toString(), subCat.toString(), map, language, false);
				// Overwrites the measure or dimension entry with the combined phrase that includes
				// the date function.
				placeHolderVsValuesMap.put(cat, getDefaultPropObj(iq));
			}
			
			// Trend runs before forecast, so the forecast template wraps a measure phrase that may
			// already contain the trend wording.
			if (trendMeasureList.size() > 0) {
				handleTrendMeasures(placeHolderVsValuesMap, language, serviceName);
			}
			
			if (forecastedMeasureList.size() > 0) {
				// handleForecastMeasures may consume one date criterion; on this path the
				// remaining date criteria are not added to otherCriteria.
				handleForecastMeasures(placeHolderVsValuesMap, language, serviceName);
			} else {
				/**
				 * Since there is no forecast criteria. Add all date criteria to the otherCriteria list
				 */
				otherCriteria.addAll(dateCriteria);
			}
			// criteria is now the non-date criteria plus, only when no forecast exists, the
			// non-seasonal date criteria.
			criteria = otherCriteria.toArray(new ICriteria[otherCriteria.size()]);
			if(criteria.length > 0) {
				// Top/bottom criteria are split out and narrated under their own placeholder,
				// separate from the ordinary criteria.
				ICriteria[] nonTopBottomCriteria = RAZNarrationTemplatesHandler.removeTopBottomCriteria(criteria);
				iq = getEntitiesNarration(nonTopBottomCriteria, RAZNarrationCategory.CRITERIA.toString(), language, serviceName);
				placeHolderVsValuesMap.put(RAZNarrationCategory.CRITERIA.toString().toLowerCase(), getDefaultPropObj(iq));
				
				ICriteria[] topBottomCriteria = RAZNarrationTemplatesHandler.getTopBottomCriteria(criteria);
				if(topBottomCriteria.length > 0) {
					iq = getEntitiesNarration(topBottomCriteria, RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString(), language, serviceName);
					placeHolderVsValuesMap.put(RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString().toLowerCase(), getDefaultPropObj(iq));
				}
			}
			
			// The top-level template is chosen from the reduced dimension and criteria arrays, not
			// the caller's originals.
			Pair<String, String> catVsSubCat = CategoryFinderUtil.getMainCatVsSubCatPair(measures, dimensions, criteria, isOnlyDateDimensionPresent);
			XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, serviceName);
			/** Add default color for any unprocessed place holders **/
			xmlEngine.setDefaultColor("#757575");
			
			// applyTokProp is false here because each sub-phrase already had its token properties
			// applied when it was framed per column.
			narration = xmlEngine.frameNarration(placeHolderVsValuesMap, catVsSubCat.getFirst(), catVsSubCat.getSecond(), false /*applyTokProp*/);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred in RAZTemplatesNarrationEngine.getInterpretedQuery method", ex);
		} finally {
			NLPThreadLocal.close();
		}
		return  narration;
	}
	
	/**
	 * For each column, asks the category finder for a refined category and subcategory, fetches
	 * that template, fills its placeholders from the column and frames one phrase. The phrases are
	 * then joined with the engine's separator in text, HTML and JSON form.
	 */
	private InterpretedQuery getEntitiesNarration(IColumn[] columns, String category, Language language, String serviceName) {
		CategoryFinderInterface catFinder = getCategoryFinderImpl();
		List<String> narrationList = new LinkedList<>();
		List<String> narrationHtmlList = new LinkedList<>();
		
		List<JSONArray> array = new ArrayList<>();
		XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
		/** Add default color for any unprocessed place holders **/
		xmlEngine.setDefaultColor("#757575");
		for (IColumn column : columns) {
			String refinedCategory = catFinder.getCategory(column, category, language);
			String subCategory     = catFinder.getSubCategory(column, category, isOnlyDateDimensionPresent , language);
			TemplateInfo templateInfo =  xmlEngine.getTemplate(refinedCategory, subCategory);
			Map<String, TokenWithProp> placeHolderVsValueMap = PlaceHolderUtil.getUpdatedPlaceHolderValuesMap(templateInfo.getTemplate(), column, language, pluralize, isOnlyDateDimensionPresent);
			InterpretedQuery narration = xmlEngine.frameNarration(placeHolderVsValueMap, templateInfo, true /*applyTokProp*/);
			narrationList.add(narration.getNarratedQueryString());
			narrationHtmlList.add(narration.getNarratedQueryHtmlInString());
			// Null JSON arrays are skipped, so the JSON list can be shorter than the two string
			// lists.
			appendJSONArrays(array, narration.getNarrationQueryJSON());
		}
		String queryPhrase = xmlEngine.addSeparator(narrationList.toArray(new String[narrationList.size()]));
		String queryHtmlPhrase = xmlEngine.addSeparator(narrationHtmlList.toArray(new String[narrationHtmlList.size()]));
		
		JSONArray finalArr = xmlEngine.addSeparator(array);
		return new InterpretedQuery(queryPhrase, queryHtmlPhrase, "", finalArr);
	}
	
	/**
	 * Wraps a framed phrase's text, HTML and JSON into a token with no property, so it can be used
	 * as a placeholder value in an outer template.
	 */
	private TokenWithProp getDefaultPropObj(InterpretedQuery iqp) {
		TokenWithProp prop = new TokenWithProp(iqp.getNarratedQueryString(), null);
		prop.setTokenInHTML(iqp.getNarratedQueryHtmlInString());
		prop.setTokenJsonProp(iqp.getNarrationQueryJSON());
		return prop;
	}
	
	/** 
	Splits measures into trend and forecast lists, criteria into date and other criteria,
	dimensions into date and other dimensions, and frames seasonalDateInfoList from
	date dimensions merged with seasonal date criteria.
	**/
	private void preProcess(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria) {
		// With no measures, the forecast and trend lists stay empty and phrases are pluralized.
		if (measures.length > 0) {
			for (IMeasure measure : measures) {
				if (measure.getForecast() != null) {
					forecastedMeasureList.add(measure);
				}
				if (measure.getTrend() != null) {
					trendMeasureList.add(measure);
				}
			}
		}
		else {
			pluralize = Boolean.TRUE;
		}
		
		for (ICriteria criterion : criteria) {
			if (criterion.getColumnType().equals(ColumnType.DATE)) {
				dateCriteria.add(criterion);
			} else {
				otherCriteria.add(criterion);
			}
		}
		
		List<IDimension> dateDimensions = new ArrayList<>();
		List<IDimension> otherDimensions = new ArrayList<>();
		
		for (IDimension dimension : dimensions) {
			// Table-alone dimensions are treated as other dimensions even when their column type
			// is DATE.
			if (!dimension.isTableAlone() && dimension.getColumnType().equals(ColumnType.DATE) ) {
				dateDimensions.add(dimension);
			} else {
				otherDimensions.add(dimension);
			}
		}
		
		if (dateDimensions.size() == dimensions.length && measures.length == 0) {
			isOnlyDateDimensionPresent = Boolean.TRUE; /** only date dimensions and no measures are present **/
		}
		
		// Any top/bottom criterion forces plural wording.
		if (RAZNarrationTemplatesHandler.hasTopBottom(criteria)) {
			pluralize = Boolean.TRUE;
		}
		
		/** Merging dimensions with date criteria **/
		preProcessedDimensionList.addAll(otherDimensions);
		// This call mutates dateDimensions and dateCriteria in place, removing the items that were
		// merged or seasonal.
		Map<IDimension, ICriteria> groupedDateCriteriaWithDimension = groupDateCriteriaWithDimension(dateDimensions, dateCriteria);
		for (Map.Entry<IDimension, ICriteria> entry : groupedDateCriteriaWithDimension.entrySet()) {
			IDimension key = entry.getKey();
			ICriteria value = entry.getValue();
			// Only the criteria are kept; the map keys are used just for grouping.
			seasonalDateInfoList.add(value);
		}
		seasonalDateInfoList.addAll(dateDimensions);
	}
	
	/**
	 * Pairs a date dimension with a seasonal date criterion on the same column when the
	 * dimension's normalized function equals the function mergeable with that criterion type.
	 * Merged dimensions are removed from dateDimensions. Leftover seasonal criteria are added
	 * under a new empty Dimension, and dateCriteria keeps only non-seasonal criteria.
	 */
	private Map<IDimension, ICriteria> groupDateCriteriaWithDimension(List<IDimension> dateDimensions, List<ICriteria> dateCriteria) {
		Map<IDimension, ICriteria> groupedDateDimensionCriteria = new HashMap<>();
		
		List<IDimension> tempDateDimensions = new ArrayList<>(dateDimensions);
		List<ICriteria> tempDateCriteria = new ArrayList<>(dateCriteria);
		
		// Refilled below with only the dimensions that found no matching criterion.
		dateDimensions.clear();
		
		tempDateDimensions.forEach(dateDimension -> {
			// Rebuilt on each dimension pass from the criteria not yet merged, so a criterion is
			// merged with at most one dimension.
			dateCriteria.clear();
			boolean isDateDimensionMerged = false;
			for (ICriteria dateCriterion : tempDateCriteria) {
				boolean isDateCriterionMerged = false;
				if (dateDimension.getIDHolder().equals(dateCriterion.getIDHolder())) {
					String preprocessedString = TreeUtil.preProcessValue(dateDimension.getFunction().toString());
					preprocessedString = TreeUtil.mergeWithoutSpace(preprocessedString);
					if (dateCriterion.getFunction().toString().toLowerCase().equals("seasonal") && preprocessedString.equals(QueryInterpreterUtil.getMergableDateFunctionForDateCriteriaType(dateCriterion.getCriteriaType().toString().toLowerCase()))) {
						// If several criteria match the same dimension, each is removed from
						// dateCriteria but only the last one stays in the map.
						groupedDateDimensionCriteria.put(dateDimension, dateCriterion);
						isDateDimensionMerged = true;
						isDateCriterionMerged = true;
					}
				}
				if (!isDateCriterionMerged) {
					dateCriteria.add(dateCriterion);
				}
			}
			tempDateCriteria.clear();
			tempDateCriteria.addAll(dateCriteria);
			if (!isDateDimensionMerged) {
				dateDimensions.add(dateDimension);
			}
		});
		
		try {
			List<ICriteria> temp = new ArrayList<>();
			dateCriteria.forEach(dc -> {
				String fnString = dc.getFunction().toString().toLowerCase();
				if(fnString.equals("seasonal")) {
					// Each leftover seasonal criterion is stored under its own newly created
					// Dimension object.
					groupedDateDimensionCriteria.put(new Dimension(), dc);
				}
				else {
					temp.add(dc);
				}
			});
			
			// After this, dateCriteria holds only non-seasonal date criteria.
			dateCriteria.clear();
			dateCriteria.addAll(temp);
			
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred in groupDateCriteriaWithDimension method", ex);
		}
		
		return groupedDateDimensionCriteria;
	}
	
	/**
	 * Frames the template chosen by the given category and subcategory using a map the caller has
	 * already built, with no per-column lookup.
	 */
	private InterpretedQuery getUpdatedInterpretedQuery(String cat, String subCat, Map<String, TokenWithProp> map, Language language, boolean applyTokProp) {
		XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
		TemplateInfo templateInfo = xmlEngine.getTemplate(cat, subCat);
		return xmlEngine.frameNarration(map, templateInfo, applyTokProp);
	}
	
	private void handleForecastMeasures(Map<String, TokenWithProp> placeHolderVsValuesMap, Language language, String serviceName) {
		ICriteria forecastDate = null;
		// Only when exactly one date criterion exists is it taken as the history range. With zero,
		// or with two or more, none is taken and the date criteria appear in no placeholder.
		if(dateCriteria.size() > 0 && dateCriteria.size() < 2) {
			/**
			 * If forecast criteria was provided and only one date criteria exists 
			 * remove it from dateCriteria list and use it in forecast template
			 */
			forecastDate = dateCriteria.remove(0);
		}
		
		InterpretedQuery forecastIQ = getEntitiesNarration(forecastedMeasureList.toArray(new IColumn[forecastedMeasureList.size()]), RAZNarrationCategory.MEASURE.toString(), language, serviceName);
		
		List<String> forecastedDateNarrationList = new ArrayList<>();
		for(IMeasure measure : forecastedMeasureList) {
			NLPForecast nlpForecast  = measure.getForecast();
			RelativeDateFormat rd = new RelativeDateFormat();
			// Builds a relative range of the form "next N units". The unit comes from the
			// forecast's date type, and N is its actual range.
			rd.setFormat(DateNarrationUtil.getFunctionForDateCriteriaType(nlpForecast.getDateType()));
			rd.setNumericValue(nlpForecast.getActualRange()+"");
			rd.setType(RelativeDateFormat.Type.NEXT);
			
			String forecastedDateNarration = DateNarrationHandler.getRelativeDateNarration(rd, language, RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
			forecastedDateNarrationList.add(forecastedDateNarration);
		}
		
		NarratorTokenProperty prop = new NarratorTokenProperty();
		// The alt token is table.column of the history criterion; none is set when there is no
		// such criterion.
		String altToken = forecastDate != null ? forecastDate.getTableName() + "." + forecastDate.getColumnName() : null;
		prop.setColor(QueryInterpreterUtil.getColorType("datecriteria"));
		if (altToken != null) {
			prop.setAltToken(new AltToken(AltToken.Style.TEXT,altToken));
		}
		
		// Only the first forecasted measure's date phrase is used, even when several measures have
		// forecasts.
		String forecastedDate = forecastedDateNarrationList.size() > 0 ? forecastedDateNarrationList.get(0) : null;
		TokenWithProp tokWithProp = new TokenWithProp(forecastedDate, prop);
		tokWithProp.setTokenInHTML(forecastedDate);
		
		// With no history criterion, the datecriteria placeholder gets an empty string.
		String historyDate = forecastDate != null ? DateNarrationUtil.getRelativeDateValue(forecastDate, language) : "";
		TokenWithProp historyDateTokWithProp = new TokenWithProp(historyDate, prop);
		historyDateTokWithProp.setTokenInHTML(historyDate);
		
		Map<String, TokenWithProp> map = new HashMap<>();
		String cat = RAZNarrationCategory.MEASURE.toString().toLowerCase();
		// This branch always runs here, because forecasted measures come from a non-empty measures
		// array, which already stored the measure placeholder.
		if(placeHolderVsValuesMap.containsKey(cat)) {
			map.put(cat, placeHolderVsValuesMap.get(cat));
			map.put("forecast", getDefaultPropObj(forecastIQ));
			map.put("forecasted_date", tokWithProp);
			map.put("datecriteria", historyDateTokWithProp);
			forecastIQ = getUpdatedInterpretedQuery(RAZNarrationCategory.FORECAST.toString(), RAZNarrationSubCategory.FORECAST_SIMPLE.toString(), map, language, false);
			placeHolderVsValuesMap.put(cat, getDefaultPropObj(forecastIQ));
		}
	}
	
	/**
	 * Narrates only the trend measures, wraps that phrase together with the existing measure
	 * placeholder in the TREND/TRENDLINE template, and replaces the measure entry with the result.
	 */
	private void handleTrendMeasures(Map<String, TokenWithProp> placeHolderVsValuesMap, Language language, String serviceName) {
		InterpretedQuery trendIQ = getEntitiesNarration(trendMeasureList.toArray(new IColumn[trendMeasureList.size()]), RAZNarrationCategory.MEASURE.toString(), language, serviceName);
		
		RAZNarrationCategory trendCat = RAZNarrationCategory.TREND;
		RAZNarrationSubCategory trendSubCat = RAZNarrationSubCategory.TRENDLINE;
		Map<String, TokenWithProp> map = new HashMap<>();
		String cat = RAZNarrationCategory.MEASURE.toString().toLowerCase();
		if(placeHolderVsValuesMap.containsKey(cat)) {
			map.put(cat, placeHolderVsValuesMap.get(cat));
			map.put(trendCat.toString().toLowerCase(), getDefaultPropObj(trendIQ));
			trendIQ = getUpdatedInterpretedQuery(trendCat.toString(), trendSubCat.toString(), map, language, false);
			placeHolderVsValuesMap.put(cat, getDefaultPropObj(trendIQ));
		}
	}
	
	/**
	 * A null child array is ignored, so callers need not check it first.
	 */
	protected void appendJSONArrays(List<JSONArray> parentJSONArr, JSONArray childJSONArr) {
		if (childJSONArr != null) {
			parentJSONArr.add(childJSONArr);
		}
	}
}

/*
 * Builds a natural-language narration of an analytics query from its measures, dimensions and
 * criteria by filling a placeholder map and rendering it through XML narration templates.
 * getInterpretedQuery is the entry point: it filters columns by axis, calls preProcess to sort
 * measures into forecast, trend and correlation lists and to split date from non-date criteria and
 * dimensions, then narrates each group through getEntitiesNarration. The correlation, trend and
 * forecast handlers run in that order and may replace the measure phrase in the shared map, which
 * a later handler then wraps. The per-query lists and flags are instance fields filled by
 * preProcess and read by every later step, so preProcess must run before any narration method.
 */
package com.zoho.nlp.raz.narration;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.computationengine.Finder.CorrelationType;
import com.zoho.nlp.insights.trend.TrendType;
import com.zoho.nlp.dataholder.Dimension;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.Measure;
import com.zoho.nlp.dataholder.NLPForecast;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.narration.AltToken;
import com.zoho.nlp.interpretation.AxisPosition;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.narration.xml.RelativeDateFormat;
import com.zoho.nlp.insights.narration.xml.TemplateInfo;
import com.zoho.nlp.narration.xml.core.NarratorTokenProperty;
import com.zoho.nlp.narration.xml.core.TokenWithProp;
import com.zoho.nlp.narration.xml.core.XMLNarrationEngine;
import com.zoho.nlp.narration.xml.handler.DateNarrationHandler;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomIndvCriteria;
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
	 * Set by preProcess and passed to PlaceHolderUtil for every entity. It is true when there are
	 * no measures, or when the first criterion is a top/bottom with a count other than 1. A trend
	 * measure sets it from hasUpwardOrDownwardTrend, and the top/bottom check runs later, so it
	 * overrides both.
	 */
	private boolean pluralize = Boolean.FALSE;

	/**
	 * True only when every remaining dimension is a date dimension and there are no measures. It
	 * steers the sub-category finder, the placeholder values and the final category pair.
	 */
	private boolean isOnlyDateDimensionPresent = Boolean.FALSE;

	/**
	 * A measure with several flags sits in several of these lists and is narrated by each matching
	 * handler.
	 */
	private List<IMeasure> trendMeasureList = new LinkedList<IMeasure>();
	private List<IMeasure> correlationMeasureList = new LinkedList<IMeasure>();
	private List<IMeasure> forecastedMeasureList = new LinkedList<IMeasure>();
	/**
	 * Non-date dimensions, plus table-alone ones. After preProcess they replace the caller's
	 * dimensions.
	 */
	private List<IDimension> preProcessedDimensionList = new LinkedList<IDimension>();
	private List<ICriteria> preProcessedCriteriaList = new LinkedList<ICriteria>();
	/**
	 * Seasonal date criteria come first, from the grouped map. The date dimensions that were not
	 * paired follow, and all of them are narrated together under the date function category.
	 */
	private List<IColumn> seasonalDateInfoList = new LinkedList<IColumn>();
	/**
	 * Criteria are split by column type in preProcess. After grouping, dateCriteria holds only the
	 * non-seasonal date criteria that were not paired, and otherCriteria becomes the list that is
	 * narrated.
	 */
	List<ICriteria> dateCriteria = new ArrayList<ICriteria>();
	List<ICriteria> topbottomCriteria = new ArrayList<ICriteria>();
	List<ICriteria> otherCriteria = new ArrayList<ICriteria>();

	@Override
	public InterpretedQuery getInterpretedQuery(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria,
			ThrashedEntityDetails[] thrashedEntitiesDetails, VisualizationType visualizationType,
			boolean areAllColumnsUnique, boolean capitalizeFunction, DBDetails dbDetails,
			VisualizationType visualizationTypeApplied, String serviceName, Language language) throws JSONException {
		/*
		 * Filter the Measures and Dimensions for axis position (x,y). 
		 */
		List<IDimension> filteredDimensions = new ArrayList<IDimension>();
		// Only columns on the X or Y axis, or with no axis, are narrated. Implementations other
		// than Dimension are not checked and are always kept.
		for(IDimension dim : dimensions){
			if(dim instanceof Dimension){
				Dimension tempDim = (Dimension)dim;
				if(tempDim.getAxisPosition() == null || tempDim.getAxisPosition().name().equals(AxisPosition.X_AXIS.name()) || tempDim.getAxisPosition().name().equals(AxisPosition.Y_AXIS.name())){
					filteredDimensions.add(dim);
				}
			}else{
				filteredDimensions.add(dim);
			}

		}
		// An empty result becomes null, so the later length checks and preProcess treat the
		// dimensions as absent.
		dimensions = filteredDimensions.isEmpty()?null:filteredDimensions.toArray(new IDimension[filteredDimensions.size()]);

		List<IMeasure> filteredMeasures = new ArrayList<IMeasure>();
		for(IMeasure measure : measures){
			if(measure instanceof Measure){
				Measure tempMeasure = (Measure)measure;
				if(tempMeasure.getAxisPosition() == null || tempMeasure.getAxisPosition().name().equals(AxisPosition.X_AXIS.name()) || tempMeasure.getAxisPosition().name().equals(AxisPosition.Y_AXIS.name())){
					filteredMeasures.add(measure);
				}
			}else{
				filteredMeasures.add(measure);
			}
		}
		// The same rule applies to measures; null here makes preProcess set pluralize to true.
		measures = filteredMeasures.isEmpty()?null:filteredMeasures.toArray(new IMeasure[filteredMeasures.size()]);
		
		Boolean isThreadLocalInitialised = Boolean.FALSE;
		// The thread-local is set up here when none exists or the conversation flow is not the new
		// one. The flag makes the finally block close it only when this call opened it, so a
		// caller's context is left intact.
		if (!NLPThreadLocal.isInitialized() || !NLPUtil.isConversationNewFlow()) {
			NLPThreadLocal.init();
			isThreadLocalInitialised = Boolean.TRUE;
			NLPThreadLocal.setAttribute("NLP_THREADLOCAL_QUERY_LANGUAGE", language);
			if(serviceName != null)
				NLPThreadLocal.setAttribute("NLP_THREADLOCAL_SERVICE_NAME", serviceName.toUpperCase());
		}
		
		// Templates for the service and language are loaded before any XMLNarrationEngine reads
		// the shared holder.
		RAZNarrationTemplatesHandler.loadTemplates(serviceName, language);
		
		InterpretedQuery narration = new InterpretedQuery("", "", "", new JSONArray());
		try {
			// preProcess must run first, because it fills the lists and flags that every step
			// below reads.
			preProcess(measures, dimensions, criteria);
			// From here on, dimensions are the non-date ones only; date dimensions are narrated
			// through seasonalDateInfoList.
			dimensions = preProcessedDimensionList.toArray(new IDimension[preProcessedDimensionList.size()]);
			Map<String, TokenWithProp> placeHolderVsValuesMap = new HashMap<String, TokenWithProp>();

			if (measures != null && measures.length > 0) {
				InterpretedQuery measureNarration = getEntitiesNarration(measures, RAZNarrationCategory.MEASURE.toString(),
						capitalizeFunction, language, serviceName);
				// Placeholder values are keyed by the lower-cased category name.
				placeHolderVsValuesMap.put(RAZNarrationCategory.MEASURE.toString().toLowerCase(), this.getDefaultPropObj(measureNarration));
			}

			if (dimensions != null && dimensions.length > 0) {
				InterpretedQuery dimensionNarration = getEntitiesNarration(dimensions, RAZNarrationCategory.DIMENSION.toString(),
						capitalizeFunction, language, serviceName);
				placeHolderVsValuesMap.put(RAZNarrationCategory.DIMENSION.toString().toLowerCase(), this.getDefaultPropObj(dimensionNarration));
			}
			if(seasonalDateInfoList.size() > 0) {
				RAZNarrationCategory dateCat = RAZNarrationCategory.DATEFUNCTION;
				InterpretedQuery iq = getEntitiesNarration(seasonalDateInfoList.toArray(new IColumn[seasonalDateInfoList.size()]), dateCat.toString(),
						capitalizeFunction, language, serviceName);
				// The date phrase qualifies the dimension phrase when any non-date dimension
				// exists, otherwise the measure phrase, and failing both an empty dimension
				// phrase.
				RAZNarrationSubCategory subCat = dimensions.length> 0 ? RAZNarrationSubCategory.DIMENSION_WITH_DATEFUNCTION:
					measures != null && measures.length > 0 ? RAZNarrationSubCategory.MEASURE_WITH_DATEFUNCTION : RAZNarrationSubCategory.DIMENSION_WITH_DATEFUNCTION;
				Map<String, TokenWithProp> map = new HashMap<String, TokenWithProp>();
				// The text before the first underscore picks the placeholder being wrapped; a
				// sub-category printing as DIMENSION_WITH_DATEFUNCTION gives dimension. The
				// wrapped result then overwrites that placeholder.
				String cat = subCat.toString().toLowerCase().split("_")[0];
				if(placeHolderVsValuesMap.containsKey(cat)) {
					map.put(cat, placeHolderVsValuesMap.get(cat));
				} else {
					// With no phrase to wrap, an empty one is supplied so the template still gets
					// a value.
					map.put(cat, getDefaultPropObj(new InterpretedQuery("", "", "", new JSONArray())));
				}
				map.put(dateCat.toString().toLowerCase(), getDefaultPropObj(iq));
				iq = getUpdatedInterpretedQuery(dateCat.toString(), subCat.toString(), map, language, false);
				placeHolderVsValuesMap.put(cat,  getDefaultPropObj(iq));
			}

			// Correlation, trend and forecast run in this order. Trend and forecast read the
			// measure placeholder, so each wraps whatever an earlier step left there.
			if (this.correlationMeasureList.size() > 0) {
				handleCorrelationMeasures(placeHolderVsValuesMap, capitalizeFunction, language, serviceName);
			}

			if (this.trendMeasureList.size() > 0) {
				handleTrendMeasures(placeHolderVsValuesMap, capitalizeFunction, language, serviceName);
			}

			if (this.forecastedMeasureList.size() > 0) {
				handleForecastMeasures(placeHolderVsValuesMap, capitalizeFunction, language, serviceName);
			} else {
				// Without a forecast, the date criteria are narrated as ordinary criteria. With a
				// forecast they are not added here, and handleForecastMeasures may take a lone
				// date criterion as the history range.
				otherCriteria.addAll(dateCriteria);
			}
			criteria = otherCriteria.toArray(new ICriteria[otherCriteria.size()]);
			if (criteria.length > 0) {
				// Top/bottom criteria are kept apart from the rest and narrated under their own
				// placeholder.
				ICriteria[] nonTopBottomCriteria = RAZNarrationTemplatesHandler.removeTopBottomCriteria(criteria);
				InterpretedQuery criteriaNarration = getEntitiesNarration(nonTopBottomCriteria, RAZNarrationCategory.CRITERIA.toString(),
						capitalizeFunction, language, serviceName);
				placeHolderVsValuesMap.put(RAZNarrationCategory.CRITERIA.toString().toLowerCase(), getDefaultPropObj(criteriaNarration));

				ICriteria[] topBottomCriteria = RAZNarrationTemplatesHandler.getTopBottomCriteria(criteria);
				if (topBottomCriteria.length > 0) {
					InterpretedQuery topBottomNarration = getEntitiesNarration(topBottomCriteria,
							RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString(), capitalizeFunction, language, serviceName);
					placeHolderVsValuesMap.put(RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString().toLowerCase(),
							getDefaultPropObj(topBottomNarration));
				}
			}
			// The main category and sub-category come from the filtered measures, the non-date
			// dimensions and the narrated criteria. They pick the outer template into which the
			// whole placeholder map is rendered.
			Pair<String, String> catVsSubCat = CategoryFinderUtil.getMainCatVsSubCatPair(measures, dimensions, criteria,
					isOnlyDateDimensionPresent);
			XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, serviceName);
			xmlEngine.setDefaultColor("#757575");
			narration = xmlEngine.frameNarration(placeHolderVsValuesMap, catVsSubCat.getFirst(),
					catVsSubCat.getSecond(), false);

		} catch (Exception ex) {
			// Any failure is logged and the empty narration is returned. narration is only
			// assigned at the last step, so no partial output is returned.
			LOGGER.log(Level.SEVERE, "Exception occurred in RAZTemplatesNarrationEngine.getInterpretedQuery method",
					ex);
			return narration;
		} finally {
			if(isThreadLocalInitialised){
				NLPThreadLocal.close();				
			}
		}

		return narration;
	}

	/**
	 * Narrates each column on its own with its refined template, then joins the phrases with the
	 * engine's separators, keeping the plain text, HTML and JSON forms parallel. The category
	 * finder refines the given category and picks a sub-category for each column. The placeholder
	 * values depend on the pluralize and date-only flags set by preProcess.
	 */
	private InterpretedQuery getEntitiesNarration(IColumn[] columns, String category, boolean capitalizeFunction,
			Language language, String serviceName) {
		CategoryFinderInterface catFinder = getCategoryFinderImpl();
		List<String> narrationList = new LinkedList<String>();
		List<String> narrationHtmlList = new LinkedList<String>();
		List<JSONArray> array = new ArrayList<JSONArray>();
		XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
		xmlEngine.setDefaultColor("#757575");
		
		for (IColumn column : columns) {
			String refinedCategory = catFinder.getCategory(column, category, language);
			String subCategory = catFinder.getSubCategory(column, category, isOnlyDateDimensionPresent, language);
			TemplateInfo templateInfo = xmlEngine.getTemplate(refinedCategory, subCategory);
			Map<String, TokenWithProp> placeHolderValueMap = PlaceHolderUtil.getUpdatedPlaceHolderValuesMap(
					templateInfo.getTemplate(), column, language, pluralize, this.isOnlyDateDimensionPresent,
					capitalizeFunction);
			// TRUE applies token properties to each entity phrase, while the handle methods pass
			// false when they frame their outer wrappers.
			InterpretedQuery narration = xmlEngine.frameNarration(placeHolderValueMap, templateInfo, Boolean.TRUE);
			narrationList.add(narration.getNarratedQueryString());
			narrationHtmlList.add(narration.getNarratedQueryHtmlInString());
			// Null JSON parts are skipped, so the joined JSON can hold fewer parts than the text
			// lists.
			appendJSONArrays(array, narration.getNarrationQueryJSON());
		}

		String queryPhrase = xmlEngine.addSeparator(narrationList.toArray(new String[narrationList.size()]));
		String queryHtmlPhrase = xmlEngine.addSeparatorForHTML(narrationHtmlList.toArray(new String[narrationHtmlList.size()]));
		JSONArray finalArr = xmlEngine.addSeparator(array);
		return new InterpretedQuery(queryPhrase, queryHtmlPhrase, "", finalArr);
	}

	/**
	 * Wraps a narration as a placeholder value with no token property. It carries the plain, HTML
	 * and JSON forms so a template can substitute any of them.
	 */
	private TokenWithProp getDefaultPropObj(InterpretedQuery iqp) {
		TokenWithProp prop = new TokenWithProp(iqp.getNarratedQueryString(), null);
		prop.setTokenInHTML(iqp.getNarratedQueryHtmlInString());
		prop.setTokenJsonProp(iqp.getNarrationQueryJSON());
		return prop;
	}

	/**
	 * Sorts the query into the instance fields and flags, appending to the lists rather than
	 * replacing them. criteria must not be null; measures and dimensions may be null.
	 */
	private void preProcess(IMeasure[] measures, IDimension[] dimensions, ICriteria[] criteria) {
		if(measures != null && measures.length > 0) {
			for (int i = 0; i < measures.length; i++) {
				if(measures[i].getForecast() != null) {
					this.forecastedMeasureList.add(measures[i]);
				}
				if (measures[i].getTrend() != null) {
					this.trendMeasureList.add(measures[i]);
					// Each trend measure overwrites pluralize, so the last one in array order
					// decides.
					this.pluralize = RAZNarrationTemplatesHandler.hasUpwardOrDownwardTrend(new IMeasure[] {measures[i]});
				}
				if(measures[i].getCorrelation() != null && measures[i].getCorrelation().equals(Boolean.TRUE)) {
					this.correlationMeasureList.add(measures[i]);
				}
			}
		}else {
			// With no measures, plural wording is chosen.
			this.pluralize = Boolean.TRUE;
		}

		for (int i = 0; i < criteria.length; i++) {
			if (criteria[i].getColumnType().equals(ColumnType.DATE)) {
				this.dateCriteria.add(criteria[i]);
			} else {
				otherCriteria.add(criteria[i]);
			}
		}
		List<IDimension> dateDimensions = new ArrayList<IDimension>();
		List<IDimension> otherDimensions = new ArrayList<IDimension>();
		if (dimensions!=null) {
			for (int i = 0; i < dimensions.length; i++) {
				// Table-alone columns stay with the other dimensions even when their type is date.
				if (!dimensions[i].isTableAlone() && dimensions[i].getColumnType().equals(ColumnType.DATE)) {
					dateDimensions.add(dimensions[i]);
				} else {
					otherDimensions.add(dimensions[i]);
				}
			}
		} 
		// dimensions is never an empty array here, because getInterpretedQuery turns an empty one
		// into null. So this requires at least one dimension, every one of them a date dimension,
		// and no measures.
		if(dimensions != null && dateDimensions.size() == dimensions.length && (measures == null || measures.length == 0)){
			isOnlyDateDimensionPresent = Boolean.TRUE;
		}

		if (RAZNarrationTemplatesHandler.hasTopBottom(criteria)) {
			this.pluralize = Boolean.FALSE;
			if(criteria.length > 0){ 
				for(ICriteria criterion : criteria) {
					StandardCriteria standardCriteria = criterion.getStandardCriteria();
					if (standardCriteria instanceof TopBottomCriteria) {
						TopBottomCriteria topBottomCriteria = (TopBottomCriteria) standardCriteria;
						TopBottomIndvCriteria[] topBottomIndvCriterias = topBottomCriteria.getTopBottomIndvCriterias();
						for (TopBottomIndvCriteria topBottomIndvCriteria : topBottomIndvCriterias) {
							// For example, top 5 sets pluralize to true and top 1 leaves it false;
							// any single individual count other than 1 is enough.
							if (!(topBottomIndvCriteria.getNumericValue().intValue() == 1)) {
								this.pluralize = Boolean.TRUE;
								break;
							}
						}
					}
					// Only the first criterion is examined.
					break;
				}
			}

		}
		preProcessedDimensionList.addAll(otherDimensions);
		// Grouping removes the paired dimensions from dateDimensions, and the paired or seasonal
		// criteria from dateCriteria. Both lists are read afterwards in their reduced form.
		Map<IDimension, ICriteria> groupedDateCriteriaWithDimension = groupDateCriteriaWithDimension(dateDimensions, dateCriteria);
		for (Map.Entry<IDimension, ICriteria> entry : groupedDateCriteriaWithDimension.entrySet()) {
			IDimension key = entry.getKey();
			ICriteria value = entry.getValue();
			seasonalDateInfoList.add(value);
		}
		// Each remaining date dimension is narrated unless it is a Dimension marked to ignore
		// narration; other implementations are always added.
		for(IDimension dateDimension : dateDimensions) {
			if (this.isInstanceOfDimension(dateDimension)) {
				Dimension dimension = (Dimension) dateDimension;
				if ((dimension.getIgnoreNarration() != null && dimension.getIgnoreNarration().equals(Boolean.FALSE))
						|| dimension.getIgnoreNarration() == null) {
					seasonalDateInfoList.add(dateDimension);
				}
				continue;
			}
			seasonalDateInfoList.add(dateDimension);
		}

	}

	/**
	 * Tells a concrete Dimension apart from other IDimension types, since the ignore-narration
	 * flag is read through that class.
	 */
	private boolean isInstanceOfDimension(IDimension dateDimension) {
		if (dateDimension instanceof com.zoho.nlp.dataholder.Dimension) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * Pairs each date dimension with a seasonal date criterion on the same column, mutating both
	 * lists in place. A pair needs the same IDHolder, a criterion function of seasonal, and the
	 * dimension's function, normalized by TreeUtil, equal to the mergeable function
	 * QueryInterpreterUtil gives for the criterion type. Example: with dimension D and criteria A
	 * (matching, seasonal) and B (not seasonal), D pairs with A. dateDimensions ends empty,
	 * dateCriteria ends as [B], and the map holds D to A.
	 */
	private Map<IDimension, ICriteria> groupDateCriteriaWithDimension(List<IDimension> dateDimensions,
			List<ICriteria> dateCriteria) {

		Map<IDimension, ICriteria> groupedDateDimensionCriteria = new HashMap<IDimension, ICriteria>();
		List<IDimension> tempDateDimensions = new ArrayList<IDimension>(dateDimensions);
		List<ICriteria> tempDateCriteria = new ArrayList<ICriteria>(dateCriteria);
		dateDimensions.clear();
		tempDateDimensions.forEach(dateDimension -> {
			// dateCriteria is reused as the pool of still-unpaired criteria for this dimension and
			// is then copied back to tempDateCriteria. A paired criterion is therefore offered to
			// no later dimension.
			dateCriteria.clear();
			boolean isDateDimensionMerged = false;
			for(ICriteria dateCriterion:tempDateCriteria) {
				boolean isDateCriterionMerged = false;
				if(dateDimension.getIDHolder().equals(dateCriterion.getIDHolder())) {
					String preprocessedString = TreeUtil.preProcessValue(dateDimension.getFunction().toString());
					preprocessedString = TreeUtil.mergeWithoutSpace(preprocessedString);
					if(dateCriterion.getFunction().toString().toLowerCase().equals("seasonal")
							&& preprocessedString.equals(QueryInterpreterUtil.getMergableDateFunctionForDateCriteriaType(dateCriterion.getCriteriaType().toString().toLowerCase()))){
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
			if(!isDateDimensionMerged) {
				dateDimensions.add(dateDimension);
			}

		});
		// After pairing, dateCriteria keeps only the non-seasonal criteria. When there were no
		// date dimensions it still holds the full input, and this pass is what splits it.
		try {
			List<ICriteria> temp = new ArrayList<ICriteria>(); 
			dateCriteria.forEach((dc) -> {
				String fnString = dc.getFunction().toString().toLowerCase();
				if(fnString.equals("seasonal")) {
					// Unpaired seasonal criteria go into the map under a new Dimension key, so
					// they are still narrated as date functions.
					groupedDateDimensionCriteria.put(new Dimension(), dc);
				} else {
					temp.add(dc);
				}
			});
			dateCriteria.clear();
			dateCriteria.addAll(temp);
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred in groupDateCriteriaWithDimension method",ex);
		}
		return groupedDateDimensionCriteria;
	}

	/**
	 * Renders the template for cat and subCat with the given placeholder map. The handle methods
	 * use it to wrap an already narrated phrase in an outer template.
	 */
	private InterpretedQuery getUpdatedInterpretedQuery(String cat, String subCat, Map<String, TokenWithProp> map, Language language, boolean applyTokProp) {
		XMLNarrationEngine xmlEngine = new XMLNarrationEngine(RAZNarrationTemplatesHandler.getNarrationTemplatesHolder(), language, NLPUtil.getServiceName());
		xmlEngine.setDefaultColor("#757575");
		TemplateInfo templateInfo = xmlEngine.getTemplate(cat, subCat);
		return xmlEngine.frameNarration(map, templateInfo, applyTokProp);
	}

	/**
	 * Wraps the measure phrase in the forecast template together with the forecast measures, a
	 * forecasted period and a history range. The forecasted period is a relative date of type NEXT
	 * built from the first forecast measure's date type and actual range; a range of 3 becomes the
	 * numeric value "3".
	 */
	private void handleForecastMeasures(Map<String, TokenWithProp> placeHolderVsValuesMap, boolean capitalizeFunction,
			Language language, String serviceName) {
		ICriteria forecastDate = null;
		// Only a single date criterion is taken as the history range and removed from
		// dateCriteria. With two or more, none is taken and historyDate stays empty.
		if(dateCriteria.size() > 0 && dateCriteria.size()<2) {
			forecastDate = dateCriteria.remove(0);
		}
		InterpretedQuery forecastIQ = getEntitiesNarration(forecastedMeasureList.toArray(new IColumn[forecastedMeasureList.size()]), RAZNarrationCategory.MEASURE.toString(), capitalizeFunction, language, serviceName);
		List<String> forecastedDateNarrationList = new ArrayList<String>();
		for (IMeasure measure : forecastedMeasureList) {
			NLPForecast nlpForecast = measure.getForecast();
			RelativeDateFormat rd = new RelativeDateFormat();
			rd.setFormat(DateNarrationUtil.getFunctionForDateCriteriaType(nlpForecast.getDateType()));
			rd.setNumericValue(nlpForecast.getActualRange()+"");
			rd.setType(RelativeDateFormat.Type.NEXT);
			String forecastedDateNarration = DateNarrationHandler.getRelativeDateNarration(rd, language, RAZNarrationTemplatesHandler.getNarrationTemplatesHolder());
			forecastedDateNarrationList.add(forecastedDateNarration);
		}
		NarratorTokenProperty prop = new NarratorTokenProperty();
		// The alt token names the criterion as table.column and uses the date criteria colour;
		// both date tokens share this property object.
		String altToken = forecastDate != null ? forecastDate.getTableName()+"."+forecastDate.getColumnName() : null;
		prop.setColor(QueryInterpreterUtil.getColorType("datecriteria"));
		if (altToken != null) {
			prop.setAltToken(new AltToken(AltToken.Style.TEXT, altToken));
		}
		// Only the first forecast measure's period reaches the template.
		String forecastedDate = forecastedDateNarrationList.size() > 0 ? forecastedDateNarrationList.get(0) : null;
		TokenWithProp tokWithProp = new TokenWithProp(forecastedDate, prop);
		tokWithProp.setTokenInHTML(forecastedDate);
		String historyDate = forecastDate != null ? DateNarrationUtil.getRelativeDateValue(forecastDate,language) : "";
		TokenWithProp historyDateTokWithProp = new TokenWithProp(historyDate, prop);
		historyDateTokWithProp.setTokenInHTML(historyDate);
		Map<String, TokenWithProp> map = new HashMap<String, TokenWithProp>();
		String cat = RAZNarrationCategory.MEASURE.toString().toLowerCase();
		// This holds whenever forecast measures exist, since they come from the measure array that
		// filled the measure placeholder.
		if(placeHolderVsValuesMap.containsKey(cat)) {
			map.put(cat, placeHolderVsValuesMap.get(cat));
			map.put("forecast", getDefaultPropObj(forecastIQ));
			map.put("forecasted_date", tokWithProp);
			map.put("datecriteria", historyDateTokWithProp);
			forecastIQ = getUpdatedInterpretedQuery(RAZNarrationCategory.FORECAST.toString(), RAZNarrationSubCategory.FORECAST_SIMPLE.toString(), map, language, Boolean.FALSE);
			placeHolderVsValuesMap.put(cat, getDefaultPropObj(forecastIQ));
		}
	}

	/**
	 * Narrates the trend measures and wraps them with the measure phrase in a trend template. An
	 * up or down trend keeps the measure phrase and adds the result under the trend placeholder; a
	 * plain trendline replaces the measure phrase instead.
	 */
	private void handleTrendMeasures(Map<String, TokenWithProp> placeHolderVsValuesMap, boolean capitalizeFunction,
			Language language, String serviceName) {
		InterpretedQuery trendIQ = getEntitiesNarration(
				trendMeasureList
				.toArray(new IColumn[trendMeasureList.size()]),
				RAZNarrationCategory.MEASURE.toString(), capitalizeFunction, language, serviceName);
		RAZNarrationCategory trendCat = RAZNarrationCategory.TREND;
		RAZNarrationSubCategory trendSubCat = getSubCategoryForTrend(trendMeasureList.toArray(new IColumn[trendMeasureList.size()]));
		Map<String, TokenWithProp> map = new HashMap<String, TokenWithProp>();
		String cat = RAZNarrationCategory.MEASURE.toString().toLowerCase();
		if(placeHolderVsValuesMap.containsKey(cat)) {
			map.put(cat, placeHolderVsValuesMap.get(cat));
			map.put(trendCat.toString().toLowerCase(), getDefaultPropObj(trendIQ));
			trendIQ = getUpdatedInterpretedQuery(trendCat.toString(), trendSubCat.toString(), map, language, Boolean.FALSE);
			if (trendSubCat.equals(RAZNarrationSubCategory.MEASURE_WITH_UPTREND) || trendSubCat.equals(RAZNarrationSubCategory.MEASURE_WITH_DOWNTREND)) {
				placeHolderVsValuesMap.put(trendCat.toString().toLowerCase(), getDefaultPropObj(trendIQ));
			} else {
				placeHolderVsValuesMap.put(cat, getDefaultPropObj(trendIQ));
			}
		}
	}

	/**
	 * The first measure with an up or down trend filter decides, and TRENDLINE is the fallback.
	 * The columns all come from trendMeasureList, so the cast holds and getTrend is non-null.
	 */
	private RAZNarrationSubCategory getSubCategoryForTrend(IColumn[] columns) {
		for(IColumn column : columns) {
			IMeasure measure = (IMeasure) column;
			TrendType trendType = measure.getTrend().getTrendFilter() != null ? measure.getTrend().getTrendFilter().getTrendType() : null;
			if(trendType != null) {
				if(trendType.equals(TrendType.UPTREND)) {
					return RAZNarrationSubCategory.MEASURE_WITH_UPTREND;
				} else if(trendType.equals(TrendType.DOWNTREND)) {
					return RAZNarrationSubCategory.MEASURE_WITH_DOWNTREND;
				}
			}
		}
		return RAZNarrationSubCategory.TRENDLINE;
	}

	/**
	 * Follows the same pattern as trends. A positive or negative correlation adds the result under
	 * the correlation placeholder, while an unsigned one replaces the measure phrase.
	 */
	private void handleCorrelationMeasures(Map<String, TokenWithProp> placeHolderVsValuesMap,
			boolean capitalizeFunction, Language language, String serviceName) {
		InterpretedQuery trendIQ = getEntitiesNarration(correlationMeasureList.toArray(new IColumn[correlationMeasureList.size()]), RAZNarrationCategory.MEASURE.toString(), capitalizeFunction, language, serviceName);
		RAZNarrationCategory trendCat = RAZNarrationCategory.CORRELATION;
		RAZNarrationSubCategory trendSubCat = getSubCategoryForCorrelation(correlationMeasureList);
		Map<String, TokenWithProp> map = new HashMap<String, TokenWithProp>();
		String cat = RAZNarrationCategory.MEASURE.toString().toLowerCase();
		if(placeHolderVsValuesMap.containsKey(cat)) {
			map.put(cat, placeHolderVsValuesMap.get(cat));
			map.put(trendCat.toString().toLowerCase(), getDefaultPropObj(trendIQ));
			trendIQ = getUpdatedInterpretedQuery(trendCat.toString(), trendSubCat.toString(), map, language, Boolean.FALSE);
			if (trendSubCat.equals(RAZNarrationSubCategory.MEASURE_WITH_POSITIVE_CORRELATION) || trendSubCat.equals(RAZNarrationSubCategory.MEASURE_WITH_NEAGATIVE_CORRELATION)) {
				placeHolderVsValuesMap.put(trendCat.toString().toLowerCase(), getDefaultPropObj(trendIQ));
			} else {
				placeHolderVsValuesMap.put(cat, getDefaultPropObj(trendIQ));
			}
		}
	}

	/**
	 * Moderate or strong correlations pick a signed sub-category, and the first match wins. Null
	 * or other types fall back to the generic correlation sub-category.
	 */
	private RAZNarrationSubCategory getSubCategoryForCorrelation(List<IMeasure> correlationMeasureList) {
		for(IColumn column : correlationMeasureList) {
			IMeasure measure = (IMeasure) column;
			CorrelationType correlationType = measure.getCorrelationType();
			if(correlationType != null) {
				if(correlationType.equals(CorrelationType.MODERATE_POSITIVE) || correlationType.equals(CorrelationType.STRONG_POSITIVE)) {
					return RAZNarrationSubCategory.MEASURE_WITH_POSITIVE_CORRELATION;
				} else if(correlationType.equals(CorrelationType.MODERATE_NEGATIVE) || correlationType.equals(CorrelationType.STRONG_NEGATIVE)) {
					return RAZNarrationSubCategory.MEASURE_WITH_NEAGATIVE_CORRELATION;
				}
			}
		}
		return RAZNarrationSubCategory.MEASURE_WITH_CORRELATION;
	}

	/**
	 * Adds the JSON array of an entity to the parent list
	 * @param parentJSONArr list of JSONArray
	 * @param childJSONArr JSONArray
	 */
	protected void appendJSONArrays(List<JSONArray> parentJSONArr, JSONArray childJSONArr) {
		if (childJSONArr != null) {
			parentJSONArr.add(childJSONArr);
		}
	}

	
}

/*
 * Turns insight query metadata into narrated text and builds the labelled, ranked InsightGroup
 * objects that insights are filed under, on top of the inherited narration engine. The
 * main-narration methods interpret measures, dimensions and criteria as a summary query and return
 * either cleaned JSON tokens or an HTML string prefixed with a localized title. The group
 * factories combine a root type, an insight type, a language, labels and rank scores. Group names
 * come from interpreting a pivot query while the instance flag showMeasureFunction is held FALSE;
 * the base engine reads that flag through the showMeasureFunction() hook, and a finally block
 * restores it afterwards.
 */
package com.zoho.nlp.insights.narration;

import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.analytics.narration.NarrationEngine1;
import com.zoho.nlp.analytics.narration.NarrationEngineFactory;
import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.analytics.narration.dataHolder.InterpretedQuery;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.dataholder.SortType;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.configuration.DescriptiveIOConf;
import com.zoho.nlp.insights.configuration.InsightsOverallConf;
import com.zoho.nlp.insights.dataholder.InsightColumnUtil;
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightQueryNarrationMeta;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticIOConf;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.raz.narration.RAZCategoryFinder;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base-engine hooks are overridden here to report no sorting, a category finder named
 * RAZCategoryFinder and a measure-function flag that the group-name methods switch off while they
 * interpret.
 */
public class InsightsNarrationEngine extends NarrationEngine1
{
	private static final Logger LOGGER = Logger.getLogger(InsightsNarrationEngine.class.getName());

	/**
	 * Defaults to TRUE and is FALSE only while getGroupName or getGroupName2 interprets its query;
	 * both restore it in a finally block, so an exception during interpretation does not leave it
	 * switched off.
	 */
	private Boolean showMeasureFunction = Boolean.TRUE;

	/**
	 * Two fixed flags go to the base constructor, and nothing in this class changes them later.
	 */
	public InsightsNarrationEngine()
	{
		super(Boolean.TRUE, Boolean.FALSE);
	}

	/**
	 * Delegates to the JSON form, so callers of this method get a JSON array string and not HTML.
	 */
	public String getMainNarration(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language)
	{
		return getMainNarrationJSON(insightQueryNarrationMeta, dbProp, language);
	}

	@SuppressWarnings("optimization")
	public String getMainNarrationJSON(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language)
	{
		// A null or blacklisted meta yields an empty string before dbProp is dereferenced, so
		// dbProp may be null only on this path.
		if(insightQueryNarrationMeta == null || insightQueryNarrationMeta.isMetaBlackListed())
		{
			return new String();
		}
		else
		{
			// Interpretation goes through the private overload below, which picks an engine by a
			// property lookup for the service name "RAZ" and the given language.
			InterpretedQuery interpretedQuery = getInterpretedQuery(insightQueryNarrationMeta.getMeasures(), insightQueryNarrationMeta.getDimensions(), insightQueryNarrationMeta.getCriteria(), VisualizationType.SUMMARY, dbProp.getdBDetails(), "RAZ", language);
			JSONArray narrationJSONArray = interpretedQuery.getNarrationQueryJSON();
			JSONArray finalNarrationJSONArray = new JSONArray();
			// The narration tokens are appended into a new array, and that array, not the
			// interpreted query's own array, is what the preprocessing step filters.
			finalNarrationJSONArray = appendJSONArrays(finalNarrationJSONArray, narrationJSONArray);
			JSONArray modifiedNarrationJSONArray = preProcessNarrationQueryJSON(finalNarrationJSONArray, language);
			return modifiedNarrationJSONArray.toString();
		}
	}

	@SuppressWarnings("optimization")
	public String getMainNarrationHTML(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language)
	{
		// Same guard as the JSON form: an empty string is returned without touching dbProp.
		if(insightQueryNarrationMeta == null || insightQueryNarrationMeta.isMetaBlackListed())
		{
			return new String();
		}
		else
		{
			InterpretedQuery interpretedQuery = getInterpretedQuery(insightQueryNarrationMeta.getMeasures(), insightQueryNarrationMeta.getDimensions(), insightQueryNarrationMeta.getCriteria(), VisualizationType.SUMMARY, dbProp.getdBDetails(), "RAZ", language);
			String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
			String narrationHTML = interpretedQuery.getNarratedQueryHtmlInString();
			// The localized title is joined to the HTML with no separator added, unlike the group
			// names, which trim the title and insert a space.
			return insightsFor + narrationHTML;
		}
	}

	/**
	 * Builds a filtered array. Entries with no "value" key, or whose value equals the one-space
	 * string, are dropped, and the rest keep their order. The first entry is capitalized unless
	 * its type is "measure" or it has no "type". A null input returns an empty array.
	 */
	private JSONArray preProcessNarrationQueryJSON(JSONArray narrationJSONArray, Language language)
	{
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
		JSONArray jsonArray = new JSONArray();
		if(narrationJSONArray != null)
		{
			for(int i = 0; i < narrationJSONArray.length(); i++)
			{
				// Each kept object is the same instance as in the input, so the capitalization
				// below also changes the caller's array entry.
				JSONObject jsonObject = narrationJSONArray.getJSONObject(i);
				if(jsonObject.has("value") && !jsonObject.get("value").equals(" "))
				{
					// The test uses the index in the input array: capitalization happens only when
					// the input's first entry itself survives the filter. For example, input
					// [{"type":"dimension","value":"region"}] becomes
					// [{"type":"dimension","value":"Region"}], but if that entry were the blank
					// one, the next entry would be left as is.
					if(i == 0 && jsonObject.has("type") && !jsonObject.getString("type").equals("measure"))
					{
						String capitalizedWord = linguisticAPI.capitalizeFirstLetter(jsonObject.getString("value"));
						jsonObject.put("value", capitalizedWord);
					}
					jsonArray.put(jsonObject);
				}
			}
		}
		return jsonArray;
	}

	public String getAnonymizedNarration(IDimension[] dimensions, IMeasure[] measures, ICriteria[] criterias, DBProp dbProp)
	{
		// Calls the inherited interpretation directly, bypassing the property-based engine switch,
		// and returns the template form of the narration instead of the narrated text.
		InterpretedQuery interpretedQuery = super.getInterpretedQuery(measures, dimensions, criterias, VisualizationType.SUMMARY, Boolean.FALSE, dbProp.getdBDetails(), "RAZ");
		return interpretedQuery.getNarrationQueryTemplateString();
	}

	public InsightGroup getMeasureInsightGroup(InsightMeasure measure, InsightCriteria[] criterias, InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp)
	{
		// The name is built from the measure alone, with empty dimension and criteria arrays, so
		// none of the passed criteria appear in it.
		String groupName = getGroupName(new InsightMeasure[] {measure}, new InsightDimension[] {}, new InsightCriteria[] {}, dbProp);
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		// Both the group rank score and the category rank score are taken from the measure's rank
		// score.
		insightGroup.setRankScore(measure.getRankScore());
		insightGroup.setCategoryRankScore(measure.getRankScore());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getKeyInfluencersGroup(InsightMeasure measure, String categoryLabel, String subCategoryLabel, DescriptiveIOConf diagnosticOverallConfiguration)
	{
		// Key-influencer groups get an empty name and a fixed Parent type, with the language taken
		// from the descriptive configuration.
		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightType.Parent;
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, diagnosticOverallConfiguration.getLanguage());
		insightGroup.setRankScore(measure.getRankScore());
		insightGroup.setCategoryRankScore(measure.getRankScore());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getKeyInfGroup(InsightMeasure measure, String categoryLabel, String subCategoryLabel, String criteriaName, DiagnosticIOConf insightsOverallConfiguration)
	{
		// The name is a fixed English prefix plus the criteria name, for example "Insights For
		// Criteria - Region" for criteriaName "Region", whatever language the configuration holds.
		String groupName = "Insights For Criteria - " + criteriaName;
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightType.Parent;
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, insightsOverallConfiguration.getLanguage());
		insightGroup.setRankScore(measure.getRankScore());
		insightGroup.setCategoryRankScore(measure.getRankScore());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getMeasureInsightGroup2(InsightMeasure measure, String categoryLabel, String subCategoryLabel, DescriptiveIOConf insightsOverallConfiguration)
	{
		// Unlike getMeasureInsightGroup, the name comes from getGroupName2, so it may include a
		// function phrase, and the insight type is fixed to Parent instead of being derived from
		// insight meta.
		String groupName = getGroupName2(new InsightMeasure[] {measure}, new InsightDimension[] {}, new InsightCriteria[] {}, insightsOverallConfiguration);
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightType.Parent;
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, insightsOverallConfiguration.getLanguage());
		insightGroup.setRankScore(measure.getRankScore());
		insightGroup.setCategoryRankScore(measure.getRankScore());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getDimensionInsightGroup(InsightDimension dimension, InsightCriteria[] criterias, InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp)
	{
		/*
		 * Dimension groups have an empty group name and take the insight type from the configuration; no rank score is set, so text dimension insights come under the common insights.
		 */
		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.INSIGHT_COMMON_GROUP;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getCommonInsightGroup(InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp)
	{
		/*
		 * No category score will come for common insights (as they do not have a particular criteria value), insight type = configuration, no rank score
		 */

		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.INSIGHT_COMMON_GROUP;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getCommonInsightGroup2(String categoryLabel, String subCategoryLabel, InsightsOverallConf insightsOverallConfiguration)
	{
		/*
		 * No category score will come for common insights (as they do not have a particular criteria value), no rank score
		 */

		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.INSIGHT_COMMON_GROUP;
		// The type is fixed to Parent here, whereas getCommonInsightGroup derives it from the
		// insight meta.
		InsightType insightType = InsightType.Parent;
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, insightsOverallConfiguration.getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	/**
	 * The category is ranked among the sorted category values of the request's configuration.
	 */
	public InsightGroup getCriteriaInsightGroup(String targetCategory, InsightMeasure insightMeasure, InsightDimension insightDimension, InsightMeta insightMeta,
			String categoryLabel, String subCategoryLabel, DBProp dbProp)
	{
		return getCriteriaInsightGroup(targetCategory, dbProp.getInsightConfiguration().getSortedCategoryValues(), insightMeasure, insightDimension,
				insightMeta, categoryLabel, subCategoryLabel, dbProp);
	}

	public InsightGroup getCriteriaInsightGroup(String targetCategory, String[] allSortedCategories, InsightMeasure insightMeasure, InsightDimension insightDimension, InsightMeta insightMeta,
			String categoryLabel, String subCategoryLabel, DBProp dbProp)
	{
		// The name and the group language both come from dbProp's insight configuration.
		String groupName = getCriteriaGroupName(targetCategory, insightDimension, dbProp.getInsightConfiguration().getLanguage());
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, InsightRootType.CRITERIA, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		// The rank score comes from the measure, while the category rank score reflects where
		// targetCategory sits in allSortedCategories.
		insightGroup.setRankScore(insightMeasure.getRankScore());
		insightGroup.setCategoryRankScore(getCategoryRank(targetCategory, allSortedCategories));
		return insightGroup;
	}

	public InsightGroup getCriteriaInsightGroup2(String criteriaValue, String[] allSortedCategories, InsightMeasure insightMeasure, InsightDimension insightDimension, InsightMeta insightMeta,
			String categoryLabel, String subCategoryLabel, DescriptiveIOConf insightsOverallConfiguration)
	{
		// Same construction as getCriteriaInsightGroup, but the language comes from the
		// descriptive configuration instead of dbProp.
		String groupName = getCriteriaGroupName(criteriaValue, insightDimension, insightsOverallConfiguration.getLanguage());
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, InsightRootType.CRITERIA, insightType, insightsOverallConfiguration.getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		insightGroup.setRankScore(insightMeasure.getRankScore());
		insightGroup.setCategoryRankScore(getCategoryRank(criteriaValue, allSortedCategories));
		return insightGroup;
	}

	/**
	 * Maps a category's position in the sorted list to a score that falls linearly from 10 for the
	 * first entry to 10/n for the last, using 10.0 * (n - index) / n. For example, with four
	 * categories, index 1 gives 10.0 * 3 / 4 = 7.5. A null category or list gives 0.
	 */
	private Double getCategoryRank(String targetCategory, String[] allSortedCategories)
	{
		if(targetCategory != null && allSortedCategories != null)
		{
			List<String> allSortedCategoriesSet = Arrays.asList(allSortedCategories);
			int totalVals = allSortedCategories.length;
			int targetIndex = allSortedCategoriesSet.indexOf(targetCategory);
			return 10.0 * (totalVals - targetIndex) / totalVals;
		}
		else
		{
			return 0d;
		}
	}

	private String getGroupName(InsightMeasure[] insigthMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriterias, DBProp dbProp)
	{
		StringBuilder groupName = new StringBuilder();
		Language language = dbProp.getInsightConfiguration().getLanguage();
		// This field is what showMeasureFunction() returns to the base engine. It is set back once
		// the query for the group name has been interpreted.
		showMeasureFunction = Boolean.FALSE;
		// Top/bottom and numeric criteria are left out of the group name
		List<InsightCriteria> refinedCriteria = new ArrayList<InsightCriteria>();
		// The array is iterated directly, so a null criteria array throws here; the callers in
		// this class pass empty arrays.
		for(InsightCriteria insightCriteria : insightCriterias)
		{
			StandardCriteria sdc = insightCriteria.getStandardCriteria();
			if(sdc instanceof TopBottomCriteria || sdc instanceof NumericCriteria)
			{
				continue;
			}
			refinedCriteria.add(insightCriteria);
		}
		InterpretedQuery interpretedQuery;
		try
		{
			// This seven-argument call with a Boolean fifth argument resolves to the inherited
			// method, not the private overload, so group names never use the property-based engine
			// switch.
			interpretedQuery = getInterpretedQuery(insigthMeasures, insightDimensions, refinedCriteria.toArray(new InsightCriteria[refinedCriteria.size()]), VisualizationType.PIVOT, Boolean.FALSE, dbProp.getdBDetails(), "RAZ");
		}
		finally
		{
			showMeasureFunction = Boolean.TRUE;
		}
		Language lang = dbProp.getInsightConfiguration().getLanguage();
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
		// The whole narration is lowercased before the first letter is capitalized, so "Sales By
		// Region" becomes "Sales by region".
		String formattedGroupName = linguisticAPI.capitalizeFirstLetter(interpretedQuery.getNarratedQueryString().toLowerCase());
		String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
		// Built as the trimmed title, one space, then the formatted narration.
		groupName.append(insightsFor.trim()).append(" ").append(formattedGroupName);
		return groupName.toString();
	}

	public String getGroupName2(InsightMeasure[] insigthMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriterias, DescriptiveIOConf insightsOverallConfiguration)
	{
		StringBuilder groupName = new StringBuilder();
		Language language = insightsOverallConfiguration.getLanguage();
		// Set before the try, with the same restore-in-finally pattern as getGroupName.
		showMeasureFunction = Boolean.FALSE;
		// Top/bottom and numeric criteria are left out of the group name
		List<InsightCriteria> refinedCriteria = new ArrayList<InsightCriteria>();
		for(InsightCriteria insightCriteria : insightCriterias)
		{
			StandardCriteria sdc = insightCriteria.getStandardCriteria();
			if(sdc instanceof TopBottomCriteria || sdc instanceof NumericCriteria)
			{
				continue;
			}
			refinedCriteria.add(insightCriteria);
		}
		InterpretedQuery interpretedQuery;
		try
		{
			// No database details are passed here, and unlike getGroupName the narration is later
			// used as returned, without lowercasing.
			interpretedQuery = getInterpretedQuery(insigthMeasures, insightDimensions, refinedCriteria.toArray(new InsightCriteria[refinedCriteria.size()]), VisualizationType.PIVOT, Boolean.FALSE, null, "RAZ");
		}
		finally
		{
			showMeasureFunction = Boolean.TRUE;
		}
		Language lang = insightsOverallConfiguration.getLanguage();
		String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
		try
		{
			String functionNarration = null;
			if(insigthMeasures != null && insigthMeasures.length > 0)
			{
				// Only the first measure is examined. A function phrase is added only when that
				// measure has a function and its axis label is unmodified.
				if(insigthMeasures[0].getFunction() != null && !InsightColumnUtil.isAxisLabelModified(insigthMeasures[0]))
				{
					functionNarration = InsightNarrationTemplatesHandler.getFunctionNarration(insigthMeasures[0].getFunction(), lang);
					// With title T, function phrase F and narration N the result is "T F N". When
					// no phrase is found for the function, it falls back to "T N".
					return(functionNarration != null) ? groupName.append(insightsFor.trim()).append(" ").append(functionNarration).append(" ").append(interpretedQuery.getNarratedQueryString()).toString() : groupName.append(insightsFor.trim()).append(" ").append(interpretedQuery.getNarratedQueryString()).toString();
				}
			}
			return groupName.append(insightsFor.trim()).append(" ").append(interpretedQuery.getNarratedQueryString()).toString();
		}
		catch(Exception e)
		{
			LOGGER.log(Level.INFO, "Exception occurs while fetching function for narration");
			return groupName.append(insightsFor.trim()).append(" ").append(interpretedQuery.getNarratedQueryString()).toString();
		}
	}

	/**
	 * Produces "title dimension - value". With title T, display column name "Region" and value
	 * "East", the result is "T Region - East".
	 */
	public String getCriteriaGroupName(String criteriaValue, InsightDimension insightDimension, Language language)
	{
		StringBuilder criteriaGroupName = new StringBuilder();
		String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
		String dimName = insightDimension.getDisplayColumnName();
		criteriaGroupName.append(insightsFor.trim()).append(" ").append(dimName).append(" - ").append(criteriaValue);
		return criteriaGroupName.toString();
	}

	/**
	 * A word that is entirely uppercase, such as an acronym, is returned unchanged. Any other word
	 * is passed to the linguistic API's title casing.
	 */
	private String getTitleCaseWord(String word, LinguisticAPI linguisticAPI)
	{
		boolean isWordUpperCase = word.equals(word.toUpperCase());
		if(!isWordUpperCase)
		{
			word = linguisticAPI.toTitleCase(word);
		}
		return word;
	}

	@Override
	protected SortType getSortType(IColumn column)
	{
		// Reports no sort type for any column to the base engine.
		return null;
	}

	@Override
	protected SortType getAppliedSortType(IColumn column)
	{
		// Reports no applied sort type for any column either.
		return null;
	}

	@Override
	protected Boolean showMeasureFunction()
	{
		// The base engine reads the measure-function setting through this hook, which returns
		// FALSE only during group-name interpretation.
		return showMeasureFunction;
	}

	@Override
	protected CategoryFinderInterface getCategoryFinderImpl()
	{
		// A new finder instance is created on each call.
		return new RAZCategoryFinder();
	}

	// Uses the Ask Zia narration engine when it is enabled for the service, otherwise the inherited one
	private InterpretedQuery getInterpretedQuery(InsightMeasure[] measures, InsightDimension[] dimensions, InsightCriteria[] criteria, VisualizationType visualizationType, DBDetails dbDetails, String serviceName, Language language)
	{
		// The property is read on every call, keyed by the service name and language.
		// Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
		// selects the inherited engine.
		String isAskZiaInsightsNarrationEnabled = NLPUtil.getPropertyValue("IS_ASKZIA_INSIGHTS_NARRATION_ENABLED", serviceName, language);
		if(Boolean.valueOf(isAskZiaInsightsNarrationEnabled))
		{
			// The factory-built engine takes a wider argument list: one slot gets null, both
			// Boolean flags are FALSE, and visualizationType is passed in two positions.
			return NarrationEngineFactory.getInstance("ASK_ZIA", language, serviceName).getInterpretedQuery(measures, dimensions, criteria, null, visualizationType, Boolean.FALSE, Boolean.FALSE, dbDetails, visualizationType, serviceName, language);
		}
		else
		{
			// Fallback to the inherited engine; the language argument is not passed on in this
			// branch.
			return super.getInterpretedQuery(measures, dimensions, criteria, visualizationType, Boolean.FALSE, dbDetails, serviceName);
		}
	}

}

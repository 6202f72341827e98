/*
 * Turns an insight's measures, dimensions and criteria into an interpreted query. It renders that
 * query as a cleaned JSON array string, as an HTML string with a localized title in front, or as
 * an anonymized template string. It also builds InsightGroup objects, naming each one from a
 * narrated pivot query or from a dimension name and a criteria value. The instance field
 * showMeasureFunction is shared state: getGroupName sets it to FALSE while it builds its query and
 * back to TRUE afterwards, and the showMeasureFunction() override returns it. The private
 * getInterpretedQuery overload picks the engine by language.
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
import com.zoho.nlp.insights.dataholder.InsightCriteria;
import com.zoho.nlp.insights.dataholder.InsightDimension;
import com.zoho.nlp.insights.dataholder.InsightMeasure;
import com.zoho.nlp.insights.db.DBProp;
import com.zoho.nlp.insights.db.meta.InsightMeta;
import com.zoho.nlp.insights.db.meta.InsightQueryNarrationMeta;
import com.zoho.nlp.insights.finder.InsightFinderUtil;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.xml.InsightNarrationTemplatesHandler;
import com.zoho.nlp.linguistic.api.LinguisticAPI;
import com.zoho.nlp.linguistic.api.LinguisticAPIFactory;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To provide narration for "Production Insights" as a JSONArray, Anonymized Narration and group narration.
 *
 */
public class InsightsNarrationEngine extends NarrationEngine1 {
	
	//Using it for full narration
	private Boolean showMeasureFunction = Boolean.TRUE;
	
	public InsightsNarrationEngine() {
		super(Boolean.TRUE, Boolean.FALSE);
	}
	
    /**
     * Delegates to the JSON variant, so the default narration is the JSON array string and not
     * HTML.
     */
    public String getMainNarration(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language) {
    	return getMainNarrationJSON(insightQueryNarrationMeta, dbProp, language);
    }
	
	
	/**
	 * To get the production insights narratoin as JSONArray.
	 * @param insightQueryNarrationMeta
	 * @param dbProp
	 * @param language
	 * @return
	 */
	public String getMainNarrationJSON(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language) {
		
		// A null or blacklisted meta gives an empty string instead of null, so callers test for
		// emptiness; dbProp is only dereferenced inside this branch.
		if(insightQueryNarrationMeta != null && !insightQueryNarrationMeta.isMetaBlackListed()) {
			// The seven-argument private overload is used here, so Spanish goes through the
			// factory engine and every other language goes through the parent engine, always with
			// the SUMMARY visualization and service name "RAZ".
			InterpretedQuery interpretedQuery = getInterpretedQuery(insightQueryNarrationMeta.getMeasures(), insightQueryNarrationMeta.getDimensions(), insightQueryNarrationMeta.getCriteria(),  VisualizationType.SUMMARY, dbProp.getdBDetails(), "RAZ", language);
			JSONArray narrationJSONArray = interpretedQuery.getNarrationQueryJSON();
			
			JSONArray finalNarrationJSONArray = new JSONArray();
			// The array returned by appendJSONArrays replaces the empty one, and only that
			// returned array is preprocessed below.
			finalNarrationJSONArray = appendJSONArrays(finalNarrationJSONArray, narrationJSONArray);
			
			// Drops blank entries, capitalizes the first entry and title-cases measure and
			// dimension names before the array is serialized.
			JSONArray modifiedNarrationJSONArray = preProcessNarrationQueryJSON(finalNarrationJSONArray, language);
			return modifiedNarrationJSONArray.toString();
		}else {
			return new String();
		}
		
	}

	
	/**
	 * To get the production insights narration as HTML String.
	 * 
	 * @param insightQueryNarrationMeta
	 * @param dbProp
	 * @param language
	 * @return
	 */
	public String getMainNarrationHTML(InsightQueryNarrationMeta insightQueryNarrationMeta, DBProp dbProp, Language language) {
		
		if(insightQueryNarrationMeta != null && !insightQueryNarrationMeta.isMetaBlackListed()) {
			InterpretedQuery interpretedQuery = getInterpretedQuery(insightQueryNarrationMeta.getMeasures(), insightQueryNarrationMeta.getDimensions(), insightQueryNarrationMeta.getCriteria(),  VisualizationType.SUMMARY, dbProp.getdBDetails(), "RAZ", language);
			// The title template is looked up per language with fixed keys and concatenated
			// directly, with no trimming or separator, unlike getGroupName, which trims it and
			// adds a space.
			String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
			String narrationHTML = interpretedQuery.getNarratedQueryHtmlInString();
			return insightsFor+narrationHTML;
		}else {
			return new String();
		}
		 
	}
	
	/**
	 * To capitalize the first character of the narration and to titlecase all the measures and dimension columns.
	 * @param narrationJSONArray
	 * @param language
	 * @return
	 */
	private JSONArray preProcessNarrationQueryJSON(JSONArray narrationJSONArray, Language language) {
		// Capitalization and title-casing rules come from the language-specific linguistic API.
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
		JSONArray jsonArray = new JSONArray();
		// A null input gives an empty array rather than null.
		if(narrationJSONArray != null) {
			for(int i = 0; i < narrationJSONArray.length(); i++) {
				JSONObject jsonObject = narrationJSONArray.getJSONObject(i);
				
				// Entries with no "value" key, or whose value is exactly one space, are left out
				// of the result. The objects that are kept are modified in place with put, so the
				// caller's input objects change too.
				if(jsonObject.has("value") && !jsonObject.get("value").equals(" ")) {
					// The check uses the original index, so if entry 0 is dropped, no surviving
					// entry gets its first letter capitalized.
					if(i==0) {
						String capitalizedWord = linguisticAPI.capitalizeFirstLetter(jsonObject.getString("value"));
						jsonObject.put("value", capitalizedWord);
					}
					
					//To handle titlecasing.
					String type = jsonObject.getString("type");
					// Only measure and dimension entries are recased, for example "total sales"
					// may become "Total Sales", while an all-uppercase value such as "GDP" is kept
					// as is.
					if(type.equals("measure") || type.equals("dimension")) {
						String titleCasedWord = getTitleCaseWord(jsonObject.getString("value"), linguisticAPI);
						jsonObject.put("value", titleCasedWord);
					}
					
					jsonArray.put(jsonObject);
				}
				
			}
		}
		return jsonArray;
	}

	
	/**
	 * To get the anonymised narration.
	 * @param dimensions
	 * @param measures
	 * @param criterias
	 * @param dbProp
	 * @return
	 */
	public String getAnonymizedNarration(IDimension dimensions[], IMeasure measures[],ICriteria criterias[], DBProp dbProp) {
		// Takes no language and always calls the parent's six-argument getInterpretedQuery,
		// returning the template form of the narration rather than the narrated text.
		InterpretedQuery interpretedQuery=super.getInterpretedQuery(measures, dimensions, criterias, VisualizationType.SUMMARY, dbProp.getdBDetails(), "RAZ");
	    String interpretedString=interpretedQuery.getNarrationQueryTemplateString();
	    return interpretedString;
	}
	
	public InsightGroup getMeasureInsightGroup(InsightMeasure insightMeasure, InsightCriteria[] insightCriterias, InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp) {
		// The group name is built from this single measure alone, with empty dimension and
		// criteria arrays; the rank score below is copied from the same measure.
		String groupName =  getGroupName(new InsightMeasure[]{insightMeasure}, new InsightDimension[]{}, new InsightCriteria[]{}, dbProp);
		InsightRootType insightRootType = InsightRootType.MEASURE;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setRankScore(insightMeasure.getRankScore());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;		
	}
	
	public InsightGroup getDimensionInsightGroup(InsightDimension insightDimension, InsightCriteria[] insightCriterias, InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp) {
		// The name is left empty and the root type is INSIGHT_COMMON_GROUP, the same as
		// getCommonInsightGroup; no rank score is set.
		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.INSIGHT_COMMON_GROUP;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getCommonInsightGroup(InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp) {
		
		String groupName = new String();
		InsightRootType insightRootType = InsightRootType.INSIGHT_COMMON_GROUP;
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, insightRootType, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		return insightGroup;
	}

	public InsightGroup getCriteriaInsightGroup(String criteriaValue, InsightMeasure insightMeasure, InsightDimension insightDimension, InsightMeta insightMeta, String categoryLabel, String subCategoryLabel, DBProp dbProp) {
		
		// The name has the form "<title> <Dimension> - <value>", and the rank score below comes
		// from insightMeasure, so both insightDimension and insightMeasure must be non-null.
		String groupName =  getCriteriaGroupName(criteriaValue, insightDimension, dbProp.getInsightConfiguration().getLanguage());
		InsightType insightType = InsightFinderUtil.getInsightType(insightMeta);
		InsightGroup insightGroup = new InsightGroup(groupName, InsightRootType.CRITERIA, insightType, dbProp.getInsightConfiguration().getLanguage());
		insightGroup.setCategoryLabel(categoryLabel);
		insightGroup.setSubCategoryLabel(subCategoryLabel);
		insightGroup.setRankScore(insightMeasure.getRankScore());
		return insightGroup;
	}


	private String getGroupName(InsightMeasure[] insigthMeasures, InsightDimension[] insightDimensions, InsightCriteria[] insightCriterias, DBProp dbProp) {
		StringBuilder groupName = new StringBuilder();
		Language language = dbProp.getInsightConfiguration().getLanguage();
		
		// This flag is FALSE only while the group name is built, and is set back to TRUE once the
		// group name text has been produced.
		showMeasureFunction = Boolean.FALSE;
		// Top/bottom and numeric criteria are filtered out, so only the remaining criteria shape
		// the group name; an empty input array leaves the list empty.
		List<InsightCriteria> refinedCriteria = new ArrayList<InsightCriteria>();
		for(InsightCriteria insightCriteria : insightCriterias) {
			StandardCriteria sdc = insightCriteria.getStandardCriteria();
			if(sdc instanceof TopBottomCriteria || sdc instanceof NumericCriteria) {
				continue;
			}else {
				refinedCriteria.add(insightCriteria);
			}
		}
		
		// The six-argument call resolves to the parent's method, not the language overload, so
		// group names always use the parent engine with the PIVOT visualization whatever the
		// configured language.
		InterpretedQuery interpretedQuery = getInterpretedQuery(insigthMeasures, insightDimensions, refinedCriteria.toArray(new InsightCriteria[refinedCriteria.size()]),  VisualizationType.PIVOT, dbProp.getdBDetails(), "RAZ");
		
		Language lang = dbProp.getInsightConfiguration().getLanguage();
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(lang);
		// The whole narrated string is lowercased before the first letter is capitalized, for
		// example "Total Sales by Region" becomes "Total sales by region", which also lowercases
		// acronyms inside the phrase.
		String formattedGroupName = linguisticAPI.capitalizeFirstLetter(interpretedQuery.getNarratedQueryString().toLowerCase());
		showMeasureFunction = Boolean.TRUE;
		
		String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
		// Trimming the template and adding one space gives a single separator, for example
		// "<title> Total sales by region".
		groupName.append(insightsFor.trim()).append(" ").append(formattedGroupName);
		
		return groupName.toString();
	}
	
	public String getCriteriaGroupName(String criteriaValue, InsightDimension insightDimension, Language language) {
		StringBuilder criteriaGroupName = new StringBuilder();
		String insightsFor = InsightNarrationTemplatesHandler.getDefaultInsightTemplate(language, "INSIGHT_TITLE", "INSIGHT_TITLE_SUB_CATEGORY_DEFAULT").getTemplate();
		LinguisticAPI linguisticAPI = LinguisticAPIFactory.getInstance(language);
		String dimName = insightDimension.getDisplayColumnName();
		// Title-casing is skipped for an all-uppercase display name, so "region" becomes "Region"
		// but "GDP" stays "GDP"; the result is then, for example, "<title> Region - East".
		dimName = getTitleCaseWord(dimName, linguisticAPI);
		criteriaGroupName.append(insightsFor.trim()).append(" ").append(dimName).append(" - ").append(criteriaValue);
		return criteriaGroupName.toString();
	}
	
	/**
	 * To titlecase the word if it is not in uppercase.
	 * @param word
	 * @param linguisticAPI
	 * @return
	 */
	private String getTitleCaseWord(String word, LinguisticAPI linguisticAPI) {
		// A word equal to its uppercase form is left unchanged; this covers acronyms and also
		// words with no cased letters, such as "123". A null word throws a NullPointerException
		// here.
		boolean isWordUpperCase = word.equals(word.toUpperCase());
		if(!isWordUpperCase) {
			word = linguisticAPI.toTitleCase(word);
		}
		return word;
	}

	/**
	 * Returns null for every column, so this engine supplies no sort type to the parent.
	 */
	@Override
	protected SortType getSortType(IColumn column) {
		return null;
	}

	/**
	 * Likewise gives no applied sort type for any column.
	 */
	@Override
	protected SortType getAppliedSortType(IColumn column) {
		return null;
	}

	@Override
	protected Boolean showMeasureFunction() {
		return showMeasureFunction;
	}

	@Override
	protected CategoryFinderInterface getCategoryFinderImpl() {
		return new InsightsNarrationCategoryFinder();
	}
	
    private InterpretedQuery getInterpretedQuery(InsightMeasure[] measures, InsightDimension[] dimensions, InsightCriteria[] criteria, VisualizationType visualizationType, DBDetails dbDetails, String serviceName, Language language) {
    	// Switching on a null Language throws a NullPointerException, so callers must pass a
    	// language.
    	switch(language) {
    		case ENGLISH:
    			return super.getInterpretedQuery(measures, dimensions, criteria, visualizationType, dbDetails, serviceName);
    		case SPANISH:
    			// Spanish narration comes from the factory engine obtained with "ASK_ZIA", the
    			// language and the service name, and that engine is given the visualization type
    			// in two argument positions.
    			return NarrationEngineFactory.getInstance("ASK_ZIA", language, serviceName).getInterpretedQuery(measures, dimensions, criteria, null, visualizationType, false, dbDetails, visualizationType, serviceName, language);
    		default:
    			// Every language other than English and Spanish falls back to the parent engine,
    			// the same as English.
    			return super.getInterpretedQuery(measures, dimensions, criteria, visualizationType, dbDetails, serviceName);
    	}
    }

}

/*
 * Builds suggested queries from template categories in three stages. getCategoryWiseFinalTemplates
 * picks templates for each category by taking them round robin from its sub categories.
 * replaceTemplateMeta fills the placeholders of each picked template with report names, measures
 * and table names. createSuggestedQueries turns the result into SuggestedQuery objects. The stages
 * pass along a LinkedHashMap keyed by category type whose values are Pairs of sub category and
 * template, so the category order of the input map is kept. replacePlaceholdersInPattern does the
 * token substitution for one template and reports which value lists it used, so the caller can
 * advance its rotating indices across templates.
 */
package com.zoho.nlp.raz.conversation.SuggestedQueries;

import com.zoho.nlp.conversation.SuggestedQueries.PlaceHolderType;
import com.zoho.nlp.conversation.SuggestedQueries.Placeholder;
import com.zoho.nlp.conversation.SuggestedQueries.SuggestedQuery;
import com.zoho.nlp.conversation.SuggestedQueries.Template;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateCategory;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateCategoryType;
import com.zoho.nlp.conversation.SuggestedQueries.TemplatePlaceHolderType;
import com.zoho.nlp.conversation.SuggestedQueries.TemplateSubCategory;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.util.NLPUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SuggestedQueryHelper{
	
	/**
	 * Returns, per category in input order, at most the category limit of (sub category, template)
	 * pairs. Each sub category first queues up to its own limit of leading templates, then the
	 * queues are drained one pair per queue per pass. Example: category limit 4, sub category A
	 * queues [a1,a2,a3] and B queues [b1]. Pass one takes a1, then b1 and drops B. Pass two takes
	 * a2 and pass three takes a3, giving a1,b1,a2,a3.
	 */
	public static LinkedHashMap<TemplateCategoryType, List<Pair>> getCategoryWiseFinalTemplates(LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories, boolean viewsAbsent) {
		//we get category wise final templates by going through each sub category in a round robin format
		
		LinkedHashMap<TemplateCategoryType,List<Pair>> categoryWiseTemplates = new LinkedHashMap<TemplateCategoryType,List<Pair>>();
		for(Map.Entry<TemplateCategoryType, TemplateCategory> entry: templateCategories.entrySet()) {
			TemplateCategory category = entry.getValue();
			
			// When views are absent, a category flagged as disabled without views gets no entry at
			// all in the result, not even an empty list.
			if(viewsAbsent && category.isDisableWithoutViews()) {
				continue;
			}
			
			List<Pair> finalTemplates = new ArrayList<Pair>();
			List<LinkedList<Pair>> subCategoryQueues = new ArrayList<>();
			
			for(TemplateSubCategory subCategory : category.getSubCategories()) {
				
				// Sub categories disabled without views are skipped the same way, so they add
				// nothing to the round robin.
				if(viewsAbsent && subCategory.isDisableWithoutViews()) {
					continue;
				}
				List<Template> subCategoryTemplates = new ArrayList<Template>();
				for(Template template : subCategory.getTemplates()) {
					subCategoryTemplates.add((template));
				}
				// A template list shorter than the limit yields all its templates, and a limit of
				// zero or less yields none.
				int limit = Math.min(subCategory.getLimit(),subCategoryTemplates.size());
				
				LinkedList<Pair> queue = new LinkedList<>();
				
				for(int i=0;i<limit;i++) {
					Template template = subCategoryTemplates.get(i);
					Pair tamplatePair = new Pair(subCategory,template);
					queue.addLast(tamplatePair);
				}
				
				// Only non-empty queues are kept, so the round robin below never calls removeFirst
				// on an empty list.
				if(!queue.isEmpty()) {
					subCategoryQueues.add(queue);
				}
			}
			
			int categoryLimit = category.getLimit();
			
			// Passes repeat until the category limit is met or every queue is drained; a category
			// limit of zero or less gives an empty list.
			while(finalTemplates.size()<categoryLimit && !subCategoryQueues.isEmpty()) {
				
				Iterator<LinkedList<Pair>> iterator = subCategoryQueues.iterator();
				
				while(iterator.hasNext() && finalTemplates.size()<categoryLimit) {
					LinkedList<Pair> queue = iterator.next();
					finalTemplates.add(queue.removeFirst());
					
					if(queue.isEmpty()) {
						// Removing through the iterator drops an exhausted queue in the middle of
						// a pass without a ConcurrentModificationException.
						iterator.remove();
					}
				}
				
			}
			
			// A category whose sub categories were all skipped or empty still gets an entry with
			// an empty list; subList returns a view backed by finalTemplates.
			categoryWiseTemplates.put(entry.getKey(), finalTemplates.subList(0, Math.min(categoryLimit,finalTemplates.size())));
		}
		
		return categoryWiseTemplates;
	}
	
	/**
	 * Keeps one rotating index per value list that carries over from template to template and
	 * across categories, so consecutive templates get different values. An index of -1 marks a
	 * list that is null or empty. Categories left with no templates are omitted from the result.
	 */
	public static LinkedHashMap<TemplateCategoryType,List<Pair>> replaceTemplateMeta(LinkedHashMap<TemplateCategoryType,List<Pair>> templates, List<String> reportNames, List<String> filteredMeasureList, List<String> filteredTableNameList) {
		
		LinkedHashMap<TemplateCategoryType,List<Pair>> replacedTemplates = new LinkedHashMap<TemplateCategoryType,List<Pair>>();
		int reportNameIndex = 0;
		int measureIndex = 0;
		int tableNameIndex = 0;
		
		if(reportNames==null || reportNames.size()==0) {
			reportNameIndex=-1;
		}
		
		if(filteredMeasureList==null || filteredMeasureList.size()==0) {
			measureIndex=-1;
		}
		
		if(filteredTableNameList==null || filteredTableNameList.size()==0) {
			tableNameIndex=-1;
		}
		
		for(Map.Entry<TemplateCategoryType,List<Pair>> entry : templates.entrySet()) {
			List<Pair> replacedTemplateList = new ArrayList<Pair>();
			
			for(Pair templatepair : entry.getValue()) {
				Template template = (Template)templatepair.getSecond();
				String originalPattern = template.getPattern();
				List<Placeholder> placeholders = template.getPlaceholders();
				
				TemplatePlaceHolderType replacedPattern = replacePlaceholdersInPattern(originalPattern,placeholders,reportNameIndex,reportNames,measureIndex,filteredMeasureList,tableNameIndex,filteredTableNameList);
				// A null result means the template needed a value from a list marked -1, so the
				// template is dropped and no index moves.
				if(replacedPattern==null) {
					continue;
				}
				Template replacedTemplate = new Template(replacedPattern.getTemplate());
				replacedTemplateList.add(new Pair(templatepair.getFirst(),replacedTemplate));
				if(replacedPattern.getPlaceHoldersUsed()!=null) {
					// Each index advances by the number recorded for its type and wraps by the
					// list size. Example: 3 measures, index 2, recorded value 1 gives (2+1)%3 = 0.
					for(Map.Entry<PlaceHolderType, Integer> entry1 : replacedPattern.getPlaceHoldersUsed().entrySet()) {
						PlaceHolderType type = entry1.getKey();
						if(type==PlaceHolderType.MEASURE) {
							measureIndex = (measureIndex + entry1.getValue())%filteredMeasureList.size(); 
						}
						if(type==PlaceHolderType.TABLE_NAME) {
							tableNameIndex = (tableNameIndex + entry1.getValue())%filteredTableNameList.size();
						}
						if(type==PlaceHolderType.VIEW_NAME) {
							reportNameIndex = (reportNameIndex + entry1.getValue())%reportNames.size();
						}
					}
				}
				
			}
			
			if(replacedTemplateList.size()>0) {
				replacedTemplates.put(entry.getKey(), replacedTemplateList);
			}
		}
		return replacedTemplates;
	}
	
	
	
	/**
	 * Splits the pattern on whitespace. For each placeholder it writes a value into the token at
	 * start and blanks the following tokens up to end minus one, so a placeholder spanning several
	 * tokens collapses to one. Example: start 1, end 3 replaces token 1 and clears token 2.
	 * Placeholders whose start lies outside the tokens are ignored, and null is returned as soon
	 * as a needed list is marked -1.
	 */
	public static TemplatePlaceHolderType replacePlaceholdersInPattern(String pattern, List<Placeholder> placeholders, int reportNameIndex, List<String> reportNames, int measureIndex, List<String> measures, int tableNameIndex, List<String> tableNames) {
		
		String[] tokens = pattern.split("\\s+");
		
		TemplatePlaceHolderType templateCategoryType = new TemplatePlaceHolderType();
		
		for(Placeholder placeholder : placeholders) {
			
			int startTokenIndex = placeholder.getStart();
			int endTokenIndex = placeholder.getEnd()-1;
			
			if(startTokenIndex<0 || startTokenIndex>=tokens.length) {
				continue;
			}
			String replacement=null;
			switch (placeholder.getType()) {
			
				case MEASURE:
					if(measureIndex==-1) {
						return null;
					}
					replacement = measures.get(measureIndex); 
					templateCategoryType.addPlaceHolder(PlaceHolderType.MEASURE);
					break;
				
				case TABLE_NAME:
					if(tableNameIndex==-1) {
						return null;
					}
					replacement = tableNames.get(tableNameIndex);
					// Only the table name index moves inside this method, so two TABLE_NAME
					// placeholders in one pattern take consecutive table names, while repeated
					// MEASURE or VIEW_NAME placeholders all receive the same value.
					tableNameIndex = (tableNameIndex+1)%tableNames.size();
					templateCategoryType.addPlaceHolder(PlaceHolderType.TABLE_NAME);
					break;
					
				case VIEW_NAME:
					if(reportNameIndex==-1) {
						return null;
					}
					replacement = reportNames.get(reportNameIndex);
					templateCategoryType.addPlaceHolder(PlaceHolderType.VIEW_NAME);
					break;
				
				default:
					// Any other placeholder type keeps its own token, which is only lowercased
					// below.
					replacement = tokens[startTokenIndex];
					break;
			}
			// Values are lowercased here; createSuggestedQueries later capitalizes only the first
			// letter of the whole query.
			tokens[startTokenIndex] = replacement.toLowerCase();
			for(int i=endTokenIndex;i>startTokenIndex;i--) {
				// An end beyond the token count is clipped by this check instead of throwing.
				if(i<tokens.length) {
					tokens[i] = "";
				}
			}
		}
		StringBuilder result = new StringBuilder();
		// Blanked tokens are skipped while rejoining, so the output keeps single spaces with no
		// gaps.
		for(String token : tokens) {
			if(!token.isEmpty()) {
				if(result.length()>0) {
					result.append(" ");
				}
				result.append(token);
			}
		}
		
		templateCategoryType.setTemplate(result.toString());
		return templateCategoryType;
	}
	
	/**
	 * Flattens the map in order. Each query carries the category type, the name of the sub
	 * category held in the pair's first element, and the pattern with its first letter
	 * capitalized.
	 */
	public static List<SuggestedQuery> createSuggestedQueries(LinkedHashMap<TemplateCategoryType,List<Pair>> replacedTemplates, LinkedHashMap<TemplateCategoryType, TemplateCategory> templateCategories) {
        
		List<SuggestedQuery> suggestedQueries = new ArrayList<SuggestedQuery>();
		for(Map.Entry<TemplateCategoryType, List<Pair>> entry : replacedTemplates.entrySet()) {
			TemplateCategory category = templateCategories.get(entry.getKey());
			for(Pair templatePair : entry.getValue()) {
				String replacedPattern = ((Template)templatePair.getSecond()).getPattern();
				String subCategoryType = ((TemplateSubCategory)(templatePair.getFirst())).getName();
				replacedPattern = NLPUtil.capitalizeFirstLetter(replacedPattern);
				SuggestedQuery query = new SuggestedQuery(entry.getKey(), subCategoryType, replacedPattern);
				suggestedQueries.add(query);
			}
		}
		return suggestedQueries;
	}
	
}

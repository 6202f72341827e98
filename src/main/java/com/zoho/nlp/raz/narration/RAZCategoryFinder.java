/*
 * Turns a column and a narration category into the category and sub-category names used to pick
 * RAZ narration templates. getCategory only refines the generic CRITERIA category, by the class of
 * the criteria's standard criteria. getSubCategory hands off to CategoryFinderUtil, chosen first
 * by category and then by column type.
 */
package com.zoho.nlp.raz.narration;

import com.zoho.nlp.analytics.narration.categoryfinder.CategoryFinderInterface;
import com.zoho.nlp.dataholder.IColumn;
import com.zoho.nlp.dataholder.ICriteria;
import com.zoho.nlp.dataholder.IDimension;
import com.zoho.nlp.dataholder.IMeasure;
import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.translation.datastructure.StandardCriteria;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.datastructure.numeric.NumericCriteria;
import com.zoho.nlp.translation.datastructure.string.StringCriteria;
import com.zoho.nlp.translation.datastructure.topbot.TopBottomCriteria;

public class RAZCategoryFinder implements CategoryFinderInterface{

	@Override
	public String getCategory(IColumn column, Object context, Language language) {
		// context must be the category name as a String; any other object fails the cast.
		String category = (String) context;
		
		if(category.equals(RAZNarrationCategory.CRITERIA.toString())) {
			// For CRITERIA the column is cast to ICriteria without a type check.
			ICriteria criteria = (ICriteria) column;
			StandardCriteria stdCriteria = criteria.getStandardCriteria();
			criteria.getCriteriaType();
			if(stdCriteria != null) {
			
				if(stdCriteria instanceof StringCriteria) {
					return RAZNarrationCategory.STRING_CRITERIA.toString();
				}
				
				else if(stdCriteria instanceof DateCriteria) {
					return RAZNarrationCategory.DATE_CRITERIA.toString();
				}
				
				else if(stdCriteria instanceof NumericCriteria) {
					return RAZNarrationCategory.NUMERIC_CRITERIA.toString();
				}
				
				else if(stdCriteria instanceof TopBottomCriteria) {
					return RAZNarrationCategory.TOPBOTTOM_CRITERIA.toString();
				}
			}
		}
		// Any category other than CRITERIA is returned unchanged. So is a criteria with no
		// standard criteria or of an unlisted class.
		return category;
		
	}

	@Override
	public String getSubCategory(IColumn column, String category, Object context, Language language) {
		
		// DATEFUNCTION is tested before the column's type, so a date function takes its
		// sub-category from the context whatever the column is.
		if(category.equals(RAZNarrationCategory.DATEFUNCTION.toString())) {
			return CategoryFinderUtil.getDateFunctionSubCategory(column, context).toString();
		}
		else if (column != null) {
			// Measure is tested before dimension and criteria, so a column implementing several of
			// these interfaces gets the measure sub-category.
			if(column instanceof IMeasure) {
				return CategoryFinderUtil.getMeasureSubCategory((IMeasure) column).toString();
			}
			
			else if (column instanceof IDimension) {
				return CategoryFinderUtil.getDimensionSubCategory((IDimension) column).toString();
			}
			
			else if(column instanceof ICriteria) {
				return CategoryFinderUtil.getCriteriaSubCategory((ICriteria) column).toString();
			}
		}
		// A null column, or a column of none of the three types, gets a null sub-category.
		return null;
	}
}

/*
 * Ranks a suggested query by its next template type, gated by the generation level. A type that is
 * allowed for the level scores 0.75 or 0.5; any other type scores 0.
 */
package com.zoho.nlp.raz.querysuggestion;

import com.zoho.nlp.querysuggestion.GeneratedQueryRankHolderInterface;
import com.zoho.nlp.querysuggestion.datamodel.GenerationLevel;
import com.zoho.nlp.querysuggestion.suggestioncategorygenerator.NextTemplateType;
import com.zoho.nlp.raz.querysuggestion.suggestioncategorygenerator.QueryCategoryGenerator;

import java.util.Arrays;

public class NextTemplatePropertyRankHolder implements GeneratedQueryRankHolderInterface<NextTemplatePropertyRankHolder>{

	NextTemplateType nextTemplateType;
	GenerationLevel generationLevel;
	public NextTemplatePropertyRankHolder(NextTemplateType nextTemplateType, GenerationLevel generationLevel) {
		this.nextTemplateType= nextTemplateType;
		this.generationLevel= generationLevel;
	}
	
	/**
	 * Copies both fields from another holder of this class and returns this; any other object
	 * leaves the holder unchanged.
	 */
	@Override
	public NextTemplatePropertyRankHolder updateRank(Object obj) {
		if(obj instanceof NextTemplatePropertyRankHolder){
			final NextTemplatePropertyRankHolder nextTemplatePropertyRankHolder=(NextTemplatePropertyRankHolder) obj;
			generationLevel= nextTemplatePropertyRankHolder.generationLevel;
			nextTemplateType= nextTemplatePropertyRankHolder.nextTemplateType;
		}
		return this;
	}

	@Override
	public Double getRank() {
		return getNextTemplatePropertyScore(nextTemplateType, generationLevel);
	}
	
	// Scores the template type only if it is allowed for the generation level
	private static Double getNextTemplatePropertyScore(final NextTemplateType nextTemplateType, final GenerationLevel generationLevel){
		
		// The allowed types come from QueryCategoryGenerator for the level; for example, EXACT
		// scores 0 at a level whose list does not include it.
		if(Arrays.asList(QueryCategoryGenerator.getNextTemplateTypes(generationLevel)).contains(nextTemplateType)){
			return getNextTemplateScore(nextTemplateType);
		}		
		
		return 0d;
	}
	
	private static Double getNextTemplateScore(final NextTemplateType nextTemplateType) {
		
		// EXACT and ADD score 0.75, CONVERT, REPLACE and REMOVE score 0.5, and every other type
		// falls through to 0.
		switch (nextTemplateType) {
		
		case EXACT:
			return 0.75d;
			
		case ADD:
			return 0.75d;
			
		case CONVERT:
			return 0.5d;
			
		case REPLACE:
			return 0.5d;
			
		case REMOVE:
			return 0.5d;

		default:
			break;
		}
			
		return 0d;
	}

}

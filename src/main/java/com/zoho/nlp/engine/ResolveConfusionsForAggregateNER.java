/*
 * Settles combined tags of the form column_function in a query pattern, deciding from the
 * surrounding tags whether the words are a function or a column. Neighbours are read through
 * getType, so any column kind reads as column. A tag becomes function next to a column, a criteria
 * tag or a list of functions, and becomes measure or criteriaKey after a function. Otherwise it is
 * reduced to its column kind; other combined tags are returned unchanged.
 */
package com.zoho.nlp.engine;

public class ResolveConfusionsForAggregateNER extends ResolveConfusions{

	@Override
	protected String[] updateNERTags(String[] patternArr, int index) {
		String entity = patternArr[index];
		int patternLength = patternArr.length;
		String nextEntity = null;
		String prevEntity = null;
		String nextNextEntity = null;
		String prevPrevEntity = null;
		if (index < patternLength - 1)
			nextEntity = getType(patternArr[index + 1]);
		if(index > 0)
			prevEntity = getType(patternArr[index-1]);
		if(index < patternLength - 2)
			nextNextEntity = getType(patternArr[index + 2]);
		// Requires index of at least 2; prevEntity is then set too, which the later checks on
		// prevEntity rely on.
		if(index - 1 > 0)
			prevPrevEntity = getType(patternArr[index - 2]);
		
		if(isConfusingTypeFunction(entity)){
			if (nextEntity != null && (nextEntity.equals("column") || isConfusingTypeColumn(nextEntity))) { // sum x
				patternArr[index] = "function";
			} else if (prevEntity != null && prevEntity.equals("column")) { // x sum
				patternArr[index] = "function";
			} else if (nextNextEntity != null && (nextNextEntity.equals("column") || isConfusingTypeColumn(nextNextEntity)) && nextEntity.equals("of")) { // sum of x
				patternArr[index] = "function";
			} else if(prevEntity != null && prevEntity.equals("function") && isConfusingTypeColumn(entity)){ // sum x
				String currentNERTag = entity.split("_")[0];
				if(currentNERTag.equals("criteriaKey")){
					patternArr[index] = "criteriaKey";
				}
				else{
					patternArr[index] = "measure";
				}
			} else if(prevPrevEntity != null && prevPrevEntity.equals("function") && prevEntity.equals("of") && isConfusingTypeColumn(entity)){ // sum of x
				String currentNERTag = entity.split("_")[0];
				if(currentNERTag.equals("criteriaKey")){
					patternArr[index] = "criteriaKey";
				}
				else{
					patternArr[index] = "measure";
				}
			} else if(prevPrevEntity != null && prevPrevEntity.equals("function") && (prevEntity.equals(",") || prevEntity.equals("and") || prevEntity.equals("&"))){
				patternArr[index] = "function";
			} else if(prevEntity != null && prevEntity.equals("criteria")) {
				patternArr[index] = "function";
		    } else if(nextEntity != null && nextEntity.equals("criteria")) {
			   patternArr[index] = "function";
		    } else {
				// resolve the entity after a connector first, then follow it if it became a function
				if (nextNextEntity != null && isConfusingTypeFunction(nextNextEntity)) {
					// The recursion only moves forward two places, so its depth is bounded by the
					// pattern length; the reread picks up the tag it set.
					patternArr = updateNERTags(patternArr, index+2);
					nextNextEntity = getType(patternArr[index + 2]);
				}
		    	if(nextNextEntity != null && nextNextEntity.equals("function") && (nextEntity.equals(",") || nextEntity.equals("and") || nextEntity.equals("&"))) {
				   patternArr[index] = "function";
			    } else {
					// Keeps the part before the first underscore, so measure_function becomes
					// measure.
					String currentNERTag = entity.split("_")[0];
					patternArr[index] = currentNERTag;
				}
		     }
		} 

		return patternArr;
	}
}

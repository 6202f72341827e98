/*
 * Settles an ambiguous NER tag at one position of a pattern from the types of its neighbours,
 * writing into the given array and returning it. The function and criteria rules match the custom
 * dictionary variant branch for branch. Here, though, a criteria-confusable token with no matching
 * neighbour still gets a tag, through connector checks and then a column-type default. Two more
 * ambiguous kinds are handled: date-function tags become a column type, and measure-or-dimension
 * tags become "dimension".
 */
package com.zoho.nlp.engine;

public class ResolveConfusionsForPartialMatch extends ResolveConfusions{

	@Override
	protected String[] updateNERTags(String []patternArr, int index) {
		String entity = patternArr[index];
		int patternLength = patternArr.length;
		String nextEntity = null,prevEntity = null, nextNextEntity = null, prevPrevEntity = null;
		// Neighbour types stay null outside the array bounds; the checks below rely on those nulls
		// rather than on index arithmetic.
		if(index < (patternLength-1)) { 
			nextEntity = getType(patternArr[index+1]);
		}
		if(index > 0) { 
			prevEntity = getType(patternArr[index-1]);
		}
		if(index < (patternLength-2)) {
			nextNextEntity = getType(patternArr[index+2]);
		}
		// True only for index >= 2, so index-2 never goes negative.
		if((index-1)>0) {
			prevPrevEntity = getType(patternArr[index-2]);
		}
		if(isConfusingTypeFunction(entity)) {
			if(nextEntity != null && (nextEntity.equals("column") || isConfusingTypeColumn(nextEntity))) {
				patternArr[index] = "function";
			}
			else if(prevEntity != null && prevEntity.equals("column")) {
				patternArr[index] = "function";
			}
			else if( nextNextEntity != null && (nextNextEntity.equals("column") || isConfusingTypeColumn(nextNextEntity))&& nextEntity.equals("of")) {
				patternArr[index] = "function";
			}
			else if(prevEntity != null && prevEntity.equals("function") && isConfusingTypeColumn(entity)){
				String currentNERTag = entity.split("_")[0];
				if(currentNERTag.equals("criteriaKey")) {
					patternArr[index] = "criteriaKey";
				}else {
					patternArr[index] = "measure";
				}
			}
			else if(prevPrevEntity != null && prevPrevEntity.equals("function") && prevEntity.equals("of") && isConfusingTypeColumn(entity)){
				String currentNERTag = entity.split("_")[0];
				if(currentNERTag.equals("criteriaKey")) {
					patternArr[index] = "criteriaKey";
				}else {
					patternArr[index] = "measure";
				}
			}		
			else if(prevPrevEntity != null && prevPrevEntity.equals("function") && (prevEntity.equals(",") || prevEntity.equals("and") || prevEntity.equals("&"))){
				patternArr[index] = "function";
			}
			else if(prevEntity != null && prevEntity.equals("criteria")) {
				patternArr[index] = "function";
			}
			else if(nextEntity != null && nextEntity.equals("criteria")) {
				patternArr[index] = "function";
			}
			else {
				// Resolves position index+2 first so a following ambiguous function in a "," /
				// "and" / "&" list can mark this one as "function" too; each recursion step moves
				// two places closer to the end.
				if(nextNextEntity != null && isConfusingTypeFunction(nextNextEntity)) {
					patternArr = updateNERTags(patternArr, (index+2));
					nextNextEntity = getType(patternArr[index+2]);
				}
				if(nextNextEntity != null && (nextNextEntity.equals("function") && (nextEntity.equals(",") || nextEntity.equals("and") || nextEntity.equals("&") ))) {
					patternArr[index] = "function";
				}
				else {
					patternArr[index] = entity.split("_")[0] ;
				}
			}
		}
		else if (isConfusingTypeCriteria(entity)) {
			if(prevEntity != null && prevEntity.equals("criteria") ) {
				patternArr[index] = getColumnType(entity);
			}else if(prevEntity != null && prevEntity.equals("function") ) {
				patternArr[index] = getFunctionColumnType(entity);
			}
			else if(nextEntity != null && nextEntity.equals("column")) {
				patternArr[index] = "criteria";
			}
			else if(nextEntity != null && nextEntity.equals("criteria")) {
				patternArr[index] = getColumnType(entity);
			}
			else if(nextEntity != null && nextEntity.equals("function")) {
				patternArr[index] = getFunctionColumnType(entity);
			}
			else if(prevEntity != null && prevEntity.equals("column")) {
				patternArr[index] = "criteria";
			}
			else if(prevEntity == null && nextEntity == null) {
				patternArr[index] = getColumnType(entity);
			}
			else if(prevEntity != null && ResolveConfusionConstants.CRITERIA_CONNECTORS_ARR.contains(prevEntity)) {
				patternArr[index] = "criteria";
			}
			else if(prevEntity != null && ResolveConfusionConstants.COLUMN_CONNECTOR_ARRAY.contains(prevEntity)) {
				patternArr[index] = getColumnType(entity);
			}
			else {
				patternArr[index] = getColumnType(entity);
			}
		}
		else if(isConfusingTypeDateFunction(entity)) {
			patternArr[index] = getColumnType(entity);
		}
		else if(isConfusingTypeMeasureAndDimension(entity)) {
			patternArr[index] = "dimension";
		}

		return patternArr;
	}

}

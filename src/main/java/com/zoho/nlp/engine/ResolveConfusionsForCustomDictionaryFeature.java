/*
 * Settles a token whose NER tag is ambiguous into one tag by looking at the types of up to two
 * tokens on each side. updateNERTags writes the result into the passed pattern array in place and
 * returns that same array, so positions already settled by earlier calls shape later ones. The
 * branches are checked in a fixed order and the first match wins, so reordering them changes
 * results.
 */
package com.zoho.nlp.engine;

public class ResolveConfusionsForCustomDictionaryFeature extends ResolveConfusions{
	
	@Override
	protected String[] updateNERTags(String []patternArr, int index) {
		String entity = patternArr[index];
		int patternLength = patternArr.length;
		String nextEntity = null,prevEntity = null, nextNextEntity = null, prevPrevEntity = null;
		if(index < (patternLength-1)) { 
			nextEntity = getType(patternArr[index+1]);
		}
		if(index > 0) { 
			prevEntity = getType(patternArr[index-1]);
		}
		if(index < (patternLength-2)) {
			nextNextEntity = getType(patternArr[index+2]);
		}
		// Same as index >= 2, so prevPrevEntity is only read when index-2 is a valid position.
		if((index-1)>0) {
			prevPrevEntity = getType(patternArr[index-2]);
		}
		// A function-confusable tag becomes "function" next to a column, after criteria or inside
		// a list of functions; otherwise it falls back to a column-like tag.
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
				// Takes the text before the first underscore; only a "criteriaKey" prefix is kept,
				// and any other prefix becomes "measure".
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
				// Settles the token two places ahead first, recursing forward two at a time, so
				// that in X , Y an ambiguous Y can become "function" and pull X along. The
				// recursion ends because nextNextEntity is null within two places of the end.
				if(nextNextEntity != null && isConfusingTypeFunction(nextNextEntity)) {
					patternArr = updateNERTags(patternArr, (index+2));
					nextNextEntity = getType(patternArr[index+2]);
				}
				if(nextNextEntity != null && (nextNextEntity.equals("function") && (nextEntity.equals(",") || nextEntity.equals("and") || nextEntity.equals("&") ))) {
					patternArr[index] = "function";
				}
				else {
					// When no rule matched, the tag is cut at the first underscore and its leading
					// part is kept.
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
		}
		return patternArr;
	}

}

package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MetaOperation
{

	/**
	 * To check if both meta are equal
	 * 
	 * @param sourceMeta source col to compare
	 * @param targetMeta targetcol which should be equal to source col
	 * @return true or false based on condition for success.
	 */
	public static boolean isMetaEqual(ComputationColumn[] sourceMeta, ComputationColumn[] targetMeta) {

		// Compares as sets, so order and duplicates are ignored once the lengths match. For
		// example, [A, A, B] equals [A, B, B]. Both null is equal; only one null is not.
		if (sourceMeta != null && targetMeta != null) {

			if (sourceMeta.length == targetMeta.length) {

				Set<ComputationColumn> sourceColSet = new HashSet<ComputationColumn>(Arrays.asList(sourceMeta));
				Set<ComputationColumn> targetColSet = new HashSet<ComputationColumn>(Arrays.asList(targetMeta));
				return sourceColSet.equals(targetColSet);
			}
		}
		else if (sourceMeta == null && targetMeta == null) {

			return true;
		}
		return false;
	}

	/**
	 * To check if target meta is subset of source meta
	 * 
	 * @param sourceMeta - meta to verify subset
	 * @param targetMeta - meta that could be subset of source meta
	 * @return true or false based on condition for success.
	 */
	private static boolean isMetaSubset(Meta sourceMeta, Meta targetMeta) {
		// Criteria must be equal in both branches. Only the dimension rule changes with the
		// functions used.
		boolean isMetaSubset = false;
		// With non linear functions the dimensions must match exactly instead of being a subset

		if (hasNonLinearFunctions(targetMeta)) {
			isMetaSubset = isMetaSubset(sourceMeta.getMeasures(), targetMeta.getMeasures()) && isMetaEqual(sourceMeta.getDimensions(), targetMeta.getDimensions()) && isMetaEqual(sourceMeta.getCriteria(), targetMeta.getCriteria());
		}
		else {
			isMetaSubset = isMetaSubset(sourceMeta.getMeasures(), targetMeta.getMeasures()) && isMetaSubset(sourceMeta.getDimensions(), targetMeta.getDimensions()) && isMetaEqual(sourceMeta.getCriteria(), targetMeta.getCriteria());
		}
		return isMetaSubset;
	}

	/**
	 * To check if targetColumn is subset of source Column
	 * 
	 * @param sourceColumn - Column to verify subset
	 * @param targetColumn - column that could be subset of source column
	 * @return true or false based on condition for success.
	 */
	private static boolean isMetaSubset(ComputationColumn[] sourceColumn, ComputationColumn[] targetColumn) {

		// A null source with a non-null target is never a subset.
		boolean isMetaSubset = false;

		if (sourceColumn != null && targetColumn != null) {

			// The length check only short-cuts; containsAll on the sets decides.
			if (sourceColumn.length >= targetColumn.length) {

				Set<ComputationColumn> sourceColSet = new HashSet<ComputationColumn>(Arrays.asList(sourceColumn));
				Set<ComputationColumn> targetColSet = new HashSet<ComputationColumn>(Arrays.asList(targetColumn));
				isMetaSubset = sourceColSet.containsAll(targetColSet);
			}
		}
		else if (sourceColumn == null && targetColumn == null || sourceColumn != null && targetColumn == null && (sourceColumn.length == 0 || sourceColumn[0] instanceof ComputationMeasure || sourceColumn[0] instanceof ComputationDimension)) {

			isMetaSubset = true;
		}

		return isMetaSubset;
	}

	/**
	 * To get a meta that could contain targetMeta as subset.
	 * 
	 * @param metaSet Might have meta that could be superset of targetMeta
	 * @param targeMeta Might be a subset of a meta in metaSet
	 * @return sourceMeta returns a source meta which is a superset of targetMeta else null
	 */
	public static Meta getMetaIfSubset(Set<Meta> metaSet, Meta targeMeta) {

		// Returns the first match in the set's iteration order. Null or empty sets give null.
		if (metaSet != null && !metaSet.isEmpty())
		{

			for (Meta sourceMeta : metaSet) {

				if (isMetaSubset(sourceMeta, targeMeta)) {

					return sourceMeta;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * To get a meta that is equal to the targetMeta.
	 * 
	 * @param metaSet Might have meta that is equal to targetMeta
	 * @param targetMeta meta to look for in metaSet
	 * @return sourceMeta returns a source meta which is equal to targetMeta else null
	 */
	public static Meta getMetaIfEqual(Set<Meta> metaSet, Meta targetMeta) {

		// Relies on Meta.equals. Returns null for a null or empty set.
		if (metaSet != null && !metaSet.isEmpty())
		{

			for (Meta sourceMeta : metaSet) {

				if (sourceMeta.equals(targetMeta)) {

					return sourceMeta;
				}
			}
			return null;
		}

		return null;
	}

	/**
	 * To check if Meta has non linear functions or not
	 * 
	 * @param targetMeta Might have linear or non linear functions
	 * @return true or false based on condition for success.
	 */
	public static boolean hasNonLinearFunctions(Meta targetMeta) {
		// targetMeta must be non-null. A measure whose function is not in LINEAR_FUNCTIONS,
		// including a null function, counts as non-linear. No measures means false.
		boolean hasNonLinearFunctions = false;
		if (targetMeta.getMeasures() != null) {
			for (ComputationMeasure computationMeasure : targetMeta.getMeasures()) {
				if (!Arrays.asList(ComputationColumnUtil.LINEAR_FUNCTIONS).contains(computationMeasure.getFunction())) {
					hasNonLinearFunctions = true;
					break;
				}
			}
		}
		return hasNonLinearFunctions;
	}
}

/*
 * Wraps the scalar identifier from com.zoho.nlp.scalarIdentifier to predict a scalar type from
 * query column names, from column names with sample values, or from values alone. Column lookups
 * map the column type to a NUMERIC, TEXT or DATE base type. Types that ScalarIdentifierUtil
 * ignores skip the finder and get an UNIDENTIFIED result. Each lookup builds a fresh finder and
 * records its elapsed nanoseconds with NLPTracer under one shared key.
 */
package com.zoho.nlp.raz.ScalarIdentifier;

import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;
import com.zoho.nlp.trace.NLPTracer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class ScalarIdentifierEngine {
	private static final Logger LOGGER = Logger.getLogger(ScalarIdentifierEngine.class.getName());

	/**
	 * Single-name forms wrap the name in a one-element array and delegate, so they get the same
	 * timing and ignored-type handling as the array forms.
	 */
	public static PredictedScalarInfo getColumnScalarInfo(String queryColumnName, ColumnType columnType,boolean isScalarCheckAllowedForPlainCols) {
		return getColumnScalarInfo(new String[]{queryColumnName}, columnType,isScalarCheckAllowedForPlainCols);
	}

	public static PredictedScalarInfo getColumnScalarInfo(String queryColumnName, ColumnType columnType, String[] valueToCheck,boolean isScalarCheckAllowedForPlainCols) {
		return getColumnScalarInfo(new String[]{queryColumnName}, columnType, valueToCheck,isScalarCheckAllowedForPlainCols); 
	}
	
	public static PredictedScalarInfo getColumnScalarInfo(String queryColumnNames[], ColumnType columnType,boolean isScalarCheckAllowedForPlainCols) {
		// Copies the names into an ArrayList, so the finder gets a growable list separate from the
		// caller's array. A null array throws NullPointerException here, before timing starts.
		List<String> queryColumnNames1 = new ArrayList<String>();
		queryColumnNames1.addAll(Arrays.asList(queryColumnNames)); 
		Long startTime = System.nanoTime();
		// The fully qualified name is needed because that class has the same simple name as this
		// one.
		com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine columnInfoFinder = new com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine();
		PredictedScalarInfo predictedScalarInfo = null;
		if (!ScalarIdentifierUtil.isColumnTypeIgnoredForScalarIdentification(columnType)) {
			predictedScalarInfo = columnInfoFinder.findScalarInfo(queryColumnNames1, getColumnBaseType(columnType),isScalarCheckAllowedForPlainCols);
		}
		else {
			// Ignored column types never reach the finder. They get an UNIDENTIFIED result built
			// with two nulls and false.
			predictedScalarInfo = new PredictedScalarInfo(Datatype.UNIDENTIFIED, null, null, false);
		}
		// There is no try/finally, so if the finder throws, no time is logged.
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("ScalarIdentifierEngine.getColumnScalarInfo", (endTime-startTime));
		return predictedScalarInfo;
	}  
	
	public static PredictedScalarInfo getColumnScalarInfo(String[] queryColumnNames, ColumnType columnType, String []valueToCheck,boolean isScalarCheckAllowedForPlainCols) {
		List<String> queryColumnNames1 = new ArrayList<String>();
		queryColumnNames1.addAll(Arrays.asList(queryColumnNames)); 
		Long startTime = System.nanoTime();
		com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine columnInfoFinder = new com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine();
		PredictedScalarInfo predictedScalarInfo = null;
		if (!ScalarIdentifierUtil.isColumnTypeIgnoredForScalarIdentification(columnType)) {
			predictedScalarInfo = columnInfoFinder.findScalarInfo(queryColumnNames1, valueToCheck, getColumnBaseType(columnType),isScalarCheckAllowedForPlainCols);
		}
		else {
			predictedScalarInfo = new PredictedScalarInfo(Datatype.UNIDENTIFIED, null, null, false);
		}
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("ScalarIdentifierEngine.getColumnScalarInfo", (endTime-startTime));
		return predictedScalarInfo;
	} 
	
	public static PredictedScalarInfo getColumnScalarInfo(String [] valueToCheck) { 
		// The finder is built before startTime here, so its construction falls outside the timed
		// span, unlike in the column overloads.
		com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine columnInfoFinder = new com.zoho.nlp.scalarIdentifier.ScalarIdentifierEngine();
		Long startTime = System.nanoTime();
		PredictedScalarInfo predictedScalarInfo = columnInfoFinder.findScalarInfo(valueToCheck);
		// Only this values-only path replaces a null result with UNIDENTIFIED. The column
		// overloads return whatever the finder gives.
		if(predictedScalarInfo == null) { 
			predictedScalarInfo = new PredictedScalarInfo(Datatype.UNIDENTIFIED,null,null, false);
		}
		Long endTime = System.nanoTime();
		NLPTracer.updatedModuleTimeLog("ScalarIdentifierEngine.getColumnScalarInfo", (endTime-startTime));
		return predictedScalarInfo;
	}
	
	/**
	 * Measure is checked before text, so a type RAZUtil counts as both becomes NUMERIC. Any type
	 * that is neither falls through to DATE.
	 */
	public static ColumnBaseType getColumnBaseType(ColumnType columType) {
		if(RAZUtil.isEntityTypeMeasure(columType)) { 
			return ColumnBaseType.NUMERIC;
		}
		else if(RAZUtil.isEntityTypeText(columType)) { 
			return ColumnBaseType.TEXT;
		}
		else { 
			return ColumnBaseType.DATE;
		}
	}
}

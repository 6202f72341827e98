/*
 * Suggests column types for column names from a keyword dictionary. loadKeywords reads the
 * dictionary through KeywordBasedColumnTypeFinderUtil into columnNameKeywords and builds the
 * shared match model, so it must run before findMatchedScalarInfoForColumnNames. That method
 * matches every name, and optionally its split words, against the model, scores each type id and
 * keeps the best ones. The deprecated methods instead look types up directly in patternMap or in
 * the keyword lists.
 */
package com.zoho.nlp.scalarIdentifier.meta;

import com.zoho.nlp.matchfinder.DataMatch;
import com.zoho.nlp.matchfinder.data.DataMatchFinder;
import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.matchfinder.data.TreeDataInterface;
import com.zoho.nlp.matchfinder.dbdata.DataDummyImpl;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitHolder;
import com.zoho.nlp.matchfinder.wordsplitter.WordSplitterUtil;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.scalarIdentifier.Util.PreProcessorUtil;
import com.zoho.nlp.scalarIdentifier.datamodel.ColumnBaseType;
import com.zoho.nlp.scalarIdentifier.datamodel.Datatype;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedColumnType;
import com.zoho.nlp.scalarIdentifier.datamodel.PredictedScalarInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordBasedColumnTypeFinder {

	private static final Logger LOGGER = Logger.getLogger(KeywordBasedColumnTypeFinder.class.getName());

	/**
	 * Built from columnNameKeywords; its data ids are the ones KeywordBasedColumnTypeFinderUtil
	 * maps back to PredictedScalarInfo.
	 */
	private static DataMatchFinderModel keywordsDataMatchFinderModel;

	// This map contains keywords mapped to its suggested column type
	private static Map<PredictedScalarInfo, List<String>> columnNameKeywords;

	// This map contains patterns mapped to its suggested column type
	@Deprecated
	private static Map<PredictedScalarInfo, List<Pattern>> patternMap = new LinkedHashMap<PredictedScalarInfo, List<Pattern>>();

	/**
	 * Failures are only logged; if building the model fails, columnNameKeywords is already
	 * replaced while the model from an earlier call, or null, stays in place.
	 */
	public static void loadKeywords(String filePath) {
		try {
			columnNameKeywords = KeywordBasedColumnTypeFinderUtil.loadKeywords(filePath);
			keywordsDataMatchFinderModel = KeywordBasedColumnTypeFinderUtil.loadKeywordsInStructure(columnNameKeywords);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.toString());
		}

	}
	
	@Deprecated
	private static PredictedScalarInfo getSuggestedColumnType(String columnName) {
		try {
			if (columnName != null && !columnName.equals("")) {

				String preProcessedValue = PreProcessorUtil.preProcessValue(columnName);
				// Tokens of the preprocessed column name
				String[] splittedColumnNames = PreProcessorUtil.splitByWhiteSpace(preProcessedValue);

				// Tokens are tried in order and, for each token, types in map insertion order; the
				// first full pattern match wins.
				for (String token : splittedColumnNames) {

					// Loop through every pattern
					for (Map.Entry<PredictedScalarInfo, List<Pattern>> pair : patternMap.entrySet()) {
						for (Pattern pattern : pair.getValue()) {
							Matcher matcher = pattern.matcher(token);
							if (matcher.matches()) {
								return pair.getKey();
							}
						}
					}
				}

			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.toString());
		}
		// Null, empty or unmatched names, and any exception, give UNIDENTIFIED with no functions.
		return new PredictedScalarInfo(Datatype.UNIDENTIFIED, null, null, false);
	}
	@Deprecated
	public static PredictedScalarInfo getSuggestedColumnTypeUsingString(List<String> nameSet) {
		try {
			for (String name : nameSet){
				if (name != null && !name.equals("")) {

					String preProcessedValue = PreProcessorUtil.preProcessValue(name);
					// Tokens of the preprocessed column name
					String[] splittedColumnNames = PreProcessorUtil.splitByWhiteSpace(preProcessedValue);

					for (String token : splittedColumnNames) {

						// Loop through every keyword list
						for (Map.Entry<PredictedScalarInfo, List<String>> pair : columnNameKeywords.entrySet()) {
							// Membership is exact and case-sensitive, and the first name and token
							// with a hit decide the result; since loadKeywords takes the first
							// keyword out of each list, only the remaining keywords can match
							// here.
							if (pair.getValue().contains(token)) {
								return pair.getKey();
							}
						}
					}

				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, e.toString());
		}
		return new PredictedScalarInfo(Datatype.UNIDENTIFIED, null, null, false);
	}
	@Deprecated
	public static PredictedColumnType getPredictedColumnType(String columnName, ColumnType columnType) {
		PredictedScalarInfo info;
		Datatype type;
		boolean isMeasure = false;
		boolean isDimension = false;
		info = getSuggestedColumnType(columnName);
		type = info.getDatatype();
		if (info != null) {
			// A primary or lookup type is narrowed by the column's own type: a measure type makes
			// it PRIMARY_MEASURE, a string type PRIMARY_DIMENSION, and any other keeps the
			// suggested type.
			if (info.isPrimaryOrLookupColumn()) {
				if (RAZConstants.MEASURE_TYPE_SET.contains(columnType)) {
					type = Datatype.PRIMARY_MEASURE;
				} else if (RAZConstants.STRING_TYPE_SET.contains(columnType)) {
					type = Datatype.PRIMARY_DIMENSION;
				}
			}
			isMeasure = info.isMeasureColumn();
			isDimension = info.isDimensionColumn();
		}
		return new PredictedColumnType(type, isMeasure, isDimension);
	}

	public static List<PredictedScalarInfo> findMatchedScalarInfoForColumnNames(List<String> columnName, ColumnBaseType columnBaseType, boolean useSplitter) {
		// Total score per type id, summed over all names and their splits.
		Map<Long, Double> IDVSProbability = new HashMap<Long, Double>();
		TreeDataInterface trieDataDummyImpl = new DataDummyImpl();
		DataMatchFinder dataMatchFinder = new DataMatchFinder(keywordsDataMatchFinderModel, trieDataDummyImpl);
		for (String name : columnName) {
			List<String> columnNameWithSplits = new ArrayList<String>();
			columnNameWithSplits.add(name);
			// The whole name is always matched; with the splitter its split words are matched too,
			// so one name can add to an id several times.
			if (useSplitter) {
				WordSplitHolder columnNameSplitHolder = WordSplitterUtil.getWordSplit(name, false);
				String[] splitName = columnNameSplitHolder.getSplitWords();
				columnNameWithSplits.addAll(Arrays.asList(splitName));
			}
			for (String tempName : columnNameWithSplits) {
				DataMatch<Long>[] matches = dataMatchFinder.getMatches(tempName, true);
				for (DataMatch<Long> match : matches) {
					double prob = 0.0;
					if (IDVSProbability.containsKey(match.getDataID())) {
						prob = IDVSProbability.get(match.getDataID());
					}
					// An exact hit (probability 1.0) adds 0.75, any other hit a quarter of its
					// probability: a hit at 0.6 adds 0.15, so even two such hits (0.30) rank below
					// one exact hit.
					if (Double.compare(match.getProbability(), 1.0) == 0) {
						prob += match.getProbability() * 0.75;
					} else {
						prob += match.getProbability() * 0.25;
					}
					IDVSProbability.put(match.getDataID(), prob);
				}
			}
		}
		// All ids tied at the top score are kept; measure types are then dropped for text and date
		// columns.
		List<Long> matches = KeywordBasedColumnTypeFinderUtil.getDataIDwithHighProbability(IDVSProbability);
		return KeywordBasedColumnTypeFinderUtil.removeInvalidMatches(matches, columnBaseType);
	}
}

package com.zoho.nlp.datamodel.dict;

import com.zoho.nlp.datamodel.DataModelAPI;
import com.zoho.nlp.datamodel.DataModelUtil;
import com.zoho.nlp.datamodel.data.ColumnDataAPIHandler;
import com.zoho.nlp.datamodel.data.ColumnDataAPIInterface;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.engine.DefaultMergeSpansImpl;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.matchfinder.data.DataDictSpan;
import com.zoho.nlp.matchfinder.DBMetaDictSpanCategory;
import com.zoho.nlp.matchfinder.dbdata.DBDataDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaDictSpan;
import com.zoho.nlp.matchfinder.dbmeta.DBMetaMatchSubStage;
import com.zoho.nlp.raz.finder.dbdata.DBDataDictionaryUtil;
import com.zoho.nlp.raz.trie.dictionary.dbmeta.RAZMetaDictionaryUtil;
import com.zoho.nlp.treedatastructure.TreeUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

/**
 * The dictionary step of the NER: spans of the question's tokens that name a table or column
 * (dimension, measure), a column value (criteria), a constant of the constants and adjectives
 * dictionaries or a place of the geo dictionary, merged with the spans already found (dates).
 */
public class NERDictMatcher {

	private static final Logger LOGGER = Logger.getLogger(NERDictMatcher.class.getName());

	private static final Set<DBMetaMatchSubStage> TABLE_NAME_STAGES = EnumSet.of(DBMetaMatchSubStage.TABLE_ACTUAL_DIRECT, DBMetaMatchSubStage.TABLE_SYNONYM_DIRECT,
			DBMetaMatchSubStage.TABLE_ACTUAL_STEMMED, DBMetaMatchSubStage.TABLE_SYNONYM_STEMMED, DBMetaMatchSubStage.TABLE_ACTUAL_PARTIAL, DBMetaMatchSubStage.TABLE_SYNOYM_PARTIAL);

	/**
	 * Exact matching with the default merge. Any exception is logged and yields an empty array.
	 */
	public static Span[] getDictionaryMatches(String[] tokens, Boolean useStemmer, DBDetails dbDetails, Boolean usePartialMatches) {
		return getDictionaryMatches(tokens, useStemmer, Boolean.FALSE, new DefaultMergeSpansImpl(), dbDetails, usePartialMatches, Boolean.FALSE);
	}

	/**
	 * One fuzzy flag for every dictionary. Any exception is logged and yields an empty array.
	 */
	public static Span[] getDictionaryMatches(String[] tokens, Boolean useStemmer, Boolean useFuzzy, MergeSpansInterface mergeSpanImpl, DBDetails dbDetails,
			Boolean usePartialMatches, Boolean filterFuzzyAndPartialMatches) {
		try {
			return getDictionaryMatches(tokens, new Span[0], useStemmer, useFuzzy, useFuzzy, useFuzzy, mergeSpanImpl, dbDetails, usePartialMatches, filterFuzzyAndPartialMatches);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding spans using NERDictMatcher", e);
		}
		return new Span[0];
	}

	/**
	 * With filterFuzzyAndPartialMatches, spans found only through fuzzy or partial matching are
	 * kept where no exact (or stemmed) span, nor a span already found (the date detector's),
	 * covers any of their tokens. The result is sorted.
	 */
	public static Span[] getDictionaryMatches(String[] tokens, Span[] existingNERSpanArr, Boolean useStemmer, Boolean useMetaFuzzy, Boolean useDataFuzzy,
			Boolean useConstDictFuzzy, MergeSpansInterface mergeSpanImpl, DBDetails dbDetails, Boolean usePartialMatches, Boolean filterFuzzyAndPartialMatches) throws Exception {
		Set<Span> dictSpans = getDictionaryMatches(tokens, useStemmer, useMetaFuzzy, useDataFuzzy, useConstDictFuzzy, mergeSpanImpl, dbDetails, usePartialMatches);
		if (Boolean.TRUE.equals(filterFuzzyAndPartialMatches) && (isTrue(useMetaFuzzy) || isTrue(useDataFuzzy) || isTrue(useConstDictFuzzy) || isTrue(usePartialMatches))) {
			Set<Span> exactSpans = getDictionaryMatches(tokens, useStemmer, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, mergeSpanImpl, dbDetails, Boolean.FALSE);
			if (existingNERSpanArr != null) {
				Collections.addAll(exactSpans, existingNERSpanArr);
			}
			Set<Span> filteredSpans = new HashSet<Span>(exactSpans);
			for (Span span : dictSpans) {
				if (!overlapsAny(span, exactSpans)) {
					filteredSpans.add(span);
				}
			}
			dictSpans = filteredSpans;
		}
		if (existingNERSpanArr != null) {
			Collections.addAll(dictSpans, existingNERSpanArr);
		}
		Span[] nerSpanArr = mergeSpanImpl.mergeSpans(dictSpans);
		Arrays.sort(nerSpanArr);
		return nerSpanArr;
	}

	/**
	 * Matches the tokens as they are and, when preprocessing changes the sentence, its
	 * preprocessed form too: those spans are merged, then mapped back to the tokens.
	 */
	private static Set<Span> getDictionaryMatches(String[] tokens, Boolean useStemmer, Boolean useMetaFuzzy, Boolean useDataFuzzy, Boolean useConstDictFuzzy,
			MergeSpansInterface mergeSpanImpl, DBDetails dbDetails, Boolean usePartialMatches) {
		Set<Span> dictSpans = new HashSet<Span>();
		Collections.addAll(dictSpans, getDictionarySpans(tokens, useStemmer, useMetaFuzzy, useDataFuzzy, useConstDictFuzzy, dbDetails, usePartialMatches));
		String sentence = DataModelUtil.arrayToString(tokens);
		if (DictionaryUtil.preProcessCheck(sentence)) {
			String[] preprocessedTokens = TreeUtil.preProcessValue(sentence).split("\\s+");
			Span[] preprocessedSpans = mergeSpanImpl.mergeSpans(getDictionarySpans(preprocessedTokens, useStemmer, useMetaFuzzy, useDataFuzzy, useConstDictFuzzy, dbDetails, usePartialMatches));
			Arrays.sort(preprocessedSpans);
			Collections.addAll(dictSpans, DictionaryUtil.rebuildSpanArr(tokens, preprocessedTokens, preprocessedSpans));
		}
		return dictSpans;
	}

	/**
	 * The spans of every dictionary over dictionaryTokens. A dictionary that fails is logged and
	 * adds nothing.
	 */
	private static Span[] getDictionarySpans(String[] dictionaryTokens, Boolean useStemmer, Boolean useMetaFuzzy, Boolean useDataFuzzy,
			Boolean useConstDictFuzzy, DBDetails dbDetails, Boolean usePartialMatches) {
		Set<Span> dictSpans = new HashSet<Span>();
		if (dbDetails != null) {
			try {
				DBMetaDictSpan metaDictSpans = DataModelAPI.getDictionarySpans(dictionaryTokens, useMetaFuzzy, useStemmer, dbDetails);
				if (metaDictSpans != null) {
					Map<Span, List<DBMetaDictSpanCategory>> categories = metaDictSpans.getSpanMetaDictSpanCategoryMap();
					Span[] measureSpans = RAZMetaDictionaryUtil.getMeasureSpans(categories, usePartialMatches);
					addSpans(measureSpans, dictSpans);
					for (Span dimensionSpan : RAZMetaDictionaryUtil.getDimensionSpans(categories, usePartialMatches)) {
						if (!isTableNamedAsAMeasure(dimensionSpan, measureSpans, categories)) {
							dictSpans.add(dimensionSpan);
						}
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding the table and column spans", e);
			}
			try {
				ColumnDataAPIInterface columnDataAPIImpl = ColumnDataAPIHandler.getColumnDataAPIImpl(dbDetails);
				if (columnDataAPIImpl != null) {
					DBDataDictSpan dataDictSpans = columnDataAPIImpl.getDictSpans(dictionaryTokens, useDataFuzzy, useStemmer, dbDetails);
					if (dataDictSpans != null) {
						addSpans(DBDataDictionaryUtil.getDataSpans(dataDictSpans.getSpanVSDataDictSpanCategoryMap(), usePartialMatches), dictSpans);
					}
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occured while finding the column value spans", e);
			}
		}
		try {
			DataDictSpan constantDictSpans = NLPConstantDictionaryUtil.getConstantDictSpans(dictionaryTokens, useConstDictFuzzy, useStemmer);
			if (constantDictSpans != null) {
				addSpans(NLPConstantDictionaryUtil.getExactlyMatchedConstantDictSpans(constantDictSpans, usePartialMatches), dictSpans);
			}
			if (NLPConstantDictionaryUtil.isAdjectiveDictionaryEnabled()) {
				DataDictSpan adjectiveDictSpans = NLPConstantDictionaryUtil.getAdjectiveDictSpans(dictionaryTokens, useConstDictFuzzy, useStemmer);
				if (adjectiveDictSpans != null) {
					addSpans(NLPConstantDictionaryUtil.getExactlyMatchedConstantDictSpans(adjectiveDictSpans, usePartialMatches), dictSpans);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the constant spans", e);
		}
		try {
			DataDictSpan geoDictSpans = NLPGeoDictionaryUtil.getGeoDictSpans(dictionaryTokens, useConstDictFuzzy, useStemmer);
			if (geoDictSpans != null) {
				addSpans(NLPGeoDictionaryUtil.getExactlyMatchedGeoDictSpans(geoDictSpans, usePartialMatches), dictSpans);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while finding the geo spans", e);
		}
		return dictSpans.toArray(new Span[dictSpans.size()]);
	}

	/**
	 * A table named as a measure column ("sales" for the Sales table and its Sales column): the
	 * words name the column, so the dimension span that only the table's name gives is left out
	 * (the merge drops two spans of one place and different types, and neither would stay).
	 */
	private static boolean isTableNamedAsAMeasure(Span dimensionSpan, Span[] measureSpans, Map<Span, List<DBMetaDictSpanCategory>> categories) {
		boolean namesAMeasure = false;
		for (Span measureSpan : measureSpans) {
			namesAMeasure |= measureSpan.getStart() == dimensionSpan.getStart() && measureSpan.getEnd() == dimensionSpan.getEnd();
		}
		for (Map.Entry<Span, List<DBMetaDictSpanCategory>> entry : categories.entrySet()) {
			if (entry.getKey().getStart() == dimensionSpan.getStart() && entry.getKey().getEnd() == dimensionSpan.getEnd()) {
				for (DBMetaDictSpanCategory category : entry.getValue()) {
					if ("dimension".equals(category.getDictMatchType()) && !TABLE_NAME_STAGES.contains(category.getMetaMatchStage())) {
						return false;
					}
				}
			}
		}
		return namesAMeasure;
	}

	/**
	 * Equal spans from different dictionaries collapse into one; dictionary spans (constants,
	 * geo) keep their own class so their details reach the later steps.
	 */
	private static void addSpans(Span[] spans, Set<Span> dictSpans) {
		if (spans != null) {
			Collections.addAll(dictSpans, spans);
		}
	}

	private static Boolean overlapsAny(Span span, Set<Span> spans) {
		for (Span other : spans) {
			if (span.intersects(other)) {
				return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	private static boolean isTrue(Boolean value) {
		return Boolean.TRUE.equals(value);
	}
}

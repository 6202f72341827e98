/*
 * Turns dictionary span matches into per-token marker features for the name finder. initialize
 * must run before any features are created: it reads the thread-local dictionary holder and, in
 * training mode, loads meta dictionaries; otherwise it keeps the holder as the source of
 * ready-made dictionary and autosuggest spans. For each new sentence, createFeatures gathers spans
 * from the chosen source and resolves them through the core API. It then records start, continue,
 * end or start-end markers per token in dictFeaturesArr. Later calls for the same sentence reuse
 * that array, and addFeatures copies the entry at the requested index.
 */
package com.zoho.nlp.translation.translator.stringcriteriadetector.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.NLPCoreAPI;
import com.zoho.nlp.NLPCoreFactory;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.TranslationNERMergeSpansImpl;
import com.zoho.nlp.threadlocal.NLPThreadLocal;
import com.zoho.nlp.training.NERTrainingDictionaryMatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.Span;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;

/**
 * Creates features based on dictionary matches held in memory: meta
 * dictionaries in training mode, the thread local dictionary holder otherwise.
 *
 */
public class StringCriteriaDetectorDictionaryFeature implements AdaptiveFeatureGenerator {

	private static final Logger LOGGER = Logger.getLogger(StringCriteriaDetectorDictionaryFeature.class.getName());
	private static final String CONFLICT_ENTRY = "_conflict";
	/**
	 * Key of the sentence whose markers are in dictFeaturesArr; initialize empties it, so the
	 * first sentence with any tokens forces a rebuild.
	 */
	private String memory;
	private DictionaryHolder dictionaryHolder;
	/**
	 * One marker list per token of the cached sentence, indexed by token position.
	 */
	private ArrayList<ArrayList<String>> dictFeaturesArr;
	private Boolean isTraining;
	/**
	 * Filled only in training mode, where it is passed as the dictionaries to match the tokens
	 * against.
	 */
	private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap;

	public StringCriteriaDetectorDictionaryFeature() {
		super();
	}

	public void initialize() {
		LOGGER.log(Level.FINE, "StringDetectorDictionaryFeature.initialize");
		this.memory = "";
		this.isTraining = Boolean.FALSE;

		DictionaryHolder tempDictionaryHolder = (DictionaryHolder) NLPThreadLocal.getAttribute("NLP_THREADLOCAL_DICTIONARY_HOLDER");
		Boolean trainingMode = tempDictionaryHolder.getTrainingMode();
		
		// A null training mode is treated as not training.
		if((trainingMode != null) && trainingMode == true) {
			
			this.isTraining = Boolean.TRUE;
			 try {
                LOGGER.log(Level.INFO,
                        "Loading Meta Dictionaries for Training");
                trainingDictionaryMap = StringCriteriaDetectorDictionaryHandler.getNERDictionary();
			} catch (Exception ex) {
				// If loading fails the map stays unset, and the error is only logged, so
				// initialization still completes.
				Logger.getLogger(StringCriteriaDetectorDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex);
			}

		} else {

			try {
				LOGGER.log(Level.FINE, "Initializing features dictionaries for user DB");
				this.dictionaryHolder = tempDictionaryHolder;
			} catch (Exception ex) {
				LOGGER.log(Level.WARNING, "Exception in reading dictionary data");
			}
		}

	}

	@Override
	public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {

		// A new merge-spans implementation is built on every call, so no merge state carries over
		// between tokens.
		MergeSpansInterface translationMergeSpanImpl = new TranslationNERMergeSpansImpl();
		createFeatures(features, tokens, index, previousOutcomes, translationMergeSpanImpl);

	}

	public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes,
			MergeSpansInterface translationMergeSpanImpl) {

		LOGGER.log(Level.FINE, "Adding Dictionary features");

		NLPCoreAPI nlpCoreAPI = NLPCoreFactory.getNLPCoreImpl();
		// The tokens are joined by spaces into a cache key and compared without regard to case. A
		// sentence that differs only in case, with the same token count, reuses the previous
		// per-token features.
		String currentSentence = array2String(tokens);

		// Initializing feature array for the given sentence
		if (currentSentence.equalsIgnoreCase(this.memory) == Boolean.FALSE || dictFeaturesArr.size() != tokens.length) {

			// Initialize an empty arraylist for all tokens
			inititalizeDictionaryFeaturesArr(tokens.length);

			// If in training mode
			Span[] dictCombinedSpanArr = new Span[0];
			if (this.isTraining) {

				try{
					// If matching throws, the span array stays empty, so the sentence is cached
					// with no dictionary markers.
					dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(this.trainingDictionaryMap, tokens,
							translationMergeSpanImpl);
				}catch(Exception ex){
					LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for dimension", ex);
				}

			} else {

				try {
					// Get threadlocal values
					Span[] dictionarySpanArr = this.dictionaryHolder.getDictionarySpanArr();
					// Autosuggest spans typed "other" are dropped before conflict resolution; a
					// null array becomes an empty one.
					Span[] autosuggestSpanArr = removeOtherTags(this.dictionaryHolder.getAutoSugestSpanArr());

					List<Span> filterNERSpanList = new ArrayList<Span>();
					dictCombinedSpanArr = nlpCoreAPI.resolveNERConflicts(dictionarySpanArr, null, autosuggestSpanArr,
							null);

				} catch (Exception ex) {

					LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for measure", ex);
				}
			}

			// Confusion resolution runs in both modes, including when the earlier step failed and
			// left no spans.
			dictCombinedSpanArr = nlpCoreAPI.resolveConfusions(tokens, dictCombinedSpanArr, new Span[0], null);

			// Create a hashset of all the features for each position per
			// sentence and add it to feature
			for (Span span : dictCombinedSpanArr) {

				int start = span.getStart();
				int end = span.getEnd();
				String spanType = span.getType();
				for (int i = start; i < end; i++) {

					// Add start, continue and end meta properties for each
					// dictionaries
					// get it from global to local, add new feature to it and
					// put it to global again

					HashSet<String> currDictFeaturesArr = new HashSet<String>(dictFeaturesArr.get(i));

					// For a span covering tokens 2 to 4 (start 2, end 5), token 2 gets START,
					// token 3 CONTINUE and token 4 END; a span covering only token 1 (start 1, end
					// 2) gives START_END.
					if (i == start) {
						if (i == end - 1) {
							currDictFeaturesArr.add("DICT_META_START_END");
						} else {
							currDictFeaturesArr.add("DICT_META_START");
						}
					} else if (i > start && i < (end - 1)) {
						currDictFeaturesArr.add("DICT_META_CONTINUE");
					} else if (i == (end - 1)) {
						currDictFeaturesArr.add("DICT_META_END");
					}

					dictFeaturesArr.set(i, new ArrayList<String>(currDictFeaturesArr));

				}
			}

			// The key is stored only after the markers are built, so a failure before this line
			// leaves the previous key in place.
			this.memory = currentSentence;
		}

		addFeatures(features, index, tokens, previousOutcomes);

	}

	private void addFeatures(List<String> features, int index, String[] tokens, String[] previousOutcomes) {

		// Add dictionary feature details
		ArrayList<String> dictFeatures = dictFeaturesArr.get(index);

		if (dictFeatures.size() > 0) {
			for (String feature : dictFeatures) {
				features.add(feature);
			}
		}
		
		
	}

	private void inititalizeDictionaryFeaturesArr(int size) {

		this.dictFeaturesArr = new ArrayList<ArrayList<String>>();

		for (int i = 0; i < size; i++) {
			this.dictFeaturesArr.add(new ArrayList<String>());
		}
	}

	private static String array2String(String[] tokens) {

		// Tokens "Show" and "Sales" give "Show Sales"; trim removes the trailing space and any
		// whitespace at the edges of the first and last tokens.
		StringBuilder builder = new StringBuilder();
		for (String token : tokens) {
			builder.append(token).append(" ");
		}

		String sentence = builder.toString();
		sentence = sentence.trim();

		return sentence;
	}
	
	public Span[] removeOtherTags(Span[] nerSpanArr) { 
		List<Span> nerSpanList = new ArrayList<Span>();
		if (nerSpanArr != null) {
        	for(Span span : nerSpanArr) { 
        		String type = span.getType();
        		// Type matching is exact and case-sensitive.
        		if(type.equals("other") == false) { 
        			nerSpanList.add(span);
        		}
        	}
        }
		return nerSpanList.toArray(new Span[nerSpanList.size()]);
	}


	/**
	 * No adaptive data is kept; the sentence cache is replaced only when a different sentence
	 * arrives.
	 */
	@Override
	public void updateAdaptiveData(String[] tokens, String[] outcomes) {

	}

	@Override
	public void clearAdaptiveData() {

	}
}

/*
 * Produces dictionary-match features for an OpenNLP feature generator, which calls createFeatures
 * once per token index. init reads the training mode from the thread-local DictionaryHolder and
 * keeps either the training meta dictionaries or the holder itself. On the first index of a new
 * sentence, createFeatures builds one feature list per token from the matched spans and stores
 * them in dictFeaturesArr, recording the joined sentence in memory. Later indexes of the same
 * sentence copy their stored list through addFeatures. init must run before createFeatures, since
 * the mode and the dictionaries are only set there.
 */
package com.zoho.nlp.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.engine.AggregateNERMergeSpansImpl;
import com.zoho.nlp.engine.AggregateNamedEntityRecognizer;
import com.zoho.nlp.engine.Annotation;
import com.zoho.nlp.engine.AnnotationType;
import com.zoho.nlp.engine.MergeSpansInterface;
import com.zoho.nlp.engine.ResolveConfusions;
import com.zoho.nlp.engine.ResolveConfusionsForCustomDictionaryFeature;
import com.zoho.nlp.raz.training.NERTrainingDictionaryMatcher;
import com.zoho.nlp.raz.training.NERTrainingMetaDictionaryHandler;
import com.zoho.nlp.threadlocal.RAZThreadLocal;
import com.zoho.nlp.translation.translator.datedetector.DateDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.namefind.DictionaryNameFinder;
import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.Span;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

public class CustomDictionaryFeature implements AdaptiveFeatureGenerator {
    
    private String memory; // to avoid re-computing for the same sentence
    /**
     * Marker inside a training span type meaning the span stands for several tags; the text before
     * it is the key into conflictingTagsMap.
     */
    private static final String CONFLICT_ENTRY = "_conflict";
    /**
     * Set in init; a null or false training mode counts as production.
     */
    private Boolean isTraining;
    private HashMap<DictionaryNameFinder, Double> trainingDictionaryMap; // {dictionary,tag} Map For Training
    private DictionaryHolder dictionaryHolder; //User DB Specific Dictionaries for Production
    /**
     * Training only: maps a base tag to every tag that a conflicting span emits features for.
     */
    private HashMap<String,String[]> conflictingTagsMap;
    
    private ArrayList<ArrayList<String>> dictFeaturesArr; // array of features corresponding to each token 

    private static final Logger LOGGER = Logger.getLogger(CustomDictionaryFeature.class.getName());

    /**
     * This is the init function for Dictionary feature genrator
     *
     * @param properties           feature generator properties
     * @param resourceProvider     FeatureGeneratorResourceProvider to get globals
     */
    public void init(Map<String, String> properties, FeatureGeneratorResourceProvider resourceProvider) throws InvalidFormatException {
    	
        LOGGER.log(Level.FINE, "CustomDictionaryFeature.initialize");

        memory = "";
        isTraining = Boolean.FALSE;
        // The holder is read from the current thread, so init must run on a thread whose
        // RAZThreadLocal holder has been set.
        DictionaryHolder tempDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
        
        Boolean trainingMode = tempDictionaryHolder.getTrainingMode();
        
        // Only a non-null TRUE selects training; null falls through to production.
        if(trainingMode != null && trainingMode)
        {
            isTraining = Boolean.TRUE;
            try {
                LOGGER.log(Level.INFO, "Loading Meta Dictionaries for Training");
                trainingDictionaryMap = NERTrainingMetaDictionaryHandler.getNERDictionary();
                conflictingTagsMap = NERTrainingMetaDictionaryHandler.getConflictingTagsMap();
            } catch (Exception ex) {
               // If loading fails, init fails instead of training without dictionary features.
               Logger.getLogger(CustomDictionaryFeature.class.getName()).log(Level.SEVERE, null, ex); 
               throw new InvalidFormatException("Unable to load meta dictionaries for training", ex);
            }
        }
        else
        {
            try {
                    LOGGER.log(Level.FINE, "Initializing features dictionaries for user DB");
                    // The holder's span arrays are read later in createFeatures, per sentence, so
                    // they must already hold the spans for the tokens being featurized.
                    dictionaryHolder = tempDictionaryHolder;
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception in reading dictionary data");

                }

        }
    }

    
    /**
     * This is the Method where features are added using dictionaries
     *
     * @param features          Adding dictionary features to the list of features
     * @param tokens            Array of the input sequence of tokens
     * @param index             current token position
     * @param previousOutcomes  Array of the outcomes of previous tokens
     */
    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] previousOutcomes) {
        LOGGER.log(Level.FINE, "Adding Dictionary features");

        String currentSentence = array2String(tokens);
        // Recompute when the joined sentence differs ignoring case, or when the stored array
        // length differs from the token count; otherwise the lists built on an earlier index are
        // reused. Two sentences of equal length that differ only in case share one stored result.
        if (currentSentence.equalsIgnoreCase(memory) == Boolean.FALSE || dictFeaturesArr.size() != tokens.length) {

        	// A fresh empty list per token, so features of the previous sentence never carry over.
        	inititalizeDictionaryFeaturesArr(tokens.length);
        	
        	AggregateNamedEntityRecognizer agNER = new AggregateNamedEntityRecognizer();
        	ResolveConfusions resolveConfusionsImpl = new ResolveConfusionsForCustomDictionaryFeature();
        	MergeSpansInterface mergeSpansImpl = new AggregateNERMergeSpansImpl();
            // Resolving conflicts
            Span[] dictCombinedSpanArr = new Span[0];
            
            if(isTraining)
            {
                try {
                    // Training dates are found from the tokens and passed to the matcher together
                    // with the dictionaries and mergeSpansImpl.
                    Span[] dateSpanArr = DateDetector.detectDatesWithDictionaryProbability(tokens);
                    dictCombinedSpanArr = NERTrainingDictionaryMatcher.getDictionaryMatches(trainingDictionaryMap,
                                                                    tokens, dateSpanArr, mergeSpansImpl);
                } catch (Exception ex) {
                    // On failure the combined array stays empty, so the sentence gets no
                    // dictionary features and that empty result is still stored.
                    LOGGER.log(Level.SEVERE,  "Exception occured while creating dictionary features for dimension", ex);
                }
            }
            else // Production Logic
            {
                try {
                    // Spans are not matched against the tokens here; they are taken as already
                    // found in the holder, and autosuggest spans typed other are dropped first.
                    Span[] dictionarySpanArr = dictionaryHolder.getDictionarySpanArr();
                    Span[] autosuggestSpanArr = removeOtherTags(dictionaryHolder.getAutoSugestSpanArr());
                    ArrayList<Annotation> allAnnotations = new ArrayList<>();
                    allAnnotations.addAll(agNER.SpanToAnnotation(dictionarySpanArr,AnnotationType.NER));
                    allAnnotations.addAll(agNER.SpanToAnnotation(autosuggestSpanArr,AnnotationType.AUTOSUGGEST));
                    // Both sources go into one annotation list, tagged NER or AUTOSUGGEST, so
                    // removeConflicts sees them together before they are turned back into spans.
                    agNER.removeConflicts(allAnnotations);
                    dictCombinedSpanArr = agNER.annotationToSpanArr(allAnnotations);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception occured while creating dictionary features for measure", ex);
                }

            }
            
            // Runs in both modes, including after a failure above, on whatever combined spans
            // exist.
            dictCombinedSpanArr = resolveConfusionsImpl.resolveNERConfusions(tokens, dictCombinedSpanArr);
            
            for (Span span : dictCombinedSpanArr) {

            	int start = span.getStart();
                int end = span.getEnd();
                String type = span.getType();
                String[] nerTypesArr = new String[1];
                nerTypesArr[0] = type;
                
                // Training only: a type such as X_conflict is cut at the marker and X is looked
                // up, so the span emits features for every tag listed for X; with no map loaded,
                // the full type is used as a single tag.
                if(isTraining && type.contains(CONFLICT_ENTRY))
                {
                    String nerType = type.split(CONFLICT_ENTRY)[0];
                    if(conflictingTagsMap != null)
                    {
                        nerTypesArr = conflictingTagsMap.get(nerType);
                    }
                }
                
                for(String nerType : nerTypesArr)
                {
                    // Position encoding per token: a span covering tokens 2 to 4 (end 5) of type
                    // dimension gives token 2 DICT_dimension_START, token 3
                    // DICT_dimension_CONTINUE and token 4 DICT_dimension_END; a span covering only
                    // token 4 gives DICT_dimension_START_END.
                    for (int i = start; i < end; i++) {
                        
                        // Passing through a HashSet drops a feature repeated by overlapping spans,
                        // but the stored list then follows set order, not insertion order.
                        HashSet<String> currDictFeaturesArr = new HashSet<>(dictFeaturesArr.get(i));
                        if(i == start)
                        {
                            if(i == end - 1)
                            {
                                currDictFeaturesArr.add("DICT_" + nerType + "_START_END");
                            }
                            else
                            {
                                currDictFeaturesArr.add("DICT_" + nerType + "_START");
                            }
                        }
                        else if(i > start && i < end - 1)
                        {
                            currDictFeaturesArr.add("DICT_" + nerType + "_CONTINUE");
                        }
                        else if(i == end - 1)
                        {
                            currDictFeaturesArr.add("DICT_" + nerType + "_END");
                        }
                        dictFeaturesArr.set(i, new ArrayList<>(currDictFeaturesArr));
                    }
                }
            }
            // Recorded only after every span is applied, so the remaining indexes of this sentence
            // skip the recomputation.
            memory = currentSentence;
        }

        addFeatures(features, index, tokens, previousOutcomes);
    }

    /**
     * This is the method where absolute features are added using dictionaries
     *
     * @param features          Adding dictionary features to the list of features
     * @param tokens            Array of the input sequence of tokens
     * @param index             current token position
     * @param previousOutcomes  Array of the outcomes of previous tokens
     */
    private void addFeatures(List<String> features, int index, String[] tokens, String[] previousOutcomes) {
    	
        // Relies on dictFeaturesArr having been built for the current sentence by createFeatures.
        ArrayList<String> dictFeatures = dictFeaturesArr.get(index);
        if (dictFeatures.size() > 0) {
        	for(String feature : dictFeatures) {
                features.add(feature);
            }
        }
    }
    
    /**
     * Adds has-topbottom at most once, when any previous outcome equals topbottom-start.
     */
    private static void addTopBottomFeature(List<String> features, String[] previousOutcomesArr)
    {
    	String topBotFeature = "topbottom-start";
    	for(String prevOutcome : previousOutcomesArr)
    	{
    		if(prevOutcome.equals(topBotFeature))
    		{
    			features.add("has-topbottom");
    			break;
    		}
    	}
    	
    }

    /**
     * This method is to Initialize the Dictionary Features Array with an empty list per token
     * 
     * @param size          Size of the tokens array
     */
    private void inititalizeDictionaryFeaturesArr(int size) {
        dictFeaturesArr = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < size; i++) {
            dictFeaturesArr.add(new ArrayList<String>());
        }
    }
    
    /**
     * This method is to return a string version of tokens
     * 
     * @param tokens            Array of tokens
     * @return                  Return a string version of tokens
     */
    private static String array2String(String[] tokens) {
        // Tokens joined with single spaces and trimmed; the result serves as the key compared
        // against memory.
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }
    
    /**
     * A null input gives an empty array; every span typed exactly other is dropped and the rest
     * keep their order.
     */
    public Span[] removeOtherTags(Span[] nerSpanArr) {
        ArrayList<Span> nerSpanList = new ArrayList<>();
        if (nerSpanArr != null) {
            for (Span span : nerSpanArr) {
                String type = span.getType();
                if (type.equals("other") == false) {
                    nerSpanList.add(span);
                }
            }
        }
        return nerSpanList.toArray(new Span[nerSpanList.size()]);
    }

    /**
     * No adaptive state is kept; features depend only on the current sentence and the
     * dictionaries.
     */
    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
    }

    @Override
    public void clearAdaptiveData() {
    }
}

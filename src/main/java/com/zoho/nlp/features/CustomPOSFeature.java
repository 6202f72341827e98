/*
 * Produces part-of-speech and sentiment polarity features for an OpenNLP feature generator. For
 * each token, createFeatures adds the token's coarse POS tag, a polarity number looked up from the
 * token and its tag, and prefixed POS tags of neighbouring tokens. Tags for a sentence are
 * computed once and kept in posTags, with the joined sentence in memory, so calls for other
 * indexes and neighbours reuse them. In training the tags come from a tab-separated file loaded in
 * init, otherwise from the POS model, so init must run first.
 */
package com.zoho.nlp.features;

import com.zoho.nlp.DictionaryHolder;
import com.zoho.nlp.ModelHandler;
import com.zoho.nlp.engine.POSTagger;
import com.zoho.nlp.raz.trie.dictionary.constants.ConstantDictionaryCreator;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.threadlocal.RAZThreadLocal;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.InvalidFormatException;
import opennlp.tools.util.featuregen.AdaptiveFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

public class CustomPOSFeature implements AdaptiveFeatureGenerator {

    /**
     * With the strict bounds in createFeatures a window of 2 yields one neighbour per side: index
     * 3 gets PREV_POS1 from token 2 and POST_POS1 from token 4 only.
     */
    private final static Integer LEFT_WINDOW = 2;
    private final static Integer RIGHT_WINDOW = 2;
    /**
     * Joined text of the sentence that posTags belongs to; the empty start value forces tagging on
     * first use.
     */
    private String memory = "";
    private String[] posTags;
    /**
     * Training only: joined sentence to its tags, filled by loadPOSMap; stays null in production.
     */
    private HashMap<String, String[]> posTagsMap;
    Boolean isTraining;

    private static final Logger LOGGER = Logger.getLogger(CustomPOSFeature.class.getName());


    /**
     * Joins with single spaces and trims; in training this text must equal the first column of the
     * POS file for the lookup to hit.
     */
    public static String array2String(String[] tokens) {
        StringBuilder builder = new StringBuilder();
        for (String token : tokens) {
            builder.append(token).append(" ");
        }
        String sentence = builder.toString();
        sentence = sentence.trim();
        return sentence;
    }

    public String[] getPOSTags(String[] tokens) throws IOException {
        // A new tagger is built for each sentence; the model comes from ModelHandler.
        POSTagger posTagger = new POSTagger();
        return posTagger.tag(ModelHandler.getPOSModel(), tokens);
    }

   private String getPOSFeature(String[] tokens, Integer index) {

    	String curSent = array2String(tokens);
        // Retag only when the sentence changes ignoring case, so calls for neighbour indexes of
        // the same sentence reuse posTags.
        if (curSent.equalsIgnoreCase(memory) == Boolean.FALSE) {

            try {
                // Set before tagging, so if tagging throws, the same sentence is not retried and
                // posTags is cleared.
                memory = curSent;
                
                if(isTraining)
                {
                    // Exact-text lookup; a sentence absent from the file leaves posTags null.
                    posTags = posTagsMap.get(curSent);
                }
                else
                {
                    posTags = getPOSTags(tokens);
                }
            } catch (IOException ex) {
            	LOGGER.log(Level.SEVERE, null, ex);
            	// With posTags null the lookup below fails and returns null for each index until
            	// the sentence changes.
            	posTags = null;
            }
        }
        
        //In training, POS Tags are missing when the sentence is not present in the POS Tag Map
        String posFeature = null;
        try
        {
            // Any failure here, such as null posTags, an index past the tag array, or a null tag
            // on which the string switch throws, is logged and yields null; createFeatures then
            // adds that null for the current token, and neighbour features carry the text null.
            posFeature = mergedPOSTag(posTags[index], tokens[index]);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unable to Find POS Features for the sentences : "+curSent);
        }
        return posFeature;
    }

    private Integer extractPolarity(String word, char pos) {

        // The key is the raw token, a hash sign and the senti character; a missing key or null
        // value gives 0.
        HashMap<String, Integer> polarityMap = ConstantDictionaryCreator.getPolarityMap();
        Integer polarity;
        if (polarityMap.containsKey(word + "#" + pos)) {
            polarity = polarityMap.get(word + "#" + pos);
        } else {
            polarity = null;
        }
        return (polarity == null ? 0 : polarity);

    }
    /**
     * Merges the Verbs and Nouns and Adjectives and Adverbs based on their corresponding tags
     *
     * @param posTag  Individual POS Tag from the Sentence
     * @param token   the token the POS Tag belongs to
     * @return        Return a merged POS Tag
     */
    private String mergedPOSTag(String posTag, String token) {

        String mergedPOSTag = null;
        // Collapses tags into coarse groups; tags not listed here, such as NNPS or IN, pass
        // through unchanged.
        switch(posTag) {
        case "NN":
        case "NNS":
        case "NNP":
            mergedPOSTag = "NN";
            break;
        case "VB":
        case "VBD":
        case "VBN":
        case "VBZ":
        case "VBG":
        case "VBP":
            mergedPOSTag = "VB";
            break;
        case "RP":
        case "RB":
        case "RBR":
        case "RBS":
            mergedPOSTag = "RB";
            break;
        case "JJ":
        case "JJR":
        case "JJS":
            mergedPOSTag = "JJ";
            break;
        case "CD": //Cardinal Number Like 2,3,4,5 or 1st, 2nd etc
            mergedPOSTag = "CD";
            break;
        case "DT":
        case "PDT":
        case "WDT":
            mergedPOSTag = "DT";
            break;
        default:
            mergedPOSTag = posTag;
        }
        
        //Tokens of the "an" class get a special tag so that they are captured in the Left Right Window
        String classFeature = CustomTokenClassFeature.tokenFeature(token);
        // Applied after grouping whatever the tag, so a CD token whose class is an also becomes
        // AN.
        switch (classFeature) {
            case "an":
            mergedPOSTag = "AN";
                break;
        }
        return mergedPOSTag;
    }

    /**
     * Maps a POS Tag to the POS character used as key suffix in the polarity map,
     * Refer ConstantDictionaryCreator.getPolarityMap
     *
     * @param posTag  Individual POS Tag from the Sentence
     * @return        Return the senti POS character of the tag, or 'x' if polarity is not considered for it
     */
    private static char getSentiPOSTag(String posTag)
    {	
        // Receives the already merged tag from getPolarityFeature, so JJR or VBD arrive as JJ or
        // VB; IN and VERB_PHRASE pass through unmerged, while AN, NN, CD and DT give x.
        switch(posTag) {
        case "JJ":
        case "JJR":
        case "JJS":
            return 'a';
        case "RP":
        case "RB":
        case "RBR":
        case "RBS":
            return 'r';
        case "VB":
        case "VBD":
        case "VBN":
        case "VBZ":
        case "VBG":
        case "VBP":
        case "VERB_PHRASE":
            return 'v';
        case "IN":
            return 'p';
        default:
            LOGGER.log(Level.FINE, "Either polarity is not considered for this POS tag or invalid POS tag");
            return 'x';
        }
    }

    private Integer getPolarityFeature(String[] tokens, Integer position) {
        String posTag = getPOSFeature(tokens, position);
        // No tag means polarity 0, so the polarity feature is always a number.
        if (posTag == null) {
            return 0;
        }
        char sentiPOSTag = getSentiPOSTag(posTag);
        // For example, a token good tagged JJ maps to a and is looked up as good#a.
        if (sentiPOSTag != 'x') {
            return extractPolarity(tokens[position], sentiPOSTag);
        }
        return 0;
    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index,
            String[] preds) {
        LOGGER.log(Level.FINE, "Adding POS features");
        Integer leftLimit = index - LEFT_WINDOW;
        Integer rightLimit = index + RIGHT_WINDOW;
        Integer tokenLength = tokens.length;

        String feature = getPOSFeature(tokens, index);
        // The current token's tag is added bare, with no prefix, unlike its neighbours.
        features.add(feature);
        LOGGER.log(Level.FINE, "Adding POS feature : "+tokens[index]+" : "+feature);
        // Added as a decimal string, for example 0 when the polarity map has no entry.
        String polarityFeature = getPolarityFeature(tokens, index).toString();
        features.add(polarityFeature);
        LOGGER.log(Level.FINE, "Adding Polarity feature : "+tokens[index]+" : "+polarityFeature);
        
        // The i >= 0 bound leaves index 0 without a previous-token feature.
        for (int i = index - 1; i >= 0 && i > leftLimit; i--) {
            feature = "PREV_POS" + (index - i) + getPOSFeature(tokens, i);
            features.add(feature);
            LOGGER.log(Level.FINE, "Adding POS feature : "+feature);
        }
        // The tokenLength bound leaves the last index without a following-token feature.
        for (int i = index + 1; i < tokenLength  && i < rightLimit; i++) {
            feature = "POST_POS" + (i - index) + getPOSFeature(tokens, i);
            features.add(feature);
            LOGGER.log(Level.FINE, "Adding POS feature : "+feature);
        }
        LOGGER.log(Level.FINE, "POS Features added");
    }
    
    /**
     * This is the init function for POS feature genrator
     *
     * @param map                  feature generator properties
     * @param fgrp                 FeatureGeneratorResourceProvider to get globals
     */
    public void init(Map<String, String> map, FeatureGeneratorResourceProvider fgrp) throws InvalidFormatException {
        
        // Outside training posTagsMap stays null and getPOSFeature tags with the model.
        isTraining = Boolean.FALSE;
        DictionaryHolder threadLocalDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
        Boolean trainingMode = threadLocalDictionaryHolder.getTrainingMode();
        if(trainingMode != null && trainingMode)
        {
            isTraining = Boolean.TRUE;
            posTagsMap = new HashMap<>();
            loadPOSMap();
        }
    }
    
    private void loadPOSMap() {
        BufferedReader br = null;
        try{
            String line = "";
            String pathToFile = RAZUtil.getPathToPOSTrainFileForNER();
            LOGGER.log(Level.INFO, "Loading POS Data for Training from File : "+pathToFile);
            br = new BufferedReader(new FileReader(pathToFile));
            String[] tokens;
            // Each line is a sentence, a tab, then whitespace-separated tags, for example sales by
            // region, tab, NNS IN NN. A line without a tab throws; the catch logs it, keeps lines
            // already read and skips the rest.
            while((line = br.readLine()) != null){
                tokens = line.split("\t");
                // A later line for the same sentence replaces the earlier one.
                posTagsMap.put(tokens[0].trim(), tokens[1].split("\\s+"));
            }
        }
        catch(Exception ex) {
            Logger.getLogger(CustomPOSFeature.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // Closes the reader even after a failure while reading.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CustomPOSFeature.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * No adaptive state is kept; features depend only on the current sentence.
     */
    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {

    }

    @Override
    public void clearAdaptiveData() {

    }

}

/*
 * Generates OpenNLP per-token features: a token-class feature from
 * CustomTokenClassFeature.tokenFeature, an optional lowercased word-plus-class feature, and a word
 * feature. Construction resets the static training flag and class map held by
 * CustomTokenClassFeature to not-training and null. init then reads the thread-local training mode
 * and, only when it is TRUE, loads a token-to-class map from a tab-separated file and installs it
 * there. Because that state is static, the last constructor or init call decides it for every
 * instance.
 */
package com.zoho.nlp.features;

import com.zoho.nlp.DictionaryHolder;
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
import opennlp.tools.util.StringUtil;
import opennlp.tools.util.featuregen.CustomFeatureGenerator;
import opennlp.tools.util.featuregen.FeatureGeneratorResourceProvider;

public class CustomTokenFeature extends CustomFeatureGenerator {

    private static final String WORD_PREFIX = "w";
    /**
     * When true, the word feature is lowercased and is left out for num, 2d and 4d classes; when
     * false, the token goes out exactly as given.
     */
    private boolean lowercase;

    private static final String TOKEN_CLASS_PREFIX = "wc";
    private static final String TOKEN_AND_CLASS_PREFIX = "w&c";
    /**
     * Adds the w&c feature, which joins the lowercased token and its class whatever lowercase is
     * set to.
     */
    private boolean generateWordAndClassFeature;

    private static final Logger LOGGER = Logger.getLogger(CustomTokenFeature.class.getName());

    public CustomTokenFeature() {
        // The default adds no word-and-class feature and lowercases word features.
        this(false, true);
    }

    public CustomTokenFeature(boolean generateWordAndClassFeature, boolean lowercase) {
        this.lowercase = lowercase;
        this.generateWordAndClassFeature = generateWordAndClassFeature;
        // Resets the shared static state so a new generator is in non-training mode with no class
        // map until init runs.
        CustomTokenClassFeature.setIsTraining(Boolean.FALSE);
        CustomTokenClassFeature.setTokenClassFeaturesMap(null);
    }

    @Override
    public void createFeatures(List<String> features, String[] tokens, int index, String[] preds) {
        // With both flags on and a class of ic for the token Paris, the features are wc=ic,
        // w&c=paris,ic and w=paris, in that order.
        String wordClass = CustomTokenClassFeature.tokenFeature(tokens[index]);
        features.add(TOKEN_CLASS_PREFIX + "=" + wordClass);
        if (generateWordAndClassFeature) {
            features.add(TOKEN_AND_CLASS_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]) + "," + wordClass);
        }
        if (lowercase) {
            // In lowercase mode a num, 2d or 4d class adds no w feature at all. These literals are
            // not NUMERIC_TOKEN_CLASS_ARR, so a dc token still gets one.
            if (!(wordClass.equals("num") || wordClass.equals("2d") || wordClass.equals("4d"))) { //ignore lowercasing in case of numbers
                features.add(WORD_PREFIX + "=" + StringUtil.toLowerCase(tokens[index]));
            }
        } else {
            features.add(WORD_PREFIX + "=" + tokens[index]);
        }
    }

    @Override
    public void init(Map<String, String> properties, FeatureGeneratorResourceProvider resourceProvider) throws InvalidFormatException {
        Boolean isTraining = Boolean.FALSE;
        HashMap<String, String> tokenClassFeaturesMap = null;
        DictionaryHolder threadLocalDictionaryHolder = RAZThreadLocal.getDictionaryHolder();
        Boolean trainingMode = threadLocalDictionaryHolder.getTrainingMode();
        // True only when the holder reports Boolean.TRUE; null counts as not training.
        if (!(trainingMode == null || !trainingMode)) {
            try {
                isTraining = Boolean.TRUE;
                tokenClassFeaturesMap = new HashMap<>();
                String pathToFile = RAZUtil.getPathToTokenClassFeatureTrainFileForNER();
                // An IllegalStateException from the load is unchecked, so this catch does not take
                // it, and init exits before either static value is set.
                loadTokenClassMap(tokenClassFeaturesMap, pathToFile);
            } catch (IOException ex) {
                Logger.getLogger(CustomTokenFeature.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Both values are set last, so they change together only after a load that did not throw.
        CustomTokenClassFeature.setIsTraining(isTraining);//training/testing
        CustomTokenClassFeature.setTokenClassFeaturesMap(tokenClassFeaturesMap);//if training, else null

    }

    /**
     * No per-sentence state is kept, so adaptive updates and clears have nothing to do.
     */
    @Override
    public void updateAdaptiveData(String[] tokens, String[] outcomes) {
        //do nothing
    }

    @Override
    public void clearAdaptiveData() {
        //do nothing
    }

    /**
     * Each line holds a whitespace-separated sentence, a tab, then one class per token in the same
     * order. For example, "New York\tic ic" maps New and York to ic. A token seen again on a later
     * line takes the later class, and classes beyond the token count are ignored.
     */
    private void loadTokenClassMap(HashMap<String, String> tokenClassFeaturesMap, String pathToFile) {
        String line;
        BufferedReader br = null;
        try {

            LOGGER.log(Level.INFO, "Loading Token Feature Data for Training file : " + pathToFile);
            br = new BufferedReader(new FileReader(pathToFile));
            while ((line = br.readLine()) != null) {
                String[] tokens = line.split("\t");
                String[] sentenceTokensArr = tokens[0].split("\\s+");
                String[] tokenClassFeaturesArr = tokens[1].split("\\s+");
                for (int i = 0; i < sentenceTokensArr.length; i++) {
                    tokenClassFeaturesMap.put(sentenceTokensArr[i], tokenClassFeaturesArr[i]);
                }
            }
        } catch (Exception ex) {
            // Any bad line (no tab, fewer classes than tokens) stops the whole load, and the load
            // fails with an exception to the caller.
            Logger.getLogger(CustomPOSFeature.class.getName()).log(Level.SEVERE, null, ex);
            throw new IllegalStateException("Could not load token class features from " + pathToFile, ex);
        } finally {
            try {
                // br stays null if opening the file failed, so only a reader that was opened gets
                // closed.
                if (br != null) {
                    br.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(CustomPOSFeature.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}

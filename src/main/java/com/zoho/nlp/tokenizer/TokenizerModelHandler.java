/*
 * Holds the two tokenizer models in static fields, loading each from the file path configured
 * under its property the first time it is asked for. Getters read the field without a lock. On
 * null they take the class lock and call the synchronized loader, which checks null again, so
 * threads arriving together load a model once. reloadModels only clears both fields, and the next
 * getter call reads the files again. A failed load leaves the field null, so the next call
 * retries.
 */
package com.zoho.nlp.tokenizer;

import com.zoho.nlp.translation.model.TranslationModelUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.tokenize.TokenizerModel;

/**
 * Class loads the Tokenizer Models and keeps it in memory
 *
 */
public class TokenizerModelHandler {

    /**
     * Null means not loaded yet or cleared by reloadModels.
     */
    private static TokenizerModel tokenizerModel = null;
    private static TokenizerModel newTokenizerModel = null;

    private static final Logger LOGGER = Logger.getLogger(TokenizerModelHandler.class.getName());

    public static synchronized Boolean reloadModels() {
        tokenizerModel = null;
        newTokenizerModel = null;
        LOGGER.log(Level.WARNING, "ModelHandler. Tokenizer Model has been set to null. They will be loaded on demand");
        return true;
    }

    /**
     * Load and returns the Tokenizer. It reloads the model when ever there is null
     */
    public static TokenizerModel getTokenizerModel() throws IOException {
        // The local copy keeps the returned value fixed even if reloadModels clears the field
        // meanwhile.
        TokenizerModel model = tokenizerModel;
        if (model == null) {
            LOGGER.log(Level.WARNING, "Loading tokenizer model. ");
            // Static synchronized methods lock this same class object, so this block, the loaders
            // and reloadModels exclude one another.
            synchronized (TokenizerModelHandler.class) {
                loadTokenizerModel();
                model = tokenizerModel;
            }
        }
        return model;
    }
    
     public static TokenizerModel getNewTokenizerModel() throws IOException {
        TokenizerModel model = newTokenizerModel;
        if (model == null) {
            LOGGER.log(Level.WARNING, "Loading new tokenizer model. ");
            synchronized (TokenizerModelHandler.class) {
                loadNewTokenizerModel();
                model = newTokenizerModel;
            }
        }
        return model;
    }

    public static synchronized void loadTokenizerModel() throws IOException {
        if (tokenizerModel == null) {
            // The path comes from TranslationModelUtil under the key TOKENIZER_MODEL; the new
            // model uses NEW_TOKENIZER_MODEL.
            String pathToTokenizerModel = TranslationModelUtil.getPathForProperty("TOKENIZER_MODEL");
            loadTokenizerModel(pathToTokenizerModel);
        }
    }
    

    /**
     * Load the Tokenizer model from a given path
     *
     * @param tokenizerFile - path to the file
     */
    public static synchronized void loadTokenizerModel(String tokenizerFile) throws IOException {
        // Once a model is loaded, calling this with another path does nothing until reloadModels
        // clears the field.
        if (tokenizerModel == null) {
            LOGGER.log(Level.INFO, "Loading tokenizer model. ");
            tokenizerModel = loadAndGetTokenizerModel(tokenizerFile);
        }
    }
    
    

    public static synchronized void loadNewTokenizerModel() throws IOException {
        if (newTokenizerModel == null) {
            String pathToTokenizerModel = TranslationModelUtil.getPathForProperty("NEW_TOKENIZER_MODEL");
            loadNewTokenizerModel(pathToTokenizerModel);
        }
    }

    /**
     * Load the Tokenizer model from a given path
     *
     * @param tokenizerFile - path to the file
     */
    public static synchronized void loadNewTokenizerModel(String tokenizerFile) throws IOException {
        if (newTokenizerModel == null) {
            LOGGER.log(Level.INFO, "Loading new tokenizer model. ");
            newTokenizerModel = loadAndGetTokenizerModel(tokenizerFile);
        }
    }

    /**
     * This method takes the path of the model and returns the Tokenizer Model
     * from it.
     *
     * @param pathToTokenizerModel - pathToTokenizerModel
     * @return - the loaded tokenizer model instance
     */
    public static TokenizerModel loadAndGetTokenizerModel(String pathToTokenizerModel) throws FileNotFoundException, IOException {
        // Errors are logged and rethrown unchanged. The stream is closed in every case, and a
        // close failure is only logged, so it does not replace the result or the first exception.
        LOGGER.log(Level.FINER, "ModelLoader - Loading tokenizer model. Path - " + pathToTokenizerModel);
        InputStream modelInStream = null;
        TokenizerModel model = null;
        try {
            modelInStream = new FileInputStream(pathToTokenizerModel);
            model = new TokenizerModel(modelInStream);
        } catch (FileNotFoundException ex) {
            LOGGER.log(Level.SEVERE, "Unable to find probability model. ", ex);
            throw ex;
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Error loading tokenizer model. ", ex);
            throw ex;
        } finally {
            if (modelInStream != null) {
                try {
                    modelInStream.close();
                } catch (IOException ex) {
                    LOGGER.log(Level.SEVERE, "Unable to close InputStream for tokenizer model. ", ex);
                }
            }
        }
        LOGGER.log(Level.INFO, "TokenizerModel Loaded. Path: " + pathToTokenizerModel);
        return model;
    }
}

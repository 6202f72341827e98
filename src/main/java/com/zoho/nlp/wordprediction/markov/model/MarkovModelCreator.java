package com.zoho.nlp.wordprediction.markov.model;

import com.zoho.nlp.wordprediction.markov.datastructure.MarkovModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the Markov model from the corpus in the home folder (one question per line) and
 * serializes it under the home folder's models, where MarkovWordPredictor.main reads it.
 */
public class MarkovModelCreator {

    private static final Logger LOGGER = Logger.getLogger(MarkovModelCreator.class.getName());

    public static final String CORPUS_FILE = "wordprediction/autosuggest_corpus.txt";
    public static final String MODEL_FILE = "models/wordprediction/en-autosuggest-creamy.bin";

    /**
     * @param args the home folder; then optionally the corpus and the model file, relative to it
     *             (the auto-suggest template model: wordprediction/autosuggest_templates.txt and
     *             the file that the RAZ_*_AUTOSUGGEST_MODEL properties name)
     */
    public static void main(String[] args) throws IOException {
        File corpusFile = new File(args[0], args.length > 2 ? args[1] : CORPUS_FILE);
        File modelFile = new File(args[0], args.length > 2 ? args[2] : MODEL_FILE);
        createModel(corpusFile, modelFile);
        LOGGER.log(Level.INFO, "Markov model written to {0}", modelFile.getPath());
    }

    public static void createModel(File corpusFile, File modelFile) throws IOException {
        List<String> sentences = Files.readAllLines(corpusFile.toPath(), StandardCharsets.UTF_8);
        MarkovModel markovModel = new MarkovModel(sentences);
        Files.createDirectories(modelFile.getAbsoluteFile().getParentFile().toPath());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(modelFile))) {
            out.writeObject(markovModel);
        }
    }
}

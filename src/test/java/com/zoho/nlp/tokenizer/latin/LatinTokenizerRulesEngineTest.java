package com.zoho.nlp.tokenizer.latin;

import static org.junit.Assert.assertArrayEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.tokenizer.MultiLanguageTokenizerRulesEngine;
import com.zoho.nlp.tokenizer.TokenizerModelHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import opennlp.tools.tokenize.TokenSample;
import opennlp.tools.tokenize.TokenizerFactory;
import opennlp.tools.tokenize.TokenizerME;
import opennlp.tools.tokenize.TokenizerModel;
import opennlp.tools.util.ObjectStreamUtils;
import opennlp.tools.util.Span;
import opennlp.tools.util.TrainingParameters;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LatinTokenizerRulesEngineTest {

    private static File modelFile;

    @BeforeClass
    public static void trainModel() throws Exception {
        TokenSample[] samples = {
            TokenSample.parse("total sales<SPLIT>, profit by region<SPLIT>?", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("sales of east<SPLIT>, west in 2024", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("top 5 products by quantity<SPLIT>.", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("average profit by category<SPLIT>, region<SPLIT>?", TokenSample.DEFAULT_SEPARATOR_CHARS)
        };
        TrainingParameters params = TrainingParameters.defaultParams();
        params.put(TrainingParameters.CUTOFF_PARAM, 1);
        params.put(TrainingParameters.ITERATIONS_PARAM, 20);
        TokenizerModel model = TokenizerME.train(ObjectStreamUtils.createObjectStream(samples),
                new TokenizerFactory("en", null, true, null), params);
        modelFile = File.createTempFile("tokenizer", ".bin");
        try (OutputStream out = new FileOutputStream(modelFile)) {
            model.serialize(out);
        }
        TokenizerModelHandler.reloadModels();
        TokenizerModelHandler.loadTokenizerModel(modelFile.getPath());
    }

    @AfterClass
    public static void dropModel() {
        TokenizerModelHandler.reloadModels();
        modelFile.delete();
    }

    @Test
    public void dictionarySpansAreTakenInOrderOnceEachAndApart() {
        // The matcher reports "west" before "new york?", "new york?" twice and "york? west" over
        // it: "new york?" stays a whole phrase, so the model does not split its "?".
        String sentence = "sales of new york? west";
        Span[] dictSpans = {new Span(4, 5, "dimension"), new Span(2, 4, "criteria"), new Span(2, 4, "dimension"), new Span(3, 5, "criteria")};
        String[] tokens = new MultiLanguageTokenizerRulesEngine(sentence, dictSpans, Language.ENGLISH).tokenize("RAZ");
        assertArrayEquals(new String[]{"sales", "of", "new", "york?", "west"}, tokens);
    }

    @Test
    public void noDictionarySpansLeavesTheSplittingToTheModel() {
        String[] tokens = new LatinTokenizerRulesEngine("sales by region?", null, Language.ENGLISH).tokenize("RAZ");
        assertArrayEquals(new String[]{"sales", "by", "region", "?"}, tokens);
    }
}

/*
 * Trains a tiny OpenNLP tokenizer model from four samples, writes it to a temporary file and loads
 * it through TokenizerModelHandler. The shared modelFile field lets dropModel reset the handler
 * and delete the file afterwards. Both hooks are public and static, so other test classes call
 * them from their own hooks. The tests then check how Tokenizer treats a dictionary span.
 */
package com.zoho.nlp.tokenizer;

import static org.junit.Assert.assertArrayEquals;

import com.zoho.nlp.machinetranslation.langdetect.Language;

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

public class TokenizerTest {

    private static File modelFile;

    /**
     * Trains a small tokenizer model, which splits off commas, full stops and question marks,
     * and loads it; the tokenizer rules engines' tests use it too.
     */
    @BeforeClass
    public static void trainModel() throws Exception {
        // <SPLIT> marks a token boundary with no space in the text, which is how these samples
        // teach the model to split off punctuation.
        TokenSample[] samples = {
            TokenSample.parse("total sales<SPLIT>, profit by region<SPLIT>?", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("sales of east<SPLIT>, west in 2024", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("top 5 products by quantity<SPLIT>.", TokenSample.DEFAULT_SEPARATOR_CHARS),
            TokenSample.parse("average profit by category<SPLIT>, region<SPLIT>?", TokenSample.DEFAULT_SEPARATOR_CHARS)
        };
        TrainingParameters params = TrainingParameters.defaultParams();
        // A cutoff of 1 keeps features seen only once, which matters because four samples repeat
        // few of them.
        params.put(TrainingParameters.CUTOFF_PARAM, 1);
        params.put(TrainingParameters.ITERATIONS_PARAM, 20);
        // The factory arguments are language, no abbreviation dictionary, alphanumeric
        // optimisation on (runs of letters and digits are not split) and the default pattern.
        TokenizerModel model = TokenizerME.train(ObjectStreamUtils.createObjectStream(samples),
                new TokenizerFactory("en", null, true, null), params);
        modelFile = File.createTempFile("tokenizer", ".bin");
        try (OutputStream out = new FileOutputStream(modelFile)) {
            model.serialize(out);
        }
        // reloadModels clears any model left by other tests, so the one loaded next is this
        // trained model.
        TokenizerModelHandler.reloadModels();
        TokenizerModelHandler.loadTokenizerModel(modelFile.getPath());
    }

    @AfterClass
    public static void dropModel() {
        // The reset lets later tests load the home model on demand instead of this temporary one.
        TokenizerModelHandler.reloadModels();
        modelFile.delete();
    }

    @Test
    public void dictionarySpanIsOnlySplitAtItsQuotes() throws Exception {
        // Token 0 is a dictionary span: the model does not touch it, only the quotes come off.
        String[] tokens = new Tokenizer().tokenizeME("\"west\" region sales", new Span[]{new Span(0, 1)}, null, null, null);
        assertArrayEquals(new String[]{"\"", "west", "\"", "region", "sales"}, tokens);
    }

    @Test
    public void tokenizeUsesTheSentenceAndSpansGivenAtConstruction() throws Exception {
        Span[] spans = {new Span(0, 1)};
        String sentence = "\"west\" region sales";
        // The constructor form with a sentence and spans must give the same tokens as calling
        // tokenizeME directly.
        assertArrayEquals(new Tokenizer().tokenizeME(sentence, spans, null, null, null),
                new Tokenizer(sentence, spans, Language.ENGLISH).tokenize("RAZ"));
    }
}

/*
 * Trains a named-entity model from the shipped home directory through the command-line entry
 * point, then tags a sentence with it. Further tests check how training paths are joined to a base
 * directory, that every chunker training file yields one sample per blank-line-separated block,
 * and that chitchat responses with XML-special characters survive a write and read. All but the
 * path test read the relative "home" directory, so they must run from the directory that contains
 * it.
 */
package com.zoho.nlp.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.zoho.nlp.conversation.chitchat.Chat;
import com.zoho.nlp.conversation.chitchat.Chats;
import com.zoho.nlp.raz.training.resources.ChitchatTrainingDataXMLParser;

import opennlp.tools.chunker.ChunkSampleStream;

import opennlp.tools.namefind.NameFinderME;
import opennlp.tools.namefind.TokenNameFinderModel;
import opennlp.tools.util.MarkableFileInputStreamFactory;
import opennlp.tools.util.ObjectStream;
import opennlp.tools.util.PlainTextByLineStream;
import opennlp.tools.util.Span;

import org.junit.Test;

public class TrainNLPModelsTest {

    @Test
    public void trainsTheShippedNERDataAndTagsASentence() throws Exception {
        File home = new File("home").getAbsoluteFile();
        File modelsDir = Files.createTempDirectory("models").toFile();

        // Arguments: the source home, the output directory, the class name of the trainer types
        // and the title of the training set to build, whose model must appear under the name
        // checked below.
        TrainNLPModels.main(new String[]{home.getPath(), modelsDir.getPath(),
            "com.zoho.nlp.raz.training.resources.RAZTrainerTypes", TrainingConstants.TRAINING_TITLE_GENERAL_NER_UNBIASED});

        File model = new File(modelsDir, "ner_general_unbiased.bin");
        assertTrue(model.exists());
        NameFinderME nameFinder = new NameFinderME(new TokenNameFinderModel(model));
        String[] tokens = "show total sales by region".split(" ");
        Span[] spans = nameFinder.find(tokens);
        // In "show total sales by region", Span(2, 3) covers "sales" and Span(4, 5) covers
        // "region". The spans are printed as the failure message.
        assertTrue(Arrays.toString(spans), Arrays.asList(spans).contains(new Span(2, 3, "measure")));
        assertTrue(Arrays.toString(spans), Arrays.asList(spans).contains(new Span(4, 5, "dimension")));
    }

    @Test
    public void trainingParamsResolveUnderTheSourceDir() {
        // A base without a trailing slash and a path with a leading one are expected to join as
        // "/home/trainingdata/x.train".
        assertEquals("/home/trainingdata/x.train", TrainNLPModels.getRelativePath("home", "/trainingdata/x.train"));
        // A base ending in a slash and a bare file name are expected to simply be joined.
        assertEquals("/opt/home/models/ner.bin", TrainNLPModels.getRelativePath("/opt/home/models/", "ner.bin"));
    }

    @Test
    public void chunkerDataIsReadToItsLastSentence() throws Exception {
        List<Path> files;
        try (Stream<Path> paths = Files.walk(new File("home/trainingdata").toPath())) {
            // Matches any file under trainingdata whose name contains "chunker" and ends in
            // ".train".
            files = paths.filter(p -> p.getFileName().toString().matches(".*chunker.*\\.train")).collect(Collectors.toList());
        }
        assertTrue(files.size() >= 8);
        for (Path file : files) {
            // The expected count is the number of blocks split on blank lines, skipping blocks
            // that are only whitespace; for example, "a\n\nb\n \n" gives 2.
            long blocks = Arrays.stream(Files.readString(file, StandardCharsets.UTF_8).split("\\n\\s*\\n")).filter(b -> !b.isBlank()).count();
            int read = 0;
            try (ObjectStream<?> samples = new ChunkSampleStream(new PlainTextByLineStream(new MarkableFileInputStreamFactory(file.toFile()), StandardCharsets.UTF_8))) {
                // read returns null at the end of the stream, and each earlier call gives one
                // sample.
                while (samples.read() != null) {
                    read++;
                }
            }
            // The file path is the failure message, so a mismatch names the file.
            assertEquals(file.toString(), blocks, read);
        }
    }

    @Test
    public void chitChatResponsesWithAnAmpersandAreWrittenAsXMLThatReadsBack() throws Exception {
        File xml = File.createTempFile("chitchat_responses", ".xml");
        xml.deleteOnExit();
        Chats chats = new Chats();
        // Both '&' and '<' must be escaped when written and restored when parsed for the response
        // to match exactly.
        chats.setChats(new Chat[]{new Chat("THANKS", new String[]{"Glad to help with sales & profit <3"}, null, null)});
        ChitchatTrainingDataXMLParser.objectToXML(chats, xml.getPath());
        assertEquals("Glad to help with sales & profit <3",
            ChitchatTrainingDataXMLParser.parseConversationResourceXML(xml.getPath()).getChats()[0].getResponses()[0]);
    }
}

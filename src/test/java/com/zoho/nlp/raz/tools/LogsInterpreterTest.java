package com.zoho.nlp.raz.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class LogsInterpreterTest {

    /**
     * The console start with a two-line log: the NLPTEXT parameter of each line gives its query,
     * the entered part and the partly entered word joined; quotes doubled by the log are read as
     * one.
     */
    @Test
    public void mainWritesTheQueryOfEachLogLine() throws Exception {
        Path dir = Files.createTempDirectory("logs");
        File logs = dir.resolve("logs.txt").toFile();
        File out = dir.resolve("queries.txt").toFile();
        Files.write(logs.toPath(), Arrays.asList(
                "GET /nlp?ZDBID=1&NLPTEXT={\"\"eq\"\":\"\"total sales by \"\",\"\"peq\"\":\"\"reg\"\"}&sl=en",
                "GET /nlp?ZDBID=1&NLPTEXT={\"eq\":\"sales of East\"}"), StandardCharsets.UTF_8);
        LogsInterpreter.main(new String[]{logs.getPath(), out.getPath()});
        assertEquals(new HashSet<>(Arrays.asList("total sales by reg", "sales of East")),
                new HashSet<>(Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)));
    }

    /**
     * A query asked twice is written once; a line whose NLPTEXT is not JSON, and a line without
     * NLPTEXT, add nothing.
     */
    @Test
    public void repeatedQueriesAndUnreadableLinesAreLeftOut() throws Exception {
        Path dir = Files.createTempDirectory("logs");
        File logs = dir.resolve("logs.txt").toFile();
        File out = dir.resolve("queries.txt").toFile();
        Files.write(logs.toPath(), Arrays.asList(
                "NLPTEXT={\"eq\":\"profit by city\"}",
                "NLPTEXT=not json",
                "ZDBID=1&sl=en",
                "ZDBID=2&NLPTEXT={\"eq\":\"profit by city\"}"), StandardCharsets.UTF_8);
        LogsInterpreter.interpretLogs(logs.getPath(), out.getPath());
        assertEquals(Arrays.asList("profit by city"), Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
    }
}

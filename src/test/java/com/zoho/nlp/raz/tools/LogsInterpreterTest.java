package com.zoho.nlp.raz.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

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
     * NLPTEXT, add nothing. An empty peq leaves the query whole, a peq alone is the query, and a
     * query holding "=" is kept whole.
     */
    @Test
    public void eachDistinctQueryIsWrittenOnceAndWhole() throws Exception {
        Path dir = Files.createTempDirectory("logs");
        File logs = dir.resolve("logs.txt").toFile();
        File out = dir.resolve("queries.txt").toFile();
        Files.write(logs.toPath(), Arrays.asList(
                "NLPTEXT={\"eq\":\"profit by city\"}",
                "NLPTEXT=not json",
                "ZDBID=1&sl=en",
                "ZDBID=2&NLPTEXT={\"eq\":\"profit by city\"}",
                "NLPTEXT={\"eq\":\"top 3 cities\",\"peq\":\"\"}",
                "NLPTEXT={\"peq\":\"disc\"}",
                "NLPTEXT={\"eq\":\"sales where discount=10\"}"), StandardCharsets.UTF_8);
        LogsInterpreter.interpretLogs(logs.getPath(), out.getPath());
        List<String> queries = Files.readAllLines(out.toPath(), StandardCharsets.UTF_8);
        Collections.sort(queries);
        assertEquals(Arrays.asList("disc", "profit by city", "sales where discount=10", "top 3 cities"), queries);
    }

    /** A line that is not UTF-8 (here Latin-1) is skipped; the lines around it are read. */
    @Test
    public void aLineThatIsNotUtf8IsSkipped() throws Exception {
        Path dir = Files.createTempDirectory("logs");
        File logs = dir.resolve("logs.txt").toFile();
        File out = dir.resolve("queries.txt").toFile();
        Files.write(logs.toPath(), ("NLPTEXT={\"eq\":\"stays by h\u00f4tel\"}\n").getBytes(StandardCharsets.UTF_8));
        Files.write(logs.toPath(), ("NLPTEXT={\"eq\":\"nights in Malm\u00f6\"}\nNLPTEXT={\"eq\":\"rate by room\"}")
                .getBytes(StandardCharsets.ISO_8859_1), StandardOpenOption.APPEND);
        LogsInterpreter.interpretLogs(logs.getPath(), out.getPath());
        assertEquals(new HashSet<>(Arrays.asList("stays by h\u00f4tel", "rate by room")),
                new HashSet<>(Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)));
    }
}

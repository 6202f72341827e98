/*
 * Converts a brat pair, a .txt file and its .ann standoff file, into OpenNLP name-finder training
 * lines. Each text line becomes one output line, with each annotated word run wrapped in
 * <START:type> and <END>.
 */
package com.zoho.nlp.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class BratToOpennlpNERTest {

    @Test
    public void annotationsBecomeNameFinderMarkupPerLine() throws Exception {
        File dir = Files.createTempDirectory("brat").toFile();
        File txt = new File(dir, "q.txt");
        File ann = new File(dir, "q.ann");
        File out = new File(dir, "q.train");
        Files.write(txt.toPath(), "total sales in East\nquantity by region last year\n".getBytes(StandardCharsets.UTF_8));
        // Offsets count from the start of the text; the second line starts at 20.
        Files.write(ann.toPath(), ("T1\tmeasure 6 11\tsales\n" + "T2\tcriteria 15 19\tEast\n"
            + "T3\tdimension 32 38\tregion\n" + "T4\tdatecriteria 39 48\tlast year\n"
            + "T5\tmeasure 33 38\tegion\n" + "A1\tNegated T1\n").getBytes(StandardCharsets.UTF_8));

        // The worked offset: "region" starts 12 characters into the second line, so 20 + 12 = 32
        // and it ends at 38. "last year" then runs from 39 to 48.
        new BratToOpennlpNER().convertToOpenNLPFormat(ann.getPath(), txt.getPath(), out.getPath());

        // The expected lines have no markup for T5, which lies inside T3, and nothing from the A1
        // attribute line.
        assertEquals(Arrays.asList("total <START:measure> sales <END> in <START:criteria> East <END>",
            "quantity by <START:dimension> region <END> <START:datecriteria> last year <END>"),
            Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
    }
}

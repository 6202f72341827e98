package com.zoho.nlp.tools;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Converts a brat annotation pair (a .txt file with one sentence per line and its .ann file) to
 * the OpenNLP name finder format, e.g. "sales in <START:region> East <END>".
 */
public class BratToOpennlpNER {

    private static final Logger LOGGER = Logger.getLogger(BratToOpennlpNER.class.getName());

    /**
     * Only text-bound annotations ("T1\tregion 9 13\tEast") are read; other lines are skipped. An
     * annotation that overlaps an earlier one, or spans two lines, is left out.
     */
    public void convertToOpenNLPFormat(String annFile, String txtFile, String openNLPFormatFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(txtFile)), StandardCharsets.UTF_8);
        List<int[]> offsets = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(annFile), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (fields.length < 2 || !fields[0].startsWith("T")) {
                continue;
            }
            // Discontinuous spans ("0 4;9 13") keep their first part.
            String[] typeAndOffsets = fields[1].split(";")[0].split(" ");
            offsets.add(new int[]{Integer.parseInt(typeAndOffsets[1]), Integer.parseInt(typeAndOffsets[2]), types.size()});
            types.add(typeAndOffsets[0]);
        }
        offsets.sort(Comparator.comparingInt(o -> o[0]));

        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(openNLPFormatFile), StandardCharsets.UTF_8)) {
            int lineStart = 0;
            int next = 0;
            for (String line : text.split("\n", -1)) {
                int lineEnd = lineStart + line.length();
                StringBuilder sentence = new StringBuilder();
                int position = lineStart;
                while (next < offsets.size() && offsets.get(next)[0] < lineEnd) {
                    int[] annotation = offsets.get(next++);
                    if (annotation[0] < position || annotation[1] > lineEnd) {
                        LOGGER.log(Level.WARNING, "Skipping annotation at {0}: it overlaps another or crosses a line", annotation[0]);
                        continue;
                    }
                    sentence.append(text, position, annotation[0]).append(" <START:").append(types.get(annotation[2])).append("> ")
                            .append(text, annotation[0], annotation[1]).append(" <END> ");
                    position = annotation[1];
                }
                sentence.append(text, position, lineEnd);
                String converted = sentence.toString().trim().replaceAll("\\s+", " ");
                if (!converted.isEmpty()) {
                    writer.write(converted);
                    writer.newLine();
                }
                lineStart = lineEnd + 1;
            }
        }
    }
}

package com.zoho.nlp.scalarIdentifier.Util;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil {

    private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());

    /**
     * Lines of a UTF-8 text file, in file order. A line that is not UTF-8 is skipped and logged; a
     * file that cannot be read gives an empty array, the failure logged.
     */
    public static String[] readFile(String fileName) {
        try {
            // Latin-1 keeps each byte, so every line is decoded as UTF-8 on its own.
            List<String> lines = new ArrayList<String>();
            for (String line : Files.readAllLines(Paths.get(fileName), StandardCharsets.ISO_8859_1)) {
                try {
                    lines.add(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(line.getBytes(StandardCharsets.ISO_8859_1))).toString());
                } catch (CharacterCodingException e) {
                    LOGGER.log(Level.WARNING, "Skipped a line of " + fileName + " that is not UTF-8: " + line);
                }
            }
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while reading file " + fileName, e);
        }
        return new String[0];
    }
}

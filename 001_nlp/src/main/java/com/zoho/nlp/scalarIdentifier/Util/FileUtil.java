package com.zoho.nlp.scalarIdentifier.Util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtil {

    private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());

    /**
     * Lines of a UTF-8 text file, in file order. A file that cannot be read gives an empty array;
     * the failure is logged.
     */
    public static String[] readFile(String fileName) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
            return lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception occured while reading file " + fileName, e);
        }
        return new String[0];
    }
}

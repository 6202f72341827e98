package com.zoho.nlp.raz.autosuggestion.suggester.reportstype;

import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loads the report types (chart and view names such as "bar chart" or "pivot view") that
 * auto-suggestion offers for the "reporttype" template token. The file is named by the property
 * RAZ_REPORTS_TYPE_FILE_PATH, relative to the base path: one report type a line, empty lines and
 * lines starting with # skipped.
 */
public class ReportsTypeLoader {

    private static final Logger LOGGER = Logger.getLogger(ReportsTypeLoader.class.getName());

    /**
     * The loaded report types in file order, read by the finder of this package.
     */
    static List<String> reportsTypes = Collections.emptyList();

    /**
     * A property that is not set leaves the report types empty; a set property naming a missing
     * file throws.
     */
    public static synchronized void loadReportsType() throws IOException {
        String relativePath = RAZUtil.getPropertyValue("RAZ_REPORTS_TYPE_FILE_PATH");
        if (relativePath == null) {
            LOGGER.log(Level.INFO, "RAZ_REPORTS_TYPE_FILE_PATH not set, no report types loaded");
            return;
        }
        String path = RAZUtil.getFullPath(relativePath, RAZResource.basePath);
        List<String> loadedReportsTypes = new ArrayList<>();
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            String reportsType = line.trim().toLowerCase();
            if (!reportsType.isEmpty() && !reportsType.startsWith("#") && !loadedReportsTypes.contains(reportsType)) {
                loadedReportsTypes.add(reportsType);
            }
        }
        reportsTypes = Collections.unmodifiableList(loadedReportsTypes);
        LOGGER.log(Level.INFO, "Report types loaded: {0}", reportsTypes.size());
    }
}

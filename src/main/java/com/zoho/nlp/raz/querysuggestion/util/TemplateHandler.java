package com.zoho.nlp.raz.querysuggestion.util;

import com.zoho.nlp.raz.querysuggestion.QSConstants;
import com.zoho.nlp.raz.querysuggestion.datamodel.IntegrationDBTemplate;
import com.zoho.nlp.raz.querysuggestion.datamodel.Template;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenMetaHolder;
import com.zoho.nlp.raz.querysuggestion.datamodel.TokenType;
import com.zoho.nlp.raz.util.RAZUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads and holds the query-suggestion templates.
 * <p>
 * The files named by RAZ_QUERY_SUGGESTION_TEMPLATE_FILE_PATH (comma separated) hold one template a
 * line: {@code template | ner template [| groups]}. The template and the ner template have the
 * same number of tokens (see {@link RAZUtil#splitByWhiteSpaceAndQuotes(String)}); groups are token
 * indexes that belong together, comma separated within a group and groups separated by
 * {@code ;}, e.g. {@code total measure by dimension | O measure O dimension | 0,1}. The file named
 * by RAZ_INTEGRATED_QUERY_SUGGESTION_TEMPLATE_FILE_PATH holds the same with the integration name
 * in front: {@code integration | template | ner template [| groups]}; there a token in single
 * quotes names a column of the integration ({@code 'table.column'}). Empty lines and lines
 * starting with # are skipped.
 */
public class TemplateHandler {

    private static final Logger LOGGER = Logger.getLogger(TemplateHandler.class.getName());

    private static Set<Template> templates = Collections.emptySet();
    private static Map<String, Set<Template>> integrationNameVsTemplates = Collections.emptyMap();

    /**
     * Reads both template files. A file that is not configured leaves its templates empty.
     */
    public static synchronized void loadTemplates() throws IOException {
        Set<Template> loadedTemplates = new LinkedHashSet<>();
        String[] paths = RAZUtil.getPathToAllQuerySuggestionTemplates();
        if (paths != null) {
            for (String path : paths) {
                for (String line : readLines(path)) {
                    loadedTemplates.add(createTemplate(line.split("\\|"), 0, path));
                }
            }
        }
        Map<String, Set<Template>> loadedIntegrationTemplates = new HashMap<>();
        String integrationPath = RAZUtil.getPathToIntegratedDBQuerySuggestionTemplates();
        if (integrationPath != null) {
            for (String line : readLines(integrationPath)) {
                String[] parts = line.split("\\|");
                String integrationName = QueryGeneratorUtils.mergeName(parts[0].trim());
                loadedIntegrationTemplates.computeIfAbsent(integrationName, key -> new LinkedHashSet<>()).add(createTemplate(parts, 1, integrationPath));
            }
        }
        templates = loadedTemplates;
        integrationNameVsTemplates = loadedIntegrationTemplates;
        LOGGER.log(Level.INFO, "Query suggestion templates loaded: {0}, integrations: {1}", new Object[]{templates.size(), integrationNameVsTemplates.keySet()});
    }

    public static Set<Template> getTemplates() {
        return templates;
    }

    /**
     * @param integrationName the integration name with its spaces removed
     * @return the templates of the integration, empty when it has none
     */
    public static Set<Template> getTemplates(String integrationName) {
        return integrationNameVsTemplates.getOrDefault(integrationName, Collections.emptySet());
    }

    private static List<String> readLines(String path) throws IOException {
        List<String> lines = Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8);
        lines.replaceAll(String::trim);
        lines.removeIf(line -> line.isEmpty() || line.startsWith("#"));
        return lines;
    }

    private static Template createTemplate(String[] parts, int start, String path) throws IOException {
        if (parts.length < start + 2) {
            throw new IOException("Template line without a ner template in " + path + ": " + String.join("|", parts));
        }
        String[] tokens = RAZUtil.splitByWhiteSpaceAndQuotes(parts[start].trim());
        String[] nerTokens = RAZUtil.splitByWhiteSpaceAndQuotes(parts[start + 1].trim());
        if (tokens.length != nerTokens.length) {
            throw new IOException("Template and ner template differ in length in " + path + ": " + String.join("|", parts));
        }
        Map<Integer, TokenMetaHolder> templateTokens = new LinkedHashMap<>();
        for (int i = 0; i < tokens.length; i++) {
            // The token type is decided as QSTemplateReplacer decides it.
            TokenType tokenType = TokenType.NOREPLACE;
            if (QSConstants.WHITELISTED_REPLACEABLE_INDEPENDENT_TEMPLATES_LIST.contains(tokens[i])) {
                tokenType = TokenType.REPLACEWITHCOLUMN;
            } else if (QSConstants.WHITELISTED_REPLACEABLE_DEPENDENT_TEMPLATES_LIST.contains(tokens[i])) {
                tokenType = TokenType.REPLACEWITHFUNCTIONORCRITERIA;
            }
            templateTokens.put(i, new TokenMetaHolder(tokens[i], null, tokenType, nerTokens[i], new HashSet<String>()));
        }
        if (parts.length > start + 2 && !parts[start + 2].trim().isEmpty()) {
            for (String group : parts[start + 2].trim().split(";")) {
                Set<Integer> groupIndexes = new LinkedHashSet<>();
                for (String index : group.split(",")) {
                    groupIndexes.add(Integer.valueOf(index.trim()));
                }
                for (Integer index : groupIndexes) {
                    TokenMetaHolder tokenMetaHolder = templateTokens.get(index);
                    if (tokenMetaHolder == null) {
                        throw new IOException("Template group names token " + index + " that the template lacks in " + path + ": " + String.join("|", parts));
                    }
                    tokenMetaHolder.addRelatedTokens(groupIndexes);
                }
            }
        }
        if (start == 0) {
            return new Template(templateTokens);
        }
        // The tokens of an integration template written in single quotes name its columns.
        List<Integer> columnSpans = new ArrayList<>();
        Matcher matcher = Pattern.compile("([^']\\S*|'.+?')\\s*").matcher(parts[start].trim());
        for (int i = 0; matcher.find(); i++) {
            if (matcher.group(1).startsWith("'")) {
                columnSpans.add(i);
            }
        }
        return new IntegrationDBTemplate(templateTokens, columnSpans);
    }
}

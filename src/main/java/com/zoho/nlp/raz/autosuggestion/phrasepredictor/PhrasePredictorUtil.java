/*
 * Keeps static token sets and a template map that start from fixed defaults and grow as
 * configuration files are loaded. Loading reads each line, splits it at its first '=', and passes
 * the key and value to a router. The router either records a UI-to-server template pair or adds
 * comma-separated tokens to the set the key names. The membership checks and getters read those
 * same sets, so their results depend on which loads have already run. Loads are serialized with
 * each other, and nothing is ever removed.
 */
package com.zoho.nlp.raz.autosuggestion.phrasepredictor;

import com.zoho.nlp.machinetranslation.langdetect.Language;
import com.zoho.nlp.resource.models.FileLoaderProperties;
import com.zoho.nlp.resource.models.LoaderPropertiesUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The template token sets that the phrase predictor and the auto-suggestion check templates
 * against. The criteria type sets start from the template tokens of TemplateConstants; the other
 * sets and the UI-to-server template map come from the file named by the loader property
 * PHRASE_PREDICTOR_CONFIGURATIONS_FILE, one KEY=value,value line each ('#' starts a comment):
 * <pre>
 * NEXT_WORD_WHITELISTED_ENTITIES=measure,dimension
 * WHITELISTED_PARTIAL_ENTITIES=criteria
 * BLACKLISTED_AFTER_REPORTS_TYPES=reporttype
 * DATE_RANGE_REQUIRED_DATE_TYPES=rangedate
 * DATE_CRITERIA_TYPES=... (added to the defaults; likewise NUMERIC_ and STRING_CRITERIA_TYPES)
 * UI_VS_SERVER_TEMPLATE=measure by dimension:measure dimension
 * </pre>
 * Every service and language loaded adds to the same sets.
 */
public class PhrasePredictorUtil {

    private static final Logger LOGGER = Logger.getLogger(PhrasePredictorUtil.class.getName());

    public static final String PHRASE_PREDICTOR_CONFIGURATIONS_FILE = "PHRASE_PREDICTOR_CONFIGURATIONS_FILE";

    /**
     * The three criteria sets are seeded from TemplateConstants arrays; the HashSet copies let
     * loaded tokens be added without changing those arrays.
     */
    private static final Set<String> DATE_CRITERIA_TYPES_SET = new HashSet<>(Arrays.asList(TemplateConstants.DATECRITERIA_TYPES));
    private static final Set<String> NUMERIC_CRITERIA_TYPES_SET = new HashSet<>(Arrays.asList(TemplateConstants.ASTEMPLATE_NC_ALL_WITHOUT_PREP_PHRASES));
    private static final Set<String> STRING_CRITERIA_TYPES_SET = new HashSet<>(Arrays.asList(TemplateConstants.ASTEMPLATE_SC_WITHOUT_PREP_PHRASES));
    private static final Set<String> NEXT_WORD_WHITELISTED_SET = new HashSet<>();
    private static final Set<String> WHITELISTED_PARTIAL_ENTITIES_SET = new HashSet<>();
    private static final Set<String> BLACKLISTED_AFTER_REPORTS_TYPES_SET = new HashSet<>();
    private static final Set<String> DATE_RANGE_REQUIRED_DATE_TYPES_SET = new HashSet<>();
    private static final Map<String, String> UI_VS_SERVER_TEMPLATE = new HashMap<>();

    static {
        // This makes "criteria_withparent" a string criteria token alongside the TemplateConstants
        // categories, whether or not any file is loaded.
        STRING_CRITERIA_TYPES_SET.add("criteria_withparent");
    }

    /**
     * Nothing is read when the property is not set; a file that cannot be read is logged and
     * keeps what was loaded before.
     */
    public static synchronized void loadPhrasePredictorConfigurations(String serviceName, Language language) {
        try {
            // Properties are looked up per service and language, so each call may name a different
            // file, and its entries merge into the same shared sets.
            FileLoaderProperties loaderProperties = LoaderPropertiesUtil.getFileLoaderProperties(PHRASE_PREDICTOR_CONFIGURATIONS_FILE, serviceName, language);
            if (!loaderProperties.isLoadingEnabled()) {
                return;
            }
            for (String line : Files.readAllLines(Paths.get(loaderProperties.getFilePath()), StandardCharsets.UTF_8)) {
                line = line.trim();
                // Only the first '=' separates key from value, so a value may itself contain '='.
                // A separator of -1 (no '=') or 0 (a line such as "=a,b", with no key) skips the
                // line.
                int separator = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || separator <= 0) {
                    continue;
                }
                // Key and value are both trimmed, so " DATE_CRITERIA_TYPES = year " adds "year"
                // under "DATE_CRITERIA_TYPES".
                addConfiguration(line.substring(0, separator).trim(), line.substring(separator + 1).trim());
            }
        } catch (Exception e) {
            // Any failure is logged here, including missing properties or an unreadable file.
            // Entries already added by earlier lines or earlier loads remain.
            LOGGER.log(Level.SEVERE, "Exception occurred while loading the phrase predictor configurations", e);
        }
    }

    private static void addConfiguration(String key, String value) {
        if (key.equals("UI_VS_SERVER_TEMPLATE")) {
            // The pair splits at the first ':', so "measure by dimension:measure dimension" maps
            // "measure by dimension" to "measure dimension". A value with no ':' or starting with
            // one is ignored. A repeated UI template replaces its earlier mapping.
            int separator = value.indexOf(':');
            if (separator > 0) {
                UI_VS_SERVER_TEMPLATE.put(value.substring(0, separator).trim(), value.substring(separator + 1).trim());
            }
            return;
        }
        Set<String> tokenSet = getConfiguredSet(key);
        if (tokenSet == null) {
            LOGGER.log(Level.WARNING, "Unknown phrase predictor configuration {0}", key);
            return;
        }
        // Tokens are split on commas and trimmed; empty pieces, as in "a,,b", are skipped, and
        // duplicates collapse into one set entry.
        for (String token : value.split(",")) {
            if (!token.trim().isEmpty()) {
                tokenSet.add(token.trim());
            }
        }
    }

    /**
     * Keys must match exactly, case included; any other key returns null, which the caller logs
     * and ignores.
     */
    private static Set<String> getConfiguredSet(String key) {
        switch (key) {
            case "DATE_CRITERIA_TYPES":
                return DATE_CRITERIA_TYPES_SET;
            case "NUMERIC_CRITERIA_TYPES":
                return NUMERIC_CRITERIA_TYPES_SET;
            case "STRING_CRITERIA_TYPES":
                return STRING_CRITERIA_TYPES_SET;
            case "NEXT_WORD_WHITELISTED_ENTITIES":
                return NEXT_WORD_WHITELISTED_SET;
            case "WHITELISTED_PARTIAL_ENTITIES":
                return WHITELISTED_PARTIAL_ENTITIES_SET;
            case "BLACKLISTED_AFTER_REPORTS_TYPES":
                return BLACKLISTED_AFTER_REPORTS_TYPES_SET;
            case "DATE_RANGE_REQUIRED_DATE_TYPES":
                return DATE_RANGE_REQUIRED_DATE_TYPES_SET;
            default:
                return null;
        }
    }

    /**
     * A copy, so callers may remove from it.
     */
    public static Set<String> getDateCriteriaTypesSet() {
        return new HashSet<>(DATE_CRITERIA_TYPES_SET);
    }

    /**
     * A copy, so callers may remove from it.
     */
    public static Set<String> getNumericCriteriaTypesSet() {
        return new HashSet<>(NUMERIC_CRITERIA_TYPES_SET);
    }

    public static boolean isEntityPresentInDateCriteriaSet(String entity) {
        return DATE_CRITERIA_TYPES_SET.contains(entity);
    }

    public static boolean isEntityPresentInNumericCriteriaSet(String entity) {
        return NUMERIC_CRITERIA_TYPES_SET.contains(entity);
    }

    public static boolean isEntityPresentInStringCriteriaSet(String entity) {
        return STRING_CRITERIA_TYPES_SET.contains(entity);
    }

    public static boolean isDateTypePresentInDateRangeRequiredDateTypeSet(String dateType) {
        return DATE_RANGE_REQUIRED_DATE_TYPES_SET.contains(dateType);
    }

    public static boolean isEntityPresentInNextWordWhiteListedSet(String entity) {
        return NEXT_WORD_WHITELISTED_SET.contains(entity);
    }

    public static boolean isEntityPresentInWhiteListedPartialEntities(String entity) {
        return WHITELISTED_PARTIAL_ENTITIES_SET.contains(entity);
    }

    public static boolean isEntityPresentInBlackListedAfterReportsTypesSet(String entity) {
        return BLACKLISTED_AFTER_REPORTS_TYPES_SET.contains(entity);
    }

    public static boolean isTemplatePresentInUIvsServerTemplate(String template) {
        return UI_VS_SERVER_TEMPLATE.containsKey(template);
    }

    /**
     * Returns null for a template that was never mapped; lookups match the trimmed text before ':'
     * exactly.
     */
    public static String getTemplateFromUIVsServerTemplate(String template) {
        return UI_VS_SERVER_TEMPLATE.get(template);
    }
}

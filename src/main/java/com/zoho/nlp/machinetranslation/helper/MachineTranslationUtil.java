/*
 * Static text-cleanup and token helpers for machine translation. getRawString chains
 * removePunctuations, removeCurrencySymbols and removeNumericSymbols, and
 * isOnlyNumberPresentInString tests its result with Integer.parseInt; the two symbol lists, filled
 * once at class load, drive the last two steps. Language lookup goes through Language.toLanguage,
 * and getSupportedLanguages lists that enum without OTHER.
 */
package com.zoho.nlp.machinetranslation.helper;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class MachineTranslationUtil {
    private static final Logger LOGGER = Logger.getLogger(MachineTranslationUtil.class.getName());

    /**
     * Entries are regular expressions for replaceAll, so the dollar sign is escaped; an unescaped
     * "$" would match only the end of input.
     */
    private static ArrayList<String> currencySymbolsASCIIList = new ArrayList<String>();
    private static ArrayList<String> numericSymbolsList = new ArrayList<String>();

    static {
        currencySymbolsASCIIList.add(String.valueOf('\u20B9'));
        currencySymbolsASCIIList.add("\\$");
        currencySymbolsASCIIList.add("\u0080");
        currencySymbolsASCIIList.add("\u009c");

        // These characters are literal in a regex, so replaceAll removes them as written.
        numericSymbolsList.add("<");
        numericSymbolsList.add(">");
        numericSymbolsList.add("=");
        numericSymbolsList.add("!");
    }

    public static String[] splitByWhiteSpace(String inputValue) {
        // Length is checked before trimming, so whitespace-only input splits to one empty string;
        // splitting on a single space turns "a  b" into "a", "", "b".
        if (inputValue != null && inputValue.length() > 0) {
            String value = getTrimmedValue(inputValue);
            return value.split(MachineTranslationConstants.WHITE_SPACE);
        } else {
            return new String[0];
        }
    }

    public static String getTrimmedValue(String inputValue) {
        return inputValue.trim();
    }

    public static Language getLanguageEnum(String languageStr) {
        try {
            // Any exception falls back to ENGLISH, the same default toLanguage returns when
            // nothing matches.
            return Language.toLanguage(languageStr);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred in getLanguageEnum ", e);
            return Language.ENGLISH;
        }
    }

    public static boolean isOnlyNumberPresentInString(String str) {
        // Example: "$1,200" loses the comma as punctuation, then the dollar sign, leaving "1200",
        // which parses; an empty result or a value beyond int range makes parseInt throw and gives
        // false.
        str = getRawString(str);
        try {
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String removePunctuations(String str) {
        // \p{P} is the Unicode punctuation category; currency signs such as "$" are symbols, not
        // punctuation, so they survive this step.
        String regex = "\\p{P}";
        str = str.replaceAll(regex, "");
        return str.trim();
    }

    public static String removeCurrencySymbols(String str) {
        for (String currency : currencySymbolsASCIIList) {
            str = str.replaceAll(currency, "");
        }
        return str.trim();
    }

    public static String removeNumericSymbols(String str) {
        for (String symbol : numericSymbolsList) {
            str = str.replaceAll(symbol, "");
        }
        return str.trim();
    }

    public static String removeNumbers(String str) {
        StringBuilder outputString = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                outputString.append(str.charAt(i));
            }
        }
        return outputString.toString();
    }

    public static String getRawString(String str) {
        str = removePunctuations(str);
        str = removeCurrencySymbols(str);
        str = removeNumericSymbols(str);
        return str;
    }

    public static String getTokenVal(Span locationTokenSpan, String[] tokensArr) {
        int start = locationTokenSpan.getStart();
        int end = locationTokenSpan.getEnd();

        String outputToken = MachineTranslationConstants.EMPTY_STRING;
        // The span end is exclusive: span (1,3) over "show open deals now" gives "open deals"; an
        // empty span gives "".
        for (int i = start; i < end; i++) {
            outputToken += tokensArr[i] + MachineTranslationConstants.WHITE_SPACE;
        }
        return outputToken.trim();
    }

    /**
     * Get Supported languages
     *
     * @return all languages except {@link Language#OTHER}
     */
    public static Language[] getSupportedLanguages() {
        Language[] languagesArr = Language.values();

        List<Language> languagesList = new ArrayList<Language>();
        languagesList.addAll(Arrays.asList(languagesArr));

        // Declaration order is kept, giving ENGLISH, SPANISH, FRENCH, PORTUGUESE.
        languagesList.remove(Language.OTHER);
        return languagesList.toArray(new Language[languagesList.size()]);
    }

    public static void main(String[] args) {
        System.out.println(Arrays.toString(getSupportedLanguages()));
    }

}

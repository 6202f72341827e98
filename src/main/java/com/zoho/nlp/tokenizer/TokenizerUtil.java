/*
 * Trims a string and splits it on single spaces. Null or empty input gives an empty array, and
 * inner double spaces give empty strings.
 */
package com.zoho.nlp.tokenizer;

public class TokenizerUtil {

    public static String[] splitByWhiteSpace(String value) {
        if (value != null && value.length() > 0) {
            String trimmedValue = getTrimmedValue(value);
            return trimmedValue.split(" ");
        }
        return new String[]{};
    }

    public static String getTrimmedValue(String value) {
        return value.trim();
    }

}

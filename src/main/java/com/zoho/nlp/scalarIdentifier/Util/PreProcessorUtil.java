package com.zoho.nlp.scalarIdentifier.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits dump lines into fields and normalises column names and values before they are matched.
 */
public class PreProcessorUtil {

    /**
     * Separators that stand for a space in names, e.g. "Order_Date" or "sales.region".
     */
    private static final String SEPARATORS_REGEX = "[_#\\-*$/.\\\\\\p{Z}\\uFEFF]+";

    /**
     * Splits a CSV line on the commas outside double quotes. The quotes around a field are
     * dropped and a doubled quote inside one stands for a single quote, so
     * "\"Washington, D.C.\",12_4" gives "Washington, D.C." and "12_4".
     */
    public static String[] splitByDoubleQuotesAndComma(String line) {
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char character = line.charAt(i);
            if (character == '"') {
                if (inQuotes && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else {
                    inQuotes = !inQuotes;
                }
            } else if (character == ',' && !inQuotes) {
                fields.add(field.toString().trim());
                field.setLength(0);
            } else {
                field.append(character);
            }
        }
        fields.add(field.toString().trim());
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * Lowercases the value, turns the separator characters into spaces and collapses whitespace
     * runs, so "Order_Date " gives "order date". Null gives null.
     */
    public static String preProcessValue(String value) {
        if (value == null) {
            return null;
        }
        return value.toLowerCase().replaceAll(SEPARATORS_REGEX, " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * Null or blank gives an empty array.
     */
    public static String[] splitByWhiteSpace(String value) {
        if (value == null || value.trim().isEmpty()) {
            return new String[0];
        }
        return value.trim().split("\\s+");
    }
}

/*
 * Holds the short string codes used as token-class feature values, the set of classes treated as
 * numeric, and a set of comparison-operator strings. CustomTokenFeature compares class strings
 * against the num, 2d and 4d values defined here.
 */
package com.zoho.nlp.features;

import java.util.Arrays;
import java.util.HashSet;

public class FeatureConstants {

    public static final String TOKEN_CLASS_FEATURE_LOWER_CASE_LETTERS = "lc";
    public static final String TOKEN_CLASS_FEATURE_ALL_CAPITAL_LETTERS_LENGTH_ONE = "sc";
    public static final String TOKEN_CLASS_FEATURE_ALL_CAPITAL_LETTERS = "ac";
    public static final String TOKEN_CLASS_FEATURE_INITIAL_CAPITAL_LETTERS = "ic";

    public static final String TOKEN_CLASS_FEATURE_NUMBER_TWO_DIGIT = "2d";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_FOUR_DIGIT = "4d";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_FOUR_DIGIT_DATE = "4d-d";
    public static final String TOKEN_CLASS_FEATURE_NUMBER = "num";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_WITH_HYPHENS = "dh";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_WITH_SLASH = "ds";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_WITH_COMMA = "dc";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_WITH_PERIOD_TYPE_NUMERIC = "num-dp";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_WITH_PERIOD_TYPE_DATE = "dp";
    public static final String TOKEN_CLASS_FEATURE_TIME = "time";

    public static final String TOKEN_CLASS_FEATURE_IP_ADDRESS = "ip-add";
    /**
     * Shares the value ac with TOKEN_CLASS_FEATURE_ALL_CAPITAL_LETTERS, so a class string of ac
     * matches both constants.
     */
    public static final String TOKEN_CLASS_FEATURE_ALPHA_NUMERIC = "ac";
    public static final String TOKEN_CLASS_FEATURE_LETTERS_OTHER = "alpha-other";
    public static final String TOKEN_CLASS_FEATURE_NUMBER_OTHER = "num-other";
    public static final String TOKEN_CLASS_FEATURE_OTHER = "other";
    public static final String TOKEN_CLASS_FEATURE_GREATER_SYMBOL = "greater_sym";
    public static final String TOKEN_CLASS_FEATURE_EMAIL = "email";
    public static final String CONSTANT_AM = "am";
    public static final String CONSTANT_PM = "pm";

    /**
     * A set despite its name. The numeric classes are 2d, 4d, num and dc only; 4d-d, dh, ds,
     * num-dp, dp and num-other are not members.
     */
    public static final HashSet<String> NUMERIC_TOKEN_CLASS_ARR = new HashSet<>(Arrays.asList(TOKEN_CLASS_FEATURE_NUMBER_TWO_DIGIT, TOKEN_CLASS_FEATURE_NUMBER_FOUR_DIGIT, TOKEN_CLASS_FEATURE_NUMBER, TOKEN_CLASS_FEATURE_NUMBER_WITH_COMMA));
    /**
     * The five operator strings, two-character forms included, for exact-match lookup.
     */
    public static final HashSet<String> NUMERIC_GREATER_SYMBOLS_ARR = new HashSet<>(
            Arrays.asList(">", ">=", "<", "<=", "="));
}

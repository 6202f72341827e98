/*
 * Shared helpers for date and time translators: an emptiness check, conversion of a word token to
 * a number by span type, and appending values to a map of string arrays.
 */
package com.zoho.nlp.translation.translator.date;

import com.zoho.nlp.translation.translator.AbstractTranslator;
import com.zoho.nlp.translation.translator.date.helper.DateTimeHolder;
import com.zoho.nlp.translation.translator.util.TranslatorsUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractDateTimeTranslator extends AbstractTranslator {

    protected Boolean checkEmpty(ArrayList<DateTimeHolder> hashMapDateHolders) {

        if (hashMapDateHolders.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns -1 both for span types other than the listed units and month and for any exception
     * during conversion, so callers cannot tell an unknown type from a failed parse. spanType is
     * compared case-insensitively.
     */
    protected int convertWordTokenToWordInteger(String dayToken, String spanType) {
        try {
            if (spanType.equalsIgnoreCase("day") || spanType.equalsIgnoreCase("year") || spanType.equalsIgnoreCase("hour") || spanType.equalsIgnoreCase("minute") || spanType.equalsIgnoreCase("second") || spanType.equalsIgnoreCase("week") || spanType.equalsIgnoreCase("quarter")) {
                return TranslatorsUtil.convertWordToInteger(dayToken).intValue();
            } else if (spanType.equalsIgnoreCase("month")) {
                return TranslatorsUtil.getNumericValueOfMonth(dayToken);
            }

            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The first value for a key creates a one-element array; later values are combined with the
     * stored array through TranslatorsUtil.addTwoArrays, and duplicates are kept.
     */
    protected void addToHashMap(HashMap<String, String[]> hashMap, String key, String value) {
        if (hashMap.containsKey(key)) {
            hashMap.put(key, TranslatorsUtil.addTwoArrays(hashMap.get(key), new String[]{value}));
        } else {
            hashMap.put(key, new String[]{value});
        }
    }
}

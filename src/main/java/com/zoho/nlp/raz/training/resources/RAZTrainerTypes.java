/*
 * Merges the English, Spanish, French and Portuguese trainer-type maps into one static lookup when
 * the class loads. Loading the class also replaces the global set of property keys whose logs are
 * disabled.
 */
package com.zoho.nlp.raz.training.resources;

import com.zoho.nlp.NLPConstants;
import com.zoho.nlp.training.TrainerTypes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the trainer types of all languages, each mapped to
 * <ul>
 * <li>the path to its training params</li>
 * </ul> 
 */
public class RAZTrainerTypes implements TrainerTypes
{
    private static final HashMap<String, String> TRAINING_TOOL_NAMES_MAP;

    static 
    {
        // Providers are merged in this order, so if two languages share a key, the later
        // provider's path wins, with Portuguese last.
        TRAINING_TOOL_NAMES_MAP = new HashMap<String, String>()
                {
                    {
                        putAll(new RAZEnglishTrainerTypeProvider().getTrainerTypes());
                        putAll(new RAZSpanishTrainerTypeProvider().getTrainerTypes());
                        putAll(new RAZFrenchTrainerTypeProvider().getTrainerTypes());
                        putAll(new RAZPortugueseTrainerTypeProvider().getTrainerTypes());
                    }
                };
        // This global is replaced when the class loads rather than added to, leaving
        // DICTIONARY_THRESHOLD_PROB as the only key in it.
        Set<String> disableLogsForpropertyKeys = new HashSet<String>();
        disableLogsForpropertyKeys.add("DICTIONARY_THRESHOLD_PROB");
        NLPConstants.disableLogsForPropertyKeys = disableLogsForpropertyKeys;
    }
    
    /**
     * Returns null for a trainer type that no provider defines.
     */
    @Override
    public String getTrainerTypes(String trainerType)
    {
        if(TRAINING_TOOL_NAMES_MAP.containsKey(trainerType))
        {
            return TRAINING_TOOL_NAMES_MAP.get(trainerType);
        }
        return null;
    }
}

package com.zoho.nlp.raz.training.resources;

import java.util.Map;

/**
 * One language's training titles, each mapped to the folder that holds its training params.
 * RAZTrainerTypes merges the maps of all languages.
 */
public interface RAZTrainerTypeProvider {

    public Map<String, String> getTrainerTypes();
}

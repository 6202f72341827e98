/*
 * Process-wide static registry of supported window functions, functions by column data type and
 * visualization types, plus a flag that marks whether loading has started. Each setter writes at
 * most once: it ignores null and any call made after a value is stored, and it stores read-only
 * views. Getters return null for a category that was never set, except the per-type lookup, which
 * returns a new empty set.
 */
package com.zoho.nlp.raz.service;

import com.zoho.nlp.function.Function;
import com.zoho.nlp.raz.interpretation.VisualizationType;
import com.zoho.nlp.function.WindowFunction;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServiceConf {

    private static Set<WindowFunction> supportedWindowFunctions = null;
    private static Map<String, Set<Function>> dataTypeVSSupportedFunctions = null;
    private static Set<Function> supportedFunctions = null;
    private static Set<VisualizationType> supportedVisualizationTypes = null;
    /**
     * The loader sets this to TRUE before parsing, so it records that loading was attempted, not
     * that it succeeded.
     */
    private static Boolean serviceConfLoadStatus = Boolean.FALSE;

    public static void setServiceConfLoadStatus(Boolean serviceConfLoad) {
        ServiceConf.serviceConfLoadStatus = serviceConfLoad;
    }

    public static void setSupportedWindowFunctions(Set<WindowFunction> supportedWindowFunctions) {
        if (ServiceConf.supportedWindowFunctions == null && supportedWindowFunctions != null) {
            // unmodifiableSet is a view over the caller's set, so later changes through the
            // caller's reference still show here.
            ServiceConf.supportedWindowFunctions = Collections.unmodifiableSet(supportedWindowFunctions);
        }
    }

    public static void setSupportedFunctions(Map<String, Set<Function>> dataTypeVSSupportedFunctions) {
        if (ServiceConf.dataTypeVSSupportedFunctions == null && dataTypeVSSupportedFunctions != null) {
            // supportedFunctions becomes the union of every type's set. For example, {A,B} for one
            // type and {B,C} for another gives {A,B,C}. Unlike the other stored collections, this
            // set stays modifiable.
            if (ServiceConf.supportedFunctions == null) {
                ServiceConf.supportedFunctions = new HashSet<>();
            }
            Map<String, Set<Function>> unmodifiableFunctionsMap = new HashMap<>();
            Set<Map.Entry<String, Set<Function>>> entries = dataTypeVSSupportedFunctions.entrySet();
            Iterator<Map.Entry<String, Set<Function>>> iterator = entries.iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Set<Function>> entry = iterator.next();
                String dataType = entry.getKey();
                Set<Function> functionSet = Collections.unmodifiableSet(entry.getValue());
                unmodifiableFunctionsMap.put(dataType, functionSet);
                ServiceConf.supportedFunctions.addAll(functionSet);
            }

            ServiceConf.dataTypeVSSupportedFunctions = Collections.unmodifiableMap(unmodifiableFunctionsMap);
        }
    }

    public static void setSupportedVisualizationTypes(Set<VisualizationType> supportedVisualizationTypes) {
        if (ServiceConf.supportedVisualizationTypes == null && supportedVisualizationTypes != null) {
            ServiceConf.supportedVisualizationTypes = Collections.unmodifiableSet(supportedVisualizationTypes);
        }
    }

    public static Set<WindowFunction> getSupportedWindowFunctions() {
        return supportedWindowFunctions;
    }

    public static Set<Function> getSupportedFunctions() {
        return ServiceConf.supportedFunctions;
    }

    /**
     * An unknown or null type and an unset map all give a new empty set on each call. Callers
     * cannot tell "not configured" from "no functions".
     */
    public static Set<Function> getSupportedFunctions(String dataType) {
        if (dataType != null && ServiceConf.dataTypeVSSupportedFunctions != null && ServiceConf.dataTypeVSSupportedFunctions.containsKey(dataType)) {
            return ServiceConf.dataTypeVSSupportedFunctions.get(dataType);
        }
        return new HashSet<>();
    }

    public static Set<VisualizationType> getSupportedVisualziationTypes() {
        return ServiceConf.supportedVisualizationTypes;
    }

    public static Boolean getServiceConfLoadStatus() {
        return ServiceConf.serviceConfLoadStatus;
    }
}

package com.zoho.nlp.computationengine.helper;

import com.zoho.nlp.computationengine.configuration.CEConfiguration;
import com.zoho.nlp.computationengine.configuration.WeekConfiguration;
import com.zoho.nlp.computationengine.data.ComputationCriteria;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.ComputationMeasure;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.threadlocal.NLPThreadLocal;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds the Meta of a computation request from its measures, dimensions and filters. Null
 * columns are left out and repeated ones kept once; a request without dimensions or without
 * criteria gets null for them, so equal requests give equal metas. The configuration does not
 * change the meta: ongoing periods are left out by query filters, not by the loaded data. It names
 * the first day of the week of the request, from which the data provider groups weeks.
 */
public class MetaPreProcessor {

    public static Meta getMeta(ComputationMeasure[] measures, ComputationDimension[] dimensions, ComputationCriteria[] criteria) {
        Meta meta = new Meta();
        meta.setMeasures(nonNull(measures, ComputationMeasure.class));
        meta.setDimensions(nonNull(dimensions, ComputationDimension.class));
        meta.setCriteria(nonNull(criteria, ComputationCriteria.class));
        return meta;
    }

    public static Meta getMeta(ComputationMeasure[] measures, ComputationDimension[] dimensions, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        if (cEConfiguration != null) {
            WeekConfiguration weekConfiguration = cEConfiguration.getWeekConfiguration();
            NLPThreadLocal.setAttribute("THREADLOCAL_KEY_FIRST_DAY_OF_WEEK", weekConfiguration != null ? weekConfiguration.getFirstDayOfWeek() : null);
        }
        return getMeta(measures, dimensions, criteria);
    }

    public static Meta getMeta(ComputationMeasure[] measures, ComputationDimension dimension, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(measures, new ComputationDimension[] {dimension}, criteria, cEConfiguration);
    }

    public static Meta getMeta(ComputationMeasure[] measures, ComputationDimension dimension, ComputationDimension secondDimension, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(measures, new ComputationDimension[] {dimension, secondDimension}, criteria, cEConfiguration);
    }

    public static Meta getMeta(ComputationMeasure measure, ComputationDimension dimension, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(new ComputationMeasure[] {measure}, new ComputationDimension[] {dimension}, criteria, cEConfiguration);
    }

    public static Meta getMeta(ComputationMeasure measure, ComputationDimension dimension, ComputationDimension secondDimension, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(new ComputationMeasure[] {measure}, new ComputationDimension[] {dimension, secondDimension}, criteria, cEConfiguration);
    }

    public static Meta getMeta(ComputationMeasure measure, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(new ComputationMeasure[] {measure}, (ComputationDimension[]) null, criteria, cEConfiguration);
    }

    public static Meta getMeta(ComputationDimension dimension, ComputationCriteria[] criteria, CEConfiguration cEConfiguration) {
        return getMeta(null, new ComputationDimension[] {dimension}, criteria, cEConfiguration);
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] nonNull(T[] columns, Class<T> type) {
        if (columns == null) {
            return null;
        }
        Set<T> kept = new LinkedHashSet<>();
        for (T column : columns) {
            if (column != null) {
                kept.add(column);
            }
        }
        if (kept.isEmpty()) {
            return null;
        }
        return kept.toArray((T[]) java.lang.reflect.Array.newInstance(type, kept.size()));
    }
}

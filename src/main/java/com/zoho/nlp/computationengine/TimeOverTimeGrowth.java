/*
 * Holds per-period growth figures, keyed by a period value that toJSON formats as a date, together
 * with the raw series rows they came from, and turns them into JSON. Each map value pairs the
 * period's actual value with its growth percentage, both as strings, and a null growth means none
 * was computed. The highest and lowest growth getters share one cached scan, which reruns when the
 * cache is empty or the zero-growth choice changes. toJSON picks an ascending, descending or
 * latest-N view of the map, then emits up to limit periods that have an actual value.
 * getPrevDateValue, getStartEndDates and getFunction read dataPoints.get(0), so they need
 * setDataPoints called with a non-empty list.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.ComputationColumn;
import com.zoho.nlp.computationengine.data.ComputationDimension;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeOverTimeGrowth extends ComputationResult {
    /**
     * Maps each period key to a pair of actual value and growth percentage; the map's iteration
     * order is what getLatestNPeriodsGrowthMap and the unsorted JSON output follow.
     */
    private final Map<String, Pair<String, String>> categoryGrowthMap;
    /**
     * Series groups, each pairing its columns with row lists; only the first row list of the first
     * group is read here, and cell 0 of each row holds the period.
     */
    private List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints;
    /**
     * Cached results of findHighestAndLowestGrowth; all four are written together and stay null
     * when no category qualifies.
     */
    private String highestGrowthCategory = null;
    private Double highestGrowthRate = null;
    private String lowestGrowthCategory = null;
    private Double lowestGrowthRate = null;
    /**
     * The zero-growth setting the cached results were computed with.
     */
    private boolean includeZeroGrowth;

    public TimeOverTimeGrowth(Meta meta, OngoingDateDetails ongoingDateDetails, Map<String, Pair<String, String>> categoryGrowthMap) {
        super(meta, ongoingDateDetails);
        this.categoryGrowthMap = categoryGrowthMap;
    }

    public List<Pair<ComputationColumn[], List<List<Object[]>>>> getDataPoints() {
        return dataPoints;
    }

    public void setDataPoints(List<Pair<ComputationColumn[], List<List<Object[]>>>> dataPoints) {
        this.dataPoints = dataPoints;
    }

    public Map<String, Pair<String, String>> getCategoryGrowthMap() {
        return categoryGrowthMap;
    }

    /**
     * Walks the rows in order, remembering the previous row's period, and returns it when a row
     * matches date. For periods P1, P2, P3, asking for P2 gives P1, asking for P1 gives null, and
     * an unmatched date gives P3, the last one seen. The match uses String.equals on the raw cell,
     * so the cell must be a String with the same text.
     */
    public String getPrevDateValue(String date) {
        String prev = null;
        for (Object []dataPoints : this.dataPoints.get(0).getSecond().get(0)) {
            if (date.equals(dataPoints[0])) {
                return prev;
            } else {
                prev = String.valueOf(dataPoints[0]);
            }
        }

        return  prev;
    }

    /**
     * Takes cell 0 of the first and last rows of the first row list, so the result follows row
     * order rather than the smallest and largest values; a single row gives the same start and
     * end.
     */
    public Pair<String, String> getStartEndDates() {
        return new Pair<>(String.valueOf(dataPoints.get(0).getSecond().get(0).get(0)[0]), String.valueOf(dataPoints.get(0).getSecond().get(0).get(dataPoints.get(0).getSecond().get(0).size() - 1)[0]));
    }
    
    /**
     * Each of these four getters rescans only when its own cached field is null or the zero-growth
     * flag differs; when no category qualifies the fields stay null, so every later call scans
     * again.
     */
    public String getHighestGrowthCategory(boolean includeZeroGrowth) {
        if (this.highestGrowthCategory == null || this.includeZeroGrowth != includeZeroGrowth) {
            findHighestAndLowestGrowth(includeZeroGrowth);
        }
        return this.highestGrowthCategory;
    }
    
    public Double getHighestGrowthRate(boolean includeZeroGrowth) {
        if (this.highestGrowthRate == null || this.includeZeroGrowth != includeZeroGrowth) {
            findHighestAndLowestGrowth(includeZeroGrowth);
        }
        return this.highestGrowthRate;
    }
    
    public String getLowestGrowthCategory(boolean includeZeroGrowth) {
        if (this.lowestGrowthCategory == null || this.includeZeroGrowth != includeZeroGrowth) {
            findHighestAndLowestGrowth(includeZeroGrowth);
        }
        return this.lowestGrowthCategory;
    }
    
    public Double getLowestGrowthRate(boolean includeZeroGrowth) {
        if (this.lowestGrowthRate == null || this.includeZeroGrowth != includeZeroGrowth) {
            findHighestAndLowestGrowth(includeZeroGrowth);
        }
        return this.lowestGrowthRate;
    }
    
    /**
     * One pass over the map updates both extremes, and strict comparisons keep the first category
     * met on ties. Entries with no growth are skipped, and zero rates are skipped unless
     * includeZeroGrowth is set. Example: A=5, B=0, C=-3 gives highest A and lowest C either way;
     * if every rate is 0 and zeros are excluded, all four results are null.
     */
    private void findHighestAndLowestGrowth(boolean includeZeroGrowth) {
    	String highestGrowthCategory = null;
        Double highestGrowthRate = null;
        String lowestGrowthCategory = null;
        Double lowestGrowthRate = null;
        Set<String> categories = categoryGrowthMap.keySet();
        for (String category : categories) {
        	if (categoryGrowthMap.get(category).getSecond() != null) {
        		// Double.valueOf throws NumberFormatException on non-numeric text, which
        		// propagates to the getter's caller.
        		Double growthRate = Double.valueOf(categoryGrowthMap.get(category).getSecond());
                if ((lowestGrowthRate == null || growthRate < lowestGrowthRate) && (includeZeroGrowth || growthRate != 0)) {
                    lowestGrowthRate = growthRate;
                    lowestGrowthCategory = category;
                }
                if ((highestGrowthRate == null || growthRate > highestGrowthRate) && (includeZeroGrowth || growthRate != 0)) {
                    highestGrowthRate = growthRate;
                    highestGrowthCategory = category;
                }
        	}
        }
        // Assigned together after the loop so the cache and its flag always describe the same
        // scan.
        this.includeZeroGrowth = includeZeroGrowth;
        this.highestGrowthCategory = highestGrowthCategory;
        this.highestGrowthRate = highestGrowthRate;
        this.lowestGrowthCategory = lowestGrowthCategory;
        this.lowestGrowthRate = lowestGrowthRate;
    }
    
    @Override
    public JSONObject toJSON(Integer limit) {
        return toJSON(limit, null);
    }

    @Override
    public JSONObject toJSON(Integer limit, Sort sort) {
        JSONArray dataList = new JSONArray();
        JSONObject timeOverTimeGrowthJSON = new JSONObject();
        Map<String, Pair<String, String>> growthMap = categoryGrowthMap;
        // With a sort, the strongest or weakest growth comes first and the limit then keeps that
        // many from the front; without one, the latest-N view keeps the map's own order.
        if (sort == Sort.ASCENDING) {
            growthMap = getAscSortedCategoryGrowthMap();
        } else if (sort == Sort.DESCENDING) {
            growthMap = getDescSortedCategoryGrowthMap();
        } else {
            growthMap = getLatestNPeriodsGrowthMap(limit);
        }

        // Counts emitted periods only: entries without an actual value are skipped and do not use
        // up the limit, so limit 3 still yields three periods when enough qualifying ones remain.
        int safeCount = 1;
        for (Map.Entry<String, Pair<String, String>> entry : growthMap.entrySet()) {
            if (limit != null && safeCount > limit) {
                break;
            }
            JSONObject periodData = new JSONObject();
            String date = entry.getKey();
            Pair<String, String> growth = entry.getValue();
            if (growth.getFirst() != null) {
                // If getting the function or formatting the key throws, the raw key is written
                // under date instead of abs_date, and date_in_ms on the outer object marks the
                // output as unformatted once any period falls back.
                try {
                    periodData.put("abs_date", ComputationUtil.getFormattedDateFromMillisecond(date, getFunction()));
                    periodData.put("date_function", getFunction().toString());
                } catch (Exception e) {
                    periodData.put("date", date);
                    timeOverTimeGrowthJSON.put("date_in_ms", true);
                }
                
                periodData.put("actual_value", ComputationUtil.formatToPrecision(growth.getFirst(), 2));
                // A null growth is shown as a dash instead of a formatted number.
                if (growth.getSecond() == null) {
                    periodData.put("growth_percentage", "-");
                } else {
                    periodData.put("growth_percentage", ComputationUtil.formatToPrecision(growth.getSecond(), 2));
                }
                dataList.put(periodData);
                
                safeCount++;
            }
        }
        timeOverTimeGrowthJSON.put("time_over_time_growth", dataList);
        return timeOverTimeGrowthJSON;
    }

    /**
     * Returns the function of the first ComputationDimension among the first group's columns,
     * which decides how period keys are formatted; with no dimension it falls back to ABS_MONTH.
     */
    protected com.zoho.nlp.computationengine.data.Function getFunction() {
        for (ComputationColumn computationColumn : this.dataPoints.get(0).getFirst()) {
            if (computationColumn instanceof ComputationDimension) {
                return computationColumn.getFunction();
            }
        }

        return com.zoho.nlp.computationengine.data.Function.ABS_MONTH;
    }

    /**
     * Returns a new LinkedHashMap so the sorted order survives. If any comparison throws, for
     * example on growth text that Double.parseDouble rejects, the exception is swallowed and the
     * map is returned unsorted.
     */
    protected Map<String, Pair<String, String>> getAscSortedCategoryGrowthMap() {
        try {
            Comparator<Map.Entry<String, Pair<String, String>>> ascOrderComparator = new Comparator<Map.Entry<String, Pair<String, String>>>() {
                @Override
                public int compare(Map.Entry<String, Pair<String, String>> growthEntry1,
                                   Map.Entry<String, Pair<String, String>> growthEntry2) {
                    if (growthEntry1.getValue().getSecond() != null && growthEntry2.getValue().getSecond() != null) {
                        Double growthRate1 = Double.parseDouble(growthEntry1.getValue().getSecond());
                        Double growthRate2 = Double.parseDouble(growthEntry2.getValue().getSecond());

                        // Example: 4.5 against 12 gives a negative result, so 4.5 comes first.
                        return growthRate1.compareTo(growthRate2);
                    }

                    // A null growth, as the first period's, sorts last.
                    return Boolean.compare(growthEntry1.getValue().getSecond() == null, growthEntry2.getValue().getSecond() == null);
                }
            };

            // The merge function never runs because the keys come from a map and are unique; it is
            // there only so the LinkedHashMap supplier can be passed.
            return categoryGrowthMap.entrySet()
                    .stream()
                    .sorted(ascOrderComparator).
                            collect(Collectors.toMap(
                                    Map.Entry::getKey,
                                    Map.Entry::getValue,
                                    (e1, e2) -> e1,
                                    LinkedHashMap::new));
        } catch (Exception e) {

        }

        return categoryGrowthMap;
    }

    /**
     * Mirrors the ascending version with the compareTo operands swapped, so the largest growth
     * comes first while null growths still sort last; the same fallback to the unsorted map
     * applies.
     */
    protected Map<String, Pair<String, String>> getDescSortedCategoryGrowthMap() {
        try {
            Comparator<Map.Entry<String, Pair<String, String>>> descOrderComparator = new Comparator<Map.Entry<String, Pair<String, String>>>() {
                @Override
                public int compare(Map.Entry<String, Pair<String, String>> growthEntry1,
                                   Map.Entry<String, Pair<String, String>> growthEntry2) {
                    if (growthEntry1.getValue().getSecond() != null && growthEntry2.getValue().getSecond() != null) {
                        Double growthRate1 = Double.parseDouble(growthEntry1.getValue().getSecond());
                        Double growthRate2 = Double.parseDouble(growthEntry2.getValue().getSecond());

                        return growthRate2.compareTo(growthRate1);
                    }

                    // A null growth, as the first period's, sorts last.
                    return Boolean.compare(growthEntry1.getValue().getSecond() == null, growthEntry2.getValue().getSecond() == null);
                }
            };

            return categoryGrowthMap.entrySet()
                    .stream()
                    .sorted(descOrderComparator).
                            collect(Collectors.toMap(
                                    Map.Entry::getKey,
                                    Map.Entry::getValue,
                                    (e1, e2) -> e1,
                                    LinkedHashMap::new));
        } catch (Exception e) {

        }

        return categoryGrowthMap;
    }

    /**
     * Keeps the last limit entries in the map's iteration order. Example: 12 entries and limit 3
     * give startIndex 9, keeping the entries at positions 9, 10 and 11; a limit of 20 gives
     * startIndex 0 and keeps all of them.
     */
    protected Map<String, Pair<String, String>> getLatestNPeriodsGrowthMap(Integer limit) {
        if (limit != null && limit > 0) {
            LinkedHashMap<String, Pair<String, String>> latestNPeriodsGrowthMap = new LinkedHashMap<>();
            
            int startIndex = Math.max(0, categoryGrowthMap.size() - limit);
            
            int safeCount = 0;
            
            for (Map.Entry<String, Pair<String, String>> entry : categoryGrowthMap.entrySet()) {
            	// The post-increment compares the entry's zero-based position before counting it.
            	if (safeCount++ >= startIndex) {
            		latestNPeriodsGrowthMap.put(entry.getKey(), entry.getValue());
            	}
            }
            return latestNPeriodsGrowthMap;
        }

        // A null, zero or negative limit returns a copy of every entry.
        return new LinkedHashMap<>(categoryGrowthMap);
    }
}

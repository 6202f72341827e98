/*
 * Holds each category's contribution as a pair of strings, actual value first and percentage
 * second, plus the overall total. It reports the highest and lowest contributors or renders the
 * pairs as JSON. The strings are parsed with Double.parseDouble when finding extremes or sorting
 * ascending, so they must be numeric. When isPeriodConcentration is true and a dateFunction is
 * set, category keys are read as millisecond timestamps and formatted as dates in the output. Both
 * setters must be called before toJSON for this to take effect.
 */
package com.zoho.nlp.computationengine;

import com.zoho.nlp.computationengine.Finder.ComputationUtil;
import com.zoho.nlp.computationengine.data.Function;
import com.zoho.nlp.computationengine.data.Meta;
import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.computationengine.dataprocessor.util.Sort;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class CategoryConcentration extends ComputationResult {

    private final String totalSum;
    /**
     * Keyed by category, and each value is (actual value, percentage) as strings. For any sort
     * other than ASCENDING, its iteration order is the output order.
     */
    private Map<String, Pair<String, String>> concentrationMap;
    private boolean isPeriodConcentration = false;
   
    private Function dateFunction = null;

    public CategoryConcentration(Meta meta, OngoingDateDetails ongoingDateDetails, String totalSum, Map<String, Pair<String, String>> concentrationMap) {
        super(meta, ongoingDateDetails);
        this.totalSum = totalSum;
        this.concentrationMap = concentrationMap;
    }


    public String getTotalSum() {
        return this.totalSum;
    }

    public Map<String, Pair<String, String>> getConcentrationMap() {
        return this.concentrationMap;
    }

    public void setPeriodConcentration(boolean isPeriodConcentration) {
        this.isPeriodConcentration = isPeriodConcentration;
    }

    public boolean isPeriodConcentration() {
        return this.isPeriodConcentration;
    }

    public Function getDateFunction() {
        return dateFunction;
    }

    public void setDateFunction(Function dateFunction) {
        this.dateFunction = dateFunction;
    }

    /**
     * A linear scan that keeps the entry with the largest percentage, and the strict comparison
     * keeps the first entry seen on a tie. Example: {A=(50,25), B=(150,75)} gives (B, ("150.0",
     * "75.0")), with the values rebuilt from Double. A null or empty map gives (null, ("null",
     * "null")).
     */
    public Pair<String, Pair<String, String>> getHighestContributorCategory() {
        String category = null;
        Double percentageValue = null;
        Double actualValue = null;

        if (concentrationMap != null) {
            for (Map.Entry<String, Pair<String, String>> map : concentrationMap.entrySet()) {
                if (percentageValue == null || percentageValue < Double.parseDouble(map.getValue().getSecond())) {
                    percentageValue = Double.parseDouble(map.getValue().getSecond());
                    actualValue = Double.parseDouble(map.getValue().getFirst());
                    category = map.getKey();
                }
            }
        }
        return new Pair<>(category,
                new Pair<>(String.valueOf(actualValue), String.valueOf(percentageValue)));
    }

    /**
     * Mirrors getHighestContributorCategory with the comparison reversed, and a tie again keeps
     * the first entry in iteration order.
     */
    public Pair<String, Pair<String, String>> getLowestContributorCategory() {
        String category = null;
        Double percentageValue = null;
        Double actualValue = null;
        if (concentrationMap != null) {
            for (Map.Entry<String, Pair<String, String>> map : concentrationMap.entrySet()) {
                if (percentageValue == null || Double.parseDouble(map.getValue().getSecond()) < percentageValue) {
                    percentageValue = Double.parseDouble(map.getValue().getSecond());
                    actualValue = Double.parseDouble(map.getValue().getFirst());
                    category = map.getKey();
                }
            }
        }
        return new Pair<>(category,
                new Pair<>(String.valueOf(actualValue), String.valueOf(percentageValue)));
    }

    @Override
    public JSONObject toJSON(Integer limit){
    	return toJSON(limit , Sort.DESCENDING);
    }
    
    /**
     * Only ASCENDING reorders, by actual value, while DESCENDING or null keeps the map's own
     * order. The count starts at 1 and the loop stops once it passes limit. So limit 2 emits the
     * first two non-null categories, limit 0 emits none, and null emits all. Null keys are skipped
     * and not counted.
     */
    @Override
    public JSONObject toJSON(Integer limit, Sort sort)
    {
        if(concentrationMap != null)
        {
        	Map<String, Pair<String, String>> sortedConcentrationMap = sort  == Sort.ASCENDING ? sortByTotalValueAscending(concentrationMap) : concentrationMap;
        	
            JSONObject contributionJSON = new JSONObject();
            int safeCount = 1;

            String[] categories = sortedConcentrationMap.keySet().toArray(new String[0]);
            for (String category : categories) {
                if (category != null) {
                    if(limit != null && safeCount > limit)
                    {
                        break;
                    }

                    Pair<String, String> pair = sortedConcentrationMap.get(category);
                    JSONObject categoryJSON = new JSONObject();

                    categoryJSON.put("actualValue", ComputationUtil.formatToPrecision(pair.getFirst(), 2));
                    categoryJSON.put("percentageValue", ComputationUtil.formatToPrecision(pair.getSecond(), 2));


                    // A period category is a millisecond string turned into a date label. Two
                    // periods that format to the same label overwrite each other in
                    // contributionJSON.
                    String formattedCategory = isPeriodConcentration && dateFunction != null ? ComputationUtil.getFormattedDateFromMillisecond(category, dateFunction) : category;
                    contributionJSON.put(formattedCategory, categoryJSON);

                    safeCount++;
                }
            }

            JSONObject categoryConcentrationJSON = new JSONObject();
            categoryConcentrationJSON.put("contribution", contributionJSON);

            return categoryConcentrationJSON;
        }
        return null;
    }
    
    
    /**
     * Collects into a LinkedHashMap so the sorted order survives, and the merge function never
     * runs because the keys come from a map. If any actual value fails to parse, the original map
     * comes back unsorted.
     */
    private Map<String, Pair<String, String>> sortByTotalValueAscending(Map<String, Pair<String, String>> concentrationMap)
    {
    	try{
	        return concentrationMap.entrySet()
	                				.stream()
	                				.sorted(Comparator.comparingDouble(e -> Double.parseDouble(e.getValue().getFirst())))
	                				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));
        }catch(Exception e)
        {
        	return concentrationMap;
        }
    }
}

/*
 * Accumulates the contributors to a measure total, in the order they are added, while keeping a
 * running sum of their concentration percentages. Each time the running sum first lands in one of
 * three ranges (25 to 50, 50 to 75, 75 to 100), a snapshot of all contributors so far, ordered by
 * percentage, is stored under that range's lower bound. The three getters return those snapshots,
 * or null if the sum never landed in a range. Callers are expected to add values largest first so
 * each snapshot holds the top contributors.
 */
package com.zoho.nlp.insights.concentration;

import com.zoho.nlp.dataholder.Pair;
import com.zoho.nlp.genericnumber.Numeric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Concentration {

    private Numeric totalMeaVal;
    private List<ConcentrationValue> concentrationValues;
    private Double totalConcentration;
    private Integer totalConcentrationVals;
    /**
     * Keys are 25, 50 and 75; each Pair holds the running total when the snapshot was taken and
     * the contributors ordered by percentage.
     */
    private Map<Double, Pair<Double, TreeMap<Double, ConcentrationValue>>> bucketVSConcentrationIndeces;

    public Concentration(Numeric totalMeaVal) {
        this.totalMeaVal = totalMeaVal;
        concentrationValues = new ArrayList<>();
        totalConcentration = 0D;
        totalConcentrationVals = 0;
        bucketVSConcentrationIndeces = new TreeMap<>();
    }

    /**
     * Example: adding 30, 15 and 20 gives totals 30, 45 and 65; 30 creates the 25 snapshot with
     * one entry, 45 changes nothing since 25 exists, and 65 creates the 50 snapshot with three
     * entries.
     */
    public void addConcentration(ConcentrationValue concentrationVal) {
        concentrationValues.add(concentrationVal);
        totalConcentration += concentrationVal.getConcentrationPct();
        totalConcentrationVals++;
        // Bounds overlap, so a total of exactly 50 or 75 takes the lower branch: it fills the
        // lower bucket if missing and otherwise records nothing. A total that jumps past a whole
        // range, such as 20 to 55, never creates that range's snapshot, and totals below 25 or
        // above 100 create none.
        if (totalConcentration >= 25 && totalConcentration <= 50) {
            if (!bucketVSConcentrationIndeces.containsKey(25D)) {
                //TODO Check whether to use total or the inclusive
                TreeMap<Double, ConcentrationValue> orderedConcentrations = getOrderedConcentrations(concentrationValues);
                Pair<Double, TreeMap<Double, ConcentrationValue>> twentyFiveBucketPair = new Pair<>(totalConcentration, orderedConcentrations);
                bucketVSConcentrationIndeces.put(25D, twentyFiveBucketPair);
            }
        } else if (totalConcentration >= 50 && totalConcentration <= 75) {
            if (!bucketVSConcentrationIndeces.containsKey(50D)) {
                //TODO Check whether to use total or the inclusive
                TreeMap<Double, ConcentrationValue> orderedConcentrations = getOrderedConcentrations(concentrationValues);
                Pair<Double, TreeMap<Double, ConcentrationValue>> fiftyBucketPair = new Pair<>(totalConcentration, orderedConcentrations);
                bucketVSConcentrationIndeces.put(50D, fiftyBucketPair);
            }
        } else if (totalConcentration >= 75 && totalConcentration <= 100) {
            if (!bucketVSConcentrationIndeces.containsKey(75D)) {
                //TODO Check whether to use total or the inclusive
                TreeMap<Double, ConcentrationValue> orderedConcentrations = getOrderedConcentrations(concentrationValues);
                Pair<Double, TreeMap<Double, ConcentrationValue>> seventyFiveBucketPair = new Pair<>(totalConcentration, orderedConcentrations);
                bucketVSConcentrationIndeces.put(75D, seventyFiveBucketPair);
            }
        }
    }

    public Pair<Double, TreeMap<Double, ConcentrationValue>> getFirstTwentyFivePercentContributors() {
        return bucketVSConcentrationIndeces.get(25D);
    }

    public Pair<Double, TreeMap<Double, ConcentrationValue>> getFirstFiftyPercentContributors() {
        return bucketVSConcentrationIndeces.get(50D);
    }

    public Pair<Double, TreeMap<Double, ConcentrationValue>> getFirstSeventyFivePercentContributors() {
        return bucketVSConcentrationIndeces.get(75D);
    }

    public Numeric getTotalMeaVal() {
        return totalMeaVal;
    }

    /**
     * Keys by percentage in ascending order, so contributors with equal percentages overwrite each
     * other and the later one wins; the map can hold fewer entries than the list. The map is new,
     * but its values are the same ConcentrationValue objects.
     */
    private TreeMap<Double, ConcentrationValue> getOrderedConcentrations(List<ConcentrationValue> concentrationValues) {
        TreeMap<Double, ConcentrationValue> orderedConMap = new TreeMap<>();
        for (ConcentrationValue concentrationValue : concentrationValues) {
            orderedConMap.put(concentrationValue.getConcentrationPct(), concentrationValue);
        }
        return orderedConMap;
    }

    /**
     * Returns the live list itself, so later addConcentration calls show up in a list already
     * handed out.
     */
    public List<ConcentrationValue> getTopConcentratedVals() {
        return concentrationValues;
    }

    public Double getTotalConcentration() {
        return totalConcentration;
    }

    /**
     * Counts every addConcentration call, which equals the size of the contributor list.
     */
    public Integer getTotalConcentrationVals() {
        return totalConcentrationVals;
    }

}

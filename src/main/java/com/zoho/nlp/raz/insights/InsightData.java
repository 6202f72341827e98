/*
 * Collects insight results for one measure column against a primary dimension column and,
 * optionally, a secondary one. The constructor picks a date or non-date Insight for the primary
 * column. updateInsightSubGrp keeps one further Insight per primary dimension value, made on first
 * use, and feeds it each secondary key and measure value so it tracks peak and dip within that
 * group.
 */
package com.zoho.nlp.raz.insights;

import com.zoho.nlp.genericnumber.Numeric;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.raz.util.RAZUtil;

import java.util.HashMap;
import java.util.Map;

public class InsightData {

    private InsightColumn measureCol;
    private InsightColumn dimensionCol;
    private InsightColumn secondaryDimCol;

    private Insight primaryInsight;

    private Map<String, Insight> secondaryInsight;

    /**
     * dimensionCol must not be null, since its column type is read straight away.
     */
    public InsightData(InsightColumn measureCol, InsightColumn dimensionCol) {
        this.measureCol = measureCol;
        this.dimensionCol = dimensionCol;
        secondaryInsight = new HashMap<String, Insight>();
        ColumnType columnType = dimensionCol.getColumnType();
        // A null column type, or one RAZUtil.isEntityTypeDate rejects, gives the non-date insight.
        if (columnType != null && RAZUtil.isEntityTypeDate(columnType)) {
            primaryInsight = new DateInsight();
        } else {
            primaryInsight = new NonDateInsight();
        }
    }

    public InsightData(InsightColumn measureCol, InsightColumn dimensionCol, InsightColumn secondaryDimCol) {
        // Runs the two-argument constructor first, so the primary insight is chosen the same way.
        this(measureCol, dimensionCol);
        this.secondaryDimCol = secondaryDimCol;
    }

    public void setPrimaryInsight(Insight primaryInsight) {
        this.primaryInsight = primaryInsight;
    }

    public void updateSecondaryInsight(String key, Insight secondaryInsight) {
        this.secondaryInsight.put(key, secondaryInsight);
    }

    public void setSecondaryInsight(Map<String, Insight> secondaryInsight) {
        this.secondaryInsight = secondaryInsight;
    }

    public void updateInsightSubGrp(String primaryDimVal, String secondaryDimKey, Numeric measureValue, Integer dimLevelIndex) {
        // Does nothing unless a secondary column was given, which only the three-argument
        // constructor does.
        if (dimensionCol != null && secondaryDimCol != null) {
            ColumnType secondaryColType = secondaryDimCol.getColumnType();
            Insight secondaryInsight = null;
            if (this.secondaryInsight.containsKey(primaryDimVal)) {
                secondaryInsight = this.secondaryInsight.get(primaryDimVal);
            } else {
                // Unlike the primary column, the secondary one counts as a date only when its type
                // equals ColumnType.DATE.
                if (secondaryColType != null && secondaryColType == ColumnType.DATE) {
                    secondaryInsight = new DateInsight();
                } else {
                    secondaryInsight = new NonDateInsight();
                }
                // Created once per primary value, e.g. rows (East, Jan, 5) and (East, Feb, 8) both
                // reach the same East insight.
                secondaryInsight.setPrimaryDimVal(primaryDimVal);
                this.secondaryInsight.put(primaryDimVal, secondaryInsight);
            }
            secondaryInsight.udpatePeakDipVal(secondaryDimKey, measureValue);
        }
    }

    public Insight getPrimaryInsight() {
        return primaryInsight;
    }

    public Map<String, Insight> getSecondaryInsights() {
        return secondaryInsight;
    }

    public Insight getSecondaryInsight(String key) {
        // Also guards against a null map passed to setSecondaryInsight; a missing key gives null.
        if (secondaryInsight != null && secondaryInsight.containsKey(key)) {
            return secondaryInsight.get(key);
        }
        return null;
    }

}

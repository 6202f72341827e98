/*
 * Groups one parent meta with lists of child metas and formula metas that callers add one at a
 * time. The array getters copy the lists into new arrays on each call, so changes to a returned
 * array do not reach the lists. The narration view merges the parent's measures with the main
 * measure of each formula meta, dropping duplicates, and reuses the parent's dimensions and
 * criteria.
 */
package com.zoho.nlp.insights.db.meta;

import com.zoho.nlp.insights.dataholder.InsightMeasure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

public class InsightPCMeta {
    private InsightParentMeta insightParentMeta;
    private List<InsightChildMeta> insightChildMetaList;
    private List<InsightFormulaMeta> insightFormulaMetaList;

    /**
     * Both lists start empty; the parent meta is kept as given.
     */
    public InsightPCMeta(InsightParentMeta insightParentMeta) {
        this.insightParentMeta = insightParentMeta;
        this.insightChildMetaList = new ArrayList();
        this.insightFormulaMetaList = new ArrayList();
    }

    public void addChildMeta(InsightChildMeta childMeta) {
        insightChildMetaList.add(childMeta);
    }

    public void addFormulaMeta(InsightFormulaMeta formulaMeta) {
        insightFormulaMetaList.add(formulaMeta);
    }

    public InsightParentMeta getInsightParentMeta() {
        return insightParentMeta;
    }

    public InsightChildMeta[] getInsightChildrentMeta() {
        return insightChildMetaList.toArray(new InsightChildMeta[insightChildMetaList.size()]);
    }

    public InsightFormulaMeta[] getInsightFormulaMetas() {
        return insightFormulaMetaList.toArray(new InsightFormulaMeta[insightFormulaMetaList.size()]);
    }

    public InsightQueryNarrationMeta getInsightQueryNarrationMeta() {
        InsightQueryNarrationMeta iqnm = new InsightQueryNarrationMeta();
        // Insertion order is kept and repeats are dropped: parent measures [A, B] plus formula
        // main measures [B, C] give [A, B, C].
        LinkedHashSet<InsightMeasure> narratedMeasures = new LinkedHashSet();
        narratedMeasures.addAll(Arrays.asList(insightParentMeta.getMeasures()));
        for(InsightFormulaMeta insightFormulaMeta : insightFormulaMetaList) {
            narratedMeasures.add(insightFormulaMeta.getMainMeasure());
        }
        iqnm.setMeasures(narratedMeasures.toArray(new InsightMeasure[narratedMeasures.size()]));
        // Dimensions and criteria come from the parent alone; child and formula metas add only
        // measures to the narration.
        iqnm.setDimensions(insightParentMeta.getDimensions());
        iqnm.setCriteria(insightParentMeta.getCriteria());
        return iqnm;
    }
}

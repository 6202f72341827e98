package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.conversation.util.QDEntityReplacer;
import com.zoho.nlp.raz.conversation.util.QDModifier;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import opennlp.tools.util.Span;

/**
 * Merges the measures of a follow-up query into the previous query's details.
 */
public class MeasureHandler extends QDEntityHandler{
    
    public RAZQueryDetails processMeasure(RAZQueryDetails pqd, RAZQueryDetails cqd) {
        List<QDMeasure> prevMeasures = RAZConvUtil.toList(pqd.getMeasures());
        List<QDMeasure> currMeasures = RAZConvUtil.toList(cqd.getMeasures());
        
        // New measures are inserted at the end of the first measure span found in the previous
        // query's NER tags.
        QDEntityAdder adder = new QDEntityAdder(pqd, RAZConvUtil.getFirstMeasureSpan(pqd.getNERTags()).getEnd());
        addEntities(prevMeasures, currMeasures, adder);
        removeEntities(prevMeasures, currMeasures, new QDEntityRemover(pqd));
        
        if(currMeasures != null && currMeasures.size() > 0) {
            replaceEntities(pqd, prevMeasures, currMeasures);
        }
        
        return pqd;
    }
    
    @Override
    protected void replaceEntities(QueryDetails qd, List<? extends QDEntityInfo> prevMeasures, List<? extends QDEntityInfo> currMeasures) {
        super.replaceEntities(qd, prevMeasures, currMeasures);
        
        // Leftover previous and current measures are handed together to the array form of replace.
        if(currMeasures.size() > 0) {
            replace(qd, prevMeasures.toArray(new QDEntityInfo[prevMeasures.size()]), currMeasures.toArray(new QDEntityInfo[currMeasures.size()]));
        }
    }
    
    @Override
    protected void addEntities(List<? extends QDEntityInfo> prevEntities, List<? extends QDEntityInfo> currEntities, QDEntityAdder adder) {
        List<QDEntityInfo> entitiesToAdd =  getEntities(currEntities,Action.ADD);
        
        // Matching uses the removal rule, so a current measure that already exists in the previous
        // query counts as matched and is not added again.
        Map<List<QDEntityInfo>, QDEntityInfo[]> entriesToAddMap = getMatchingEntites(prevEntities, entitiesToAdd, this::isEntitiesEqualToRemove);
        
        entriesToAddMap.forEach( (key, val) -> {
            QDEntityInfo[] keyelements = new QDEntityInfo[key.size()];
            
            // matching measures are dropped from both lists so they are neither added nor replaced
            if(keyelements.length > 0) {
                currEntities.removeAll(key);
                prevEntities.removeAll( Arrays.asList(val));
            }
        });
        
        super.addEntities(prevEntities, currEntities, adder);
    }
    
    @Override
    protected Boolean isEntitiesEqualToRemove(QDEntityInfo prevEntity, QDEntityInfo currEntity) {
        // Two measures match unless both have tokens that differ. After that, function tokens
        // decide, then window function tokens. A missing token array on either side skips the
        // token comparison.
        QDMeasure prevMeasure = (QDMeasure)prevEntity;
        QDMeasure currMeasure = (QDMeasure)currEntity;
        
        String[] prevTokens = prevEntity.getTokens(), currTokens = currEntity.getTokens();
        String[][] prevFnTokens = RAZConvUtil.getStandardizedTokens(prevMeasure.getFunctionTokens());
        String[][] currFnTokens = RAZConvUtil.getStandardizedTokens(currMeasure.getFunctionTokens());
        String[][] prevWFnTokens = RAZConvUtil.getStandardizedTokens(prevMeasure.getWindowFunctionTokens());
        String[][] currWFnTokens = RAZConvUtil.getStandardizedTokens(currMeasure.getWindowFunctionTokens());
        
        if(Objects.nonNull(prevTokens) && Objects.nonNull(currTokens) && !Arrays.equals(prevTokens, currTokens)) {
            // if both have tokens, and they are not equal, then return as false
            return false;
        }else if(Objects.nonNull(currFnTokens)) {
            // Default aggregate token is "total"
            String[][] defaultFnTkn = {{RAZConvUtil.getStandardizedToken("total")}};

            // If the current measure contains only the default function token, and 
            // the previous measure doesn't contain any function token, then they are treated as equal
            if(Arrays.deepEquals(currFnTokens, defaultFnTkn) && Objects.isNull(prevFnTokens)){
                return true;
            } else {// Else the two function tokens should be the same
                return Arrays.deepEquals(prevFnTokens, currFnTokens);
            }
        } else if(Objects.nonNull(currWFnTokens)) {
            // The two window function tokens should be the same
            return Arrays.deepEquals(prevWFnTokens, currWFnTokens);
        }
        // The current measure has no function or window function tokens, so it matches the
        // previous one whatever functions that one carries.
        return true;
    }
    
    /**
     * Writes the function of a measure asked without one into the query, one token right after
     * the measure, as the dimension's default date function is written after the dimension: with
     * "total", tokens [sales, by, region] become [sales, total, by, region]. The measure gets the
     * token as its function.
     */
    public static void applyDefaultFunction(QDMeasure measure, RAZQueryDetails qd, String function) {
        String[][] functionTokens = { { function } };
        QDEntityAdder adder = new QDEntityAdder(qd, measure.getSpan().getEnd());
        adder.addSpans(new Span[] { new Span(0, 1, "function") }, functionTokens, measure::setFunctionSpans);
        measure.setFunctionTokens(functionTokens, measure.getFunctionSpans());
    }

    @Override
    public int add(QDEntityInfo entity, QDEntityAdder adder) {
        QDMeasure measure = (QDMeasure) entity;
        // Function spans go in before the main span that super.add places.
        adder.addSpans(measure.getFunctionSpans(), measure.getFunctionTokens(), measure::setFunctionSpans);
        return super.add(measure, adder);
    }
    
    @Override
    public void remove(QDEntityInfo entity, QDEntityRemover remover) {
        QDMeasure measure = (QDMeasure) entity;
        // Function spans are dropped before the main span.
        remover.removeSpans(measure.getFunctionSpans());
        super.remove(measure, remover);
    }
    
    @Override
    public void replace(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
        QDMeasure prevQDMeasure = (QDMeasure)prevEntity;
        QDMeasure currQDMeasure = (QDMeasure)currEntity;
        QDEntityReplacer replacer = new QDEntityReplacer(qd, prevQDMeasure, currQDMeasure);
        
        // Function and window function tokens and spans are both carried over before the main span
        // is handled.
        replacer.replaceSpansAndTokens(QDMeasure::getFunctionTokens, QDMeasure::getFunctionSpans, currQDMeasure::setFunctionTokens, currQDMeasure::setFunctionSpans);
        replacer.replaceSpansAndTokens(QDMeasure::getWindowFunctionTokens, QDMeasure::getWindowFunctionSpans, currQDMeasure::setWindowFunctionTokens, currQDMeasure::setWindowFunctionSpans);
        
        // if SortTokens is empty, then replace it with prev SortTokens
        if(RAZConvUtil.isEmpty(currQDMeasure.getSortTokens())) {
            currQDMeasure.setSortTokens(prevQDMeasure.getSortTokens());
        }
        
        // If the current measure has no span or no tokens, keep the previous span and tokens
        if(currQDMeasure.getSpan() == null || RAZConvUtil.isEmpty(currQDMeasure.getTokens())) {
            // Span and tokens are copied as a pair, so the current measure never keeps its own
            // tokens under the previous span.
            currEntity.setSpan(prevEntity.getSpan());
            currEntity.setTokens(prevEntity.getTokens());
        }
        // Runs last so it sees the sort tokens, span and tokens settled above.
        super.replace(qd, prevEntity, currEntity);
    }
    
    public static void modifySpans(RAZQueryDetails qd, QDModifier qDModifier) {
        for (QDMeasure measure : qd.getMeasures()) {
            // Unlike dimensions, the main span is always passed, with no check on span or tokens.
            qDModifier.modifySpan(measure.getSpan(), measure::setSpan);
            qDModifier.modifySpans(measure.getFunctionSpans(), measure::setFunctionSpans);
        }
    }
}

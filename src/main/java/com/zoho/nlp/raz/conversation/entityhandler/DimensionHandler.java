/*
 * Merges a follow-up query's dimensions into the previous query's details, which are changed in
 * place and returned. Date dimensions are split off and handled first at their own insertion
 * point; the remaining dimensions are then added, removed and replaced, in that order. Each step
 * works through adder, remover or replacer objects bound to the previous query details. Function
 * spans and tokens are carried alongside the main span and tokens in add, remove and replace.
 * Dimensions match on their tokens, or on stemmed function tokens when neither has tokens.
 */
package com.zoho.nlp.raz.conversation.entityhandler;

import com.zoho.nlp.conversation.Action;
import com.zoho.nlp.raz.conversation.data.ConversationThreadLocal;
import com.zoho.nlp.raz.conversation.util.RAZConvUtil;
import com.zoho.nlp.raz.conversation.util.QDEntityAdder;
import com.zoho.nlp.raz.conversation.util.QDEntityRemover;
import com.zoho.nlp.raz.conversation.util.QDEntityReplacer;
import com.zoho.nlp.raz.conversation.util.QDModifier;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import opennlp.tools.util.Span;

public class DimensionHandler extends QDEntityHandler {
    
    /**
     * Only pqd is changed; cqd just supplies the current dimensions.
     */
    public RAZQueryDetails processDimension(RAZQueryDetails pqd, RAZQueryDetails cqd) {
        List<QDEntityInfo> prevEntities= RAZConvUtil.toList(pqd.getDimensions());
        List<QDEntityInfo> currEntities = RAZConvUtil.toList(cqd.getDimensions());
        // By default, added dimensions go after the last token of the previous sentence: with 5
        // tokens the index is 5, and without tokenization it is 0.
        int index = pqd.getSentence().getTokensAfterTokenization() != null ? pqd.getSentence().getTokensAfterTokenization().length : 0;
        // This must run first, because it strips date dimensions from both lists, so the steps
        // below see only non-date dimensions.
        handleDateDimensions(pqd, prevEntities, currEntities, index);
        addEntities(prevEntities, currEntities, new QDEntityAdder(pqd, index));
        removeEntities(prevEntities, currEntities, new QDEntityRemover(pqd));
        
        // Replacement runs only when current dimensions are still left after the add and remove
        // steps.
        if(currEntities != null && currEntities.size() > 0) {
            replaceEntities(pqd, prevEntities, currEntities);
        }
        
        return pqd;
    }
    
    @Override
    protected void addEntities(List<? extends QDEntityInfo> prevEntities, List<? extends QDEntityInfo> currEntities, QDEntityAdder adder) {
        List<QDEntityInfo> entitiesToAdd =  getEntities(currEntities,Action.ADD);
        
        for(QDEntityInfo entity : entitiesToAdd)
        {
            // Entities already in the conversation that match the new entity's tokens are removed
            // from the query if their priority is strictly lower, so the new entity displaces
            // them.
            QDEntityInfo []matchedImplicitEntities = ConversationThreadLocal.getUserConversation().getMatchingEntityInfo(entity.getTokens());
            
            if( matchedImplicitEntities != null)
            {
                int actualEntityPriority = getPriorityValue(entity);
                for(QDEntityInfo matchedEntity : matchedImplicitEntities)
                {
                    int matchedEntityPriority = getPriorityValue(matchedEntity);
                    
                    // A matched entity with equal or higher priority stays in the query.
                    if(matchedEntityPriority < actualEntityPriority)
                    {
                        getQDEntityHandler(matchedEntity).remove(matchedEntity, new QDEntityRemover(adder.getQueryDetails()));
                    }
                }
            }
        }
        
        // entities to add that match previous ones are replaced instead of added
        Map<List<QDEntityInfo>,QDEntityInfo[]> entriesToAddMap = getMatchingEntites(prevEntities, entitiesToAdd, this::isEntitiesEqualToAdd);
        
        // Each key groups current entities to add that match the previous entities in val. Those
        // entities are replaced rather than added, then dropped from all three lists so the
        // inherited addEntities does not add or match them again.
        entriesToAddMap.forEach( (key, val) -> {
            QDEntityInfo[] keyelements = new QDEntityInfo[key.size()];
            replace(adder.getQueryDetails(), val, key.toArray(keyelements));
            prevEntities.removeAll( Arrays.asList(val));
            currEntities.removeAll(key);
            entitiesToAdd.removeAll(key);
        });
        
        super.addEntities(prevEntities, currEntities, adder);
    }
    
    @Override
    protected void replaceEntities(QueryDetails qd, List<? extends QDEntityInfo> prevDimensions, List<? extends QDEntityInfo> currDimensions) {
        // After the inherited pass, whatever remains in both lists goes to the array form of
        // replace.
        super.replaceEntities(qd, prevDimensions, currDimensions);
        
        if(currDimensions.size() > 0) {
            replace(qd, prevDimensions.toArray(new QDEntityInfo[prevDimensions.size()]), currDimensions.toArray(new QDEntityInfo[currDimensions.size()]));
        }
        
    }

    /**
     * A dimension's main span is modified only when both its span and tokens are set; its function
     * span is always passed to the modifier.
     */
    public static void modifySpans(RAZQueryDetails qd, QDModifier qDModifier) {
        for (QDDimension dimension : qd.getDimensions()) {
            if(dimension.getSpan() != null && dimension.getTokens() != null) {
                qDModifier.modifySpan(dimension.getSpan(), dimension::setSpan);
            }
            qDModifier.modifySpan(dimension.getFunctionSpan(), dimension::setFunctionSpan);
        }
    }
    
    @Override
    public int add(QDEntityInfo entity, QDEntityAdder adder) {
        QDDimension dimension = (QDDimension) entity;
        // The function span is inserted before the inherited add handles the main span, and the
        // inherited add's result is returned.
        adder.addSpan(dimension.getFunctionSpan(), dimension.getFunctionTokens(), dimension::setFunctionSpan);
        return super.add(entity, adder);
    }
    
    @Override
    public void remove(QDEntityInfo entity, QDEntityRemover remover) {
        QDDimension dimension = (QDDimension) entity;
        // The function span is removed before the inherited remove handles the main span.
        remover.removeSpan(dimension.getFunctionSpan());
        super.remove(dimension, remover);
    }
    
    @Override
    public void replace(QueryDetails qd, QDEntityInfo prevEntity, QDEntityInfo currEntity) {
    	QDDimension prevDimension = (QDDimension) prevEntity;
    	QDDimension currDimension = (QDDimension) currEntity;
    	QDEntityReplacer replacer = new QDEntityReplacer(qd, prevDimension, currDimension);
    	
    	// Function tokens and span are replaced first, before the sort-token and span fallbacks
    	// below.
    	replacer.replaceSpanAndToken(QDDimension::getFunctionTokens, QDDimension::getFunctionSpan, currDimension::setFunctionSpan);
    	
    	// if SortTokens is empty, then replace it with prev SortTokens
    	if(RAZConvUtil.isEmpty(currDimension.getSortTokens())) {
    		currDimension.setSortTokens(prevDimension.getSortTokens());
    	}
    	
        // If the current dimension has no span or no tokens, keep the previous span and tokens
    	if(currDimension.getSpan() == null || RAZConvUtil.isEmpty(currDimension.getTokens())) {
    		// Span and tokens are copied together, so the current dimension never pairs the
    		// previous span with its own tokens.
    		currEntity.setSpan(prevEntity.getSpan());
			currEntity.setTokens(prevEntity.getTokens());
    	}
    	
    	super.replace(qd, prevEntity, currEntity);
    }
    
    @Override
    protected Boolean isEntitiesEqualToReplace(QDEntityInfo prev, QDEntityInfo curr) {
        // A token match needs tokens on both sides plus the inherited check; otherwise the
        // function-token comparison decides.
        Boolean isSameTokens =  prev.getTokens()!= null && curr.getTokens() != null && super.isEntitiesEqualToReplace(prev, curr);
        return isSameTokens || isSameFunctionToken((QDDimension)prev, (QDDimension)curr);
    }
    
    @Override
    protected Boolean isEntitiesEqualToRemove(QDEntityInfo prev, QDEntityInfo curr) {
        // Removal uses the same matching rule as replacement.
        return isEntitiesEqualToReplace(prev, curr);
    }
    @Override
    protected Boolean isEntitiesEqualToAdd(QDEntityInfo prev, QDEntityInfo curr) {
        // Unlike replacement, add matching ignores function tokens, so a dimension without tokens
        // never matches here.
        return prev.getTokens()!= null && curr.getTokens() != null && super.isEntitiesEqualToReplace(prev, curr);
    }
    
    /**
     * If tokens is null, and same functionTokens exists, then both are the same entity
     */
    private Boolean isSameFunctionToken(QDDimension prev, QDDimension curr) {
        // This applies only when both dimensions lack tokens and both have function tokens. Each
        // side's function tokens are joined with spaces, for example [by, month] becomes "by
        // month", then stemmed and compared.
        if(prev != null && curr != null && prev.getTokens() == null && curr.getTokens() == null && prev.getFunctionTokens() != null && curr.getFunctionTokens() != null) {
            String prevFuncToken = DataModelProcessorUtil.getStemmedValue(String.join(" ", prev.getFunctionTokens()));
            String currFuncToken = DataModelProcessorUtil.getStemmedValue(String.join(" ", curr.getFunctionTokens()));
            return prevFuncToken.equals(currFuncToken);
        }
        return Boolean.FALSE;
    }
    
    /*
     * Splits the date dimensions out of the dimension lists and processes them separately.
     *     
     * @args
     * prevEntities-previous detected dimensions
     * currEntities-currently detected dimensions
     * 
     */
    private void handleDateDimensions(RAZQueryDetails qd,List<QDEntityInfo> prevEntities, List<QDEntityInfo> currEntities, int indexToAdd)
    {          
        
        // Each dimension needs a non-null data type, or this predicate throws.
        Predicate<QDEntityInfo> p = entity -> ((QDDimension)entity).getDataType().equals("date");
        
        List<QDEntityInfo> prevDateDimensions = prevEntities.stream().filter(p).collect(Collectors.toList());
        List<QDEntityInfo> currDateDimensions = currEntities.stream().filter(p).collect(Collectors.toList());
        
        // These removals change the caller's lists, which is how processDimension's later steps
        // come to exclude date dimensions.
        prevEntities.removeAll(prevDateDimensions);
        currEntities.removeAll(currDateDimensions);
        
        // Date dimensions are inserted after the end of the last previous date dimension's span,
        // or of its function span when it has only a date function ("sales by month"). With
        // none, the caller's index is kept.
        QDDimension lastDate = prevDateDimensions.size() > 0 ? (QDDimension) prevDateDimensions.get(prevDateDimensions.size() - 1) : null;
        // If the last previous date dimension has span (3,5), new dates are inserted at 5. With no
        // span, the end of its function span is used instead.
        Span lastDateSpan = lastDate == null ? null : lastDate.getSpan() != null ? lastDate.getSpan() : lastDate.getFunctionSpan();
        indexToAdd = lastDateSpan != null ? lastDateSpan.getEnd() : indexToAdd;
        // This calls the overridden addEntities, so priority displacement and add-matching also
        // apply to date dimensions.
        addEntities(prevDateDimensions, currDateDimensions, new QDEntityAdder(qd,indexToAdd));
        
        removeEntities(prevDateDimensions, currDateDimensions, new QDEntityRemover(qd));
        
        if(currDateDimensions != null && currDateDimensions.size() > 0) {
            // As in processDimension, date replacement runs only when current date dimensions
            // remain.
            replaceEntities(qd, prevDateDimensions, currDateDimensions);
        }
        
    }

}

/*
 * Adjusts measure entities after interpretation. A boolean column with exactly one available
 * function is passed to addDimensionInfo with that function. In a list view with no dimensions and
 * no explicit function words, each measure instead takes the measure function matching the
 * dimension function's words. Measures without a column ID are skipped.
 */
package com.zoho.nlp.raz.interpretation.implicitentities;

import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.analytics.interpretation.AnalyticsInterpretationUtil;
import com.zoho.nlp.analytics.interpretation.VisualizationType;
import com.zoho.nlp.dataholder.CriteriaInfo;
import com.zoho.nlp.dataholder.DimensionInfo;
import com.zoho.nlp.dataholder.MeasureInfo;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.function.Function;
import com.zoho.nlp.function.RankedFunction;
import com.zoho.nlp.mapper.MapperCombination;
import com.zoho.nlp.matchfinder.dbmeta.ColumnType;
import com.zoho.nlp.matchfinder.idholder.dbmeta.IDHolder;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.interpreter.VisualizationTypeInfo;
import com.zoho.nlp.raz.function.EntityFunction;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

    /**
     * Keeps no state of its own and works only on the sets given to applyRules.
     */
    public class MeasureRulesEngine extends AbstractRulesEngine
    {
        /**
         * Nothing happens for an empty measure set. The explicit-function check runs once before
         * the loop, so a single measure with a function span turns off the list rule for every
         * measure.
         */
        @Override
        public void applyRules(Set<MeasureInfo> measureInfoSet, Set<DimensionInfo> dimensionInfoSet, Set<CriteriaInfo> criteriaInfoSet, MapperCombination mapperCombination, Map<Integer, QDEntityInfo> idQDEntityMap, VisualizationTypeInfo visualizationType, DBDetails dBDetails)
        throws Exception
        {
            if(measureInfoSet.size() > 0)
            {
                Boolean hasExplicitFunctions = Boolean.FALSE;

                for(MeasureInfo eachMeasureInfo : measureInfoSet)
                {
                    if(eachMeasureInfo.getColumnFunctionSpan() != null)
                    {
                        hasExplicitFunctions = Boolean.TRUE;
                        break;
                    }
                }

                for(Iterator<MeasureInfo> iterator = measureInfoSet.iterator(); iterator.hasNext(); )
                {
                    MeasureInfo measureInfo = iterator.next();
                    MetaDataInfo metaDataInformation = measureInfo.getMetaDataInformation();
                    Long columnID = metaDataInformation.getColumnID();

                    if(columnID != null)
                    
                    {
                        // The dimension functions are fetched for every measure with a column ID,
                        // even when the boolean branch is not taken.
                        RankedFunction[] rankedFunctions = EntityFunction.getDimensionFunctions(metaDataInformation, null, null, dBDetails);

                        /* A boolean column with a single function is treated as a dimension */
                        if(metaDataInformation.getColumnType().equals(ColumnType.BOOLEAN) && rankedFunctions.length == 1)
                        {
                            addDimensionInfo(measureInfoSet, dimensionInfoSet, criteriaInfoSet, metaDataInformation, rankedFunctions[0].getFunction(), Boolean.FALSE, null, null, dBDetails);
                        }

                        else if(visualizationType.getVisualizationType() == VisualizationType.LIST && dimensionInfoSet.isEmpty() && !hasExplicitFunctions)
                        {
                            // The dimension function's text is split on whitespace, and the
                            // resulting tokens select the measure function.
                            String[] functionTokens = AnalyticsInterpretationUtil.getFunctionTypeInString(Function.DIMENSION).split("\\s+");
                            RankedFunction listRankedFunctions = EntityFunction.getMeasureFunction(metaDataInformation, functionTokens, null, dBDetails);
                            
                            measureInfo.setFunction(listRankedFunctions.getFunction());
                        }
                }


            }
        }
        }


        /**
         * Returns TRUE when some criterion uses the same column as the measure, compared by
         * IDHolder equality; a null measure or an empty criteria set gives FALSE.
         */
        private Boolean isCriteriaColumnUsedForMeasure(MeasureInfo measureInfo, Set<CriteriaInfo> criteriaInfoSet)
        {
            if(measureInfo != null && criteriaInfoSet.size() > 0)
            {
                IDHolder dimensionIDHolder = measureInfo.getMetaDataInformation().getIDHolder();
                
                for(CriteriaInfo criteriaInfo : criteriaInfoSet)
                {
                    IDHolder criteriaIDHolder = criteriaInfo.getMetaDataInformation().getIDHolder();
                    if(dimensionIDHolder.equals(criteriaIDHolder))
                    {
                        return Boolean.TRUE;
                    }
                }
            }

            return Boolean.FALSE;
        }

        /**
         * Returns the first measure in the set's iteration order, or null when the set is empty;
         * which measure comes first depends on the set's ordering.
         */
        private MeasureInfo getTopMeasureInfo(Set<MeasureInfo> measureInfoSet)
        {
            for(Iterator<MeasureInfo> iterator = measureInfoSet.iterator(); iterator.hasNext(); )
            {
                MeasureInfo measureInfo = iterator.next();
                return measureInfo;
            }

            return null;
        }
    }

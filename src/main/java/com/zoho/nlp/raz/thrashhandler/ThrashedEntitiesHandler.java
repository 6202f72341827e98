/*
 * Finds the entities that the query analysis produced but the chosen mapper combination did not
 * use, and records each one's user tokens with an entity type. The static method clones the
 * ID-to-entity map and removes every ID referenced by the combination's dimension, measure and
 * criteria entries. It then classifies what is left. The instance method adapts NLPDetails into a
 * RAZDetails, runs the same logic and copies the result back.
 */
package com.zoho.nlp.raz.thrashhandler;

import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.raz.RAZDetails;
import com.zoho.nlp.dataholder.RAZEntityType;
import com.zoho.nlp.raz.dataholder.ThrashedEntityDetails;
import com.zoho.nlp.raz.dataholder.core.QDCriteria;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.mapper.EntityInformation;
import com.zoho.nlp.raz.dataholder.mapper.MapperCombination;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.NLPDetails;
import com.zoho.nlp.mapper.EntityInfo;
import com.zoho.nlp.raz.interpretation.columndetailsfinder.AbstractColumnDetailsFinder;
import com.zoho.nlp.raz.util.RAZUtil;
import com.zoho.nlp.trashhandler.TrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class ThrashedEntitiesHandler extends AbstractColumnDetailsFinder implements TrashHandler {

    private static final Logger LOGGER = Logger.getLogger(ThrashedEntitiesHandler.class.getName());

    /**
     * Runs in three steps: clone, remove used IDs, classify leftovers. The result is stored on
     * razDetails only if every step succeeds. dbID, clusterID, tableID and request are not read
     * here.
     */
    public static void updateThrashedEntities(RAZDetails razDetails, Long dbID, Long clusterID, Long tableID, HttpServletRequest request) {
        try {
            List<ThrashedEntityDetails> thrashedEntityDetails = new ArrayList<>();

            MapperCombination mapperCombination = razDetails.getMapperCombination();

            razDetails.getQueryDetails();

            HashMap<Integer, QDEntityInfo> idVSQDEntityInfoMap = razDetails.getIDVSQDEntityInfoMap();
            // HashMap.clone is shallow: it copies the entries but shares the values, so removing
            // entries below leaves razDetails' own map intact.
            HashMap<Integer, QDEntityInfo> clonedIDVSQDEntityInfoMap = (HashMap<Integer, QDEntityInfo>) idVSQDEntityInfoMap.clone();
            
            EntityInformation[] dimEntityInformation = mapperCombination.getDimensionEntityInformation();
            EntityInformation[] meaEntityInformation = mapperCombination.getMeasureEntityInformation();
            EntityInformation[] criteriaEntityInformation = mapperCombination.getCriteriaEntityInformation();
            
            // Removal goes by unique ID only, so the array an entity sits in does not matter; an
            // ID found in any of the three arrays counts as used.
            removeExistingID(dimEntityInformation, clonedIDVSQDEntityInfoMap);
            removeExistingID(meaEntityInformation, clonedIDVSQDEntityInfoMap);
            removeExistingID(criteriaEntityInformation, clonedIDVSQDEntityInfoMap);

            // Whatever remains was never mapped. Example: map {1: dimension "region", 2: measure
            // "sales"} with only ID 2 in the combination leaves one entry, "region" as DIMENSION.
            for (Iterator<Map.Entry<Integer, QDEntityInfo>> iterator = clonedIDVSQDEntityInfoMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Integer, QDEntityInfo> entry = iterator.next();
                QDEntityInfo qdEntityInfo = entry.getValue();
                if (qdEntityInfo != null) {
                    // A dimension reports its plain tokens when it has any, else its function
                    // tokens. When both are empty, it is dropped.
                    if (qdEntityInfo instanceof QDDimension) {
                        String[] dimensionTokens = qdEntityInfo.getTokens();
                        if (dimensionTokens != null && dimensionTokens.length > 0) {
                            thrashedEntityDetails.add(new ThrashedEntityDetails(RAZUtil.concatStrValues(dimensionTokens), RAZEntityType.DIMENSION));
                        } else {
                            String[] functionTokens = ((QDDimension) qdEntityInfo).getFunctionTokens();
                            if (functionTokens != null && functionTokens.length > 0) {
                                thrashedEntityDetails.add(new ThrashedEntityDetails(RAZUtil.concatStrValues(functionTokens), RAZEntityType.DIMENSION));
                            }
                        }
                    } else if (qdEntityInfo instanceof QDMeasure) {
                        // Measure tokens are concatenated and added without an emptiness or null
                        // check, unlike the other branches.
                        thrashedEntityDetails.add(new ThrashedEntityDetails(RAZUtil.concatStrValues(qdEntityInfo.getTokens()), RAZEntityType.MEASURE));
                    } else if (qdEntityInfo instanceof QDCriteria) {
                        QDCriteria qdCriteria = (QDCriteria) qdEntityInfo;

                        QDCriteriaType qdCriteriaType = qdCriteria.getCriteriaType();
                        // A criterion with a null type adds nothing, and so does any type not
                        // handled by the four cases below.
                        if (qdCriteriaType != null) {
                            switch (qdCriteriaType) {
                                case DATE_CRITERIA: {
                                    List<QDCriteriaSubHolder> dateCriteriaQDCriteriaSubHolderList = ((QDCriteria) qdEntityInfo).getQDCriteriaSubHolderList();
                                    // Each sub-holder of a criterion becomes its own entry, so one
                                    // criterion can yield several thrashed entries. A sub-holder
                                    // whose tokens concatenate to null is skipped.
                                    for (QDCriteriaSubHolder qdCriteriaSubHolder : dateCriteriaQDCriteriaSubHolderList) {
                                        String thrashedDateCriteriaTokens = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        if (thrashedDateCriteriaTokens != null) {
                                            thrashedEntityDetails.add(new ThrashedEntityDetails(thrashedDateCriteriaTokens, RAZEntityType.DATE_CRITERIA));
                                        }
                                    }
                                    break;
                                }
                                case NUMERIC_CRITERIA: {
                                    List<QDCriteriaSubHolder> numericCriteriaQDCriteriaSubHolderList = ((QDCriteria) qdEntityInfo).getQDCriteriaSubHolderList();
                                    for (QDCriteriaSubHolder qdCriteriaSubHolder : numericCriteriaQDCriteriaSubHolderList) {
                                        String thrashedNumericCriteriaTokens = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        if (thrashedNumericCriteriaTokens != null) {
                                            thrashedEntityDetails.add(new ThrashedEntityDetails(thrashedNumericCriteriaTokens, RAZEntityType.NUMERIC_CRITERIA));
                                        }
                                    }
                                    break;
                                }
                                case STRING_CRITERIA: {
                                    List<QDCriteriaSubHolder> stringCriteriaQDCriteriaSubHolderList = ((QDCriteria) qdEntityInfo).getQDCriteriaSubHolderList();
                                    for (QDCriteriaSubHolder qdCriteriaSubHolder : stringCriteriaQDCriteriaSubHolderList) {
                                        String thrashedStringCriteriaTokens = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        if (thrashedStringCriteriaTokens != null) {
                                            thrashedEntityDetails.add(new ThrashedEntityDetails(thrashedStringCriteriaTokens, RAZEntityType.STRING_CRITERIA));
                                        }
                                    }
                                    break;
                                }
                                case TOP_BOTTOM_CRITERIA: {
                                    List<QDCriteriaSubHolder> topBotQDCriteriaSubHolderList = ((QDCriteria) qdEntityInfo).getQDCriteriaSubHolderList();
                                    for (QDCriteriaSubHolder qdCriteriaSubHolder : topBotQDCriteriaSubHolderList) {
                                        String thrashedTopBotTokens = RAZUtil.concatStrValues(qdCriteriaSubHolder.getUserTokens());
                                        if (thrashedTopBotTokens != null) {
                                            thrashedEntityDetails.add(new ThrashedEntityDetails(thrashedTopBotTokens, RAZEntityType.TOP_BOTTOM_CRITERIA));
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Replaces any earlier value with the full array, which is empty when every entity was
            // used.
            razDetails.setThrashedEntityDetails(thrashedEntityDetails.toArray(new ThrashedEntityDetails[thrashedEntityDetails.size()]));

        } catch (Exception e) {
            // A failure anywhere, for example a null map or entity array, is only logged, and
            // razDetails keeps whatever thrashed details it already held.
            LOGGER.log(Level.SEVERE, "Exception occured while finding the thrashed entities",e);
        }

    }

    /**
     * The host plug-in form (NLP_TRASH_HANDLER): the entities of the chosen combination are the
     * ones in use, the rest of the NLP details' entities are thrashed.
     */
    @Override
    public void updateThrashedEntities(NLPDetails nlpDetails, Long dbID, Long clusterID, Long tableID) {
        // Every entity of the chosen combination is wrapped as an EntityInformation so that
        // removeExistingID can read its unique ID.
        List<EntityInformation> usedEntities = new ArrayList<>();
        for (EntityInfo entityInfo : nlpDetails.getMapperCombination().getEntityInfoArr()) {
            usedEntities.add(new EntityInformation(entityInfo.getMetaDataInformation()));
        }
        EntityInformation[] none = new EntityInformation[0];
        // All used entities go into the first array and the other two stay empty; this is enough
        // because removal looks only at IDs. The map is copied, so nlpDetails' own map is not
        // handed over.
        RAZDetails razDetails = new RAZDetails(null, new HashMap<>(nlpDetails.getIDVSQDEntityInfoMap()), new MapperCombination(usedEntities.toArray(none), none, none, null, 0));
        // Passes a null request; the static method does not read it.
        updateThrashedEntities(razDetails, dbID, clusterID, tableID, null);
        // Copies the result back onto the caller's details.
        nlpDetails.setThrashedEntityDetails(razDetails.getThrashedEntityDetails());
    }

    /**
     * Removes from the cloned map each entry whose ID appears in the given array. A null array
     * throws inside the for-each, and the caller's catch absorbs it.
     */
    private static void removeExistingID(EntityInformation[] entityInfoArr, HashMap<Integer, QDEntityInfo> clonedIDVSQDEntityInfoMap) {
        for (EntityInformation entityInfo : entityInfoArr) {
            MetaDataInfo metaDataInformation = entityInfo.getMetaDataInformation();
            // Entries with no metadata or no unique ID are skipped and cannot mark anything as
            // used.
            if (metaDataInformation != null) {
                Integer id = metaDataInformation.getUniqueID();
                if (id != null) {
                    clonedIDVSQDEntityInfoMap.remove(id);
                }
            }
        }
    }
}

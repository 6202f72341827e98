/*
 * Holds the filter data for one entity: function tokens and span, criterion sub-holders, data
 * type, criteria type, exclusion and selection flags, and entity resolution state, each serialized
 * by Jackson under the short key on its annotation. getStandardizedTokens gathers one token array
 * per sub-holder into a jagged array. Sub-criteria are themselves QDFilter objects, so filters
 * nest as a tree that addSubCriteria extends one child at a time. Getters and setters store and
 * return the same list and array objects, so callers share them with this instance.
 */
package com.zoho.nlp.dataholder.core;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zoho.nlp.MetaDataInfo;
import com.zoho.nlp.conversation.skills.action.EntityResolveState;
import com.zoho.nlp.conversation.skills.action.EntityResolvedInformation;
import com.zoho.nlp.dataholder.QDCriteriaType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.raz.dataholder.core.QDCriteriaSubHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import opennlp.tools.util.Span;

public class QDFilter extends QDEntityInfo
{
   private static final Logger LOGGER = Logger.getLogger(QDFilter.class.getName());
   @JsonProperty("ft")
   protected String[] functionTokens;
   @JsonProperty("sh")
   protected List<QDCriteriaSubHolder> qdCriteriaSubHolderList;

   @JsonProperty("dt")
   protected String dataType;
   @JsonProperty("ct")
   protected QDCriteriaType criteriaType;
   @JsonProperty("rid")
   protected Integer relatedId;
   @JsonProperty("ex")
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   protected Boolean criterionNeedToBeExclude;
   @JsonProperty("dm")
   protected MetaDataInfo[] dataMetaDataInformation;
   @JsonProperty("fs")
   protected Span functionSpan;
   @JsonProperty("ds")
   @JsonInclude(JsonInclude.Include.NON_DEFAULT)
   protected Boolean isDataSelected;
   @JsonProperty("subCriteria")
   protected QDFilter[] subCriteria;
   @JsonProperty("resolveState")
   protected EntityResolveState resolveState;
   @JsonProperty("resolveInformation")
   protected EntityResolvedInformation[] resolveInformation;
   protected Boolean isPluralCriteria;

   /**
    * Builds the result row by row in the sub-holders' list order, so row i belongs to the i-th
    * sub-holder; a null row appears if a sub-holder returns null.
    */
   public String[][] getStandardizedTokens()
   {
      List<String[]> stdCriteriaTokensList = new ArrayList<>();
      // With no sub-holder list the method returns an empty outer array rather than null.
      if (qdCriteriaSubHolderList != null)
      {
         for (QDCriteriaSubHolder qdCriteriaSubHolder : qdCriteriaSubHolderList)
         {
            stdCriteriaTokensList.add(qdCriteriaSubHolder.getStandardizedTokens());
         }
      }
      return stdCriteriaTokensList.toArray(new String[stdCriteriaTokensList.size()][]);


   }

   /**
    * @return the qdCriteriaSubHolderList
    */
   public List<QDCriteriaSubHolder> getQDCriteriaSubHolderList()
   {
      return qdCriteriaSubHolderList;
   }


   /**
    * @return the dataType
    */
   public String getDataType()
   {
      return dataType;
   }


   /**
    * @param dataType the dataType to set
    */
   public void setDataType(String dataType)
   {
      this.dataType = dataType;
   }

   /**
    * @return the subCriteria
    */
   public QDFilter[] getSubCriteria()
   {
      return subCriteria;
   }

   /**
    * @param qdFilters the subCriterias to set
    */
   public void setSubCriteria(QDFilter[] qdFilters)
   {
      subCriteria = qdFilters;
   }

   public void setResolveState(EntityResolveState entityResolveState)
   {
      resolveState = entityResolveState;
   }

   public EntityResolveState getResolveState()
   {
      return resolveState;
   }

   public void setResolveInformation(EntityResolvedInformation[] resolveInformation)
   {
      this.resolveInformation = resolveInformation;
   }

   public EntityResolvedInformation[] getResolveInformation()
   {
      return resolveInformation;
   }

   public void setQDCriteriaSubHolderList(List<QDCriteriaSubHolder> qdCriteriaSubHolderList)
   {
      this.qdCriteriaSubHolderList = qdCriteriaSubHolderList;
   }

   /**
    * A null argument is ignored and the current sub-criteria stay as they are.
    */
   public void addSubCriteria(QDFilter qdFilter)
   {
      if (qdFilter != null)
      {
         ArrayList<QDFilter> subFiltersList = new ArrayList<>();
         if (subCriteria != null)
         {
            for (QDFilter subFilter : subCriteria)
            {
               subFiltersList.add(subFilter);
            }
         }
         subFiltersList.add(qdFilter);
         // With two existing sub-criteria this stores a new three-element array with the added
         // filter last. The old array is not changed, so a reference taken earlier from
         // getSubCriteria does not show the addition.
         setSubCriteria(subFiltersList.toArray(new QDFilter[subFiltersList.size()]));
      }
   }
}

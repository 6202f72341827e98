/*
 * Carries the identity and ranking data of one insights group. The name, root type and insight
 * type are fixed at construction, and only these three define equality and the hash code. Labels,
 * rank scores, display name and narration label can change after construction. So two groups with
 * the same name and types are equal even when their scores or labels differ, and they collapse
 * into one entry in hash sets and map keys.
 */
package com.zoho.nlp.insights.group;

import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.Objects;

/**
 * Represents the insights group.
 * 
 *
 */
public class InsightGroup {
  
  private final String groupName;
  private String categoryLabel;
  private String subCategoryLabel;
  private final InsightRootType insightRootType;
  private final InsightType insightType;
  /**
   * Set to 0.0 by the constructor. The setter accepts any Double, including null.
   */
  private Double rankScore;
  /**
   * The rank of the group's category value among the categories (10 for the first); 0.0 until
   * set.
   */
  private Double categoryRankScore = 0.0;
  private Language language;
  /**
   * The narration case the insight was told with (a template sub category, e.g.
   * INSIGHT_SUB_CATEGORY_DEFAULT); the charts pick their form by it.
   */
  private String insightLabel;
  private String displayName;

  public InsightGroup(String groupName, InsightRootType rootType, InsightType insightType,
      Language language) {
    this.groupName = groupName;
    this.insightRootType = rootType;
    this.insightType = insightType;
    this.rankScore = 0.0;
    this.language = language;
  }

  public String getGroupName() {
    return this.groupName;
  }

  public InsightType getInsightType() {
    return this.insightType;
  }

  public InsightRootType getInsightRootType() {
    return this.insightRootType;
  }

  public String getCategoryLabel() {
    return categoryLabel;
  }

  public void setCategoryLabel(String categoryLabel) {
    this.categoryLabel = categoryLabel;
  }

  public String getSubCategoryLabel() {
    return subCategoryLabel;
  }

  public void setSubCategoryLabel(String subCategoryLabel) {
    this.subCategoryLabel = subCategoryLabel;
  }
  
  public String getInsightLabel() {
    return insightLabel;
  }

  public void setInsightLabel(String insightLabel) {
    this.insightLabel = insightLabel;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public Language getLanguage() {
    return language;
  }
  
  @Override
  public String toString() {
    return this.groupName;
  }

  public Double getRankScore() {
    return rankScore;
  }

  public void setRankScore(Double rankScore) {
    this.rankScore = rankScore;
  }

  public Double getCategoryRankScore() {
    return categoryRankScore;
  }

  public void setCategoryRankScore(Double categoryRankScore) {
    this.categoryRankScore = categoryRankScore;
  }
  
  @Override
  public int hashCode() {
    // Starts from 7 and multiplies by 83 before adding each field's hash. It uses the same three
    // fields as equals, so equal groups hash alike. Objects.hashCode gives 0 for a null field.
    int hash = 7;
    hash = 83 * hash + Objects.hashCode(this.groupName);
    hash = 83 * hash + Objects.hashCode(this.insightRootType);
    hash = 83 * hash + Objects.hashCode(this.insightType);
    return hash;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Exact class comparison: an instance of a subclass never equals a plain InsightGroup, even
    // with the same fields.
    if (getClass() != obj.getClass()) {
      return false;
    }
    final InsightGroup other = (InsightGroup) obj;
    // The two types are compared by reference with ==. The name comparison calls equals on this
    // group's name, so that name must be non-null here. A null name on the other group just gives
    // false.
    return this.insightType == other.getInsightType()
        && this.insightRootType == other.getInsightRootType()
        && this.groupName.equals(other.getGroupName());
  }
}

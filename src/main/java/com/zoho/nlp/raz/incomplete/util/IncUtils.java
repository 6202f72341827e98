/*
 * Decides whether an analytics query lacks the entities it needs. It returns 0 when the query is
 * complete, 2 when a correlation is present with no measure and no earlier case applies, and 1 for
 * every other incomplete case. Two entry points apply the same decision rule: one counts NER span
 * types plus the query's attached entity info, the other counts a list of typed entity objects. A
 * third helper turns NER spans into autosuggest spans.
 */
package com.zoho.nlp.raz.incomplete.util;

import com.zoho.nlp.raz.autosuggestion.ASUtil;
import com.zoho.nlp.autosuggestion.datastructure.ASSpan;
import com.zoho.nlp.dataholder.core.QDWhType;
import com.zoho.nlp.querydetails.QDEntityInfo;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.dataholder.core.QDCorrelation;
import com.zoho.nlp.raz.dataholder.core.QDDimension;
import com.zoho.nlp.raz.dataholder.core.QDForecast;
import com.zoho.nlp.raz.dataholder.core.QDMeasure;
import com.zoho.nlp.raz.dataholder.core.QdTrend;
import com.zoho.nlp.raz.querydetails.RAZQueryDetails;
import com.zoho.nlp.wh.WhType;

import java.util.List;

import opennlp.tools.util.Span;

public class IncUtils {
	
	/**
	 * Counts entity kinds from NER span types, then scans the query's entity info for trend
	 * filters, how-many questions and a correlation the spans missed. All counting happens only
	 * when spans exist, so a null or empty span array leaves every count at zero and yields 1.
	 */
	public static int getIncompleteEntitiesCount(QueryDetails queryDetails) {
	
		int measureCount=0, dimensionCount=0, trendOrForecastCount=0, correlationCount=0, whCount=0;
		Boolean hasTrendFilter = false;
		int whHowmanyCount = 0;
		Span[] nerSpans = queryDetails.getNERTags();
		if(nerSpans != null && nerSpans.length > 0) {
			for(Span span : nerSpans) {
				if(span.getType().equals("measure")) {
					measureCount++;
				}else if(span.getType().equals("dimension")) {
					dimensionCount++;
				}else if(span.getType().equals("whType")) {
					whCount++;
				}else if(span.getType().equals("forecast") || span.getType().equals("trend")) {
					trendOrForecastCount++;
				}else if(span.getType().equals("correlation")) {
					correlationCount++;
				}
			}
			whHowmanyCount = 0;
			for(QDEntityInfo qdEntityInfo : queryDetails.getQDEntityInfo()) {
				if (qdEntityInfo instanceof QdTrend) {
					QdTrend qdTrend = (QdTrend)qdEntityInfo;
					if(qdTrend.getTrendFilter() != null) {
						
						hasTrendFilter = true;
					}
				} else if (qdEntityInfo instanceof QDWhType) {
					QDWhType qDWhType = (QDWhType)qdEntityInfo;
					if(qDWhType.getWhType() == WhType.HOW_MANY) {
						
						whHowmanyCount++;
					}
				} else if (qdEntityInfo instanceof QDCorrelation) {
					// A correlation entity adds at most one to the count, and only when no
					// correlation span was tagged, so several correlation entities never raise it
					// past one here.
					if(correlationCount==0) {
						
						correlationCount++;
					}
				}
			}
		}		
		// && binds tighter than ||, so this is four alternative incomplete cases. Example: measure
		// and correlation spans give measureCount 1 and correlationCount 1, which matches the last
		// case and returns 1. A correlation with a dimension, no measure and no trend fails all
		// four cases and returns 2 from the next branch.
		if(measureCount==0 && dimensionCount==0 && whCount==0 && correlationCount==0 || trendOrForecastCount>0 && measureCount==0 || (hasTrendFilter && whHowmanyCount>0 && measureCount<=2) || correlationCount>0 && measureCount == 1) {
			return 1;
		}else if(correlationCount>0 && measureCount<1) {
			return 2;
		}
		
		return 0;
	}

	/**
	 * Builds one autosuggest span per NER span at the same index, resolving each against the
	 * original tokens, so the output length always equals the input length.
	 */
	public static ASSpan[] getASSpansFromNERSpans(Span[] nerSpans, String[] orgTokens) {
		ASSpan[] asSpans = new ASSpan[nerSpans.length];
		for(int i=0; i<nerSpans.length; i++) {
			asSpans[i] = ASUtil.getASSpanUsingNERSpan(nerSpans[i], orgTokens);
		}
		return asSpans;
	}

    /**
     * Applies the same decision rule as the span-based method but counts typed entity objects
     * directly. A how-many wh entity is counted both as wh and as how-many, and the trend filter
     * is read from the same trend objects counted as trend. An empty list leaves all counts at
     * zero and returns 1.
     */
    public static int getIncompleteEntitiesCountForOpenAI(RAZQueryDetails incompleteQueryDetails) {
        // Implementation for OpenAI incompleteness detection using RAZQueryDetails
        
        // counts
        // Using QDEntityInfo list instead of Span
		int measureCount=0, dimensionCount=0, trendOrForecastCount=0, correlationCount=0, whCount=0;
		Boolean hasTrendFilter = false;
		int whHowmanyCount = 0;
		List<QDEntityInfo> qdEntityInfoList = incompleteQueryDetails.getQdEntityInfoList();
        
		// isEmpty is called without a null check, so the list must be non-null.
		if(!qdEntityInfoList.isEmpty()) {
            for(QDEntityInfo entityInfo : qdEntityInfoList) {
                if(entityInfo instanceof QDMeasure) {
                    measureCount++;
                } else if(entityInfo instanceof QDDimension) {
                    dimensionCount++;
                } else if(entityInfo instanceof QDWhType) {
                    whCount++;
                    QDWhType qDWhType = (QDWhType)entityInfo;
                    if(qDWhType.getWhType() == WhType.HOW_MANY) {
                        whHowmanyCount++;
                    }
                } else if(entityInfo instanceof QDForecast || entityInfo instanceof QdTrend) {
                    trendOrForecastCount++;
                    if(entityInfo instanceof QdTrend) {
                        QdTrend qdTrend = (QdTrend)entityInfo;
                        if(qdTrend.getTrendFilter() != null) {
                            hasTrendFilter = true;
                        }
                    }
                } else if(entityInfo instanceof QDCorrelation) {
                    correlationCount++;
                }
            }
        }
		if(measureCount==0 && dimensionCount==0 && whCount==0 && correlationCount==0 || trendOrForecastCount>0 && measureCount==0 || (hasTrendFilter && whHowmanyCount>0 && measureCount<=2) || correlationCount>0 && measureCount == 1) {
			return 1;
		}else if(correlationCount>0 && measureCount<1) {
			return 2;
		}
		
		return 0;
    }
}

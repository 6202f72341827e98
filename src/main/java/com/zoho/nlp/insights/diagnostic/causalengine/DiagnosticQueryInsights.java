/*
 * Collects diagnostic insights into a two-level map, keyed first by insight type and then by
 * insight group, and counts each insight added. getInsights flattens that map in a fixed order:
 * types by descending getInsightType() value, groups by descending root number, then by descending
 * category rank score within MEASURE or CRITERIA groups. toJSONArray and getTestResults build on
 * that ordered output, while toString uses its own simpler group ordering. getTestResults and
 * getLogsForAnalytics read the error log, time stats and configuration, so those must be set
 * through their setters first.
 */
package com.zoho.nlp.insights.diagnostic.causalengine;

import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.insights.InsightService;
import com.zoho.nlp.insights.InsightStats;
import com.zoho.nlp.insights.diagnostic.DiagnosticInsights;
import com.zoho.nlp.insights.diagnostic.configuration.DiagnosticOverallConfiguration;
import com.zoho.nlp.insights.diagnostic.meta.DiagnosticInsightMeta;
import com.zoho.nlp.insights.exception.ErrorLog;
import com.zoho.nlp.insights.group.InsightGroup;
import com.zoho.nlp.insights.group.InsightRootType;
import com.zoho.nlp.insights.group.InsightType;
import com.zoho.nlp.insights.narration.Insight;
import com.zoho.nlp.machinetranslation.langdetect.Language;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosticQueryInsights {

	/**
	 * The outer TreeMap iterates types in comparator order, and types with equal getInsightType()
	 * values share one key. The inner HashMap has no order, so groups are sorted each time they
	 * are read.
	 */
	private TreeMap<InsightType, HashMap<InsightGroup, ArrayList<DiagnosticInsights>>> insightMap;
	private InsightStats timeStats;
	private ErrorLog errorLog;
	private DiagnosticInsightMeta diagnosticInsightMeta;
	private DBDetails dBDetails;
	private Language language;
	private DiagnosticOverallConfiguration diagnosticOverallConfiguration;
	/**
	 * Incremented once for each non-null insight added, duplicates included, so it can differ from
	 * the number of distinct insights.
	 */
	private int insightsCount;
	private String anonymizedInputQuery;

	public DiagnosticQueryInsights(DBDetails dBDetails, Language language) {
		this(null, dBDetails, language);
	}

	public DiagnosticQueryInsights(DiagnosticInsightMeta diagnosticInsightMeta, DBDetails dBDetails, Language language) {
		this.diagnosticInsightMeta = diagnosticInsightMeta;
		this.dBDetails = dBDetails;
		this.language = language;
		// Because of this comparator, iterating insightMap yields the type with the highest
		// getInsightType() value first.
		this.insightMap = new TreeMap<InsightType, HashMap<InsightGroup, ArrayList<DiagnosticInsights>>>(getInsightTypeComparator());
		insightsCount = 0;
	}

	public void setTimeStats(InsightStats timeStats) {
		this.timeStats = timeStats;
	}

	public void addInsights(DiagnosticInsights[] insights) {
		if (insights != null) {
			for (DiagnosticInsights insight : insights) {
				this.addInsight(insight);
			}
		}
	}

	/**
	 * A null insight is ignored and not counted; otherwise getGroup() must be non-null. The
	 * group's list is created the first time that group appears under its type, and later insights
	 * are appended in arrival order.
	 */
	public void addInsight(DiagnosticInsights insight) {
		if (insight != null) {
			InsightType insightType = insight.getGroup().getInsightType();
			InsightGroup insightGroup = insight.getGroup();
			if (insightMap.containsKey(insightType)) {
				Map<InsightGroup, ArrayList<DiagnosticInsights>> insightGroupVsInsights = insightMap.get(insightType);
				if (insightGroupVsInsights.containsKey(insightGroup)) {
					insightGroupVsInsights.get(insightGroup).add(insight);
				} else {
					ArrayList<DiagnosticInsights> insights = new ArrayList<DiagnosticInsights>();
					insights.add(insight);
					insightGroupVsInsights.put(insightGroup, insights);
				}
			} else {
				HashMap<InsightGroup, ArrayList<DiagnosticInsights>> insightGroupVsInsights = new HashMap<InsightGroup, ArrayList<DiagnosticInsights>>();
				ArrayList<DiagnosticInsights> insights = new ArrayList<DiagnosticInsights>();
				insights.add(insight);
				insightGroupVsInsights.put(insightGroup, insights);
				insightMap.put(insightType, insightGroupVsInsights);
			}
			insightsCount++;
		}
	
	}

	public Insight[] getInsights() {
		return getInsights(InsightType.values());
	}

	/**
	 * The TreeSet drops repeated types and reorders the arguments with the type comparator.
	 * Calling getInsights(Formula, Parent) or getInsights(Parent, Formula) therefore gives the
	 * same order, and types with no stored insights are skipped.
	 */
	public Insight[] getInsights(InsightType... insightTypes) {
		List<Insight> insights = new ArrayList<>();
		TreeSet<InsightType> orderedInsightTypes = new TreeSet<>(getInsightTypeComparator());
		orderedInsightTypes.addAll(Arrays.asList(insightTypes));
		for (InsightType orderedInsightType : orderedInsightTypes) {
			HashMap<InsightGroup, ArrayList<DiagnosticInsights>> map = insightMap.get(orderedInsightType);
			if (map != null) {
				List<InsightGroup> keys = new ArrayList<InsightGroup>(map.keySet());
				// Groups are sorted by descending root number. Ties are broken by category rank
				// only when both groups are MEASURE or both are CRITERIA, and any other tie keeps
				// the HashMap's order because Collections.sort is stable.
				Collections.sort(keys, getInsightGroupComparator().thenComparing(getInsightGroupRankComparator()));
				for (InsightGroup key : keys) {
					// Insights within one group keep the order in which they were added.
					ArrayList values = map.get(key);
					insights.addAll(values);

				}
			}
		}
		return insights.toArray(new Insight[insights.size()]);
	}

	@Override
	public String toString() {
		StringBuilder insightBuilder = new StringBuilder();
		Set<Entry<InsightType, HashMap<InsightGroup, ArrayList<DiagnosticInsights>>>> entries = insightMap.entrySet();
		for (Entry<InsightType, HashMap<InsightGroup, ArrayList<DiagnosticInsights>>> entry : entries) {
			InsightType insightType = entry.getKey();
			if (insightType == InsightType.Parent) {
				insightBuilder.append("Insights").append(":").append("\n");
			} else if (insightType == InsightType.Child) {
				insightBuilder.append("Supplementary Insights").append(":").append("\n");
			}
			HashMap<InsightGroup, ArrayList<DiagnosticInsights>> groupVsInsights = entry.getValue();
			List<InsightGroup> keys = new ArrayList<InsightGroup>(groupVsInsights.keySet());
			Collections.sort(keys, getInsightGroupComparator());
			for (InsightGroup key : keys) {
				insightBuilder.append(key.getGroupName()).append(":").append("\n");
				ArrayList<DiagnosticInsights> insights = groupVsInsights.get(key);
				for (DiagnosticInsights insight : insights) {
					insightBuilder.append("→").append(insight.getInsightInStr()).append("\n");
				}
			}
		}
		return insightBuilder.toString().trim();
	}

	/**
	 * Follows getInsights() order across all types and holds each insight's getInsight() value.
	 */
	public JSONArray toJSONArray() {
		JSONArray insightJSONArr = new JSONArray();
		Insight[] insights = this.getInsights();
		for (Insight insight : insights) {
			insightJSONArr.put(insight.getInsight());
		}
		return insightJSONArr;
	}

	/**
	 * True when the insight's text has length zero.
	 */
	private boolean isInsightEmpty(DiagnosticInsights insight) {
		return insight.getInsight().length() == 0;
	}

	public InsightStats getTimeStats() {
		return timeStats;
	}

	public ErrorLog getErrorLog() {
		return errorLog;
	}

	public void setErrorLog(ErrorLog errorLog) {
		this.errorLog = errorLog;
	}

	public DiagnosticOverallConfiguration getInsightConfiguration() {
		return diagnosticOverallConfiguration;
	}

	public void setInsightConfiguration(DiagnosticOverallConfiguration diagnosticOverallConfiguration) {
		this.diagnosticOverallConfiguration = diagnosticOverallConfiguration;
	}

	private Comparator<InsightType> getInsightTypeComparator() {
		Comparator<InsightType> insightComparator = new Comparator<InsightType>() {
			@Override
			public int compare(InsightType o1, InsightType o2) {
				// Subtracting o1 from o2 sorts in descending order. For values 2 and 1, compare(1,
				// 2) returns 1, so the type with value 2 comes first.
				int diff = o2.getInsightType() - o1.getInsightType();
				return diff;
			}

		};
		return insightComparator;
	}

	private Comparator<InsightGroup> getInsightGroupComparator() {
		Comparator<InsightGroup> insightComparator = new Comparator<InsightGroup>() {
			@Override
			public int compare(InsightGroup o1, InsightGroup o2) {
				// The same o2-minus-o1 pattern puts groups with the larger rootNum() first.
				int diff = o2.getInsightRootType().rootNum() - o1.getInsightRootType().rootNum();
				return diff;
			}

		};
		return insightComparator;
	}

	private Comparator<Insight> getCriteriaInsightsComparator() {
		Comparator<Insight> insightComparator = new Comparator<Insight>() {
			@Override
			public int compare(Insight o1, Insight o2) {
				InsightGroup insightGroup1 = o1.getGroup();
				InsightGroup insightGroup2 = o2.getGroup();
				if (insightGroup1.equals(insightGroup2)) {
					// The score difference is scaled by 1000 and then truncated to an int. For
					// scores 0.8 and 0.5, compare gives (0.5 - 0.8) * 1000 = -300, so the 0.8
					// insight sorts first. Scores less than 0.001 apart compare equal, and
					// insights from different groups always compare as 0.
					Double diff = (insightGroup2.getRankScore() - insightGroup1.getRankScore()) * 1000;
					return diff.intValue();
				}
				return 0;
			}

		};
		return insightComparator;
	}

	private Comparator<InsightGroup> getInsightGroupRankComparator() {
		Comparator<InsightGroup> insightComparator = new Comparator<InsightGroup>() {
			@Override
			public int compare(InsightGroup o1, InsightGroup o2) {
				if (o1.getInsightRootType() == InsightRootType.MEASURE && o2.getInsightRootType() == InsightRootType.MEASURE) {
					// For two MEASURE groups with category scores 0.25 and 0.75, the result is
					// (0.75 - 0.25) * 1000 = 500, so the 0.75 group sorts first.
					Double diff = (o2.getCategoryRankScore() - o1.getCategoryRankScore()) * 1000;
					return diff.intValue();
				} else if (o1.getInsightRootType() == InsightRootType.CRITERIA && o2.getInsightRootType() == InsightRootType.CRITERIA) {
					Double diff = (o2.getCategoryRankScore() - o1.getCategoryRankScore()) * 1000;
					return diff.intValue();
				}
				// Mixed root types, or root types other than MEASURE and CRITERIA, compare as
				// equal, which leaves the root comparator's order in place.
				return 0;
			}

		};
		return insightComparator;
	}

	public JSONObject getTestResults() {
		JSONObject queryInsights = new JSONObject();
		JSONArray insightsJSONArray = new JSONArray();
		// Only Formula and Parent insights are included, in type-comparator order. errorLog must
		// already be set, because it is dereferenced below.
		Insight[] testInsights = this.getInsights(InsightType.Formula, InsightType.Parent);
		for (int i = 0; i < testInsights.length; i++) {
			Insight testInsight = testInsights[i];
			if (testInsight != null) {
				insightsJSONArray.put(testInsight.getTestResult());
			}
		}
		queryInsights.put("insightsList", insightsJSONArray);
		// Requires setErrorLog to have been called; otherwise this line throws a
		// NullPointerException.
		JSONObject errorLogJSON = errorLog.toJSONObject();
		queryInsights.put("Errors", errorLogJSON);
		return queryInsights;
	}

	public int getInsightsLength() {
		return this.insightsCount;
	}

	/**
	 * Reads diagnosticOverallConfiguration and timeStats directly, so setInsightConfiguration and
	 * setTimeStats must both be called first.
	 */
	public JSONObject getLogsForAnalytics() {
		JSONObject jSONObject = new JSONObject();
		InsightService insightService = diagnosticOverallConfiguration.getInsightService();
		// Stores the InsightService object itself rather than a string form of it.
		jSONObject.put("INSIGHTS_WORKSPACE_NAME", insightService);
		jSONObject.put("INSIGHTS_LANGUAGE", diagnosticOverallConfiguration.getLanguage().getValue());
		jSONObject.put("INSIGHTS_COUNTRY", diagnosticOverallConfiguration.getCountryCode());
		jSONObject.put("INSIGHTS_TIMEZONE", diagnosticOverallConfiguration.getTimeZone());
		jSONObject.put("INSIGHTS_PRIORITY", diagnosticOverallConfiguration.getInsightPriority().toString());
		jSONObject.put("NUMBER_OF_INSIGHTS", getInsightsLength());
		// In org.json, putting a null value removes the key, so a module with no recorded time is
		// left out of the result.
		jSONObject.put("CREATE_TABLE", timeStats.getModuleWiseTime().get("CREATE_TABLE"));
		jSONObject.put("FETCH_DATA", timeStats.getModuleWiseTime().get("FETCH_DATA"));
		jSONObject.put("INSERT_TABLE", timeStats.getModuleWiseTime().get("INSERT_TABLE"));
		jSONObject.put("EXECUTION_TIME", timeStats.getModuleWiseTime().get("EXECUTION_TIME"));
		jSONObject.put("ANONYMIZED_INPUT_QUERY", anonymizedInputQuery);
		// Per-finder timings are added under their own names and would overwrite any earlier field
		// with the same key.
		for (Entry<String, Long> entry : timeStats.getFinderWiseTime().entrySet()) {
			String key = entry.getKey();
			Long value = entry.getValue();
			jSONObject.put(key, value);
		}
		return jSONObject;
	}

	public void setAnonymizedInputQuery(String anonymizedQuery) {
		this.anonymizedInputQuery = anonymizedQuery;
	}

}

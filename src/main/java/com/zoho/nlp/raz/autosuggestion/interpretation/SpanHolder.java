package com.zoho.nlp.raz.autosuggestion.interpretation;

/**
 * Either info may be left unset. getSpanInfo returns null only when both are unset.
 */
public class SpanHolder {
	private String nerSpanInfo;
	private String historicalSpanInfo;

	public void setNERSpanInfo(String nerSpanInfo) {
		this.nerSpanInfo = nerSpanInfo;
	}

	public void setHistoricalSpanInfo(String historicalSpanInfo) {
		this.historicalSpanInfo = historicalSpanInfo;
	}

	/*
	 * when both infos are present, the ner info wins only if the two disagree
	 * between measure and dimension at the same position; otherwise the
	 * historical info wins
	 */
	public String getSpanInfo() {
		if (historicalSpanInfo != null && nerSpanInfo != null) {
			// Labels are matched as exact, case-sensitive strings. Any other pairing, including
			// identical labels, falls through to the historical info.
			if ((historicalSpanInfo.equals("measure_Start") && nerSpanInfo.equals("dimension_Start"))
					|| (historicalSpanInfo.equals("measure_Continue") && nerSpanInfo.equals("dimension_Continue"))
					|| (historicalSpanInfo.equals("dimension_Start") && nerSpanInfo.equals("measure_Start"))
					|| (historicalSpanInfo.equals("dimension_Continue") && nerSpanInfo.equals("measure_Continue"))) {
				return nerSpanInfo;
			} else {
				return historicalSpanInfo;
			}
		} else if (historicalSpanInfo != null) {
			return historicalSpanInfo;
		} else if (nerSpanInfo != null) {
			return nerSpanInfo;
		} else {
			return null;
		}
	}
}

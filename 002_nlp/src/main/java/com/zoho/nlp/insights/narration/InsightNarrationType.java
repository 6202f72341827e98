package com.zoho.nlp.insights.narration;
public enum InsightNarrationType {}

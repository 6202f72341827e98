package com.zoho.nlp.insights.narration;
public class InsightNarratorBuilder {}

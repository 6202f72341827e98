/*
 * Turns a free-text query into a JSON string describing the dates found in it. A TranslationEngine
 * built with a fixed plugin parses the query into DateCriteria results, and each non-null result
 * is recorded with its matched sentence, its text form and its JSON form. Separately, the query is
 * tokenized and run through DateDetector, so the original sentence can be returned either as plain
 * tokens or as HTML pieces with detected date spans coloured. Any exception yields an empty string
 * instead of partial JSON.
 */
package com.zoho.nlp.translation.translator.datedetector;

import com.zoho.nlp.analytics.narration.QueryInterpreterUtil;
import com.zoho.nlp.raz.util.DataModelProcessorUtil;
import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.trace.LogTextColor;
import com.zoho.nlp.trace.Util.NLPTracerUtil;
import com.zoho.nlp.translation.TranslationEngine;
import com.zoho.nlp.translation.datastructure.date.DateCriteria;
import com.zoho.nlp.translation.plugin.TranslationPlugin;
import com.zoho.nlp.translation.querydetails.TranslationQueryDetails;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import opennlp.tools.util.Span;

import org.json.JSONArray;
import org.json.JSONObject;

public class DateParser
{

    public static String ParseDate(String translationQuery)
    {
        // The single-argument form is the non-standalone one, so its OriginalSentence is HTML.
        return ParseDate(translationQuery, Boolean.FALSE);
    }

    public static String ParseDate(String translationQuery, Boolean isStandalone)
    {
        /**
         * A try catch block for safely returning an empty string on any
         * exception
         */
        try
        {
            /**
             * Creating a new translation engine with Zoho reports translation
             * plugin
             */
            TranslationEngine translationEngine = new TranslationEngine(TranslationPlugin.ZohoPlugin.ZOHO_REPORTS);
            /**
             * Parsing the query against DateCriteria framework and retrieving
             * the result
             */
            TranslationQueryDetails[] queryDetailsArr = translationEngine.parse(translationQuery, TranslationEngine.TranslationType.DATE_CRITERIA);

            JSONArray datecriteriaJSONArray = new JSONArray();
            // The result ends up with two keys, OriginalSentence and translatedDates.
            JSONObject result = new JSONObject();

            // A span that names no date (its criteria is null) is left out.
            for (TranslationQueryDetails queryDetails : queryDetailsArr)
            {
                DateCriteria date = (DateCriteria) queryDetails.getCriteria();
                JSONObject currJSONObject = new JSONObject();
                currJSONObject.put("sentence", queryDetails.getQuery());
                if (date != null)
                {
                    // Both entries come from the same criteria object: a text rendering and a
                    // nested JSON form.
                    currJSONObject.put("dateTime", date.toString());
                    currJSONObject.put("dateTimeJSON", date.getJSON());
                    datecriteriaJSONArray.put(currJSONObject);
                }
            }

            NewTokenizer tokenizer = new NewTokenizer();
            // Detection runs on a fresh tokenization of the raw query, independent of the engine's
            // parse above, so the highlighted spans and translatedDates need not line up one to
            // one.
            String[] tokens = tokenizer.tokenizeME(translationQuery);
            Span[] nerSpans = DateDetector.detectDates(tokens);

            /* Standalone use returns the plain tokenized sentence; otherwise the
            sentence is returned as color-coded html with the detected dates highlighted. */
            if (!isStandalone)
            {
                result.put("OriginalSentence", getOriginalInputSentence(nerSpans, tokens));
            } else
            {
                result.put("OriginalSentence", DataModelProcessorUtil.arrayToString(tokens));
            }
            /**
             * Adding the translated dates to the result
             */
            result.put("translatedDates", datecriteriaJSONArray);
            // Pretty-printed with an indent of 4. The empty string from the catch below is the
            // only failure signal, so callers have to check for it.
            return result.toString(4);
        } catch (Exception e)
        {
            return new String();
        }
    }

    /**
     * Returns input string in color-coded html
     *
     * @param nerSpans
     * @param tokens
     * @return
     */
    public static String getOriginalInputSentence(Span[] nerSpans, String[] tokens)
    {
        // Spans must be in ascending, non-overlapping order and index into tokens; a span that
        // starts before the previous end makes subList throw.
        List<String> tokenList = Arrays.asList(tokens);
        StringBuilder inputStrHtml = new StringBuilder();
        LogTextColor[] colors = LogTextColor.values();
        Random rand = new Random();
        String entity = new String();
        String color = new String();
        int prevSpanEnd = 0;
        for (Span nerSpan : nerSpans)
        {
            int start = nerSpan.getStart();
            int end = nerSpan.getEnd();
            color = NLPTracerUtil.getColorCode(LogTextColor.NONE);
            // Tokens between the previous span and this one become one uncoloured piece. Example:
            // 5 tokens with one datecriteria span from 1 to 3 give three pieces: token 0
            // uncoloured, tokens 1 and 2 coloured, and tokens 3 and 4 uncoloured from the tail
            // block below.
            if (start - prevSpanEnd > 0)
            {
                entity = String.join(" ", tokenList.subList(prevSpanEnd, start));
                inputStrHtml.append(QueryInterpreterUtil.getHtmlSpan(entity, color));
            }

            entity = String.join(" ", tokenList.subList(start, end));
            if (nerSpan.getType().equals("datecriteria"))
            {
                // Only spans typed "datecriteria" get a colour, and other types keep the NONE
                // code. nextInt(colors.length - 1) picks any LogTextColor except the last-declared
                // one, at random, so colours differ between runs.
                color = NLPTracerUtil.getColorCode(colors[rand.nextInt(colors.length - 1)]);
            }
            inputStrHtml.append(QueryInterpreterUtil.getHtmlSpan(entity, color));
            prevSpanEnd = end;
        }
        // Emits the tail after the last span; with no spans at all, this covers the whole
        // sentence.
        if (prevSpanEnd < tokenList.size())
        {
            entity = String.join(" ", tokenList.subList(prevSpanEnd, tokenList.size()));
            color = NLPTracerUtil.getColorCode(LogTextColor.NONE);
            inputStrHtml.append(QueryInterpreterUtil.getHtmlSpan(entity, color));
        }

        return inputStrHtml.toString();
    }
}

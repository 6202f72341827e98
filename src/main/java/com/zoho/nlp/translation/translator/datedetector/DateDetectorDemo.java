/*
 * Interactive console that loads the models from the directory given as the first argument. It
 * then reads queries line by line from standard input and prints the JSON that
 * DateParser.ParseDate returns in standalone mode. Any markup such as "<START:date>" and "<END>"
 * is stripped from a query before parsing, so annotated sentences can be entered as well. Two
 * helpers convert between tokens plus spans and that inline markup.
 */
package com.zoho.nlp.translation.translator.datedetector;

import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.tokenizer.NewTokenizer;
import com.zoho.nlp.translation.TranslationEngine;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import opennlp.tools.util.Span;

public class DateDetectorDemo
{

    private static final Logger LOGGER = Logger.getLogger(DateDetectorDemo.class.getName());

    public static void main(String[] args) throws Exception
    {
        String currentDir = args[0];
        // Resetting the log manager removes every handler, so log output from loading and parsing
        // does not reach the console.
        LogManager.getLogManager().reset();
        // Models load and the loop runs only for an odd number of arguments; one argument, the
        // directory alone, qualifies. With an even count, main returns without doing anything.
        if (args.length % 2 == 1)
        {
            System.out.println("Loading the models ....... Please wait");

            // Both model sets must be loaded before ParseDate, which builds a TranslationEngine
            // and runs the date detector.
            RAZResource.loadRAZModels(currentDir, Boolean.TRUE);
            TranslationEngine.loadTranslationModels(currentDir);

            Scanner sc = new Scanner(System.in);
            System.out.println("Models Loaded. \n");

            Boolean flag = Boolean.TRUE;
            Boolean queryPrintFlag = Boolean.TRUE;
            while (flag)
            {
                if (queryPrintFlag)
                {
                    System.out.println("\nEnter The Query :");
                    // Cleared so that the prompt is printed again only after a query has been
                    // processed.
                    queryPrintFlag = Boolean.FALSE;
                }

                // A blank line keeps the loop going without printing the prompt again. Only
                // "exit", in any case, ends it. The one scanner is kept, so lines it has already
                // buffered (piped input) are not lost.
                String query = sc.nextLine();
                if (query.equalsIgnoreCase("exit"))
                {
                    flag = Boolean.FALSE;
                } else if (query.equalsIgnoreCase(""))
                {
                    flag = Boolean.TRUE;
                } else
                {
                    new NewTokenizer();
                    query = convertOpennlpToSentence(query);
                    // The echoed input and the parse both use the lower-cased query.
                    query = query.toLowerCase();
                    System.out.println("\nInput Sentence : " + query);
                    /**
                     * Processing the query
                     */
                    String output = DateParser.ParseDate(query, Boolean.TRUE);
                    System.out.println(output);
                    System.out.println("\n");
                    queryPrintFlag = Boolean.TRUE;
                }
            }
        }

    }

    /**
     * Converts the tokens and span to opennlp format
     *
     * @param tokensArr
     * @param nerSpanArr
     * @return
     */
    public static String convertSpanToOpennlp(String[] tokensArr, Span[] nerSpanArr)
    {
        // Returns "" when nerSpanArr is null. Otherwise every token and entity is followed by one
        // space, so the result ends with a trailing space.
        String opennlpSentence = "";
        if (nerSpanArr != null)
        {
            int spanLen = nerSpanArr.length;

            int index = 0;
            for (int i = 0; i < tokensArr.length; i++)
            {

                // Spans must be sorted by start and must not overlap, because only the next unused
                // span is checked against the current token.
                if (index < spanLen && i == nerSpanArr[index].getStart())
                {
                    int start = nerSpanArr[index].getStart();
                    int end = nerSpanArr[index].getEnd();

                    String type = nerSpanArr[index].getType();
                    String entity = new String();
                    // Reuses the outer index i to walk the span, and the i-- after the loop lets
                    // the outer i++ resume at the first token after it. Example: tokens
                    // ["from","jan","1","to","feb"] with a "date" span from 1 to 3 give "from
                    // <START:date> jan 1 <END> to feb ".
                    for (i = start; i < end; i++)
                    {
                        try
                        {
                            entity += tokensArr[i] + " ";
                        } catch (ArrayIndexOutOfBoundsException e)
                        {
                            LOGGER.log(Level.SEVERE, "Issue occured in convertSpanToOpennlp");
                        }
                    }
                    i--;
                    entity = entity.trim();
                    String opennlpEntity = "<START:" + type + "> " + entity + " <END>";
                    opennlpSentence = opennlpSentence + opennlpEntity + " ";
                    index++;
                } else
                {
                    opennlpSentence = opennlpSentence + tokensArr[i] + " ";
                }

            }
        }
        return opennlpSentence;
    }

    /**
     * Converts opennlp sentence to plain sentence
     *
     * @param sentence
     * @return
     */
    public static String convertOpennlpToSentence(String sentence)
    {

        String originalSentence = "";
        String[] tokens = sentence.split("\\s+");
        for (String eachToken : tokens)
        {

            Boolean flag = Boolean.TRUE;
            // Any whitespace-separated token that contains a "<...>" pair is dropped whole, so
            // "show <START:date> last week <END>" becomes "show last week".
            Pattern p = Pattern.compile("<(.*?)>");
            Matcher m = p.matcher(eachToken);
            if (m.find())
            {
                flag = Boolean.FALSE;
            }
            if (flag)
            {

                originalSentence = originalSentence + eachToken + " ";
            }
        }
        return originalSentence.trim();
    }

}

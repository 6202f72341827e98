/*
 * Runs an interactive console demo. The first argument names a base directory for loading the
 * resource models. Queries are then read from standard input, one per line, until "exit", and the
 * NER spans and first interpreted query are printed for each. Arguments after the first are read
 * as key/value pairs into demoProperies. setDataModelPath uses the "-datamodel" pair to pick a
 * data model file under the demo directory and stores the full path in RAZConstants. Models are
 * loaded once before the loop, and each query gets its own RAZEngine.
 */
package com.zoho.nlp;

import com.zoho.nlp.raz.RAZResource;
import com.zoho.nlp.dbdetails.DBDetails;
import com.zoho.nlp.querydetails.QueryDetails;
import com.zoho.nlp.raz.engine.RAZEngine;
import com.zoho.nlp.raz.util.RAZConstants;
import com.zoho.nlp.resource.NLPResourceManager;
import com.zoho.nlp.scalarIdentifier.ScalarIdentifierResources;
import com.zoho.nlp.translation.TranslationEngine;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Scanner;
import java.util.logging.LogManager;

import javax.xml.parsers.ParserConfigurationException;

import opennlp.tools.util.Span;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class NLPDemo
{
	private static String pathToDemoDir = "/demo/";
    private static String pathToDataModelXMLFile = pathToDemoDir + "datamodel.xml";
    private static HashMap<String,String> demoProperies = new HashMap<String, String>();
    private static final String DATAMODEL_PROPERTY_KEY = "-datamodel";

    public static void main(String args[]) throws ParserConfigurationException, IOException, SAXException, JSONException, CloneNotSupportedException, Exception
    {
        String currentDir = args.length > 0 ? args[0] : null;

        PrintStream printStream = System.out;
        // Resetting java.util.logging removes its handlers, so messages such as the model-loading
        // warnings do not mix with the console prompts.
        LogManager.getLogManager().reset();
        RAZConstants.isStandAloneSetup = Boolean.TRUE;
        // An odd count means a directory plus complete key/value pairs: [dir, -datamodel, x.xml]
        // has 3. The loop then reads index 1 as a key and index 2 as its value, so args[i+1] is
        // always in range. Zero arguments or an unpaired key prints the README hint instead.
        if(args.length%2 == 1)
        {
            if(args.length > 1)
            {
                for (int i =1;i < args.length ; i = i+2)
                {
                    String propertyKey = args[i];
                    String propertyVal = args[i+1];
                    demoProperies.put(propertyKey,propertyVal);
                }
            }

            printStream.println("Loading the models ....... Please wait");
            RAZResource.loadRAZModels(currentDir,Boolean.TRUE);
            TranslationEngine.loadTranslationModels(currentDir);
            NLPResourceManager.getNLPResource().loadModels(currentDir, Boolean.TRUE);
            ScalarIdentifierResources.loadScalarIdentifierEngineModels(currentDir, Boolean.FALSE);
            // Must run after the pairs are stored, because it reads the "-datamodel" entry from
            // demoProperies.
            setDataModelPath(currentDir);
            Scanner sc = new Scanner(System.in);
            printStream.println("Models Loaded. ");
            printStream.println("");

            Boolean flag = Boolean.TRUE;
            Boolean queryPrintFlag = Boolean.TRUE;
            while(flag)
            {
                // The prompt reappears only after a query has been handled, so blank lines simply
                // wait for more input without printing it again.
                if(queryPrintFlag)
                {
                    printStream.println("\nEnter The Query :");
                    queryPrintFlag = Boolean.FALSE;
                }
                // When standard input ends, nextLine throws NoSuchElementException. That call is
                // outside the try, so the exception ends main.
                String query = sc.nextLine();
                if(query.equalsIgnoreCase("exit"))
                {
                    flag = Boolean.FALSE;
                }
                else if(query.equalsIgnoreCase(""))
                {
                    flag = Boolean.TRUE;
                }
                else
                {
                    try
                    {
                        RAZEngine razEngine = new RAZEngine(new DBDetails<>(RAZConstants.DEFAULT_DB_ID));
                        razEngine.interpret(query, null);
                        QueryDetails queryDetails = razEngine.getQueryDetails();
                        Span[] nerTags = queryDetails.getNERTags();
                        printStream.println("\nNER Output : "+Arrays.toString(nerTags));
                        printStream.println("\n\nOUTPUT : ");
                        printStream.println("--------");
                        String queryOutputInStringFormat = razEngine.toString();
                        // A non-empty toString is taken as success. Only the first element of
                        // getQueries() is printed.
                        if(queryOutputInStringFormat!=null && queryOutputInStringFormat.length() >0)
                        {
                            queryOutputInStringFormat = razEngine.getQueries()[0].toString();
                            printStream.println(queryOutputInStringFormat);
                        }
                        else
                        {
                            printStream.println("Unable to process the query. Please check the query or report the query to us");
                        }

                        queryPrintFlag = Boolean.TRUE;

                    } catch (Exception e)
                    {
                        // Any failure during interpretation prints the same message and restores
                        // the prompt, and the loop continues.
                        printStream.println("Unable to process the query. Please check the query or report the query to us");
                        queryPrintFlag = Boolean.TRUE;
                    }
                }
            }
        }
        else
        {
            printStream.println("Please refer the README.md file to use the RAZ Demo");
        }

        // Exits explicitly, which also ends any threads still running after model loading.
        System.exit(0);


    }

    /**
     * With datamodelDir "base" and -datamodel "sales.xml", the result is "base/demo/sales.xml".
     * Without the key, it is "base/demo/datamodel.xml". The static path is overwritten, so later
     * calls keep the chosen file.
     */
    public static void setDataModelPath(String datamodelDir) throws ParserConfigurationException, IOException, SAXException, JSONException
    {

        if(demoProperies.containsKey(DATAMODEL_PROPERTY_KEY))
        {
            pathToDataModelXMLFile = pathToDemoDir + demoProperies.get(DATAMODEL_PROPERTY_KEY);
        }

        RAZConstants.demo_DM_XML_PATH = datamodelDir + pathToDataModelXMLFile;

    }


}

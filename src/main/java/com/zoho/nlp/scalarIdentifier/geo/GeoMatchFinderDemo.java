/*
 * Interactive console tool for building or loading a geo match model and querying it. Given a conf
 * base path as the first argument, it reads a menu choice: 1 builds the model from a CSV dump
 * through GeoDataModelUtil and writes it with Java object serialization, and 2 reads that model
 * file back. The model then feeds an AdvDataStructureGeoColumnFinder, and each entered line is
 * printed with its geo matches until the user types q.
 */
package com.zoho.nlp.scalarIdentifier.geo;

import com.zoho.nlp.matchfinder.data.DataMatchFinderModel;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.AdvDataStructureGeoColumnFinder;
import com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model.GeoDataModelUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to check various geo matches
 *
 */
public class GeoMatchFinderDemo{

    /**
     * All three constants are joined to args[0] by plain concatenation, so the argument must end
     * with a path separator; for example "base/" gives
     * "base/conf/nlp/dictionary/columnTypeSuggest/zrgeoredisdump.csv".
     */
    private final static String ZRGEODUMPFILE = "zrgeoredisdump.csv";
    private final static String MODEL_NAME = "en-scalar-GeoData-model.bin";
    private final static String FILEPATH = "conf/nlp/dictionary/columnTypeSuggest/";

    public static void main(String[] args) throws FileNotFoundException, IOException {
        if (args.length > 0) {
            System.out.println("1. Create\n 2. Load\n Choose:");
            Scanner in = new Scanner(new InputStreamReader(System.in));
            // The choice must be a whole number on its own line; anything else throws
            // NumberFormatException before any file is read.
            int choice = Integer.parseInt(in.nextLine());
            new GeoMatchFinderDemo();
            DataMatchFinderModel dataMatchFinderModel = null;
            switch (choice) {
                case 1:
                    long trieCreationStartTime = System.currentTimeMillis();
                    dataMatchFinderModel = GeoDataModelUtil.createGeoModel(args[0] + FILEPATH + ZRGEODUMPFILE, false);
                    // The end time is taken before serialization, so the logged creation time
                    // covers only building the model, not writing it.
                    long trieCreationEndtime = System.currentTimeMillis();
                    FileOutputStream file = new FileOutputStream(args[0] + FILEPATH + MODEL_NAME);
                    ObjectOutputStream out = new ObjectOutputStream(file);
                    try {
                        out.writeObject(dataMatchFinderModel);
                    } catch (Exception e) {
                        Logger.getLogger(GeoMatchFinderDemo.class.getName()).log(Level.SEVERE, "Error while writing geo data in file", e);
                    } finally {
                        // Closing in finally releases the file even when writeObject fails; that
                        // error is logged, not rethrown, and the query loop still runs.
                        out.close();
                        file.close();
                        Logger.getLogger(GeoMatchFinderDemo.class.getName()).log(Level.INFO, "Geo Structure Creation time: " + (trieCreationEndtime - trieCreationStartTime));

                    }
                    break;
                case 2:
                    dataMatchFinderModel = GeoDataModelUtil.loadGeoModel(args[0] + FILEPATH + MODEL_NAME);
                    break;
            }
            AdvDataStructureGeoColumnFinder finder = new AdvDataStructureGeoColumnFinder(dataMatchFinderModel);
            while (true) {
                System.out.println("Enter the string:");
                String targetString = in.nextLine();
                // Only the exact string "q" ends the loop; the same Scanner reads both the menu
                // choice and the queries.
                if(targetString.equals("q")) {
                    break;
                }
                System.out.println(Arrays.toString(finder.getGeoMatches(targetString)));
            }
        } else {
            // Without an argument nothing is loaded, and the program only logs this message.
            Logger.getLogger(GeoMatchFinderDemo.class.getName()).log(Level.SEVERE, "File path to conf should be passed as argument");
        }
    }
}

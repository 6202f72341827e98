package com.zoho.nlp.scalarIdentifier.geo.advDataStructure.model;

import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoData;
import com.zoho.nlp.scalarIdentifier.geo.datamodel.GeoUtil;
import com.zoho.nlp.treedatastructure.TreeInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Console tool that builds the geo tree from the dump and serializes it, or loads a saved model.
 */
public class GeoDataModelCreator {

    private static final Logger LOGGER = Logger.getLogger(GeoDataModelCreator.class.getName());

    /**
     * Folder of the dump and the models: conf/nlp/dictionary/columnTypeSuggest/ under the home
     * folder given as the first argument (the working directory without one).
     */
    private static final String GEO_FOLDER = "conf/nlp/dictionary/columnTypeSuggest/";
    private static String geoFolder = GEO_FOLDER;

    /**
     * One reader, opened by main, for all prompts: a second Scanner on System.in would miss the
     * lines the first one has already buffered from piped input.
     */
    private static Scanner in;

    /**
     * method to get choice from the user
     *
     * @param args
     */
    public static void main(String args[]) {
        geoFolder = args.length > 0 ? new File(args[0], GEO_FOLDER).getPath() + File.separator : GEO_FOLDER;

        PrintStream printStream = System.out;
        printStream.println("1. Create\n 2. Load\n Choose:");
        in = new Scanner(new InputStreamReader(System.in));  //NOPMD   resource leak not a problem
        // Input that is not a number throws NumberFormatException; any number other than 1 or 2
        // exits without doing anything.
        int choice = Integer.parseInt(in.nextLine());

        switch (choice) {
            case 1:
                create();
                break;
            case 2:
                load();
                break;
            default:
                break;
        }
    }

    /**
     * method to create the model for geo data and export it
     */
    @SuppressWarnings("PMD.AvoidPrintStackTrace")
    public static void create() {


        try {
            PrintStream printStream = System.out;
            printStream.println("Enter the destination file name:");
            String destination = in.nextLine();
            long startTime = System.currentTimeMillis();
            // Passing false keeps every row, not only names made of printable ASCII.
            GeoData[] geoData = GeoDataModelUtil.getGeoData(geoFolder + "zrgeoredisdump.csv", false);

            // End time is taken before the tree build, so the printed load time covers only
            // reading and grouping the dump.
            long endTime = System.currentTimeMillis();
            long trieCreationStartTime = System.currentTimeMillis();
            TreeInterface treeInterface = GeoUtil.getGeoModel(geoData);
            long trieCreationEndtime = System.currentTimeMillis();
            // The entered text goes between the fixed model prefix and ".bin", so "v2" gives
            // "...en-scalar-GeoData-modelv2.bin".
            FileOutputStream file = new FileOutputStream(geoFolder + "en-scalar-GeoData-model" + destination + ".bin");  //NOPMD   resource leak not a problem
            // writeObject needs the tree and everything it reaches to be Serializable; otherwise
            // the exception is logged at the inner catch.
            ObjectOutputStream out = new ObjectOutputStream(file);  //NOPMD   resource leak not a problem

            try {
                out.writeObject(treeInterface);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error while writing geo data in file " + e.getMessage());
            } finally {
                // Closing the object stream first flushes its buffered bytes into the file.
                // Timings print even when the write failed.
                out.close();
                file.close();
                printStream.println("Data loading time : " + (endTime - startTime));
                printStream.println("Geo Structure Creation time: " + (trieCreationEndtime - trieCreationStartTime));
            }


        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Error while creating model for geo data " + ex.getMessage());

        }

    }

    /**
     * method to load the model from the saved file
     */
    public static void load() {
        PrintStream printStream = System.out;
        printStream.println("Enter the file name:");
        String fileName = in.nextLine();
        // The name must match the suffix entered in create, since both build the same path form.
        GeoDataModelUtil.loadGeoTrieFromFile(geoFolder + "en-scalar-GeoData-model" + fileName + ".bin");

    }
}

/*
 * Appends test-case JSON strings to a file, one per line, and formats the current date as
 * day-month-year. Appends go through the class lock, so concurrent calls through this method do
 * not interleave lines.
 */
package com.zoho.nlp.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

public class TestCaseAddition {

	private static final Logger LOGGER = Logger.getLogger(TestCaseAddition.class.getName());
	
	public static String getDate(){
		String pattern = "dd-MM-yyyy";
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
	    return simpleDateFormat.format(new Date());
	}
	
	/**
	 * A null path does nothing. Otherwise the file is opened in append mode and created if it is
	 * absent.
	 */
	public static synchronized void writeTestCase(String testCaseJSON, String filePath) throws IOException, JSONException{
	        File dataFile = null;
	        String outputSingleFilePath = filePath;
	        if(outputSingleFilePath != null) {
	            dataFile = new File(outputSingleFilePath);	      
	            try(BufferedWriter br = new BufferedWriter(new FileWriter(dataFile,true))) {
	                br.write(testCaseJSON);
	                br.newLine();
	            }catch(IOException e) {
	            	// Write failures are logged and not rethrown, so callers see no exception from
	            	// the write itself.
	            	LOGGER.log(Level.SEVERE, "error while adding nlp test case{0}", e);
	            }
	        }
	        
	    }
}

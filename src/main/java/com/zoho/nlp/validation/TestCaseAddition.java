/*
 * Formats today's date as day-month-year and appends text lines to a file, letting only one append
 * run at a time.
 */
package com.zoho.nlp.validation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

public class TestCaseAddition
{
	
	private static final Logger LOGGER = Logger.getLogger(TestCaseAddition.class.getName());
	
	
	public static String getDate()
	{
		String pattern = "dd-MM-yyyy";
		// Built per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		return simpleDateFormat.format(new Date());
	}
	
	public static synchronized void writeTestCase(String testCaseJSON, String filePath) throws Exception
	{
		if (filePath!=null)
		{
			File file = new File(filePath);
			// Append mode keeps earlier lines; try-with-resources flushes and closes the writer.
			try(BufferedWriter br = new BufferedWriter(new FileWriter(file, true))) 
			{
				br.write(testCaseJSON);
				br.newLine();
			}
		}				
		else throw new Exception("File Path is null. Couldnt write testcase to file");		
	}	

}

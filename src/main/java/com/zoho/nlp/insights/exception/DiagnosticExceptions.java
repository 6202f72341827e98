/*
 * Defines shared DiagnosticErrorCode constants, each built from a numeric code, a name string and
 * a user-facing message, with the codes running consecutively from 700 to 704.
 */
package com.zoho.nlp.insights.exception;

public class DiagnosticExceptions {

		public static final  DiagnosticErrorCode INSUFFICIENT_DATA_EXCEPTION = new DiagnosticErrorCode(
	   			 700,
	   			 "INSUFFICIENT_DATA_EXCEPTION", 
	   			 "Data insufficient to find key influencers"
	   	);
		
		public static final  DiagnosticErrorCode ZERO_KEY_INFLUENCER_EXCEPTION = new DiagnosticErrorCode(
	   			 701,
	   			 "ZERO_KEY_INFLUENCER_EXCEPTION", 
	   			 "No key influencers found"
	   	);
		
		public static final  DiagnosticErrorCode NO_DATA_AVAILABLE_EXCEPTION = new DiagnosticErrorCode(
	   			 702,
	   			 "NO_DATA_AVAILABLE_EXCEPTION", 
	   			 "No Data Available"
	   	);
		
		/**
		 * The name string is DIAGNOSTIC_INTERNAL_EXCEPTION, without ENGINE, so code that matches
		 * on that string will not see the field's own name.
		 */
		public static final  DiagnosticErrorCode DIAGNOSTIC_INTERNAL_ENGINE_EXCEPTION = new DiagnosticErrorCode(
	   			 703,
	   			 "DIAGNOSTIC_INTERNAL_EXCEPTION", 
	   			 "Diagnostic Internal code exception"
	   	);
		
		public static final  DiagnosticErrorCode RECOMMENDATION_OPENAI_ERROR = new DiagnosticErrorCode(
	   			 704,
	   			 "RECOMMENDATION_OPENAI_ERROR", 
	   			 "Exception occurred in OpenAI"
	   	);
	   	
}

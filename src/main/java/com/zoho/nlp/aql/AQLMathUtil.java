/*
 * Formats a double without a trailing fraction when it is whole, so 5.0 gives "5".
 */
package com.zoho.nlp.aql;

public class AQLMathUtil{

	public static String remDecimalZero(Double val)
	{
		if(val % 1 == 0)
		{
			return (val.longValue() + "");
		}
		else
		{
			return val.toString();
		}
	}
	

}

/*
 * Pads or fits a name through ASCII.toString at width 16 and returns it either as that string or
 * as its US-ASCII bytes.
 */
package DormeRel;

import java.io.UnsupportedEncodingException;

public class ITEM_Name
{
	public static byte[] toByteArray(String source) 	throws UnsupportedEncodingException
	{
	    String result = ASCII.toString(source, 16);
		return  result.getBytes("US-ASCII");
	}
    public static String toString(String source) throws UnsupportedEncodingException
	{
	    return  ASCII.toString(source, 16);
	}
	
}

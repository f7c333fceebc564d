/*
 * Cuts the text to at most n chars and then round-trips it through US-ASCII, so any char outside
 * that set becomes '?'.
 */
package DormeRel;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class ASCII
{
	/**
	 * Der Text als hoechstens n US-ASCII-Zeichen; andere Zeichen werden zu '?'.
	 */
	public static String toString(String source, int n)
	{
		if(source.length()>n){
			source=source.substring(0, n);
		}
		// Each char yields exactly one byte here, so the byte lists built from this are never
		// longer than n.
		return new String(source.getBytes(StandardCharsets.US_ASCII), StandardCharsets.US_ASCII);
	}

	public static List<Byte> toByteArray(String source, int n)
	{
		return Basic.toASCII(toString(source, n));
	}

	public static List<Byte> toPurByteArray(String source, int n)
	{
		return toByteArray(source, n);
	}
}

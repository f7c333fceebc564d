package DormeRel;

import java.util.List;

public class Turnover
{
	/**
	 * Betrag in Cent als BCD.
	 */
	public static List<Byte> toByteArray(String cents)
	{
		return Basic.toBCD(cents);
	}
}

package DormeRel;

/**
 * Anzeige von Feldern in der Tabelle: leere oder fehlende Werte werden je nach Spalte ersetzt.
 */
public class CheckResults
{
	public static String checkNull(String s)
	{
		return s==null ? "" : s;
	}

	public static Integer checkEmptyInt(String s)
	{
		try{
			return Integer.parseInt(s);
		}
		catch(Exception e){
			return 0;
		}
	}

	public static String checkNotDefinedL(String s)
	{
		return (s==null || s.isEmpty()) ? "nicht definiert" : s;
	}

	public static String checkNotDefinedS(String s)
	{
		return (s==null || s.isEmpty()) ? "n.d." : s;
	}

	public static String checkNotDefinedO(String s)
	{
		return (s==null || s.isEmpty()) ? "-" : s;
	}
}

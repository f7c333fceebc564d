/*
 * Reformats compact date and time strings for display and passes raw strings to Basic.toBCD for
 * byte encoding. Null or a wrong length yields an empty string rather than an exception.
 */
package DormeRel;

import java.util.List;

public class DateTime {

	public static List<Byte> toByteArray(String source){
		return  Basic.toBCD(source);
	}
	public static String printXMLDate(String source)//YYYYMMDD -> DD.MM.YYYY    
	{    if (source==null) return ""; 
         if (source.length()!=8) return "";
         String yyyy=source.substring(0, 4);
         String mm=source.substring(4, 6);
         String dd=source.substring(6, 8);   
         String date=dd+"."+mm+"."+yyyy; 
         return date;
	}
    public static String printXMLTime(String source)//HHMM -> HH:MM    
	{    if (source==null) return ""; 
         if (source.length()!=4) return "";
         String hh=source.substring(0, 2);
         String mm=source.substring(2, 4);
         // For example "1405" yields "14:05", while "930" yields "".
         String t=hh+":"+mm; 
         return t;
	}
}

/*
 * Handles digit strings that hold cent amounts. curFormat puts a comma before the last two digits.
 * curInt and curAdd parse the string as an integer and return null or zero on empty or unparsable
 * input.
 */
package DormeRel;

public class Currency
{
	public static String curFormat(String us)   
	{ // amount in cents -> decimal string with comma separator
		  if(us.isEmpty())
		  {
			  return null;
		  }
		  try{
		    // A leading minus is removed and put back in front of the formatted rest, so "-150"
		    // yields "-1,50".
		    if (us.startsWith("-")){ 
		        us=us.substring(1,us.length());
		        return "-".concat(curFormat(us));
		    }
		    // Pads to at least three digits, so "5" becomes "005" and formats as "0,05".
		    while(us.length()<3){
		       us="0"+us;
		    }
		    		 
		       return us.substring(0,us.length()-2)+","+us.substring(us.length()-2,us.length());
		  }
		  catch(Exception e){
		 	 return null;
		  }
	}
	
	public static Integer curInt(String us)  
	{
		if(us.isEmpty()) return null;
		try{
		    return Integer.parseInt(us);
		}
		 catch(Exception e){
			 return null;
		 }
	}
	
	public static Integer curAdd(String us)  
	{
      if(us.isEmpty()) {
          return 0;
       }
      try{
    	  return Integer.parseInt(us);
      }
      catch(Exception e){
    	  return 0;
      }      
	}
}

/*
 * Encodes turnover, a count and an overflow flag as a nested TLV list that Report places under
 * tags 0xE7 to 0xE9. It returns null when cnt is empty, so nothing is written.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class ReportContainerTDTT extends transactionContainerTDTT
{
  public boolean overflow;
  public String cnt;

  void setData(String turnover, String cnt,boolean overflow){
 	this.turnover=turnover;
 	this.overflow=overflow;
 	this.cnt=cnt;
 }
 List<Byte> toByteArray()
 {   if(cnt.isEmpty()) return null;
     HashBuff  buff=new HashBuff();
     // Turnover is optional here, while the count entry 0xDC is always present.
     if(!turnover.isEmpty())buff.addTLV(0xD8,Turnover.toByteArray(this.turnover));
 	   buff.addTLV(0xDC,Basic.toUnsignedInt(this.cnt));
 	   if(overflow){
	    	buff.addTLV(0xDD, null);
		}
 	   return buff.data;
 }
	
  
}

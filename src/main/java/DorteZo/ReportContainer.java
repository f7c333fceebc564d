/*
 * Describes turnover for one VAT rate. setData normalizes the inputs, and toByteArray encodes them
 * as a nested TLV list that Report wraps under tags 0xE1 to 0xE6.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class ReportContainer extends ReportContainerTDTT
{ 
	public boolean vatChange;
	public String vatRate;
	public String vat;
	void  setData(String turnover,String turnoverNeg,String vat,String vatRate,boolean overflow,boolean vatChange) {
		// An empty turnover becomes "0", so toByteArray still emits 0xD8 and 0xD9 for it.
		if(turnover.isEmpty()){
			this.turnover="0";
		}
		else	this.turnover=turnover;
		if(turnoverNeg.isEmpty()){
			this.turnoverNeg="0";
		}
		else	this.turnoverNeg=turnoverNeg;
		this.overflow=overflow;
		this.vat=vat;
		this.vatChange=vatChange;
		int k=0;
		StringBuffer string=new StringBuffer(vatRate);
		// strip leading zeros (keeping at least two digits), then pad to even length for BCD
				while(k<string.length()-2 && string.charAt(k)=='0'){
				   k++;
		        }
				string.delete(0, k);
		if(string.length()%2!=0){
			string.insert(0, '0');
		}
		this.vatRate=string.toString();
	}

	@Override
	List<Byte> toByteArray()
	{    if(vatRate.isEmpty()) return null;
		
		HashBuff  buff=new HashBuff();
		    if(!this.turnover.isEmpty()){
		    	buff.addTLV(0xD8, Turnover.toByteArray(this.turnover));
			}
		    if(!this.turnoverNeg.isEmpty()){
		    	buff.addTLV(0xD9, Turnover.toByteArray(this.turnoverNeg));
			}
		    buff.addTLV(0xDB, Basic.toBCD(this.vatRate));
		    
		    
		    if(overflow){
		    	buff.addTLV(0xDD, null);
			}
		    if(vatChange){
		    	buff.addTLV(0xDE, null);
			}
		    
		    return buff.data;
	    
	}
}

/*
 * Holds one receipt item as strings and flags and serializes it into a HashBuff as
 * tag-length-value entries. finish appends entries in a fixed tag order from 0xA0 to 0xBE and
 * skips empty strings and false flags. The resulting bytes, and any SHA-1 hash over them,
 * therefore depend on that order.
 */
package DorteZo;

import DormeRel.ASCII;
import DormeRel.Basic;
import DormeRel.DateTime;
import DormeRel.Turnover;

import java.io.UnsupportedEncodingException;

public class Item
{   public String qnt;    
 	public String unit;    
 	public String name;    
 	public boolean discountSurcharge;    
 	public boolean voucher;    
 	public boolean thirdParty;    
 	public boolean deliverynote;    
 	public String price1;   
 	public String price2;   
 	public String price3;   
 	public String price4;    
 	public String price5;    
 	public String price6;   
 	public String startDate;   
 	public String startTime;   
 	public String dist;    
 	public String hired;    
 	public String touren;   
 	/**
 	 * Every string starts empty, so finish leaves a field out until a caller sets it.
 	 */
 	public Item(){
 		this.qnt="";
 		this.unit="";
 		this.name="";
 		this.discountSurcharge=false;
 		this.voucher=false;
 		this.thirdParty=false;
 		this.deliverynote=false;
 		this.price1="";
 		this.price2="";
 		this.price3="";
 		this.price4="";
 		this.price5="";
 		this.price6="";
 		this.startDate="";
 		this. startTime="";
 		this.dist="";
 		this.hired="";
 		this.touren="";
 	}
 	void finish(HashBuff buff) throws UnsupportedEncodingException{
 		if(!qnt.isEmpty())
 		{
 			// Quantity goes through toPurByteArray, while unit and name use toByteArray; the
 			// widths are 16, 8 and 16.
 			buff.addTLV(0xA0,ASCII.toPurByteArray(this.qnt,16));
 		}
 		if(!unit.isEmpty())
 		{
 			buff.addTLV(0xA1,ASCII.toByteArray(this.unit,8));
 		}
 		if(!name.isEmpty())
 		{
 			buff.addTLV(0xA2,ASCII.toByteArray(this.name,16));
 		}
 		if(discountSurcharge){
 			// Each flag is written as its tag with a zero length byte and no value.
 			buff.addTLV(0xAA,null);
 		}
 		if(voucher){
 			buff.addTLV(0xAB,null);
 		}
 		if(thirdParty){
 			buff.addTLV(0xAC,null);
 		}
 		if(!dist.isEmpty()){
 			// The distance is written as an unsigned integer, and the six prices use the turnover
 			// encoding under tags 0xB1 to 0xB6.
 			buff.addTLV(0xB0, Basic.toUnsignedInt(dist));
 		}
 	    if(!price1.isEmpty()){
 			buff.addTLV(0xB1, Turnover.toByteArray(price1));
 		}
 	    if(!price2.isEmpty()){
 			buff.addTLV(0xB2, Turnover.toByteArray(price2));
 		}
 	    if(!price3.isEmpty()){
 			buff.addTLV(0xB3, Turnover.toByteArray(price3));
 		}
 	    if(!price4.isEmpty()){
 			buff.addTLV(0xB4, Turnover.toByteArray(price4));
 		}
 	    if(!price5.isEmpty()){
 			buff.addTLV(0xB5, Turnover.toByteArray(price5));
 		}
 	    if(!price6.isEmpty()){
 			buff.addTLV(0xB6, Turnover.toByteArray(price6));
 		}
 	    if(!startDate.isEmpty()){
 			// Date and time share the BCD encoding from DateTime.toByteArray.
 			buff.addTLV(0xBD, DateTime.toByteArray(startDate));
 		}
 	    if(!startTime.isEmpty()){
 			buff.addTLV(0xBE, DateTime.toByteArray(startTime));
 		}
 	} 
}

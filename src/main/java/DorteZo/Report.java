/*
 * Builds a report's data by appending TLV entries to a HashBuff in a fixed order. The order is
 * date, time, an optional hash of the positions, life cycle, TIM identity, sequence numbers, then
 * up to six rate containers and three extra containers. finish returns -1 as soon as a mandatory
 * field is empty and 0 on success. Entries appended before an early return stay in the buffer. It
 * also records the containers it was given in container and extcontainer.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.DateTime;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tables.PrintableTIM;
import tables.TimList;

public class Report {
public String tpId;
public String tpIdNo;
public String date;
public String time;
public String lifeCycle;
public String seqNoReport;
public String seqNoTransactionFirst;
public String seqNoTransactionLast;
public String sig;
public TimParams TIM;
public ReportContainer container[];
public ReportContainerTDTT extcontainer[];
public String profile;
public Report(){
	this.tpId="";
	this.tpIdNo="";
	this.date="";
	this.time="";
	this.lifeCycle="";
	this.seqNoReport="";
	this.seqNoTransactionFirst="";
	this. seqNoTransactionLast="";
	this.sig="";
}
Integer finish(HashBuff buff,HashBuff reportPositions,ReportContainer c1,ReportContainer c2,ReportContainer c3,ReportContainer c4,ReportContainer c5,ReportContainer c6,ReportContainerTDTT rConThirdparty,ReportContainerTDTT rConDeliverynote,ReportContainerTDTT rTraining, TimList TIMs) throws UnsupportedEncodingException,NoSuchAlgorithmException
{  
	PrintableTIM TIM;
	// The TIM is looked up before anything is written. A null result only skips the 0xC4 and 0xC5
	// entries and does not fail.
	TIM=TIMs.searchTIM(this.tpId,this.tpIdNo);
	if(!this.date.isEmpty()){
		buff.addTLV(0xCD, DateTime.toByteArray(this.date));
	}
	else{
		return -1;// date is mandatory
	}
	if(!this.time.isEmpty()){
		buff.addTLV(0xCE, DateTime.toByteArray(this.time));
	}
	else{
		return -1;// time is mandatory
	}
	if(reportPositions!=null){
		// Tag 0xD4 carries the 20-byte SHA-1 of whatever reportPositions holds at this moment, so
		// the positions must be added before finish is called.
		buff.addTLV(0xD4, reportPositions.sha1hash());
	}
	if(!this.lifeCycle.isEmpty()){
		buff.addTLV(0xC0, Basic.toUnsignedInt(this.lifeCycle));
	}
	else{
		return -1;// lifeCycle is mandatory
	}
	
	if(TIM!=null){
		if(TIM.getTpId().isEmpty()){
			return -1;// TIM tpId is mandatory
		}
		buff.addTLV(0xC4, Basic.toASCII(TIM.getTpId()));
		if(TIM.getTpIdNo().isEmpty()){
			return -1;// TIM tpIdNo is mandatory
		}
		buff.addTLV(0xC5, Basic.toUnsignedInt(TIM.getTpIdNo()));
		// Overwrites any earlier certificate on the buffer. Without a TIM, the buffer keeps its
		// previous value.
		buff.certificate=TIM.getCertificate();
	}
	if(!this.seqNoReport.isEmpty()){
		buff.addTLV(0xCC, Basic.toUnsignedInt(this.seqNoReport));
	}
	else{
		return -1;// seqNoReport is mandatory
	}
	if(!this.seqNoTransactionFirst.isEmpty()){
		buff.addTLV(0xD2, Basic.toUnsignedInt(this.seqNoTransactionFirst));
	}
	else{
		return -1;// seqNoTransactionFirst is mandatory
	}
	if(!this.seqNoTransactionLast.isEmpty()){
		buff.addTLV(0xD3, Basic.toUnsignedInt(this.seqNoTransactionLast));
	}
	else{
		return -1;// seqNoTransactionLast is mandatory
	}
	// Both arrays are recreated on each call, so slots for null arguments hold null and never a
	// container from an earlier call.
	this.container=new ReportContainer[6];
	this.extcontainer=new ReportContainerTDTT[3];
	this.container[0]=null;
	if(c1!=null){
		this.container[0]=c1;
		List<Byte> c=c1.toByteArray();
		// A container whose toByteArray returns null, such as one with an empty vatRate or cnt, is
		// still stored in the array but adds no TLV.
		if(c!=null){
			buff.addTLV(0xE1, c);
		}
	}
	this.container[1]=null;
	if(c2!=null){
		this.container[1]=c2;
		List<Byte> c=c2.toByteArray();
		if(c!=null){
			buff.addTLV(0xE2, c);
		}
	}
	this.container[2]=null;
	if(c3!=null){
		this.container[2]=c3;
		List<Byte> c=c3.toByteArray();
		if(c!=null){
			buff.addTLV(0xE3, c);
		}
	}
	this.container[3]=null;
	if(c4!=null){
		this.container[3]=c4;
		List<Byte> c=c4.toByteArray();
		if(c!=null){
			buff.addTLV(0xE4, c);
		}
	}
	this.container[4]=null;
	if(c5!=null){
		this.container[4]=c5;
		List<Byte> c=c5.toByteArray();
		if(c!=null){
			buff.addTLV(0xE5, c);
		}
	}
	this.container[5]=null;
	if(c6!=null){
		this.container[5]=c6;
		List<Byte> c=c6.toByteArray();
		if(c!=null){
			buff.addTLV(0xE6, c);
		}
	}
	this.extcontainer[0]=null;
	if(rConThirdparty!=null){
		this.extcontainer[0]=rConThirdparty;
		List<Byte> c=rConThirdparty.toByteArray();
		if(c!=null){
			buff.addTLV(0xE7, c);
		}
	}
	this.extcontainer[1]=null;
	if(rConDeliverynote!=null){
		this.extcontainer[1]=rConDeliverynote;
		List<Byte> c=rConDeliverynote.toByteArray();
		if(c!=null){
			buff.addTLV(0xE8, c);
		}
	}
	this.extcontainer[2]=null;
	if(rTraining!=null){
		this.extcontainer[2]=rTraining;
		List<Byte> c=rTraining.toByteArray();
		if(c!=null){
			buff.addTLV(0xE9, c);
		}
	}
     return 0;
}
public String getDate(){
	return this.date;
}
public String getTime(){
	return this.time;
}
public String getSeqNoTransaction(){
	return this.seqNoReport;
}
}

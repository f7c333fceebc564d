/*
 * Holds one tax-rate group of a transaction and encodes it as nested entries: turnover as D8, the
 * VAT rate as BCD under DB and, when present, third-party turnover as D6. turnoverNeg and vat are
 * stored but not encoded here.
 */
package DorteZo;

import DormeRel.Basic;
import DormeRel.Turnover;

import java.util.List;

public class  TransactionContainer extends transactionContainerTDTT {
	public String turnoverthird;
	public String vat;
	public String vatRate;

	public TransactionContainer() {
		super();
		turnover = "";

		turnoverNeg = "";
		turnoverthird = "";
		vat = "";
		vatRate = "";
	}

	void setData(String turnover, String turnoverNeg, String turnoverthird,
			String vat, String vatRate) {
		this.turnover=turnover;
		this.turnoverNeg=turnoverNeg;
		this.turnoverthird=turnoverthird;
		this.vat=vat;
		int k=0;
		StringBuffer string=new StringBuffer(vatRate);
		// strip leading zeros, keep at least two digits
		while((k<string.length()-2)&&(string.charAt(k)=='0')) {
			k++;
		}
		string.delete(0,k);
		// For "0019" two zeros go, giving "19"; "7" keeps its single digit and becomes "07", so
		// the BCD has whole bytes.
		if(string.length()%2!=0)
			string.insert(0,'0');
		this.vatRate=string.toString();
	}
	
	List<Byte> toByteArray(){
		// An empty rate returns null, which Transaction.finish takes as a reason to write no entry
		// for this container.
		if(vatRate.isEmpty())
			return null;
		HashBuff buff=new HashBuff();
		// An empty turnover is encoded as 0, so D8 is always present.
		if(!turnover.isEmpty())
			buff.addTLV(0xD8, Turnover.toByteArray(turnover));
		else
			buff.addTLV(0xD8, Turnover.toByteArray("0"));
		if(!vatRate.isEmpty()) 
			buff.addTLV(0xDB, Basic.toBCD(vatRate));
		if(!turnoverthird.isEmpty())
			buff.addTLV(0xD6, Turnover.toByteArray(turnoverthird));
		return buff.data;
	}

}

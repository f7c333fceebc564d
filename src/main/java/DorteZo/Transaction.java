/*
 * Holds one transaction's header values as strings and flags, and finish encodes them as
 * tag-length-value entries into a HashBuff in a fixed order. The TIM matched by tpId and tpIdNo
 * supplies the C4 and C5 entries and the certificate, the item list adds its SHA-1 hash as C7, and
 * up to six tax containers follow as E1 to E6. finish returns 0 on success and -1 as soon as a
 * required value is empty.
 */
package DorteZo;

import DormeRel.ASCII;
import DormeRel.Basic;
import DormeRel.DateTime;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import tables.PrintableTIM;
import tables.TimList;

public class Transaction {
	 
	public String tpId="";
	public String tpIdNo="";

	public String date="";
	public String time="";
	public String operatorId="";
	public String currency="";
	public String hashTransactionItems="";
	public String seqNoTransaction="";
	public boolean vatAddon=false;
	public boolean training=false;	
	public boolean turnoverthird=false;
	public boolean deliverynote=false;
	public String sig="";

	public TransactionContainer[] container = new TransactionContainer[6];
	
	public String profile="";
	
	/**
	 * Entries written before an early -1 stay in buff; with an empty operatorId, buff already
	 * holds CD and CE, plus C4 and C5 if a TIM matched. When a TIM matches, its own tpId and
	 * tpIdNo are encoded, not this object's fields; without one, C4, C5 and the certificate are
	 * left out.
	 */
	Integer finish(HashBuff buff, HashBuff itemList,TransactionContainer c1,TransactionContainer c2,TransactionContainer c3,
			TransactionContainer c4,TransactionContainer c5,TransactionContainer c6, transactionContainerTDTT ConThirdparty, 
			transactionContainerTDTT ConDeliverynote, TimList TIMs) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		PrintableTIM TIM=TIMs.searchTIM(tpId,tpIdNo);
//jetzt Werte Encoden und Förfen
		if(date.isEmpty())
			return -1;
		buff.addTLV(0xCD,DateTime.toByteArray(date));
		if(time.isEmpty())
			return -1;
		buff.addTLV(0xCE,DateTime.toByteArray(time));
		if(TIM != null){
            if(TIM.getTpId().isEmpty())
                return -1;
			buff.addTLV(0xC4,Basic.toASCII(TIM.getTpId()));
            if(TIM.getTpIdNo().isEmpty())
                return -1;
			buff.addTLV(0xC5,Basic.toUnsignedInt(TIM.getTpIdNo()));
			buff.certificate=TIM.getCertificate();
		}

		if(operatorId.isEmpty())
			return -1;
		buff.addTLV(0xC6,ASCII.toByteArray(operatorId, 16));
		
		if(itemList!=null)
			buff.addTLV(0xC7,itemList.sha1hash());
		// Flags are encoded as entries without a value, written only when true.
		if(vatAddon)
			buff.addTLV(0xC9, null);
//jetzt Optionale Daten encoden		

		if(training)
			buff.addTLV(0xCA, null);
		if(deliverynote)
			buff.addTLV(0xD7, null);
        if(!seqNoTransaction.isEmpty())
            buff.addTLV(0xCB,Basic.toUnsignedInt(seqNoTransaction));

        // The container array is replaced on each call; a container whose toByteArray returns
        // null, one with an empty VAT rate, is still stored but writes no entry.
        container=new TransactionContainer[6];
        container[0]=null;
        if(c1!=null) {
			container[0]=c1;
			List<Byte> c=c1.toByteArray();
			if (c != null)
				buff.addTLV(0xE1, c);
		}
		container[1]=null;
		if(c2!=null) {
			container[1]=c2;
			List<Byte> c=c2.toByteArray();
			if (c != null)
				buff.addTLV(0xE2, c);
		}
		container[2]=null;
		if(c3!=null) {
			container[2]=c3;
			List<Byte> c=c3.toByteArray();
			if (c != null)
				buff.addTLV(0xE3, c);
		}
		container[3]=null;
		if(c4!=null) {
			container[3]=c4;
			List<Byte> c=c4.toByteArray();
			if (c != null)
				buff.addTLV(0xE4, c);
		}
		container[4]=null;
		if(c5!=null) {
			container[4]=c5;
			List<Byte> c=c5.toByteArray();
			if (c != null)
				buff.addTLV(0xE5, c);
		}
		container[5]=null;
		if(c6!=null) {
			container[5]=c6;
			List<Byte> c=c6.toByteArray();
			if (c != null)
				buff.addTLV(0xE6, c);
		}
		// These two containers only set flags; deliverynote is set after the D7 check above, so a
		// delivery-note container adds no D7 entry in this call.
		if(ConThirdparty!=null)
			turnoverthird=true;
		if(ConDeliverynote!=null)
			deliverynote=true;

		return 0;
	}

	
	
}

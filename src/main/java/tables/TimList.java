package tables;

import DorteZo.TimParams;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * Printable TIM Liste Klasse
 */
public class TimList{
	/**
	 * One entry per tpId and tpIdNo pair; both add methods look for an existing pair first.
	 */
	private final List<PrintableTIM> timList = new ArrayList<>();
	
	/**
	 * Hole einen PrintableTIM aus der TimList
	 * @param  i - TIM Nummer in der Liste
	 * @return PrintableTIM
	 */
	public PrintableTIM getPrintableTIM( int i ){
		// Throws IndexOutOfBoundsException for i outside 0 to getSize() - 1.
		PrintableTIM item = timList.get(i);
		return item.getPrintableTIM();
	}
	
	/**
	 * Hole die TIM Liste Größe
	 * @return Size
	 */
	public int getSize(){
		return timList.size();
	}
	
	/**
	 * Filtere die neue Finish TIMs und schreibe sie in die TIM Liste
	 * @param TIM - Finish TIM
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	public synchronized void finishTIM( TimParams TIM ) throws CertificateException, NoSuchProviderException{
		// Check and add run under the list's lock, so two threads cannot add the same pair twice
		// through this method or addTransaction.
		if( !searchTIM(TIM) ){
			PrintableTIM newTIM = new PrintableTIM(TIM);
			timList.add(newTIM);
		}
	}
	
	/**
	 * Finde ob TIM in der Liste bereits existiert 
	 * @param  TIM
	 * @return true bei Existenz
	 */
	private boolean searchTIM(TimParams TIM){
		return searchTIM(TIM.tpId, TIM.tpIdNo)!=null;
	
	}
	
	/**
	 * Finde ein TIM in der TIM-liste 
	 * @param  tpId
	 * @param  tpIdNo
	 * @return TIM, wann gefunden, sonst null
	 */
	public PrintableTIM searchTIM(String tpId, String tpIdNo){
		int max = timList.size();
		PrintableTIM TIM = null;
		// Linear scan returning the first entry matching both values; TIM is reset after each miss
		// so a scan without a match returns null.
		for (int i = 0; i < max; i++) {
			TIM = timList.get(i);
			if( TIM.tpId.get().equals(tpId) && TIM.tpIdNo.get().equals(tpIdNo) ){
				break;
			}
			TIM = null;
		}
		return TIM; 
	}

	/**
	 * Filter neue Transaktion aus und Schreibe dies in TIM Liste 
	 * @param tr neu Transaktion
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	public  synchronized void addTransaction(PrintableTransaction tr) throws CertificateException, NoSuchProviderException{
		// Only the supplier pair is taken from the transaction; an existing entry is left
		// unchanged.
		PrintableTIM tim = searchTIM(tr.getTpId(), tr.getTpIdNo());
		if( tim==null ){
			tim = new PrintableTIM(tr.getTpId(), tr.getTpIdNo());
			timList.add(tim);
		}
	}
	
	/**
	 * Entferne alle Liste Element 
	 */ 
	public synchronized void clear(){
		timList.clear();
	}
}

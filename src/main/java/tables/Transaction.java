package tables;

import DorteZo.Item;
import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;

/**
 * Transaction class
 */
class Transaction {
	/**
	 * Items from addItem collect here until an addTransactionInfo call hands this same list to tr.
	 */
	public List<PrintableItem> ItemList;
	public PrintableTransaction tr;
	private String source;
	int verify_result;
	
	/**
	 * Initialisierung
	 */
	public Transaction(){
		ItemList = new ArrayList<PrintableItem>();
	}
	
	/**
	 * Füge INSIKA Item hinzu
	 * @param item - INSIKA-Parser Item
	 */
	public void addItem(Item item){
		PrintableItem printableItem = new PrintableItem(item);
		ItemList.add( printableItem );
	}

	/**
	 * Füge INSIKA-Parser Transaktion Info hinzu
	 * @param item - INSIKA-Parser Transaktion
	 * @param verify_result Prüfwert
	 * @param profile profil
	 * @return PrintableTransaction
	 */
	PrintableTransaction  addTransactionInfo(DorteZo.Transaction item, int verify_result, String profile){
		tr = new PrintableTransaction(item);
		// Replaces the profile the constructor read from item with the one passed in.
		tr.profile= new SimpleStringProperty(profile);
		tr.setVresult(verify_result, ItemList, tr);
		return tr;
	}
	
	/**
	 * Füge INSIKA-Parser verschlüsselte Transaktion Info hinzu
	 * @param item - INSIKA-Parser verschlüsselte Transaktion
	 * @param verify_result Prüfwert
	 * @param profile profil
	 * @return PrintableTransaction
	 */
	PrintableTransaction addTransactionInfo( TransactionEncoded item, int verify_result, String profile){
		tr = new PrintableTransaction(item);
		tr.profile= new SimpleStringProperty(profile);
		// Fills the list before setVresult so the decoded items are also linked back to tr.
		item.fillItemList(ItemList);
		tr.setVresult(verify_result, ItemList, tr);
		return tr; 
	}
	/**
	 * Füge INSIKA-Parser REPORT hinzu
	 * @param item - INSIKA-Parser REPORT
	 * @param verify_result Prüfwert
	 * @param profile profil
	 * @return PrintableTransaction
	 */

	PrintableTransaction addTransactionInfo( Report item, int verify_result,String profile){
		tr = new PrintableTransaction(item);
		tr.profile= new SimpleStringProperty(profile);
		tr.setVresult(verify_result, ItemList, tr);
		return tr;
	}

	/**
	 * Füge INSIKA-Parser verschlüsselte Report hinzu
	 * @param item - INSIKA-Parser verschlüsselte Report
	 * @param verify_result Prüfwert
	 * @param profile profil
	 * @return PrintableTransaction
	 */
	PrintableTransaction  addTransactionInfo(ReportEncoded item, int verify_result, String profile){
		tr = new PrintableTransaction(item);
		tr.profile= new SimpleStringProperty(profile);
		item.fillItemList(ItemList);
		tr.setVresult(verify_result, ItemList, tr);
		return tr;
	}
	
	/**
	 * Setze Quellenadresse
	 * @param s - source adresse
	 */
	public void setSource(String s){
		source = s;
		
	}
	
	/**
	 * Hole PrintableTransaction
	 * @return PrintableTransaction
	 */
	public PrintableTransaction getPrintableTransaction(){
		// Source is copied on every call, so a setSource after addTransactionInfo still reaches
		// tr. tr stays null until an addTransactionInfo call.
		tr.setSource(source);
		return tr;
	}
}

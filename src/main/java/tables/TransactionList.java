/*
 * Collects the transactions of one file in document order. newTransaction starts a transaction and
 * makes it current, and addItem attaches items to that current one. getCurrentTr hands out the
 * current one as a handle. finishTransaction later completes the handled transaction with its
 * verified record, and getPrintableTransaction turns every transaction into a table row.
 */
package tables;

import DorteZo.Item;
import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Belege einer Datei in Dokumentreihenfolge
 */
public class TransactionList {
	private final List<Transaction> transactions = new ArrayList<>();
	/**
	 * The target of addItem; it is null until the first newTransaction, so an earlier addItem
	 * throws.
	 */
	private Transaction current;

	/**
	 * Beginne einen neuen Beleg
	 */
	public void newTransaction(){
		current = new Transaction();
		transactions.add(current);
	}

	/**
	 * Returned as Object, an opaque handle to pass back to finishTransaction; the cast there fails
	 * for any other object.
	 */
	public Object getCurrentTr(){
		return current;
	}

	public void addItem(Item item){
		current.addItem(item);
	}

	// Die Verifikations-Threads rufen diese Methoden auf.
	public synchronized void finishTransaction(Object tr, DorteZo.Transaction record, int result, String profile){
		((Transaction) tr).addTransactionInfo(record, result, profile);
	}

	public synchronized void finishTransaction(Object tr, TransactionEncoded record, int result, String profile){
		((Transaction) tr).addTransactionInfo(record, result, profile);
	}

	public synchronized void finishTransaction(Object tr, Report record, int result, String profile){
		((Transaction) tr).addTransactionInfo(record, result, profile);
	}

	public synchronized void finishTransaction(Object tr, ReportEncoded record, int result, String profile){
		((Transaction) tr).addTransactionInfo(record, result, profile);
	}

	/**
	 * Sets the file on every transaction collected so far; transactions added afterwards do not
	 * get it.
	 */
	public void setSource(String file){
		for( Transaction t : transactions ){
			t.setSource(file);
		}
	}

	/**
	 * Locks the same monitor as finishTransaction, so a record is never applied while the rows are
	 * being built.
	 */
	public synchronized List<PrintableTransaction> getPrintableTransaction(){
		List<PrintableTransaction> rows = new ArrayList<>();
		for( Transaction t : transactions ){
			rows.add(t.getPrintableTransaction());
		}
		return rows;
	}
}

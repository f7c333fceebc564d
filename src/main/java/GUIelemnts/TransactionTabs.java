/*
 * Shows three stacked tables: the TIMs, the transactions of the selected TIM, and the items of the
 * selected transaction. Data arrives from other threads. printTransactionList appends to the
 * shared rows list and offers each row to timList. printTIMList snapshots a TIM list.
 * analyseTransactions replaces rows with the sequence-checked version. Each of these then posts a
 * refresh to the FX thread. Selecting a TIM filters rows by tpId and tpIdNo, and selecting a
 * transaction shows its items. The monitor of this object guards rows.
 */
package GUIelemnts;

import DormeRel.Currency;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import tables.PrintableItem;
import tables.PrintableTIM;
import tables.PrintableTransaction;
import tables.SequenceAnalysis;
import tables.TimList;
import tables.TransactionList;

/**
 * Die TIMs, die Belege des gewaehlten TIM und die Positionen des gewaehlten Belegs.
 * SaxStarter ruft die Methoden aus seinem Thread auf; die Tabellen werden auf dem FX-Thread geaendert.
 */
public class TransactionTabs extends SplitPane {
	/**
	 * Public; every row passed through printTransactionList is added here, and clear empties it
	 * between runs.
	 */
	public TimList timList = new TimList();
	/**
	 * Holds all transactions of the current run across its files. It is read, appended to or
	 * replaced only while this object's lock is held, because producer threads append while the FX
	 * thread filters.
	 */
	private List<PrintableTransaction> rows = new ArrayList<>();
	final TableView<PrintableTIM> timTable = new TableView<>();
	final TableView<PrintableTransaction> transactionTable = new TableView<>();
	final TableView<PrintableItem> itemTable = new TableView<>();

	TransactionTabs(){
		setOrientation(Orientation.VERTICAL);
		timTable.getColumns().add(column("tpId", PrintableTIM::getTpId));
		timTable.getColumns().add(column("tpIdNo", PrintableTIM::getTpIdNo));
		timTable.getColumns().add(column("TIM-Version", PrintableTIM::getTimVersion));
		timTable.getColumns().add(column("lifeCycle", PrintableTIM::getLifeCycle));
		timTable.getColumns().add(column("itemProfile", PrintableTIM::getItemProfile));
		timTable.getColumns().add(column("Zertifikat", PrintableTIM::getState));

		transactionTable.getColumns().add(column("Typ", PrintableTransaction::getType));
		transactionTable.getColumns().add(column("Transaktion", PrintableTransaction::getStrSeqNoTransaction));
		transactionTable.getColumns().add(column("Report", PrintableTransaction::getStrSeqNoReport));
		transactionTable.getColumns().add(column("doppelt", PrintableTransaction::getDoubleSeqNr));
		transactionTable.getColumns().add(column("Ergebnis", PrintableTransaction::getVresult));
		transactionTable.getColumns().add(column("Datum", PrintableTransaction::getDate));
		transactionTable.getColumns().add(column("Zeit", PrintableTransaction::getTime));
		transactionTable.getColumns().add(column("Bediener", PrintableTransaction::getOperatorId));
		transactionTable.getColumns().add(column("tpId", PrintableTransaction::getTpId));
		transactionTable.getColumns().add(column("tpIdNo", PrintableTransaction::getTpIdNo));
		transactionTable.getColumns().add(column("Profil", PrintableTransaction::getProfile));
		transactionTable.getColumns().add(column("Währung", PrintableTransaction::getCurrency));
		transactionTable.getColumns().add(column("Lieferschein", PrintableTransaction::getDeliverynote));
		transactionTable.getColumns().add(column("Training", PrintableTransaction::getTraining));
		transactionTable.getColumns().add(column("Preis", TransactionTabs::price));
		// Adds six container groups, each with turnover, VAT rate and VAT columns; the index is
		// copied to c because a lambda may only capture an effectively final value.
		for( int i=0; i<6; i++ ){
			int c = i;
			TableColumn<PrintableTransaction, Object> container = new TableColumn<>("Container "+(i+1));
			container.getColumns().add(column("Umsatz", t -> t.containerTurnover(c)));
			container.getColumns().add(column("USt-Satz", t -> t.containerVatRate(c)));
			container.getColumns().add(column("USt", t -> t.containerpriVatRate(c)));
			transactionTable.getColumns().add(container);
		}
		transactionTable.getColumns().add(column("Quelle", PrintableTransaction::getDatSource));

		itemTable.getColumns().add(column("Menge", PrintableItem::getQnt));
		itemTable.getColumns().add(column("Einheit", PrintableItem::getUnit));
		itemTable.getColumns().add(column("Bezeichnung", PrintableItem::getName));
		itemTable.getColumns().add(column("Merkmale", PrintableItem::getFlags));
		// Price columns 1 to 6 map to item price indexes 0 to 5.
		for( int i=0; i<6; i++ ){
			int p = i;
			itemTable.getColumns().add(column("Preis "+(i+1), item -> item.getPrice(p)));
		}
		itemTable.getColumns().add(column("Startdatum", PrintableItem::getStartDate));
		itemTable.getColumns().add(column("Startzeit", PrintableItem::getStartTime));
		itemTable.getColumns().add(column("Strecke", PrintableItem::getDist));
		itemTable.getColumns().add(column("gemietet", PrintableItem::getHired));
		itemTable.getColumns().add(column("Touren", PrintableItem::getTouren));

		// A changed TIM selection refilters the transactions; a cleared selection passes null and
		// empties the transaction table.
		timTable.getSelectionModel().selectedItemProperty().addListener((o, old, tim) -> showTransactions(tim));
		// A cleared selection, or a transaction without an item list, empties the item table
		// instead of failing on null.
		transactionTable.getSelectionModel().selectedItemProperty().addListener((o, old, tr) ->
			itemTable.getItems().setAll(tr == null || tr.getItemList() == null ? List.of() : tr.getItemList()));
		getItems().addAll(timTable, transactionTable, itemTable);
		setDividerPositions(0.2, 0.7);
	}

	/**
	 * Makes a column whose cells call the given getter on their row. Values are wrapped read-only,
	 * so a cell shows the value at creation and does not track later changes.
	 */
	private static <S> TableColumn<S, Object> column(String title, Function<S, Object> value){
		TableColumn<S, Object> c = new TableColumn<>(title);
		c.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(value.apply(cell.getValue())));
		return c;
	}

	/**
	 * getTaxipreis braucht zwei Container mit Umsatz; Platzhalter und Reports ohne Container zeigen keinen Preis.
	 */
	private static Object price(PrintableTransaction t){
		// Any runtime exception, not only a missing container, gives an empty cell.
		try {
			return Currency.curFormat(t.getTaxipreis().toString());
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * Loescht die Ergebnisse des vorigen Laufs (auf dem FX-Thread).
	 */
	synchronized void clear(){
		// Holds this object's lock like the other writers of rows; rows gets a new list instead of
		// being cleared in place.
		timList.clear();
		rows = new ArrayList<>();
		timTable.getItems().clear();
		transactionTable.getItems().clear();
		itemTable.getItems().clear();
	}

	public void printTransactionList(TransactionList list){
		// Built before taking this object's lock; the source list synchronizes on itself while
		// producing the rows.
		List<PrintableTransaction> printable = list.getPrintableTransaction();
		synchronized( this ){
			rows.addAll(printable);
		}
		for( PrintableTransaction tr : printable ){
			try {
				// Certificate errors from timList are only logged; the row is already in rows and
				// still shows.
				timList.addTransaction(tr);
			} catch (CertificateException | NoSuchProviderException ex) {
				Logger.getLogger(TransactionTabs.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		// Refreshes with whatever TIM is selected when the FX thread runs this, so new rows of
		// that TIM appear without reselecting.
		Platform.runLater(() -> showTransactions(timTable.getSelectionModel().getSelectedItem()));
	}

	public void printTIMList(TimList list){
		List<PrintableTIM> tims = new ArrayList<>();
		// Size and entries are read under the list's monitor; that keeps them consistent only
		// against writers that lock the same object.
		synchronized( list ){
			for( int i=0; i<list.getSize(); i++ ){
				tims.add(list.getPrintableTIM(i));
			}
		}
		Platform.runLater(() -> {
			// The selection is remembered because setAll drops it. Reselecting matches by
			// identity, since PrintableTIM does not override equals.
			PrintableTIM selected = timTable.getSelectionModel().getSelectedItem();
			timTable.getItems().setAll(tims);
			timTable.getSelectionModel().select(selected);
		});
	}

	public synchronized void analyseTransactions(){
		// The result holds the same row objects plus placeholder rows inserted after each gap, and
		// duplicate counts are recomputed on every row.
		rows = SequenceAnalysis.analyse(rows);
		Platform.runLater(() -> showTransactions(timTable.getSelectionModel().getSelectedItem()));
	}

	public void showFirstTIM(){
		// Selecting index 0 fires the TIM listener, which fills the transaction table for that
		// TIM.
		timTable.getSelectionModel().clearAndSelect(0);
	}

	/**
	 * Synchronized so the filter never iterates rows while a producer appends. A row is shown only
	 * when both tpId and tpIdNo equal the TIM's.
	 */
	private synchronized void showTransactions(PrintableTIM tim){
		List<PrintableTransaction> shown = new ArrayList<>();
		if( tim != null ){
			for( PrintableTransaction tr : rows ){
				if( tr.getTpId().equals(tim.getTpId()) && tr.getTpIdNo().equals(tim.getTpIdNo()) ){
					shown.add(tr);
				}
			}
		}
		transactionTable.getItems().setAll(shown);
	}
}

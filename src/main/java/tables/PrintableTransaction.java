package tables;

import DormeRel.CheckResults;
import DormeRel.DateTime;

import DorteZo.Report;
import DorteZo.ReportEncoded;
import DorteZo.TransactionEncoded;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * Printable Transaction data class
 *
 */
public class PrintableTransaction {  
	
	public SimpleStringProperty type;
	/**
	 * firstInit does not set this; each constructor does, and its value is null when the date text
	 * cannot be parsed.
	 */
	SimpleObjectProperty<LocalDate> date;
	SimpleStringProperty time;
	SimpleStringProperty operatorId;
	SimpleStringProperty currency;			
	SimpleStringProperty hashTransactionItems;
	SimpleStringProperty seqNoTransaction;
	/**
	 * Flag columns hold "X" when the source flag is true and "" otherwise.
	 */
	SimpleStringProperty vatAddon;
	SimpleStringProperty training;
	SimpleStringProperty turnoverthird;
	SimpleStringProperty deliverynote;
	SimpleStringProperty sig;
	SimpleStringProperty vresult;             //Verifikationsergebnis
	SimpleStringProperty tpId;
	SimpleStringProperty tpIdNo;
	SimpleStringProperty profile;
	/**
	 * Counter changed only by setDoubleSeqNr and resetDoubleSeqNr; starts at zero for every row.
	 */
	Integer doubleSeqNr = 0;                  //Anzahl doppelter Transaktionsnummer
                                      
	List<PrintableItem> ItemList;
	/**
	 * Slots keep the source's indexes, so a null source slot stays null here.
	 */
	public PrintableContainer[] container;
	public PrintableContainer[] extcontainer;
	public String datsource;                  //Quelle
	/**
	 * Report-only fields; transaction rows keep the "" that firstInit gives them.
	 */
	public SimpleStringProperty lifeCycle;
	public SimpleStringProperty seqNoReport;
	public SimpleStringProperty seqNoTransactionFirst;
	public SimpleStringProperty seqNoTransactionLast;

	/**
	 * Initialisiert die Klasse
	 */
	void firstInit(){
		// Gives every string property an empty value, so a getter on a field that a constructor
		// does not set never dereferences null; date, container, extcontainer and ItemList are
		// left untouched.
		type = new SimpleStringProperty("");
		time = new SimpleStringProperty("");
		operatorId= new SimpleStringProperty("");
		currency= new SimpleStringProperty("");
		hashTransactionItems= new SimpleStringProperty("");
		seqNoTransaction= new SimpleStringProperty("");
		vatAddon= new SimpleStringProperty("");
		training= new SimpleStringProperty("");
		turnoverthird= new SimpleStringProperty("");
		deliverynote= new SimpleStringProperty("");
		sig= new SimpleStringProperty("");
		vresult= new SimpleStringProperty("");
		tpId= new SimpleStringProperty("");
		tpIdNo = new SimpleStringProperty("");
		profile= new SimpleStringProperty("");
		lifeCycle= new SimpleStringProperty("");
		seqNoReport= new SimpleStringProperty("");
		seqNoTransactionFirst= new SimpleStringProperty("");
		seqNoTransactionLast= new SimpleStringProperty("");
	}
	
	/**
	 * Initialisiert die Klasse mit dem INSIKA aus der Transaction
	 * @param item - INSIKA-Element Transaktion
	 */
	public PrintableTransaction (DorteZo.Transaction item) { 
		// Must run first; the assignments below replace the empty properties with source values.
		firstInit();
		// toDate turns parse failures into null instead of throwing.
		date = new SimpleObjectProperty<>(toDate(item.date));
		time = new SimpleStringProperty(item.time);
		operatorId= new SimpleStringProperty(item.operatorId);
		currency= new SimpleStringProperty(item.currency);
		hashTransactionItems= new SimpleStringProperty(item.hashTransactionItems);
		seqNoTransaction= new SimpleStringProperty(item.seqNoTransaction);
		tpId= new SimpleStringProperty(item.tpId);
		tpIdNo = new SimpleStringProperty(item.tpIdNo);
		profile= new SimpleStringProperty(CheckResults.checkNull(item.profile));
		// Each boolean is shown as "X" or blank.
		if( item.vatAddon ){
			vatAddon = new SimpleStringProperty("X");
		}else{
			vatAddon = new SimpleStringProperty("");
		}
		if( item.training ){
			training = new SimpleStringProperty("X");
		}else{
			training = new SimpleStringProperty("");
		}
		if( item.deliverynote ){
			deliverynote = new SimpleStringProperty("X");
		}else{
			deliverynote = new SimpleStringProperty("");
		}
		if( item.turnoverthird ){
			turnoverthird = new SimpleStringProperty("X");
		}else{
			turnoverthird = new SimpleStringProperty("");
		}
		sig = new SimpleStringProperty(item.sig);
		type= new SimpleStringProperty ("T");
		// Copies slot by slot so that the display array has the same length and null positions as
		// the source array.
		int max = item.container.length;
		container = new PrintableContainer[max];
		for( int i=0; i<max; i++ ){
			if( item.container[i] != null ){
				container[i] = new PrintableContainer(item.container[i]);
			}else{
				container[i] = null;
			}
		}
	}
	
	/**
	 * Initialisiert die Klasse mit dem INSIKA aus der verschlüsselten Transaction 
	 * @param item - INSIKA-Element verschlüsselte Transaktion
	 */
	PrintableTransaction( TransactionEncoded item) { 
		firstInit();
		date = new SimpleObjectProperty<>(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		operatorId= new SimpleStringProperty(item.getOperatorId());
		currency= new SimpleStringProperty(item.getCurrency());
		seqNoTransaction= new SimpleStringProperty(item.getSeqNoTransaction());
		tpId= new SimpleStringProperty(item.getTpId());
		tpIdNo = new SimpleStringProperty(item.getTpIdNo());
		profile= new SimpleStringProperty(CheckResults.checkNull(item.profile));
		if( item.getVatAddon() ){
			vatAddon = new SimpleStringProperty("X");
		}else{
			vatAddon = new SimpleStringProperty("");
		}
		if( item.getTraining() ){
			training = new SimpleStringProperty("X");
		}else{
			training = new SimpleStringProperty("");
		}
		if( item.getDeliverynote() ){
			deliverynote = new SimpleStringProperty("X");
		}else{
			deliverynote = new SimpleStringProperty("");
		}
		if( item.getTurnoverthird() ){
			turnoverthird = new SimpleStringProperty("X");
		}else{
			turnoverthird = new SimpleStringProperty("");
		}
		sig = new SimpleStringProperty(item.getSig());
		// The encoded source supplies no item hash, so hashTransactionItems keeps the "" from
		// firstInit.
		type= new SimpleStringProperty ("Te");
		int max = item.container.length;
		
		container = new PrintableContainer[max];
		for( int i=0; i<max; i++ ){
			if( item.container[i] != null ){
				container[i] = new PrintableContainer(item.container[i]);
			}else{
				container[i] = null;
			}
		}
	}

	/**
	 * Initialisiert die Klasse mit dem INSIKA aus dem Report
	 * @param item - INSIKA-Element Report
	 */
	PrintableTransaction( Report item) { 
		// Reports carry no currency, signature or flags, so those keep their firstInit blanks.
		firstInit();
		date = new SimpleObjectProperty<>(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		seqNoTransaction= new SimpleStringProperty(item.getSeqNoTransaction());
		// Reports have no operator, so a dash fills the column.
		operatorId= new SimpleStringProperty("-");
		type= new SimpleStringProperty ("R");
		tpId= new SimpleStringProperty(item.tpId);
		tpIdNo = new SimpleStringProperty(item.tpIdNo);
		profile= new SimpleStringProperty(CheckResults.checkNull(item.profile));
		// A missing source array leaves container null here, and extcontainer is handled the same
		// way below.
		if( item.container != null ){
			int max = item.container.length;
			container = new PrintableContainer[max];
			for( int i=0; i<max; i++ ){
				if( item.container[i] != null ){
					container[i] = new PrintableContainer(item.container[i]);
				}else{
					container[i] = null;
				}
			}
		}
		if( item.extcontainer != null ){
			int max = item.extcontainer.length;
			extcontainer = new PrintableContainer[max];
			for( int i=0; i<max; i++ ){
				if( item.extcontainer[i] != null ){
					extcontainer[i] = new PrintableContainer(item.extcontainer[i]);
				}else{
					extcontainer[i] = null;
				}
			}
		}
		lifeCycle= new SimpleStringProperty(item.lifeCycle);
		seqNoReport= new SimpleStringProperty(item.seqNoReport);
		seqNoTransactionFirst= new SimpleStringProperty(item.seqNoTransactionFirst);
		seqNoTransactionLast = new SimpleStringProperty(item.seqNoTransactionLast);
	}

	/**
	 * Initialisiert die Klasse mit dem INSIKA aus dem verschlüsselten Report
	 * @param item - INSIKA-Element verschlüsselter Report
	 */
	PrintableTransaction( ReportEncoded item ) { 
		firstInit();
		date = new SimpleObjectProperty<>(toDate(item.getDate()));
		time = new SimpleStringProperty(item.getTime());
		seqNoTransaction= new SimpleStringProperty(item.getSeqNoTransaction());
		operatorId= new SimpleStringProperty("-");
		// "Re" marks a report read from the encoded form.
		type= new SimpleStringProperty ("Re");
		
		tpId= new SimpleStringProperty(item.getTpId());
		tpIdNo = new SimpleStringProperty(item.getTpIdNo());
		profile= new SimpleStringProperty(CheckResults.checkNull(item.profile));
		int max = item.container.length;
		container = new PrintableContainer[max];
		for( int i=0; i<max; i++ ){
			if( item.container[i] != null ){
				container[i] = new PrintableContainer(item.container[i]);
			}else{
				container[i] = null;
			}
		}
		max = item.extcontainer.length;
		extcontainer = new PrintableContainer[max];
		for( int i=0; i<max; i++ ){
			if( item.extcontainer[i] != null ){
				extcontainer[i] = new PrintableContainer(item.extcontainer[i]);
			}else{
				extcontainer[i] = null;
			}
		}
		lifeCycle= new SimpleStringProperty(item.getLifeCycle());
		seqNoReport= new SimpleStringProperty(item.getSeqNoReport());
		seqNoTransactionFirst= new SimpleStringProperty(item.getSeqNoTransactionFirst());
		seqNoTransactionLast = new SimpleStringProperty(item.getSeqNoTransactionLast());
	}

	/**
	 * Füllt die fehlende Transaktionsnummer
	 * @param lastT - vorige Transaktion
	 * @param seqNr - fehlende Transaktionsnummer
	 */
	PrintableTransaction(PrintableTransaction lastT, Integer seqNr){
		String msg="fehlt"; 
		firstInit();
		type = lastT.type;
		date = lastT.date; 	
		time = lastT.time;
		// The number goes into both sequence fields, so the row shows it whether it stands for a
		// transaction or a report; for example, a seqNr of 41 gives "41" in each.
		seqNoTransaction= new SimpleStringProperty(seqNr.toString());
		seqNoReport= new SimpleStringProperty(seqNr.toString());
		vresult= new SimpleStringProperty(msg);
		tpId= lastT.tpId;
		tpIdNo = lastT.tpIdNo;
		operatorId= new SimpleStringProperty("-");
		profile= new SimpleStringProperty("");
		lifeCycle = new SimpleStringProperty(msg);
		// Empty arrays, so the container accessors here fall into their catch and return "".
		container = new PrintableContainer[0];
		extcontainer = new PrintableContainer[0];
		seqNoTransactionFirst= new SimpleStringProperty(msg);
		seqNoTransactionLast= new SimpleStringProperty(msg);
		// This replaces the dash set a few lines above, so operatorId ends as the message text.
		operatorId= new SimpleStringProperty(msg);
		currency= new SimpleStringProperty(msg);
		sig = new SimpleStringProperty(msg);
		ItemList = new ArrayList<PrintableItem>();
	}
		
	/**
	 * Setze Verificationswert
	 * @param verify_result 1 bei erfolgreicher Prüfung
	 * @param items Items der Transaktion
	 * @param tr Transaktion, der die Items zugeordnet werden
	 */
	void setVresult(int verify_result, List<PrintableItem> items, PrintableTransaction tr){
		// Only exactly 1 counts as success; 0, 2 or any other value gives "error".
		if( verify_result == 1)
			vresult= new SimpleStringProperty("ok");
		else
			vresult= new SimpleStringProperty("error");
		// Keeps the caller's list itself rather than a copy, and points each item back at tr;
		// Transaction passes the row itself as tr.
		ItemList=items;
		for(int i=0;i<ItemList.size(); i++){
			PrintableItem item = ItemList.get(i);
			item.setTransaction(tr);
		}
	}
	
	/**
	 * Setze doppelte Transaktionsnummer
	 * @param n anzahl
	 * @return neue Anzahl
	 */
	public Integer setDoubleSeqNr(Integer n){
		// Adds one plus n to the count; from 0, a call with n of 2 gives 3, and a later call with
		// n of 0 gives 4.
		doubleSeqNr = doubleSeqNr+1+n;
		return doubleSeqNr;
	}
	
	/**
	 * Hole doppelte Transaktionsnummer
	 * @return Anzahl
	 */
	public Integer getDoubleSeqNr(){
		return doubleSeqNr;
	}
	
	/**
	 * Lösche doppelte Transaktionsnummer
	 */
	void resetDoubleSeqNr(){
		doubleSeqNr = 0;
	}
	
	/**
	 * Wandle die Textdarstellung des Datums in ein LocalDate um 
	 * @param d Datum
	 * @return LocalDate, bei Fehler null
	 */
	LocalDate toDate(String d){
		
		try{
			// Expects eight digits for year, month and day with no separators; null or any other
			// text makes parse throw, and the catch turns that into null.
			return LocalDate.parse(d, DateTimeFormatter.ofPattern("yyyyMMdd"));
		}catch( Exception e){
			return null;
		}
	}
	
	/**
	 * Wandle die Textdarstellung der Zeit in ein LocalTime um 
	 * @param d Zeit
	 * @return LocalTime, bei Fehler null
	 */
	LocalTime toTime(String d){
		
		try{
			// Expects four digits for hours and minutes, so "0930" gives 09:30; any failure gives
			// null.
			return LocalTime.parse(d, DateTimeFormatter.ofPattern("HHmm"));
		}catch( Exception e){
			return null;
		}
	}
		
	/**
	 * Hole Transaktionstyp
	 */
	public String getType(){
		return CheckResults.checkNull(type.get()); 
	}
	
	/**
	 * Hole Transaktionsnummer
	 */
	
	public Integer getSeqNoTransaction(){
		return CheckResults.checkEmptyInt(seqNoTransaction.get());
	}
	
	/**
	 * Hole Transaktionsnummer als String
	 */
	public String getStrSeqNoTransaction(){
		return CheckResults.checkNull(seqNoTransaction.get());
	}	
	
	/**
	 * Hole Reportnummer 
	 */
	public Integer getSeqNoReport(){
		return CheckResults.checkEmptyInt(seqNoReport.get());
	}

	/**
	 * Hole Reportnummer als String
	 */
	public String getStrSeqNoReport(){
		return CheckResults.checkNull(seqNoReport.get());
	}

	/**
	 * Hole Datum
	 */
	public LocalDate getDate(){
		// May return null when the source date did not parse.
		return date.get();
	}
	
	/**
	 * Hole Zeit
	 */
	public String getTime(){
		// The raw time text is formatted by DateTime.printXMLTime, and the result then goes
		// through checkNull.
		return CheckResults.checkNull(DateTime.printXMLTime(time.get()));
	}
	
	/**
	 * Hole Bediener ID
	 */
	public String getOperatorId(){
		return CheckResults.checkNotDefinedL(operatorId.get());
	}
	
	/**
	 * Hole Verifikationsergebnis
	 */
	public String getVresult(){
		return CheckResults.checkNull(vresult.get());
	}
	
	/**
	 * Hole Techniklieferant ID
	 */
	public String getTpId(){
		return CheckResults.checkNotDefinedL(tpId.get());
	}
	
	/**
	 * Hole Techniklieferant ID No
	 */
	public String getTpIdNo(){
		return CheckResults.checkNotDefinedS(tpIdNo.get());
	}
	
	/**
	 * Hole Profil
	 */
	public String getProfile(){
		return CheckResults.checkNull(profile.get());
	}
	
	/**
	 * Hole Währung
	 */
	public String getCurrency(){
		return CheckResults.checkNotDefinedS(currency.get());
	}
	
	/**
	 * Hole Belegdruck
	 */
	public String getDeliverynote(){
		return CheckResults.checkNotDefinedO(deliverynote.get());
	}
	
	/**
	 * Bediener Training Modus
	 */
	public String getTraining(){
		return CheckResults.checkNotDefinedO(training.get());
		
	}
	
	/**
	 * Hole Items
	 */
	public List<PrintableItem> getItemList(){
		// Returns the stored list itself, so changes made by the caller affect this row.
		return ItemList;
	}
	
	/**
	 * Hole Quellenadresse 
	 */
	public String getDatSource(){
		// Null until setSource is called.
		return CheckResults.checkNotDefinedL(datsource);
	}
	
	/**
	 * Hole Preis
	 */
	public Integer getTaxipreis(){
		// Sum of the turnovers in the first two container slots, e.g. 1200 and 300 give 1500.
		// Needs at least two slots; a null slot, or an empty or non-numeric turnover, adds nothing.
		Integer result = 0;
		if( container[0] != null ){
			result = CheckResults.checkEmptyInt(container[0].turnover.get());
		}
		if( container[1] != null ){
			result = result+CheckResults.checkEmptyInt(container[1].turnover.get());
		}	
		return result;
	}
	
	/**
	 * Hole Umsatz
	 */
	public String containerTurnover(int cnt){
		// Any failure, such as an index past the end or a null slot, gives "" instead of an
		// exception.
		try{
			return container[cnt].getTurnover();
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Hole Vat Rate
	 */
	public String containerVatRate(int cnt){
		try{
			return container[cnt].getVatRate();
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 *  Hole Vat Rate ohne das letzte Zeichen 
	 */
	public String containerpriVatRate(int cnt){
		// Drops the last character of the rate text, so "19%" gives "19"; an empty rate makes
		// substring throw, and the catch returns "".
		try{
			String r = container[cnt].getVatRate();
			return r.substring(0, r.length()-1 );
		}catch(Exception e){
			return "";
		}
	}

	/**
	 * Speichere Quellenadresse
	 * @param source - Quellenadresse
	 */
	void setSource(String source){
		// Transaction.getPrintableTransaction calls this each time it hands out the row, copying
		// its own stored source.
		datsource = source;
	}

}

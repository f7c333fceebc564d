/*
 * Turns one Item into the display strings of an item-table row. The quantity, unit and name are
 * copied, and the set flags are joined into one space-separated text. The six prices lose leading
 * zeros and are currency-formatted, the start date and time are formatted from XML form, and the
 * distance, hired and tour fields are copied as they are.
 */
package tables;

import DormeRel.Currency;
import DormeRel.DateTime;

import DorteZo.Item;

import javafx.beans.property.SimpleStringProperty;

/**
 * Printable Item Klasse: eine Zeile der Positionstabelle
 */
public class PrintableItem {
	SimpleStringProperty qnt;
	SimpleStringProperty unit;
	SimpleStringProperty name;
	SimpleStringProperty flags;
	SimpleStringProperty[] price = new SimpleStringProperty[6];
	SimpleStringProperty startDate;
	SimpleStringProperty startTime;
	SimpleStringProperty dist;
	SimpleStringProperty hired;
	SimpleStringProperty touren;
	private PrintableTransaction transaction;

	public PrintableItem(Item item){
		qnt = new SimpleStringProperty(item.qnt);
		unit = new SimpleStringProperty(item.unit);
		name = new SimpleStringProperty(item.name);
		String f = "";
		// Each flag is appended with a trailing space and the result is trimmed once; voucher plus
		// deliverynote gives "Gutschein Lieferschein", and no flags give "".
		if( item.discountSurcharge ) f += "Rabatt/Zuschlag ";
		if( item.voucher ) f += "Gutschein ";
		if( item.thirdParty ) f += "Fremdumsatz ";
		if( item.deliverynote ) f += "Lieferschein ";
		flags = new SimpleStringProperty(f.trim());
		// This order fixes the columns: price1 goes to index 0, shown as "Preis 1", and price6
		// goes to index 5.
		String[] prices = { item.price1, item.price2, item.price3, item.price4, item.price5, item.price6 };
		for( int i=0; i<price.length; i++ ){
			price[i] = new SimpleStringProperty(Currency.curFormat(PrintableContainer.amount(prices[i])));
		}
		startDate = new SimpleStringProperty(DateTime.printXMLDate(item.startDate));
		startTime = new SimpleStringProperty(DateTime.printXMLTime(item.startTime));
		dist = new SimpleStringProperty(item.dist);
		hired = new SimpleStringProperty(item.hired);
		touren = new SimpleStringProperty(item.touren);
	}

	public void setTransaction(PrintableTransaction tr){
		transaction = tr;
	}

	public String getQnt(){ return qnt.get(); }
	public String getUnit(){ return unit.get(); }
	public String getName(){ return name.get(); }
	public String getFlags(){ return flags.get(); }
	/**
	 * i must lie from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public String getPrice(int i){ return price[i].get(); }
	public String getStartDate(){ return startDate.get(); }
	public String getStartTime(){ return startTime.get(); }
	public String getDist(){ return dist.get(); }
	public String getHired(){ return hired.get(); }
	public String getTouren(){ return touren.get(); }
}

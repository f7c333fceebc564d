package tables;

import DormeRel.CheckResults;
import DormeRel.Currency;

import DorteZo.ReportContainer;
import DorteZo.ReportContainerTDTT;
import DorteZo.TransactionContainer;

import javafx.beans.property.SimpleStringProperty;

/**
 * Printable Container Klasse: Umsatz (in Cent) und Steuersatz eines Containers
 */
public class PrintableContainer {
	SimpleStringProperty turnover;
	private final String vatRate;

	PrintableContainer(TransactionContainer c){
		turnover = new SimpleStringProperty(c.turnover);
		vatRate = c.vatRate;
	}

	PrintableContainer(ReportContainer c){
		turnover = new SimpleStringProperty(c.turnover);
		vatRate = c.vatRate;
	}

	PrintableContainer(ReportContainerTDTT c){
		turnover = new SimpleStringProperty(c.turnover);
		vatRate = "";
	}

	/**
	 * Umsatz als Betrag, z.B. "1500" -> "15,00"
	 */
	public String getTurnover(){
		return CheckResults.checkNull(Currency.curFormat(amount(turnover.get())));
	}

	/**
	 * Steuersatz in Prozent, z.B. "0700" -> "07,00%"
	 */
	public String getVatRate(){
		String rate = Currency.curFormat(amount(vatRate));
		return rate == null ? "" : rate+"%";
	}

	/**
	 * Ohne fuehrende Nullen, die BCD-Werte mitbringen: "0500" -> "500"; null -> ""
	 */
	static String amount(String digits){
		return CheckResults.checkNull(digits).replaceFirst("^0+(?=\\d)", "");
	}
}

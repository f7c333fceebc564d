/*
 * Lists each checked file as a three-string row: the file name, the overall result and the number
 * of parse results. showVerifyResult reads these from the handler and appends the row on the FX
 * thread.
 */
package GUIelemnts;

import DorteZo.SAXHandler;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Tabelle der geprueften Dateien: Name, Gesamtergebnis und Anzahl gepruefter Belege.
 */
public class VerifyFiles extends TableView<String[]> {

	VerifyFiles(){
		getColumns().add(column("Datei", 0));
		getColumns().add(column("Ergebnis", 1));
		getColumns().add(column("Geprüfte Belege", 2));
		setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY);
		setPrefHeight(120);
	}

	private static TableColumn<String[], String> column(String title, int i){
		TableColumn<String[], String> c = new TableColumn<>(title);
		c.setCellValueFactory(row -> new ReadOnlyStringWrapper(row.getValue()[i]));
		return c;
	}

	public void showVerifyResult(SAXHandler h){
		int sum = h.parseResults.sumResult;
		// A sumResult of 1 means "ok", any negative value means "error", and 0 or anything above 1
		// means "nicht geprüft"; for example, 2 shows "nicht geprüft".
		String result = sum == 1 ? "ok" : sum < 0 ? "error" : "nicht geprüft";
		String[] row = { h.parseResults.fileName, result, String.valueOf(h.parseResults.results.size()) };
		Platform.runLater(() -> getItems().add(row));
	}
}

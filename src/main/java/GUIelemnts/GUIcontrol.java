/*
 * Builds the main window: a toolbar with the open button and the busy indicator, the file table
 * beside the per-file progress bars, and the transaction tables below them. Choosing XML files
 * starts a run. The run disables the button, clears the previous results and progress bars, and
 * then hands each path in turn to SaxStarter.verifyFile_task together with this window. endVerify
 * re-enables the button through the FX queue.
 */
package GUIelemnts;

import DorteZo.SaxStarter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.SplitPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * Hauptfenster: oeffnet Exportdateien (XML) und zeigt Dateien, TIMs, Belege und Positionen.
 */
public class GUIcontrol extends Application {
	public VerifyProgressInfo vProgressInfo;
	public TransactionTabs transactionTabs;
	public VerifyFiles verifyFiles;
	Button open;
	private Stage stage;

	@Override
	public void start(Stage stage) {
		this.stage = stage;
		vProgressInfo = new VerifyProgressInfo();
		transactionTabs = new TransactionTabs();
		verifyFiles = new VerifyFiles();
		open = new Button("XML-Dateien öffnen …");
		open.setOnAction(e -> openFiles());
		// The files and their progress bars sit side by side on top, and the transactions go
		// below; the divider starts at 20% of the height.
		SplitPane files = new SplitPane(verifyFiles, vProgressInfo);
		SplitPane main = new SplitPane(files, transactionTabs);
		main.setOrientation(Orientation.VERTICAL);
		main.setDividerPositions(0.2);
		BorderPane root = new BorderPane(main);
		root.setTop(new ToolBar(open, InProgress.indicator()));
		stage.setTitle("Prüfung signierter Exportdateien");
		stage.setScene(new Scene(root, 1200, 800));
		stage.show();
	}

	private void openFiles() {
		FileChooser chooser = new FileChooser();
		chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("XML", "*.xml", "*.XML"));
		List<File> files = chooser.showOpenMultipleDialog(stage);
		// A cancelled dialog returns null, and an empty choice also leaves the previous results on
		// screen.
		if (files != null && !files.isEmpty()) {
			verify(files);
		}
	}

	/**
	 * Loescht die Ergebnisse des vorigen Laufs und prueft jede Datei (auf dem FX-Thread).
	 */
	void verify(List<File> files) {
		// The button stays disabled until endVerify runs, so a second selection cannot start a run
		// while this one is going.
		open.setDisable(true);
		transactionTabs.clear();
		verifyFiles.getItems().clear();
		List<String> names = new ArrayList<>();
		for (File f : files) {
			names.add(f.getPath());
		}
		// Progress bars are keyed by these exact path strings; a report under any other spelling
		// of the path finds no bar and is ignored.
		vProgressInfo.startRun(names);
		for (String file : names) {
			try {
				new SaxStarter().verifyFile_task(file, this);
			} catch (Exception ex) {
				// A failure for one file is only logged, and the loop goes on with the next file;
				// the button stays disabled unless endVerify is called.
				Logger.getLogger(GUIcontrol.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	/**
	 * Der Lauf ist beendet: Dateien koennen wieder geoeffnet werden.
	 */
	public void endVerify() {
		// The button may only be changed on the FX thread, so runLater lets this be called from
		// any thread.
		Platform.runLater(() -> open.setDisable(false));
	}

	public static void main(String[] args) {
		launch(args);
	}
}

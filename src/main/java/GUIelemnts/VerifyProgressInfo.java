package GUIelemnts;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Ein Fortschrittsbalken je Datei eines Laufs.
 */
public class VerifyProgressInfo extends VBox implements MonitoredInputStream.ReadListener {
	private final Map<String, ProgressBar> bars = new LinkedHashMap<>();
	private int open = 0;

	/**
	 * Beginnt einen Lauf mit diesen Dateien (auf dem FX-Thread).
	 */
	synchronized void startRun(List<String> files){
		bars.clear();
		getChildren().clear();
		open = files.size();
		for( String file : files ){
			ProgressBar bar = new ProgressBar(0);
			bars.put(file, bar);
			getChildren().add(new HBox(8, bar, new Label(new File(file).getName())));
		}
	}

	@Override
	public void bytesRead(String file, long count, boolean end){
		long size = new File(file).length();
		setProgress(file, end || size == 0 ? 1 : (double) count / size);
	}

	/**
	 * Markiert die Datei als fertig.
	 * @return true, sobald jede Datei des Laufs fertig ist
	 */
	public synchronized boolean setFinished(String file){
		setProgress(file, 1);
		open--;
		return open == 0;
	}

	private void setProgress(String file, double value){
		ProgressBar bar = bars.get(file);
		if( bar != null ){
			Platform.runLater(() -> bar.setProgress(value));
		}
	}
}

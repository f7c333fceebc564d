package GUIelemnts;

import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.ProgressIndicator;

/**
 * Anzeige "in Arbeit", solange irgendeine Datei geparst wird.
 */
public class InProgress {
	private static final Set<Object> running = new HashSet<>();
	private static ProgressIndicator indicator;

	/**
	 * Erzeugt die Anzeige fuer das Fenster (auf dem FX-Thread).
	 */
	static ProgressIndicator indicator(){
		indicator = new ProgressIndicator();
		indicator.setPrefSize(24, 24);
		indicator.setVisible(false);
		return indicator;
	}

	public static synchronized void start(Object o){
		running.add(o);
		show();
	}

	/**
	 * Darf fuer einen Handler mehrfach kommen.
	 */
	public static synchronized void stopp(Object o){
		running.remove(o);
		show();
	}

	private static void show(){
		if( indicator != null ){
			boolean busy = !running.isEmpty();
			Platform.runLater(() -> indicator.setVisible(busy));
		}
	}
}

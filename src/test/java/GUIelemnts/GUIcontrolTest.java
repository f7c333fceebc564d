/*
 * Starts the JavaFX toolkit and builds the main window on the FX thread, then opens
 * example/export.xml through verify. It polls until the run has finished and then checks the file
 * table, the TIM table, the transaction rows with their analysis results and the items of the
 * first row.
 */
package GUIelemnts;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import tables.PrintableTransaction;

/**
 * Oeffnet die Beispieldatei im Fenster, wie die Aktion "XML-Dateien oeffnen" es tut.
 */
class GUIcontrolTest {

    /**
     * Runs c on the FX thread and blocks the test thread until it finishes; an exception or failed
     * assertion inside surfaces from get as an ExecutionException.
     */
    static <T> T fx(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Platform.runLater(task);
        return task.get();
    }

    @Test
    void openingExampleShowsFileTimRowsItemsAndAnalysis() throws Exception {
        // Platform.startup may run only once per JVM; a second call throws IllegalStateException.
        Platform.startup(() -> { });
        GUIcontrol gui = fx(() -> {
            GUIcontrol g = new GUIcontrol();
            g.start(new Stage());
            g.verify(List.of(new File("example/export.xml")));
            return g;
        });
        long end = System.currentTimeMillis() + 60000;
        // Checked on the FX thread every 100 ms, for up to 60 s, until the open action is enabled
        // again and rows have arrived.
        while (fx(() -> gui.open.isDisabled() || gui.transactionTabs.transactionTable.getItems().isEmpty())) {
            assertTrue(System.currentTimeMillis() < end, "Lauf nicht beendet");
            Thread.sleep(100);
        }
        fx(() -> {
            assertEquals("error", gui.verifyFiles.getItems().get(0)[1]);
            assertEquals("6", gui.verifyFiles.getItems().get(0)[2]);
            assertEquals("offlinevalid", gui.transactionTabs.timTable.getItems().get(0).getState());
            List<PrintableTransaction> rows = gui.transactionTabs.transactionTable.getItems();
            assertEquals(List.of("ok", "ok", "ok", "fehlt", "fehlt", "error", "ok", "ok"), rows.stream().map(PrintableTransaction::getVresult).toList());
            assertEquals(2, rows.get(1).getDoubleSeqNr());
            gui.transactionTabs.transactionTable.getSelectionModel().select(0);
            assertEquals("Grundpreis", gui.transactionTabs.itemTable.getItems().get(0).getName());
            return null;
        });
    }
}

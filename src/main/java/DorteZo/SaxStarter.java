/*
 * Runs SAX parsing of one XML file on a background daemon thread, filling the shared SAXHandler,
 * then hands its verify result, transactions and TIM list to the GUI. verifyFile_task stores the
 * file and GUI in fields the task reads, starts the thread and returns the handler at once, before
 * parsing ends. laufendeTh counts the running tasks of this instance, and progress is reported
 * through a MonitoredInputStream with the GUI's progress listener.
 */
package DorteZo;

import GUIelemnts.GUIcontrol;
import GUIelemnts.InProgress;
import GUIelemnts.MonitoredInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

import tables.TransactionList;

public class SaxStarter {

    /**
     * The same handler goes back to the caller and is filled by the task, so its contents are
     * complete only after the parse.
     */
    public SAXHandler handler = new SAXHandler();
    private int laufendeTh = 0;

    public SaxStarter() {
    }

    String file;
    GUIcontrol gui;

    public SAXHandler verifyFile_task(String file, GUIcontrol gui)
            throws ParserConfigurationException, SAXException, IOException {
        this.file = file;
        this.gui = gui;

        // wait while more than three verifications are running
        while (laufendeTh > 3) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        Thread th = new Thread(taskVerifyFile);
        th.setDaemon(true);
        th.start();
        return handler;

    }

    /**
     * A single Task instance; as a FutureTask its call runs at most once, so each file to verify
     * needs its own SaxStarter.
     */
    Task<SAXHandler> taskVerifyFile = new Task<SAXHandler>() {

        @Override
        protected SAXHandler call() throws Exception {
            laufendeTh++;
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser parser = parserFactory.newSAXParser();
            handler.parseResults.fileName = file;
            MonitoredInputStream mis = new MonitoredInputStream(new FileInputStream(file), file, 1024 * 256);
            mis.addChangeListener(gui.vProgressInfo);
            handler.setTIMList(gui.transactionTabs.timList);
            try {
                parser.parse(mis, handler);
                gui.verifyFiles.showVerifyResult(handler);
                TransactionList transactions = handler.getTransactionList();
                transactions.setSource(file);
                gui.transactionTabs.printTransactionList(transactions);
                gui.transactionTabs.printTIMList(gui.transactionTabs.timList);
            } catch (Exception e) {
                // Any failure in parsing or in showing the results stops the progress display for
                // this handler.
                InProgress.stopp(handler);
                // malformed XML was already reported by the handler
                if (!(e.getCause() instanceof BreakParsingException)) {
                    Logger.getLogger(SaxStarter.class.getName()).log(Level.SEVERE, file, e);
                }
            }
            // Only when setFinished returns true are the transactions analysed and the verify
            // ended; showFirstTIM alone is deferred to the JavaFX application thread.
            if (gui.vProgressInfo.setFinished(file)) {
                gui.transactionTabs.analyseTransactions();
                Platform.runLater(() -> {
                    gui.transactionTabs.showFirstTIM();
                });
                gui.endVerify();
            }
            laufendeTh--;
            return handler;
        }
    };

    public interface ShowFileVerifyResult {

        /**
         * Callback that receives the handler of a verified file.
         */
        void update(SAXHandler h);

    }

    public static class VerifyException extends Exception {

    }

    public static class BreakParsingException extends Exception {

    }

}

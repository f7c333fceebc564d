/*
 * Reads a streamed XML document of parameter blocks, transactions and reports, plain or encoded,
 * into objects and checks each record's signature on worker threads. startElement opens a record
 * or container and resets its scratch state, characters gathers text, and endElement copies the
 * trimmed text into whichever open record the in-flags select. At a record's end, a failed syntax
 * check is recorded at once; otherwise verify hands a snapshot to a new taskVerifyTR thread.
 * Workers and the parsing thread both write results through the synchronized setVerifyResults and
 * finish entries in transactionList, while the shared counter laufendeVerifikationen throttles new
 * threads and makes endDocument wait for them. setTIMList must be called before parsing, because a
 * timParams end calls timList directly.
 */
package DorteZo;

import GUIelemnts.InProgress;

import WelleVik.verify;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import tables.TimList;
import tables.TransactionList;

/**
 * SAX handler that collects the parsed transactions and reports and starts
 * their signature verification in separate threads.
 */
public class SAXHandler extends DefaultHandler {

	private TimParams TIM;
	private Transaction TR;
	private TransactionEncoded TRe;
	private Report RP;
	private ReportEncoded RPe;
	/**
	 * Trimmed text of the element just ended, set at the top of endElement.
	 */
	private String content;
	/**
	 * Cleared at every element start, so a leaf element's content holds only its own text.
	 */
	private final StringBuilder text = new StringBuilder();
	private TransactionContainer Con1;
	private TransactionContainer Con2;
	private TransactionContainer Con3;
	private TransactionContainer Con4;
	private TransactionContainer Con5;
	private TransactionContainer Con6;
	private ReportContainer rCon1;
	private ReportContainer rCon2;
	private ReportContainer rCon3;
	private ReportContainer rCon4;
	private ReportContainer rCon5;
	private ReportContainer rCon6;
	private transactionContainerTDTT ConThirdparty;
	private transactionContainerTDTT ConDeliverynote;
	private ReportContainerTDTT rConThirdparty;
	private ReportContainerTDTT rConDeliverynote;
	private ReportContainerTDTT rTraining;	
	/**
	 * Scratch values of the container being parsed: child elements set them, resetContainer clears
	 * them at each container start, and the container's end copies them into the container object.
	 */
	private String turnover;
	private String turnoverNeg;
	private String turnoverthird;
	private String vat;
	private String vatRate;
	/**
	 * True only if an overflow element (or, below, a vatChange element) appeared inside the
	 * current container.
	 */
	private boolean overflow;
	private boolean vatChange;
	private boolean deliverynote;
	private String cnt;
	/**
	 * Signature of the current record, reset to empty at record start; plain records fill it from
	 * a sig element, encoded ones from the return value of finish.
	 */
	private String sig;
	private Item item;
	/**
	 * First attribute of the latest itemListEncoded element; it is not reset between records, so
	 * it carries over until the next itemListEncoded.
	 */
	private String profile;
	/**
	 * Replaced only when an itemList element starts; each finished item is passed into it, and it
	 * is handed to Transaction.finish.
	 */
	private HashBuff itemList;
	/**
	 * New buffer per record; passed to the record's finish, then handed to the worker, whose
	 * certificate comes from its certificate field.
	 */
	private HashBuff transactionBuff;
	public XMLresult parseResults = new XMLresult();
	/**
	 * Started workers not yet done: raised in the taskVerifyTR constructor, lowered at the end of
	 * run. It is volatile so the polling loops in verify and endDocument see changes made by
	 * workers.
	 */
	private volatile Integer  laufendeVerifikationen;
	/**
	 * Its position at the end of a record is stored with that record's result.
	 */
	private Locator  locator;
	/**
	 * Created anew in startDocument; each record start opens a new entry, which is later finished
	 * with that record's outcome.
	 */
	private TransactionList transactionList;
	
	private TimList timList;

	/**
	 * Mark which kind of record or element is open; set at its start, cleared at its end, and used
	 * by endElement to route leaf values.
	 */
	boolean inTIM = false;
	boolean inTR = false;
	boolean inTRe = false;
	boolean inRP = false;
	boolean inRPe = false;
	boolean inItem = false;
	boolean inItemList = false;

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}
	
	@Override
	public void startDocument() {
		// The progress indicator started here is stopped in endDocument, or in error and
		// fatalError.
		transactionList = new TransactionList();
		InProgress.start(this);
		laufendeVerifikationen = 0;
	}

	@Override
	public void endDocument() {
		// Polls every 10 ms until every worker has called removeProc, so transactionList and
		// parseResults are complete when this last callback returns; an interruption is only
		// logged and the wait continues.
		while (laufendeVerifikationen > 0) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}
		}
		InProgress.stopp(this);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Clearing here keeps text seen earlier, such as a parent's, out of a leaf element's
		// content.
		text.setLength(0);
		switch (qName) {
		case "timParams":
			TIM = new TimParams();
			inTIM = true;
			break;
		// Each of the four record kinds resets sig, gets a new buffer and opens a new list entry,
		// which stays current until the next record starts.
		case "transaction":
			TR = new Transaction();
			inTR = true;
			sig = "";
			transactionBuff = new HashBuff();
			transactionList.newTransaction();
			break;
		case "transactionEncoded":
			TRe = new TransactionEncoded();
			inTRe = true;
			sig = "";
			transactionBuff = new HashBuff();
			transactionList.newTransaction();
			break;
		case "report":
			RP = new Report();
			inRP = true;
			sig = "";
			transactionBuff = new HashBuff();
			transactionList.newTransaction();
			break;
		case "reportEncoded":
			RPe = new ReportEncoded();
			inRPe = true;
			sig = "";
			transactionBuff = new HashBuff();
			transactionList.newTransaction();
			break;
		case "item":
			item = new Item();
			inItem = true;
			break;
		case "itemList":
			itemList = new HashBuff();
			inItemList = true;
			break;
		case "itemListEncoded":
			// Takes the first attribute by position, whatever its name.
			profile = attributes.getValue(0);
			break;
		// resetContainer runs first so a container lacking, for example, vatRate does not inherit
		// the previous container's value. Only the object for the open plain record kind is
		// created; inside an encoded record none is.
		case "containerVat1":
			resetContainer();
			if (inTR) {
				Con1 = new TransactionContainer();
			}
			if (inRP) {
				rCon1 = new ReportContainer();
			}
			break;
		case "containerVat2":
			resetContainer();
			if (inTR) {
			Con2 = new TransactionContainer();
			}
			if (inRP) {
				rCon2 = new ReportContainer();
			}
			break;
		case "containerVat3":
			resetContainer();
			if (inTR) {
			Con3 = new TransactionContainer();
			}
			if (inRP) {
				rCon3 = new ReportContainer();
			}
			break;
		case "containerVat4":
			resetContainer();
			if (inTR) {
			Con4 = new TransactionContainer();
			}
			if (inRP) {
				rCon4 = new ReportContainer();
			}
			break;
		case "containerVat5":
			resetContainer();
			if (inTR) {
			Con5 = new TransactionContainer();
			}
			if (inRP) {
				rCon5 = new ReportContainer();
			}
			break;
		case "containerVat6":
			resetContainer();
			if (inTR) {
			Con6 = new TransactionContainer();
			}
			if (inRP) {
				rCon6 = new ReportContainer();
			}
			break;
		case "containerThirdparty":
			resetContainer();
			if (inTR) {
			ConThirdparty = new transactionContainerTDTT();
			}
			if (inRP) {
				rConThirdparty = new ReportContainerTDTT();
			}
			break;
		case "containerDeliverynote":
			resetContainer();
			if (inTR) {
			ConDeliverynote = new transactionContainerTDTT();
			}
			if (inRP) {
				rConDeliverynote = new ReportContainerTDTT();
			}
			break;
		case "containerTraining":
			resetContainer();
			// Created whatever record is open, but only filled at its end when a report is open.
			rTraining = new ReportContainerTDTT();
			break;
		
		}
	}

	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		// The parser may deliver an element's text in several calls; they are collected until
		// endElement, which reads the trimmed text as content.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		content = text.toString().trim();

		switch (qName) {
		case "timParams":
			try {
				// Checked exceptions are logged and inTIM is cleared anyway, so parsing goes on.
				timList.finishTIM(TIM);
			} catch (CertificateException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			} catch  (NoSuchProviderException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}

			inTIM = false;
			break;

		case "transaction":
			TR.sig = sig;
			try {
				Integer syntResult = TR.finish(transactionBuff, itemList, Con1, Con2, Con3, Con4, Con5, Con6, ConThirdparty, ConDeliverynote, timList);
				// Zero from finish means the syntax check passed and the signature check goes to a
				// worker; any other value is the record's result, recorded here on the parsing
				// thread with the parser's current position.
				if (syntResult == 0 ) { 
					verify(TR, this);	
				} else {
					transactionList.finishTransaction(transactionList.getCurrentTr(), TR, syntResult, profile);
					try {
						setVerifyResults(	locator.getLineNumber(), locator.getColumnNumber(), syntResult );
					} catch (SaxStarter.VerifyException ex) {
						Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			} catch (NoSuchAlgorithmException | IOException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			} 
			// Cleared so a following transaction without, say, containerVat3 passes null rather
			// than this one's container.
			Con1 = null;
			Con2 = null;		
			Con3 = null;
			Con4 = null;
			Con5 = null;
			Con6 = null;
			ConThirdparty = null;
			ConDeliverynote = null;
			inTR = false;
			break;

		case "transactionEncoded":
			try {
				// For encoded records finish yields the signature; if it throws, sig keeps the
				// empty value set at record start and verify still runs.
				sig = TRe.finish(transactionBuff, timList);
			} catch  (Exception ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}  
			verify(TRe, this);
			inTRe = false;
			break;

		case "report":
			RP.sig = sig;
			try {
				// Reports pass null for the item list and add the training container.
				Integer syntResult = RP.finish(transactionBuff, null, rCon1, rCon2, rCon3, rCon4, rCon5, rCon6, rConThirdparty, rConDeliverynote, rTraining, timList);
				if (syntResult == 0 ) { 
					verify(RP, this);	
				} else {
					transactionList.finishTransaction(transactionList.getCurrentTr(), RP, syntResult, profile);
					try {
						setVerifyResults(	locator.getLineNumber(), locator.getColumnNumber(), syntResult );
					} catch (SaxStarter.VerifyException ex) {
						Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
					}
				}
			} catch (UnsupportedEncodingException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			} catch (NoSuchAlgorithmException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);			
			}
			rCon1 = null;
			rCon2 = null;		
			rCon3 = null;
			rCon4 = null;
			rCon5 = null;
			rCon6 = null;
			rConThirdparty = null;
			rConDeliverynote = null;
			rTraining = null;
			inRP = false;
			break;

		case "item":
			try {
				item.finish(itemList);
			} catch (UnsupportedEncodingException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}
			// Each finished item is also added to the current list entry.
			transactionList.addItem(item);
			inItem = false;
			break;

		case "reportEncoded":
			try {
				sig = RPe.finish(transactionBuff, timList);
			} catch  (Exception ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}  
			verify(RPe, this);
			inRPe = false;
			break;

		case "timVersion":
			if (TIM != null) {
				TIM.timVersion = content;
			}
			break;

		case "tpId":
			if (inTIM) {
				TIM.tpId = content;
			}
			if (inRP) {
				RP.tpId = content;
				// Inside a report this break skips the transaction branch; for date and time the
				// order is the other way, transaction first.
				break;
			}
			if (inTR) {
				TR.tpId = content;
			}
			break;
		case "tpIdNo":
			if (inTIM) {
				TIM.tpIdNo = content;
			}
			if (inRP) {
				RP.tpIdNo = content;
				break;
			}
			if (inTR) {
				TR.tpIdNo = content;
			}
			break;
		case "lifeCycle":
			if (inTIM) {
				TIM.lifeCycle = content;
			}
			if (inRP) {
				RP.lifeCycle = content;
			}
			break;
		case "itemProfile":
			if (inTIM) {
				TIM.itemProfile = content;
			}
			break;
		case "certificate":
			if (inTIM) {
				TIM.certificate = content;
			}
			break;
		case "date":
			if (inTR) {
				TR.date = content;
				break;
			}
			if (inRP) {
				RP.date = content;
			}
			break;
		case "time":
			if (inTR) {
				TR.time = content;
				break;
			}
			if (inRP) {
				RP.time = content;
			}
			break;
		case "itemListEncoded":
			if (inTRe) {
				TRe.itemListEncoded = content;
			}
			if (inRPe) {
				RPe.itemListEncoded = content;
			}
			break;
		case "transactionRequest":
			if (inTRe) {
				TRe.transactionRequest = content;
			}
			break;
		case "transactionResponse":
			if (inTRe) {
				TRe.transactionResponse = content;
			}
			break;
		case "reportRequest":
			if (inRPe) {
				RPe.reportRequest = content;
			}
			break;
		case "reportResponse":
			if (inRPe) {
				RPe.reportResponse = content;
			}
			break;
		case "seqNoReport":
			if (inRP) {
				RP.seqNoReport = content;
			}
			break;
		case "seqNoTransactionFirst":
			if (inRP) {
				RP.seqNoTransactionFirst = content;
			}
			break;
		case "seqNoTransactionLast":
			if (inRP) {
				RP.seqNoTransactionLast = content;
			}
			break;
		case "operatorId":
			if (inTR) {
				TR.operatorId = content;
			}
			break;
		case "currency":
			if (inTR) {
				TR.currency = content;
			}
			break;
		case "hashTransactionItems":
			if (inTR) {
				TR.hashTransactionItems = content;
			}
			break;
		case "seqNoTransaction":
			if (inTR) {
				TR.seqNoTransaction = content;
			}
			break;
		case "vatAddon":
			if (inTR) {
				// Presence flags: the element's text is ignored.
				TR.vatAddon = true;
			}
			break;
		case "training":
			if (inTR) {
				TR.training = true;
			}
			break;
		case "deliverynote":
			if (inTR) {
				TR.deliverynote = true;
			}
			break;
		case "containerVat1":
			if (inTR) {
				// Copies the scratch values gathered since this container started; transaction and
				// report containers take different subsets.
				Con1.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon1.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerVat2":
			if (inTR) {
			Con2.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon2.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerVat3":
			if (inTR) {
			Con3.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon3.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerVat4":
			if (inTR) {
			Con4.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon4.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerVat5":
			if (inTR) {
			Con5.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon5.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerVat6":
			if (inTR) {
			Con6.setData(turnover, turnoverNeg, turnoverthird, vat, vatRate);
			}
			if (inRP) {
				rCon6.setData(turnover, turnoverNeg, vat, vatRate, overflow, vatChange);
			}
			break;
		case "containerThirdparty":
			if (inTR) {
			ConThirdparty.setData(turnover, turnoverNeg);
			}
			if (inRP) {
				// Report variants take the count and overflow flag instead of the negative
				// turnover.
				rConThirdparty.setData(turnover, cnt, overflow);
			}
			break;
		case "containerDeliverynote":
			if (inTR) {
			ConDeliverynote.setData(turnover, turnoverNeg);
			}
			if (inRP) {
				rConDeliverynote.setData(turnover, cnt, overflow);
			}
			break;
		case "containerTraining":
			if (inRP) {
				rTraining.setData(turnover, cnt, overflow);
			}
			break;
		case "turnover":
			turnover = content;
			break;
		case "turnoverNeg":
			turnoverNeg = content;
			break;
		case "turnoverthirdparty":
			turnoverthird = content;
			break;
		case "vat":
			vat = content;
			break;
		case "vatRate":
			vatRate = content;
			break;
		// Presence alone sets the flag. resetContainer clears it at the next container start.
		case "overflow":
			overflow = true;
			break;
		case "vatChange":
			vatChange = true;
			break;
		case "cnt":
			cnt = content;
			break;
		case "sig":
			sig = content;
			break;
		case "qnt":
			// The item fields write into the item created by the latest item start and are not
			// gated by inItem.
			item.qnt = content;
			break;
		case "unit":
			item.unit = content;
			break;
		case "name":
			item.name = content;
			break;
		case "discountSurcharge":
			item.discountSurcharge = true;
			break;
		case "voucher":
			item.voucher = true;
			break;
		case "thirdParty":
			item.thirdParty = true;
			break;
		case "price1":
			item.price1 = content;
			break;
		case "price2":
			item.price2 = content;
			break;
		case "price3":
			item.price3 = content;
			break;
		case "price4":
			item.price4 = content;
			break;
		case "price5":
			item.price5 = content;
			break;
		case "price6":
			item.price6 = content;
			break;
		}
	}

	private void resetContainer() {
		// Empty strings rather than null, so a container lacking a child element receives "" for
		// it.
		turnover = "";
		turnoverNeg = "";
		turnoverthird = "";
		vat = "";
		vatRate = "";
		overflow = false;
		vatChange = false;
		cnt = "";
	}

	private void verify(Object trType, SAXHandler handler) {
		// Example: with 4 processors the limit is 8; the loop lets a record through at 8 running
		// workers and the constructor raises the count to 9, so up to limit plus one run at once.
		// While it spins the parsing thread reads no further elements.
		int maxThreadCount = 2 * Runtime.getRuntime().availableProcessors();
		
		while (handler.laufendeVerifikationen > maxThreadCount) {
			try {
				Thread.sleep(0);
			} catch (InterruptedException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE,	null, ex);
			}
		}
		// One new thread per record; no pool is used.
		Thread th = new Thread(new taskVerifyTR(trType, handler));
		th.start();
	}

	
	/**
	 * Worker that checks one record's signature, then records the result and finishes the list
	 * entry captured for that record.
	 */
	class taskVerifyTR implements Runnable {

		/*package*/ Object trType;
		/*package*/ String myProfile;
		/*package*/ HashBuff myTransactionBuff;
		/*package*/ String mySig;
		/*package*/ String certificate;
		/*package*/ SAXHandler handler;
		/*package*/ Object  ziel;
		/*package*/ int line;
		/*package*/ int column;
		
		/**
		 * Everything the worker needs is copied here, on the parsing thread, because profile, sig,
		 * transactionBuff and the current list entry are replaced as soon as the next transaction
		 * starts. The parser position is taken here too, at the end of the record. The count is
		 * raised before the thread starts, so endDocument and the throttle in verify already see it.
		 */
		private taskVerifyTR(Object trType, SAXHandler handler) {
			this.myProfile = handler.profile;
			this.trType = trType;
			this.myTransactionBuff = handler.transactionBuff;
			this.mySig = handler.sig;
			this.certificate = handler.transactionBuff.certificate;
			this.handler = handler;
			this.ziel = handler.transactionList.getCurrentTr();
			this.line = handler.locator.getLineNumber();
			this.column = handler.locator.getColumnNumber();
			handler.addProc();
		}

		@Override
		public void run() {
			verify verifyer = new verify();
			// Stays 0 when verifydata throws one of the caught exceptions, and 0 is then what gets
			// recorded.
			int result = 0;
			
			try {
				result = verifyer.verifydata(myTransactionBuff, mySig, certificate);
			} catch (CertificateException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} catch (NoSuchAlgorithmException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} catch (NoSuchProviderException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} catch (InvalidKeyException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} catch (SignatureException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IOException ex) {
				Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
			} finally {
				// The nested finally blocks record the result, finish the entry and then lower the
				// count even if verifydata or setVerifyResults fails; lowering comes last, so
				// endDocument cannot return before the entry is finished.
				try {
					setVerifyResults(line, column, result);
				} catch (SaxStarter.VerifyException ex) {
					Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, ex);
				} finally {
					// Dispatches on the runtime type to the matching finishTransaction overload,
					// using ziel from construction rather than whatever entry is current now.
					if (trType instanceof Transaction) {
						handler.transactionList.finishTransaction(ziel, (Transaction) trType, result, myProfile);
					} else if (trType instanceof TransactionEncoded) {
						handler.transactionList.finishTransaction(ziel, (TransactionEncoded) trType, result, myProfile);
					} else if (trType instanceof Report) {
						handler.transactionList.finishTransaction(ziel, (Report) trType, result, myProfile);
					} else if (trType instanceof ReportEncoded) {
						handler.transactionList.finishTransaction(ziel, (ReportEncoded) trType, result, myProfile);
					}
					handler.removeProc();
				}
			}
		}
	}

	
	
	// wird bei jedem verify-vorgang synchron aufgerufen

	private synchronized void setVerifyResults(int line, int column, int result) throws SaxStarter.VerifyException {

		// Synchronized on the handler because workers and the parsing thread both call it.
		// sumResult keeps the first nonzero result unless a negative one arrives, and a later
		// negative replaces an earlier one: results 2, 3, -1, 5, -4 give 2, 2, -1, -1, -4.
		if (parseResults.sumResult == 0) {
			parseResults.sumResult = result;
		}
		if (result < 0) {
			parseResults.sumResult = result;
		}
		// Entries arrive in completion order, which for worker results need not be document order.
		parseResults.addCheckResult(line, column, result);

	}

	/**
	 * results is appended to only from setVerifyResults, under the handler's lock.
	 */
	public class XMLresult {
		public String fileName;
		public int sumResult = 0;
		public List<checkResult> results = new ArrayList<>();

		XMLresult() {
		}

		/**
		 * One record's parser position at its end, together with its result.
		 */
		public class checkResult {
			private final Integer line;
			private final Integer column;
			private final Integer result;

			checkResult(Integer line, Integer column, Integer result) {
				this.line = line;
				this.column = column;
				this.result = result;
			}
		}

		public void addCheckResult(Integer line, Integer column, Integer  result) {
			results.add(new checkResult(line, column, result));
		}
	}

	public TransactionList getTransactionList() {
		return transactionList;
	}

	public void setTIMList(TimList timList) {
		
		this.timList = timList;
	}

	/**
	 * Synchronized because ++ on a boxed Integer reads, boxes and writes a new object; two
	 * unlocked workers could lose an update and leave endDocument waiting or let it return early.
	 */
	public synchronized void addProc() {
		laufendeVerifikationen++;
	}

	public synchronized void removeProc() {
		laufendeVerifikationen--;
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		InProgress.stopp(this);
		Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, e);
		throw new SAXException(new SaxStarter.BreakParsingException());
	}
	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		InProgress.stopp(this);
		Logger.getLogger(SAXHandler.class.getName()).log(Level.SEVERE, null, e);
		throw new SAXException(new SaxStarter.BreakParsingException());
	}

}

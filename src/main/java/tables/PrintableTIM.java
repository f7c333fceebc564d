/*
 * Represents one row of the TIM table. It is built either from TimParams or, for a TIM known only
 * by its ids, from tpId and tpIdNo with the other fields blank. When TimParams carries a
 * certificate string, the constructor parses it with the BouncyCastle provider and stores the
 * chain state from Certificats.validateKeyChain. getState shows that state, or an empty string
 * when there is none.
 */
package tables;

import DorteZo.TimParams;

import WelleVik.Certificats;

import java.io.ByteArrayInputStream;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.SimpleStringProperty;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Printable TIM Klasse: eine Zeile der TIM-Tabelle
 */
public class PrintableTIM {
	SimpleStringProperty tpId;
	SimpleStringProperty tpIdNo;
	SimpleStringProperty timVersion;
	SimpleStringProperty lifeCycle;
	SimpleStringProperty itemProfile;
	private final String certificate;
	/**
	 * Zustand der Zertifikatskette; null, wenn der TIM kein Zertifikat hat.
	 */
	private Certificats.CertState state;

	public PrintableTIM(TimParams TIM) throws CertificateException, NoSuchProviderException{
		tpId = new SimpleStringProperty(TIM.tpId);
		tpIdNo = new SimpleStringProperty(TIM.tpIdNo);
		timVersion = new SimpleStringProperty(TIM.timVersion);
		lifeCycle = new SimpleStringProperty(TIM.lifeCycle);
		itemProfile = new SimpleStringProperty(TIM.itemProfile);
		certificate = TIM.certificate;
		// An empty certificate string skips parsing and leaves state null, so the certificate
		// column stays blank.
		if( !certificate.isEmpty() ){
			// Zertifikat lesen wie verify es liest
			Security.addProvider(new BouncyCastleProvider());
			CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
			// A parse failure throws CertificateException out of the constructor, so no row object
			// is produced.
			X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Certificats.formCert(certificate).getBytes()));
			try {
				state = new Certificats().validateKeyChain(cert);
			} catch (KeyStoreException ex) {
				Logger.getLogger(PrintableTIM.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
	}

	public PrintableTIM(String tpId, String tpIdNo){
		this.tpId = new SimpleStringProperty(tpId);
		this.tpIdNo = new SimpleStringProperty(tpIdNo);
		timVersion = new SimpleStringProperty("");
		lifeCycle = new SimpleStringProperty("");
		itemProfile = new SimpleStringProperty("");
		// An ids-only row has no certificate, so state stays null and getState returns "".
		certificate = "";
	}

	public PrintableTIM getPrintableTIM(){
		return this;
	}

	public String getTpId(){
		return tpId.get();
	}

	public String getTpIdNo(){
		return tpIdNo.get();
	}

	public String getTimVersion(){
		return timVersion.get();
	}

	public String getLifeCycle(){
		return lifeCycle.get();
	}

	public String getItemProfile(){
		return itemProfile.get();
	}

	public String getCertificate(){
		return certificate;
	}

	public String getState(){
		return state == null ? "" : state.toString();
	}
}

/*
 * Tests certificate validation with keys made per test. Chain checks run against the trust store
 * through Certificats.validateKeyChain. Revocation checks run through OnLineCheck against a CRL
 * served by a local HTTP server. Certificates meant to pass are signed with the demo CA's private
 * key, read from a PKCS#8 PEM resource beside this class.
 */
package WelleVik;

import static DorteZo.TestData.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

/**
 * Prueft Zertifikate gegen den Demo-Trust-Store; der Schluessel der Demo-CA liegt dafuer bei den Testdaten.
 */
class CertificatsTest {
    static final String DEMO_CA = "CN=Demo TIM CA,O=Demo,C=DE";

    static PrivateKey demoCaKey() throws Exception {
        try (InputStream in = CertificatsTest.class.getResourceAsStream("demo-ca.key")) {
            // Strips the BEGIN/END armor lines and all whitespace, leaving the base64 body of the
            // PKCS#8 key.
            String pem = new String(in.readAllBytes()).replaceAll("-----[A-Z ]+-----|\\s", "");
            return KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        }
    }

    @Test
    void chainIsCheckedAgainstTrustStore() throws Exception {
        KeyPair key = ecKey();
        Certificats c = new Certificats();
        // Three cases: a certificate signed by the demo CA gives offlinevalid, an issuer name not
        // in the store gives notfound, and the demo CA name with a different key fails the
        // signature check and gives notvalid.
        assertEquals(Certificats.CertState.offlinevalid,
                c.validateKeyChain(certificate("CN=TIM 1", key.getPublic(), DEMO_CA, demoCaKey(), null)));
        assertEquals(Certificats.CertState.notfound,
                c.validateKeyChain(certificate("CN=TIM 2", key.getPublic(), "CN=Unknown CA", key.getPrivate(), null)));
        assertEquals(Certificats.CertState.notvalid,
                c.validateKeyChain(certificate("CN=TIM 3", key.getPublic(), DEMO_CA, key.getPrivate(), null)));
    }

    @Test
    void onlineCheckReadsIssuersCrl() throws Exception {
        new Certificats.BasicCerts();
        KeyPair key = ecKey();
        // Port 0 lets the system pick a free port on the loopback address; the URL below uses the
        // port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String url = "http://localhost:" + server.getAddress().getPort() + "/ca.crl";
        X509Certificate revoked = certificate("CN=TIM 4", key.getPublic(), DEMO_CA, demoCaKey(), url);
        X509Certificate good = certificate("CN=TIM 5", key.getPublic(), DEMO_CA, demoCaKey(), url);
        // The CRL is issued under the demo CA name, signed with its key, and lists only the
        // revoked certificate's serial.
        X509v2CRLBuilder b = new X509v2CRLBuilder(new X500Name(DEMO_CA), new Date());
        b.addCRLEntry(revoked.getSerialNumber(), new Date(), 0);
        byte[] crl = b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(demoCaKey())).getEncoded();
        // Every request to this path gets the same CRL with its exact length, and then the
        // exchange is closed.
        server.createContext("/ca.crl", x -> {
            x.sendResponseHeaders(200, crl.length);
            x.getResponseBody().write(crl);
            x.close();
        });
        server.start();
        try {
            OnLineCheck check = new OnLineCheck();
            assertEquals(Certificats.CertState.notvalid, check.checkOnlineCert(revoked));
            assertEquals(Certificats.CertState.onlinevalid, check.checkOnlineCert(good));
            // Without a CRL distribution point there is nothing to fetch, and the expected state
            // is notfound.
            assertEquals(Certificats.CertState.notfound, check.checkOnlineCert(certificate("CN=TIM 6", key.getPublic(), DEMO_CA, demoCaKey(), null)));
        } finally {
            server.stop(0);
        }
    }
}

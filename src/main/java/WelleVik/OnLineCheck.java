/*
 * Checks a certificate against a revocation list fetched over HTTP from the certificate's CRL
 * distribution point. checkOnlineCert downloads the list with five-second timeouts and verifies
 * that the issuer found by Certificats.BasicCerts signed it. It then gives notvalid if the
 * certificate is listed and onlinevalid if not. A missing URL, a failed download or parse, a
 * missing issuer or a bad list signature each give notfound, so the result alone cannot tell those
 * cases apart.
 */
package WelleVik;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Online-Pruefung eines Zertifikats gegen die Sperrliste (CRL) seines Ausstellers.
 */
public class OnLineCheck {

    public Certificats.CertState checkOnlineCert(X509Certificate cert) {
        // Only the first HTTP(S) URI is tried; other distribution points are ignored even when
        // this one fails.
        String url = crlUrl(cert);
        if (url == null)
            return Certificats.CertState.notfound;
        X509CRL crl;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Both timeouts are in milliseconds; without them, an unreachable host could block the
            // calling thread indefinitely.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                // The X.509 factory reads DER or PEM encoding, and try-with-resources closes the
                // stream even when parsing fails.
                crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
            }
        } catch (IOException | GeneralSecurityException x) {
            Logger.getLogger(OnLineCheck.class.getName()).log(Level.INFO, "CRL {0} nicht erreichbar: {1}", new Object[]{url, x.toString()});
            return Certificats.CertState.notfound;
        }
        X509Certificate issuer = Certificats.BasicCerts.getIssuer(cert);
        try {
            if (issuer == null)
                return Certificats.CertState.notfound;
            // Without this check, a list served from anywhere would be accepted; a signature or
            // key mismatch throws and ends in notfound.
            crl.verify(issuer.getPublicKey());
        } catch (GeneralSecurityException x) {
            Logger.getLogger(OnLineCheck.class.getName()).log(Level.WARNING, "CRL {0} nicht vom Aussteller signiert", url);
            return Certificats.CertState.notfound;
        }
        // A certificate absent from a correctly signed list counts as onlinevalid.
        if (crl.isRevoked(cert))
            return Certificats.CertState.notvalid;
        return Certificats.CertState.onlinevalid;
    }

    // erste HTTP-Adresse aus dem CRL-Verteilungspunkt des Zertifikats, sonst null
    static String crlUrl(X509Certificate cert) {
        // getExtensionValue returns the extension wrapped in a DER octet string, so it is
        // unwrapped once before being parsed as a CRLDistPoint.
        byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
        if (ext == null)
            return null;
        try {
            CRLDistPoint points = CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
            for (DistributionPoint point : points.getDistributionPoints()) {
                DistributionPointName name = point.getDistributionPoint();
                // Points named relative to the issuer carry no URI and are skipped.
                if (name == null || name.getType() != DistributionPointName.FULL_NAME)
                    continue;
                for (GeneralName gn : GeneralNames.getInstance(name.getName()).getNames()) {
                    if (gn.getTagNo() == GeneralName.uniformResourceIdentifier) {
                        String url = ASN1IA5String.getInstance(gn.getName()).getString();
                        // The prefix test accepts both http and https; ldap and other schemes are
                        // passed over.
                        if (url.startsWith("http"))
                            return url;
                    }
                }
            }
        } catch (IOException x) {
            // A malformed extension is logged and falls through to null, which checkOnlineCert
            // turns into notfound.
            Logger.getLogger(OnLineCheck.class.getName()).log(Level.INFO, "CRL-Verteilungspunkt nicht lesbar: {0}", x.toString());
        }
        return null;
    }
}

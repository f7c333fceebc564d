/*
 * Builds test inputs without the program's own code: EC keys on secp256r1, X.509 certificates
 * through Bouncy Castle, TLV byte blocks from BCD, number and ASCII values, raw r||s signatures
 * and the timParams XML. parse runs a fresh SAXHandler with an empty TimList over an XML string
 * and returns its printable rows. Tests can then compare these independently built signed bytes
 * with what the handler reconstructs.
 */
package DorteZo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import tables.PrintableTransaction;
import tables.TimList;

/**
 * Testdaten: EC-Schluessel, Zertifikate und signierte TLV-Daten, unabhaengig vom Programm aufgebaut.
 */
public class TestData {
    /**
     * Validity window of every certificate made here.
     */
    static final Date FROM = new Date(1767225600000L);   // 2026-01-01
    static final Date TO = new Date(2398377600000L);     // 2046-01-01

    public static KeyPair ecKey() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return g.generateKeyPair();
    }

    /** Zertifikat fuer subject, vom Schluessel signer unter dem Namen issuer ausgestellt; crlUrl darf null sein. */
    public static X509Certificate certificate(String subject, PublicKey key, String issuer, PrivateKey signer, String crlUrl) throws Exception {
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer),
                BigInteger.valueOf(System.nanoTime()), FROM, TO, new X500Name(subject), key);
        if (crlUrl != null) {
            GeneralNames names = new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, crlUrl));
            // Adds the CRL URL as a non-critical distribution point given as a URI general name.
            b.addExtension(Extension.cRLDistributionPoints, false,
                    new CRLDistPoint(new DistributionPoint[]{new DistributionPoint(new DistributionPointName(names), null, null)}));
        }
        return new JcaX509CertificateConverter().getCertificate(b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
    }

    public static byte[] bcd(String digits) {
        // Packs decimal digits two per byte and left-pads an odd count with 0: "250" becomes 0x02
        // 0x50 and "1900" becomes 0x19 0x00.
        return HexFormat.of().parseHex(digits.length() % 2 == 0 ? digits : "0" + digits);
    }

    public static byte[] num(long n) {
        byte[] b = BigInteger.valueOf(n).toByteArray();
        // Minimal unsigned big-endian bytes: BigInteger gives 00 FA for 250, and the sign byte is
        // dropped to leave FA; 0 stays a single 0x00 byte.
        return b.length > 1 && b[0] == 0 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
    }

    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** Ein TLV-Eintrag; mehrere Werte werden zu einem verkettet. */
    public static byte[] tlv(int tag, byte[]... values) {
        // The length is one byte, so a value must be at most 255 bytes; with no values the entry
        // is just the tag and length 0.
        byte[] v = cat(values);
        return cat(new byte[]{(byte) tag, (byte) v.length}, v);
    }

    public static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.writeBytes(p);
        }
        return out.toByteArray();
    }

    public static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    /** SHA-1 ECDSA ueber data, als r||s. */
    public static byte[] sign(byte[] data, PrivateKey key) throws Exception {
        Signature s = Signature.getInstance("SHA1withECDSA");
        s.initSign(key);
        s.update(data);
        // Java returns a DER SEQUENCE of the two integers r and s; each is unpacked and padded to
        // 32 bytes, giving 64 bytes in all.
        ASN1Sequence seq = ASN1Sequence.getInstance(s.sign());
        return cat(fixed(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()),
                fixed(ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()));
    }

    private static byte[] fixed(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] r = new byte[32];
        int n = Math.min(b.length, 32);
        // Copies the last min(length, 32) bytes right-aligned: a 33-byte value with a leading sign
        // byte loses that byte, and a 31-byte value gets one zero byte in front.
        System.arraycopy(b, b.length - n, r, 32 - n, n);
        return r;
    }

    public static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    public static String base64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }

    public static String timParams(String tpId, String tpIdNo, X509Certificate cert) throws Exception {
        return "<timParams><tpId>" + tpId + "</tpId><tpIdNo>" + tpIdNo + "</tpIdNo><timVersion>1</timVersion>"
                + "<lifeCycle>1</lifeCycle><itemProfile>1</itemProfile><certificate>"
                + base64(cert.getEncoded()) + "</certificate></timParams>";
    }

    /** Parst das Dokument wie SaxStarter und gibt die Zeilen zurueck. */
    public static List<PrintableTransaction> parse(String xml) throws Exception {
        SAXHandler handler = new SAXHandler();
        // A new TimList per call keeps the TIM data of one document out of the next.
        handler.setTIMList(new TimList());
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler.getTransactionList().getPrintableTransaction();
    }
}

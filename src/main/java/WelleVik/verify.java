/*
 * Verifies an ECDSA signature over the bytes collected in a HashBuff, using the public key of a
 * certificate given as Base64 text. It returns 1 on success and -1 on failure.
 */
package WelleVik;

import DormeRel.Basic;

import DorteZo.HashBuff;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;

public class verify {
    String TIMcertificate;
    public synchronized int verifydata(HashBuff buff, String signature, String certificate) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException, IOException {

        // Runs on every call; adding a provider that is already installed leaves the provider list
        // unchanged.
        Security.addProvider(new BouncyCastleProvider());
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        // Wraps the Base64 text into PEM through formCert before parsing.
        ByteArrayInputStream in = new ByteArrayInputStream(Certificats.formCert(certificate).getBytes());
        X509Certificate cert = (X509Certificate) cf.generateCertificate(in);
        if(cert==null)
            return (-1);
        PublicKey key=null;
        try {
            key = cert.getPublicKey();
        }catch (Exception x){}
        if(key==null)
            return (-1);

        byte[] sigtoverify = Basic.hexStringToByteArray(signature);

        Signature sgr = Signature.getInstance("ECDSA");
        sgr.initVerify(key);
        // raw r||s signature converted to DER
        int size = sigtoverify.length / 2;
        // The first half becomes r and the second half s, each an unsigned big-endian integer.
        // Example: 64 bytes split into two 32-byte halves; with an odd length, the last byte is
        // ignored.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sigtoverify, 0, size))));
        v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sigtoverify, size, size * 2))));
        byte[] sigDer = new DERSequence(v).getEncoded();


            // The signed data is all of buff.data, as appended by TransactionEncoded.finish.
            sgr.update(Basic.toPrimitives(Basic.toBytes(buff.data)));
        // A failed check returns -1; exceptions from parsing or verifying propagate to the caller.
        if (!sgr.verify(sigDer)) {
            return (-1);
        }
        return 1;
    }


}

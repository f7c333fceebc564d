/*
 * Validates X.509 certificate chains against the certificates of a bundled JCEKS key store, and
 * formats Base64 certificate text as PEM. BasicCerts loads every key store entry into a static
 * table, wrapping each in a BasicCert with a CertState. It then checks each entry offline through
 * validateKeyChain and starts one thread per entry for an online check that can only lower the
 * state to notvalid. validateKeyChain finds the issuer by DN in that table, checks dates and
 * signature, and recurses up to a certificate whose issuer and subject DNs match. The static
 * basicCerts is shared: the first validateKeyChain call builds it, and the BasicCerts constructor
 * sets it before checking states.
 */
package WelleVik;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

public class Certificats {
    /**
     * Shared table, built lazily by validateKeyChain(X509Certificate) or published by the
     * BasicCerts constructor.
     */
    public static BasicCerts basicCerts=null;
    public enum CertState{
        nottested, // Default
        notvalid,    // Kann fuer dieses Zertifikat nicht validiert werden
        offlinevalid,  // lokale Verifikation valide
        onlinevalid,   // online Verifikation valide
        notmatch,
        notfound,      // nicht gefunden
        match
    }


    //Funktion bekommt einen X509 Zertifikat und gibt zurueck, welchen Status es bis Domain Root hat

    public CertState validateKeyChain(X509Certificate cert)throws  KeyStoreException{
        try {
            if (basicCerts == null)
                basicCerts = new BasicCerts();
           return validateKeyChain(cert, basicCerts);
        } catch (CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | SignatureException | NoSuchProviderException x) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, x);
        }
        return null;
    }

    /********************************************************************************
     *  Prueft die Zertifikatskette von client lokal gegen die Zertifikate
     *  aus dem KeyStore bis zu einem selbst signierten Zertifikat.
     ********************************************************************************/
    public CertState validateKeyChain(X509Certificate client, BasicCerts trustedCerts) throws CertificateException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, SignatureException, NoSuchProviderException {
        // The issuer comes only from the key store table, found by DN. Without a match the result
        // is notfound, even if the client is otherwise well formed.
        X509Certificate issuer=BasicCerts.getIssuer(client);
        if (issuer == null)
            return CertState.notfound;
        // The client's notBefore moment must fall inside the issuer's validity period; any other
        // outcome returns notvalid.
        if(verifyDateTime(client,issuer)!=1){
            return CertState.notvalid;
        }
        PublicKey publicKey = issuer.getPublicKey();
        Signature sgr = Signature.getInstance(client.getSigAlgName());
        byte[] signature = client.getSignature();
        byte[] tbs = client.getTBSCertificate();
        boolean result = false;
        // When the issuer's own issuer DN starts with "CN=PTB " or "CN=ADM ", the signature is
        // RSA-decrypted and compared byte for byte with a SHA-1 of the TBS bytes, instead of going
        // through Signature.
        if (isPTBcertificate(issuer)) {
            result = Arrays.equals(SHA1(tbs), decodeRSA(publicKey, signature));
        } else {
            sgr.initVerify(publicKey);
            sgr.update(tbs);
            result = sgr.verify(signature);
        }
        // Example: for leaf, intermediate and root, the leaf is checked with the intermediate's
        // key and the intermediate with the root's. The root then resolves to itself, is checked
        // with its own key and, being self-issued, gives offlinevalid.
        if(result){
            if(BasicCerts.dnEquals(client.getIssuerDN().getName(),client.getSubjectDN().getName()))
                return CertState.offlinevalid;
            return validateKeyChain(issuer, trustedCerts);
        }
        return CertState.notvalid;
    }

    /*
    1 valid
    0 not valid yet
    -1 to old
     */
    int verifyDateTime(X509Certificate cert,X509Certificate anker){
        try {
            anker.checkValidity(cert.getNotBefore());
        }catch (CertificateExpiredException x){
            return -1;
        } catch (CertificateNotYetValidException e) {
            return 0;
        }
        return 1;
    }

    /**
     * Parses the date as yyyyMMdd. A parse failure or expiry gives -2, not-yet-valid gives -3, and
     * a date inside the period gives 1.
     */
    int verifyDateTime(X509Certificate cert,String date){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date parse;
        try {
            parse = formatter.parse(date);
        } catch (ParseException e) {
            return -2;
        }

        try {
            cert.checkValidity(parse);
        }catch (CertificateExpiredException x){
            return -2;
        } catch (CertificateNotYetValidException e) {
            return -3;
        }
        return 1;
    }




    /**
     * Returns the 20-byte SHA-1 digest of the TBS bytes.
     */
    byte[] SHA1(byte[] tbs) throws NoSuchAlgorithmException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(tbs);
        return md.digest();
    }

    /**
     * PKCS#1 v1.5 decryption with the public key returns the payload of the padded block. Errors
     * at each step are logged, not thrown, and a failed doFinal leaves the result null.
     */
    byte[] decodeRSA(PublicKey publicKey, byte[] byteData) {
        byte[] decryptedByteData = null;
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
        } catch (InvalidKeyException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {
            decryptedByteData = cipher.doFinal(byteData);
        } catch (IllegalBlockSizeException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        } catch (BadPaddingException ex) {
            Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
        }
        return decryptedByteData;
    }

    /**
     * Tests the certificate's issuer DN, not its subject.
     */
    private boolean isPTBcertificate(X509Certificate cert){

        String s=cert.getIssuerDN().getName();
        if(s.startsWith("CN=PTB ")||s.startsWith("CN=ADM "))
            return true;
        return false;
    }

    /**
     * Inserts CRLF before every 64th character, including the first one, so the header sits on its
     * own line. Example: 130 characters give body lines of 64, 64 and 2.
     */
    public static String formCert(String certificate) {
        String certString = "-----BEGIN CERTIFICATE-----";
        for (int i = 0; i < certificate.length(); i++) {
            if (i % 64 == 0) {
                certString += "\r\n";
            }
            certString += certificate.charAt(i);
        }
        certString += "\r\n-----END CERTIFICATE-----";
        return certString;
    }
    /**
     * Pairs a certificate with its latest state, which starts as nottested.
     */
    public static class BasicCert{
        public  X509Certificate cert;
        public  CertState state;
        public BasicCert(X509Certificate cert){
            this.cert=cert;
            state=CertState.nottested;
        }

    }
    /*****************************************************************************************
     *  BasicCerts
     *    Baut datenstructur aus allen im KeyStore verfuegbaren Zertifikaten auf
     *    Haelt tabelle mit Pointer aus allen vorhanden zertifikaten
     *    Wird entweder automatisch von Certificats beim erstellen genutzt oder manuel erstellt.
     *******************************************************************************************/

    public static class BasicCerts{
        /**
         * Static, so all BasicCerts instances share one table and one key store; each new instance
         * rebuilds the table.
         */
        static BasicCert[] certs;
        static KeyStore ks;
        /**
         * Order matters: load the store, fill the table, publish it through basicCerts, then check
         * states. Publishing first stops the validateKeyChain calls inside checkOfflineState from
         * building another BasicCerts.
         */
        public BasicCerts() throws KeyStoreException {
            openKeyStore();
            certs=new BasicCert[ks.size()];
            Enumeration<String> alias;
            int i=0;
            alias = ks.aliases();
            while (alias.hasMoreElements()) {
               certs[i++]=new BasicCert((X509Certificate)ks.getCertificate(alias.nextElement()));
            }
            basicCerts=this;
            checkOfflineState();
            checkOnlineState();
        }

        static void openKeyStore(){
            // The store is loaded once per JVM. Errors are logged rather than thrown.
            if(ks==null){
                String storename = "zertifikate.jceks"; char[] storepass = "timinsika".toCharArray();
                try {
                    ks = KeyStore.getInstance("JCEKS");
                } catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The resource name resolves relative to the verify class's package.
                InputStream is = verify.class.getResourceAsStream(storename);
                try {
                    ks.load(is, storepass);
                } catch (IOException | NoSuchAlgorithmException | CertificateException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        /**
         * Linear search; returns the first entry whose subject DN contains every RDN of the
         * client's issuer DN, or null.
         */
        public static X509Certificate getIssuer(X509Certificate client){
                int max=certs.length;
                for(int i=0;i<max;i++){
                    if(dnEquals(client.getIssuerDN().getName(),certs[i].cert.getSubjectDN().getName()))
                        return (certs[i].cert);
                }
                return null;
        }

        /**
         * Replaces each entry's state with the result of a full chain check; that result is null
         * when validateKeyChain logged an exception.
         */
        public static void checkOfflineState(){
            if(basicCerts==null){
                try {
                    basicCerts=new BasicCerts();
                } catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            for (BasicCert cert:certs) {
                try {
                    Certificats ct = new Certificats();
                    cert.state=ct.validateKeyChain(cert.cert);
                }catch (KeyStoreException ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // aktuell wird fuer alle elemente checkOnlineState gemacht
        private void checkOnlineState(){
            // One thread per certificate and none is joined, so states can still change after the
            // constructor returns.
            for (BasicCert cert:certs) {
                checkCertificateState t=new checkCertificateState(cert);
                t.start();
            }
        }
        class checkCertificateState extends Thread{
            BasicCert cert;
            private checkCertificateState(BasicCert cert){
                this.cert=cert;
            }
            @Override
            public void run() {
                OnLineCheck cv=new OnLineCheck();
                try {
                    // Only a notvalid result is written back; any other result leaves the offline
                    // state in place.
                    Certificats.CertState result = cv.checkOnlineCert(cert.cert);
                    if (result == Certificats.CertState.notvalid) {
                        cert.state = result;
                    }
                } catch (Exception ex) {
                    Logger.getLogger(Certificats.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        /**
         * Every type and value pair of dn1 must occur somewhere in dn2. Order is ignored, and so
         * are extra RDNs in dn2: "CN=A" against "CN=A,O=B" is true, the reverse false. Unparsable
         * names give false.
         */
        static boolean dnEquals(String  dn1, String dn2){
            try {
                LdapName ldapDN1 = new LdapName(dn1);
                LdapName ldapDN2 = new LdapName(dn2);
                for (Rdn rdn1: ldapDN1.getRdns()) {
                    String s1=rdn1.getType()+" -> "+rdn1.getValue();
                    boolean result=false;
                    for (Rdn rdn2: ldapDN2.getRdns()) {
                        String s2=rdn2.getType()+" -> "+rdn2.getValue();
                        if(s1.equals(s2)) {
                            result=true;
                            break;
                        }
                    }
                    if(!result)
                        return false;
                }
            } catch(InvalidNameException e) {
                return false;
            }
            return true;
        }

    }
}

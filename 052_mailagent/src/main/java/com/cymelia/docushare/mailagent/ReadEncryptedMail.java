/*
 * Decrypts an S/MIME enveloped mail message using a private key held in a PKCS12 keystore whose
 * path and password come from the mail agent bean. decryptMessage first refuses to run when
 * encryption is disabled in MailagentSVC. It then loads the keystore, picks the key alias, and
 * builds a recipient id from that alias's certificate. The id selects the matching recipient entry
 * in the enveloped message, whose content is decrypted into a MIME body part. The decrypted
 * content and its header lines are written to the debug log before the part is returned.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMEUtil;

public class ReadEncryptedMail
{
    private MailagentBean mbean = MailagentSVC.getBean();

    /**
     * Throws DSException when encryption is switched off and MailDecryptionException when the
     * keystore holds no key entry; keystore, I/O and S/MIME parsing errors pass straight to the
     * caller.
     */
    public MimeBodyPart decryptMessage(
        MimeMessage msg) throws MailDecryptionException, IOException,
        MessagingException, Exception
    {
        _dscLog.debug("***** Inside decryptMessage");
        if (MailagentSVC._canEncrypt == false)
        {
            _dscLog.error("decryptMessage() failed. Encryption is disabled!!");
            throw new DSException(34,
                "decryptMessage() Encryption is disabled!!");
        }

        // in order to decrypt a message, we need to locate the keystore
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");

        // The path is the exported id store value joined directly to the pfx name, so the store
        // value must already end with any path separator.
        String pkcs12KS = mbean.getexportedIdStore() + mbean.getdsPfx();

        String pkcs12Pwd = mbean.getdidKey();

        _dscLog.debug("pkcs12keystore is: " + pkcs12KS);

        ks.load(new FileInputStream(pkcs12KS), pkcs12Pwd.toCharArray());

        Enumeration e = ks.aliases();

        String keyAlias = null;
        String trustedCertificateAlias = null;

        // Every alias is scanned, so if several are key entries the last one enumerated is used;
        // non-key aliases are only recorded for logging.
        while (e.hasMoreElements())
        {
            String alias = (String) e.nextElement();
            _dscLog.debug("alias found is: " + alias);
            if (ks.isKeyEntry(alias))
            {
                keyAlias = alias;
                _dscLog.debug("keyAlias found is: " + keyAlias);
            }
            else
            {
                trustedCertificateAlias = alias;
                _dscLog.debug("trustedCertificateAlias found is: "
                    + trustedCertificateAlias);
            }
        }

        if (keyAlias == null)
        {
            _dscLog.error("can't find a private key!");
            throw new MailDecryptionException("Can't find a private key!");
        }

        // The certificate stored with the private key identifies this agent as a recipient of the
        // encrypted message.
        X509Certificate cert = (X509Certificate)ks.getCertificate(keyAlias);

        RecipientId recId = new JceKeyTransRecipientId(cert);
        _dscLog.debug("Serial number is: " + cert.getSerialNumber());
        _dscLog.debug("IssuerDN is: " + cert.getIssuerDN());
        _dscLog.debug("Subject name is: "
            + cert.getSubjectX500Principal().toString());

        SMIMEEnveloped m = new SMIMEEnveloped(msg);

        RecipientInformationStore recipients = m.getRecipientInfos();

        // Picks, from the message's recipient entries, the one addressed to the certificate above.
        RecipientInformation recipient = recipients.get(recId);
        _dscLog.debug("recipients are: " + recipients.getRecipients());

        _dscLog.debug("recipient is: " + recipient);

        Key keytemp = ks.getKey(keyAlias, null);

        String alg = keytemp.getAlgorithm();
        String form = keytemp.getFormat();

        _dscLog.debug("Algorithm is: " + alg);
        _dscLog.debug("Format is: " + form);

        // The private key unwraps the content key for this recipient through the BC provider, and
        // the decrypted bytes are parsed into a MIME body part.
        MimeBodyPart res =
            SMIMEUtil.toMimeBodyPart(recipient.getContent(ks.getKey(keyAlias,
                null), "BC"));

        _dscLog.debug("Message Contents: ");
        _dscLog.debug(res.getContent().toString());
        _dscLog.debug("Message Header lines: ");
        // Dump out the header lines of the decrypted body part
        Enumeration e2 = res.getAllHeaderLines();
        while (e2.hasMoreElements())
          _dscLog.debug("  " + e2.nextElement());
        _dscLog.debug("***** Returning from decryptMessage");

        return res;
    }

    private static String classname = "RdEncrptMail";

    private static String _pfix = classname + "-";

    public static DSLogger _dscLog = MailagentSVC._dscLog;

}

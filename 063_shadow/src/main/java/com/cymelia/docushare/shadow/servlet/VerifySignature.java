package com.cymelia.docushare.shadow.servlet;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.KeySelector;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.NodeList;

/**
 * Checks the signature of a license document. A license carries an enveloped W3C XML digital
 * signature over the whole document, made with the licensor's private key. Only the licensor's
 * certificate, shipped as the class-path resource "licensor.cer" beside this class, is trusted:
 * the key that a document names for itself is ignored. A document that carries no signature,
 * was signed with another key, was changed after signing or signs only a part of itself fails,
 * and so does every document when no licensor certificate is shipped.
 */
public final class VerifySignature
{
  private static final String LICENSOR_CERTIFICATE = "licensor.cer";
  private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow");

  private VerifySignature()
  {
  }

  /**
   * @param fileName the license file
   * @return true only if the file holds a license validly signed by the licensor
   */
  public static boolean verify(String fileName)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness is needed, or getElementsByTagNameNS will not find the Signature
      // element.
      factory.setNamespaceAware(true);
      factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      // Secure processing and refusing any DOCTYPE keep a license file from pulling in external
      // entities or expanding entity bombs.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      return verify(factory.newDocumentBuilder().parse(new File(fileName)), fileName);
    }
    catch (Exception e)
    {
      // Any failure to read or parse is logged and reported as not valid; nothing is thrown to the
      // caller.
      logger.info("VerifySignature: unable to read " + fileName + ": " + e.getMessage());
      return false;
    }
  }

  /**
   * @param license the license document
   * @param fileName the license file it is read from or is to be written to (for the log)
   * @return true only if the document is a license validly signed by the licensor
   */
  public static boolean verify(org.jdom.Document license, String fileName)
  {
    try
    {
      // The javax.xml.crypto API works on W3C DOM, so the JDOM document is converted first.
      return verify(new DOMOutputter().output(license), fileName);
    }
    catch (Exception e)
    {
      logger.info("VerifySignature: unable to read the license for " + fileName + ": " + e.getMessage());
      return false;
    }
  }

  private static boolean verify(org.w3c.dom.Document license, String fileName) throws Exception
  {
    NodeList signatures = license.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
    // Both no signature and several signatures are refused, so a second signature cannot sit
    // beside the licensor's.
    if (signatures.getLength() != 1)
    {
      logger.info("VerifySignature: " + fileName + " does not carry exactly one signature");
      return false;
    }
    PublicKey licensorKey = getLicensorKey();
    if (licensorKey == null)
    {
      logger.error("VerifySignature: no licensor certificate, so no license can be verified");
      return false;
    }
    // The singleton selector always returns the licensor key, so any KeyInfo inside the document
    // is never used.
    DOMValidateContext context = new DOMValidateContext(KeySelector.singletonKeySelector(licensorKey),
        signatures.item(0));
    // Asks the JDK provider to refuse weak algorithms and to limit the number of references and
    // transforms.
    context.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.TRUE);
    XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);

    // The signature must cover the whole document, not some part of it.
    List<?> references = signature.getSignedInfo().getReferences();
    if (references.isEmpty())
    {
      return false;
    }
    for (Object reference : references)
    {
      // A URI of "" is the same-document reference to the whole document. A null URI or an id
      // reference covers less and is refused.
      if (!"".equals(((Reference) reference).getURI()))
      {
        logger.info("VerifySignature: " + fileName + " is not signed as a whole");
        return false;
      }
    }
    // validate checks the signature over SignedInfo and the digest of every reference.
    boolean valid = signature.validate(context);
    if (!valid)
    {
      logger.info("VerifySignature: the signature of " + fileName + " does not match");
    }
    return valid;
  }

  private static PublicKey getLicensorKey() throws Exception
  {
    InputStream in = VerifySignature.class.getResourceAsStream(LICENSOR_CERTIFICATE);
    if (in == null)
    {
      return null;
    }
    try
    {
      // The certificate is read again on every verification. The stream is closed even when
      // parsing fails.
      return CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
    }
    finally
    {
      in.close();
    }
  }
}

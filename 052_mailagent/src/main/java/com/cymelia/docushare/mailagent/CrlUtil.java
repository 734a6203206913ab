/*
 * Decides whether X.509 certificates used by the mail agent are revoked, using CRLs kept as files
 * in a configured CRL store directory and cached in a static map keyed by file name. The map is
 * built from the directory on first use. When a certificate names a distribution point whose
 * cached CRL is missing or past its next-update time, the CRL is downloaded over HTTP (through a
 * proxy if one is set), written to the store, parsed with the "BC" provider and cached again under
 * the same key. checkRevocation chooses between that distribution-point check and the CA's locally
 * held CRL, while checkCARevocation runs the distribution-point check on each CA certificate of a
 * chain; a CRL is trusted only after its issuer name matches and one candidate key verifies both
 * it and the certificate.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.impl.util.DSLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;

/**
 * Instances are needed only for checkRevocation and checkLocalXcaRevocation, which read the bean
 * captured when the object is built; every other method is static.
 */
public class CrlUtil
{
    // assign the local handle to point to the mailagent bean
    private MailagentBean mbean = MailagentSVC.getBean();
    /**
     * Shared cache from CRL file name, in the form filenameFromCrlUrl produces, to parsed CRL;
     * null until the first getCrlHashMap call, later added to by updateCrlFile and pruned when a
     * CRL fails signature checks.
     */
    protected static HashMap crlHashMap  = null;
     


    /**
     * The new map is stored in the field before it is filled, so if buildHashMap throws, later
     * calls get the partly filled map and do not rebuild it.
     */
    public static HashMap getCrlHashMap() throws java.io.IOException, Exception
    {
		     final String _fname = "getCrlHashMap";
		     _dscLog.debug("***** Inside " + _fname);
		     if (crlHashMap == null) {		   
		   
               crlHashMap = new HashMap();
		       _dscLog.debug("building crlHashMap");
			   buildHashMap(crlHashMap);
		     }

         return crlHashMap;
    }

    public static void buildHashMap(HashMap hm) throws java.io.IOException, Exception
    {
		     final String _fname = "buildHashMap";
		     _dscLog.debug("***** Inside " + _fname);

             // listFiles gives null when the store path is not a readable directory, which leaves
             // the map empty; otherwise every entry is parsed as a CRL, and the first entry that
             // fails to parse throws out of the loop, leaving the entries after it unloaded.
             File f = new File(MailagentSVC.getBean().getcrlStore());
             File[] files = f.listFiles(); 
             if (files != null) {
   	               int len = files.length;
                   for ( int i = 0; i < len; i++ )
                   {
                        X509CRL crl = loadCRL(files[i], "BC");
                        // The bare file name is the key, matching what filenameFromCrlUrl returns
                        // for the URL whose CRL updateCrlFile saved under that name.
                        String name = files[i].getName();
	                    _dscLog.debug("putting in key, value: " + name + "    " + crl );
			            hm.put(name, crl);
                   }
             }
    }

    /**
     * Downloads the CRL at the URL, replaces its file in the store and refreshes its cache entry.
     * The cast means only HTTP-style URLs work, and an HTTP error status makes getInputStream
     * throw, so the old file and cache entry are left as they were.
     */
    public static void updateCrlFile(URL distpoint)
           throws java.lang.Exception, java.io.IOException
    {
		    final String _fname = "updateCrlFile";
		     _dscLog.debug("***** Inside " + _fname);
		  
             // dpf is the text after the last '/' of the URL, for example "a.crl" for a URL ending
             // in "/a.crl"; it feeds only the debug message.
             String dps = distpoint.toString();
             int len = dps.length();
             String st = "//";
             char[] chararray = st.toCharArray();
             char chr = chararray[0];
             int indx = dps.lastIndexOf(chr);
             String dpf = dps.substring(indx+1,len);
           
             _dscLog.debug("crlDistributionPoint filename " + dpf);

             // A non-empty proxy address requires the port setting to be a decimal integer, or
             // Integer.parseInt throws before any connection is opened.
             String proxyAddr = MailagentSVC.getBean().getProxyAddr();
             String proxyPortString = MailagentSVC.getBean().getProxyPort();

	         HttpURLConnection uc = null;


             if (proxyAddr != null && proxyAddr.length() > 0) {
		            Proxy proxy = new Proxy(Proxy.Type.HTTP, 
                                new InetSocketAddress(proxyAddr, Integer.parseInt(proxyPortString))); 
                    uc = (HttpURLConnection) distpoint.openConnection(proxy);
             } else {
                    uc = (HttpURLConnection) distpoint.openConnection();
             }

		     uc.connect();

		     InputStream xcais = uc.getInputStream();

             // The file path is the store setting concatenated directly with the derived name, so
             // the setting must end in a separator for the file to land inside the directory
             // buildHashMap lists; saveCrlFileLocally also closes the response stream before the
             // connection is disconnected.
             saveCrlFileLocally(filenameFromCrlUrl(dps), xcais);
             File crlfile = new File(MailagentSVC.getBean().getcrlStore() + filenameFromCrlUrl(dps));

             // Reading back the saved file means the cached CRL is exactly what a later rebuild
             // from the directory would load.
             X509CRL crl = loadCRL(crlfile, "BC");
             _dscLog.debug("putting in key, value: " + dps + "   " + crl );

	         // cache under the same key that the lookups use
	         getCrlHashMap().put(filenameFromCrlUrl(dps),crl);
 
             uc.disconnect();
    }



	/**
     * Get a suitable filename string from a full crl url
     *
     * @param urlstring the crl distribution point url
     * @return the url without its scheme prefix, with slashes replaced by underscores
     */
    public static String filenameFromCrlUrl(String urlstring) throws java.lang.Exception, java.io.IOException
    {
	           final String _fname = "filenameFromCrlUrl";
		       _dscLog.debug("***** Inside " + _fname);
               _dscLog.debug(" urlstring is " + urlstring);
             
               int len = urlstring.length();
               String urlst = urlstring.substring(7,len);   
               String urlst2 = urlst.replace('/', '_');
               _dscLog.debug(" modified urlstring is " + urlst2);

		       return urlst2;
    }


	/**
     * saves the crl content locally, in the crl store.
     * @return File  crlfile containing the crl file.
     */

    public static File saveCrlFileLocally(String filename, InputStream content) throws java.io.IOException
    {
		   String _fname = "saveCrlFileLocally";
		   _dscLog.debug("***** Inside " + _fname + " .....");
           _dscLog.debug("MailConfig.getCrlStore() is" + MailagentSVC.getBean().getcrlStore() );
           _dscLog.debug("full Crl filename is: " + MailagentSVC.getBean().getcrlStore() + filename);
           File file = null;
           IOException ioerr = null;

           // The path is the store setting concatenated with filename, and an existing file there
           // is deleted before being written again.
           file = new File(MailagentSVC.getBean().getcrlStore() + filename);
           if ( file.exists() ) {
               file.delete();
           }

           FileOutputStream fos = new FileOutputStream(file);
           byte[] contentBytes = new byte[2048];  
           int read = 0;

           try {
               // read starts at 0 so the loop runs at least once; it copies chunks of up to 2048
               // bytes and stops only when read returns -1, while a zero-length read just loops
               // again.
               while ( read > -1 )
               {
                   read = content.read(contentBytes,0, contentBytes.length);
                   if ( read > 0 ) {
                        fos.write(contentBytes,0,read);}
               } 
           }  catch ( IOException err ) {
                   // A failed read or write closes the output and nulls file, which later makes
                   // the method rethrow this exception once the input is closed; the partly
                   // written file stays on disk.
                   ioerr = err;
                   if ( file != null) {
                        fos.close();
                        fos = null;
                        file = null;
                   }
                   _dscLog.debug("Content read failure " + err.toString());
           }
           // The caller's content stream is closed here in both outcomes, so callers must not read
           // it afterwards.
           if ( fos != null ) { fos.flush(); fos.close(); }
           if ( content != null ) content.close(); 

           if ( file == null )
                throw ioerr;

           return file;
    }


    public boolean checkRevocation(X509Certificate sigCert, X509Certificate [] certarray) throws Exception
    { 
		     final String _fname = "checkRevocation";
		     _dscLog.debug("***** Inside " + _fname + " .....");
             // check if the issuer = xca, and no dp
             // else we have a dp
             boolean revoked = false;
             // Takes the value of the first "CN=" part of the issuer DN split on commas, so a CN
             // that itself contains a comma is cut at it; cn stays null when there is no CN part.
             String issuerdn = sigCert.getIssuerDN().toString(); 
             String cn = null;
             StringTokenizer tokenizer = new StringTokenizer(issuerdn, ",");
             while ( tokenizer.hasMoreTokens() )
             {
          	    String token = tokenizer.nextToken().trim();
      			if ( token.startsWith("CN=")) {
    				cn = token.substring(3);
    				break;
                }
             }  

             URL dp = getCrlDistributionPoint(sigCert);
             if ( dp != null ) {
                   _dscLog.debug("Distribution point dp is " + dp.toString());
             }

             // The local CA CRL is used only when the issuer CN equals the configured CA alias,
             // ignoring case, and the certificate names no distribution point; every other
             // certificate, including one from that CA that does name a point, goes to the
             // distribution-point check.
             if ( cn != null && cn.equalsIgnoreCase(MailagentSVC.getBean().getcaAuthorityAlias()) && dp == null )
             {
		            revoked = checkLocalXcaRevocation(sigCert);
             }
             else {
                    revoked = checkDistPointRevocation(sigCert, certarray);
             }
           
             return revoked;
    }


    /**
     * Checks each certificate after the first and returns true at the first revoked one; an array
     * of zero or one certificates returns false, and a CA without a distribution point counts as
     * not revoked. The whole array is passed on as candidate issuers for the signature checks.
     */
    public static boolean checkCARevocation(X509Certificate sigCert, X509Certificate [] certarray) throws Exception
    {
	         final String _fname = "checkCARevocation";
		     _dscLog.debug("***** Inside " + _fname + " .....");
             boolean revoked = false; 
             int len = certarray.length;
             int i = 0;
             // certarray[0] is the signing cert itself, we skip it
             for ( i = 1; i < len; i++ ) {
                   _dscLog.debug("certarray[" + i + "]" + " has subject dn " + certarray[i].getSubjectDN().toString());

                   revoked = checkDistPointRevocation(certarray[i], certarray);
                   if ( revoked == true )
                        return revoked;
             }

             int len2 = len - 1;
             _dscLog.debug("none of the " + len2 + " CAs in the trust chain have been revoked");
             
             return revoked;
    }

    /**
     * Returns false when the certificate names no distribution point; otherwise the CRL cached
     * under the derived key is fetched if absent or stale, verified, then used; a CRL whose signer
     * can't be confirmed is dropped and a CRLException thrown.
     */
    public static boolean checkDistPointRevocation(X509Certificate sigCert, X509Certificate [] certarray) throws Exception
    {
         	 final String _fname = "checkDistPointRevocation";
		     _dscLog.debug("***** Inside " + _fname + " .....");
             boolean revoked = false;

             URL dp = getCrlDistributionPoint(sigCert);
             if ( dp == null )
             {
                        return revoked;
             }
             String key = filenameFromCrlUrl(dp.toString());
			 X509CRL crl = (X509CRL) getCrlHashMap().get(key);
               
			 // refresh an expired or missing crl from its distribution point
			 if (crl != null && 
				 crl.getThisUpdate().before(crl.getNextUpdate())&&
				 !crl.getNextUpdate().after(new Date())) {
			   // Example: with thisUpdate at time 1 and nextUpdate at time 5, a check at time 5 or
			   // later downloads again and one at time 4 uses the cache; a CRL whose nextUpdate is
			   // not after its thisUpdate is never refreshed by time.
			   updateCrlFile(dp);
			   crl = (X509CRL) getCrlHashMap().get(key);
			 } else if (crl == null) {
			   // A failed download throws out of this method; a successful one stores the CRL
			   // under this same key, because updateCrlFile derives it from the same URL string.
			   updateCrlFile(dp);
			   crl = (X509CRL) getCrlHashMap().get(key);
			 }

		     if (crl != null) {
                     // the crl counts only if it names the certificate's issuer and is signed with the
                     // key that signed the certificate, from the message's certificates or the CA key store
                     boolean signed = false;
                     // X500Principal equality compares canonical names, so differences in spacing
                     // or case of the DN strings do not matter.
                     if (crl.getIssuerX500Principal().equals(sigCert.getIssuerX500Principal())) {
                          // Candidates are the message's certificates followed by every
                          // certificate in the CA key store, tried in that order until one key
                          // works.
                          ArrayList issuers = new ArrayList(Arrays.asList(certarray));
                          KeyStore ks = MailagentSVC.getBean().getjdkCAKeyStore();
                          for (Enumeration e = ks.aliases(); e.hasMoreElements(); ) {
                               issuers.add(ks.getCertificate((String) e.nextElement()));
                          }
                          for (int i = 0; i < issuers.size() && !signed; i++) {
                               try {
                                    PublicKey pk = ((Certificate) issuers.get(i)).getPublicKey();
                                    // The certificate is verified first, so a key that signs the
                                    // CRL but not the certificate is rejected; any exception from
                                    // either verify, or from a null key store entry, just moves on
                                    // to the next candidate.
                                    sigCert.verify(pk);
                                    crl.verify(pk);
                                    signed = true;
                               } catch (Exception e) {
                                    // not the issuer's key
                               }
                          }
                     }
                     if (!signed) {
                          // not cached, so the next check fetches it again
                          getCrlHashMap().remove(key);
                          throw new CRLException("crl " + key + " is not signed by the issuer of " + sigCert.getSubjectDN());
                     }
                     // Only reached with a CRL whose issuer and signature were confirmed above, so
                     // the revocation answer comes from that CRL alone.
                     revoked = crl.isRevoked(sigCert);
             } 

             _dscLog.debug("***** Exiting " + _fname + " with revoked = " + revoked);
             return revoked;
    }


    /**
     * Uses the CRL held by the bean captured at construction rather than a file from the store;
     * when the bean holds none, every certificate is reported as not revoked.
     */
    public boolean checkLocalXcaRevocation(X509Certificate sigCert) throws Exception
    {
	         final String _fname = "checkLocalXcaRevocation";
		     _dscLog.debug("***** Inside " + _fname + " .....");
             boolean revoked = false;

             X509CRL crl = mbean.getxcaCRL();
             if ( crl != null && crl.isRevoked(sigCert) ) {
                     revoked = true;
            } 
            _dscLog.debug("revoked is "  + revoked);

            return revoked;
    }



    /**
     * Returns the first URL found in tag 0 (the name field) of any distribution point, trying
     * points in order. If that extension exists but yields no URL the result is null without
     * trying the fallback; only when it is absent is the fallback read as an IA5String URL. Any
     * parsing, cast or URL error is printed and rethrown as CertificateParsingException.
     */
    public static URL getCrlDistributionPoint(X509Certificate certificate) throws java.security.cert.CertificateParsingException
    {
             try {
                    DERObject obj = getExtensionValue(certificate, X509Extensions.CRLDistributionPoints.getId()); 
                    if (obj != null ) { 
                        ASN1Sequence distributionPoints = (ASN1Sequence) obj;
                        for (int i = 0; i < distributionPoints.size(); i++) {
                             ASN1Sequence distrPoint =
                                         (ASN1Sequence) distributionPoints.getObjectAt(i);
                                for (int j = 0; j < distrPoint.size(); j++) {
                                     // Each distribution point holds context-tagged fields, where
                                     // 0 is the name, 1 the reasons and 2 the CRL issuer; only tag
                                     // 0 is read.
                                     ASN1TaggedObject tagged = (ASN1TaggedObject) distrPoint.getObjectAt(j);
                                     if (tagged.getTagNo() == 0) {
                                           String url = getStringFromGeneralNames(tagged.getObject());
                                           if (url != null) {
                                                return new URL (url);
                                                }
                                           }
                                }
                             }
                           }
                    if ( obj != null )
                         return null;
                                          
                    // fall back to the extension with oid 2.16.840.1.113730.1.3
                    obj = getExtensionValue(certificate, "2.16.840.1.113730.1.3");
                    if ( obj == null )
                         return null;

                    DERIA5String dp = (DERIA5String) obj;
                    String dps = dp.getString(); 
                    return new URL (dps);
             } catch (Exception e) {
                    e.printStackTrace();
                    throw new CertificateParsingException("caught " + e.toString());
             }

    }



    /**
     * Same walk over the distribution points extension as getCrlDistributionPoint, but with no
     * fallback extension: an absent extension returns null.
     */
    public static URL getCrlDistributionPointOriginal(X509Certificate certificate) throws
                                                                        java.security.cert.CertificateParsingException 
    {
             try {
                   DERObject obj = getExtensionValue(certificate, X509Extensions.CRLDistributionPoints.getId()); 
                   if (obj == null) {
                        return null;
                       }

                    ASN1Sequence distributionPoints = (ASN1Sequence) obj;
                    for (int i = 0; i < distributionPoints.size(); i++) {
                            ASN1Sequence distrPoint =
                                    (ASN1Sequence) distributionPoints.getObjectAt(i);
                            for (int j = 0; j < distrPoint.size(); j++) {
                                ASN1TaggedObject tagged = (ASN1TaggedObject) distrPoint.getObjectAt(j);
                                if (tagged.getTagNo() == 0) {
                                    String url = getStringFromGeneralNames(tagged.getObject());
                                    if (url != null) {
                                        return new URL (url);
                                    }
                                }
                            }
                        }
                        return null;

                    }
                    catch (Exception e) {
                         e.printStackTrace();
                         throw new java.security.cert.CertificateParsingException("caught " + e.toString());
            }
     }


    /**
     * X509Certificate.getExtensionValue returns the DER encoding of an OCTET STRING wrapping the
     * value, so the bytes are parsed twice, once to unwrap it and once to read the value; null
     * means the certificate lacks that extension.
     */
    private static DERObject getExtensionValue(X509Certificate cert, String oid) throws java.io.IOException
    {   
        byte[] bytes = cert.getExtensionValue(oid);
        if (bytes == null) {
            return null;
         }
        ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));
        ASN1OctetString octs = (ASN1OctetString) aIn.readObject();
        aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));
        
        return aIn.readObject();
    }



    private static String getStringFromGeneralNames(DERObject names) {
        // The name field holds an implicitly tagged GeneralNames list; only its first entry is
        // read, whatever kind of name it is, and its raw bytes become text in the platform default
        // charset, while an empty list gives null.
        ASN1Sequence namesSequence = ASN1Sequence.getInstance((ASN1TaggedObject)names, false);
        if (namesSequence.size() == 0) {
            return null;
            }
        
        DERTaggedObject taggedObject =  (DERTaggedObject) namesSequence.getObjectAt(0);

        return new String(ASN1OctetString.getInstance(taggedObject, false).getOctets());
    }
              

    /**
     * Parses one CRL from the file with an X.509 CertificateFactory from the named provider, which
     * must be registered or NoSuchProviderException is thrown; the finally block closes the stream
     * even when parsing fails.
     */
    public static X509CRL loadCRL(File crlFile, String provider) throws java.io.IOException,
                          java.security.cert.CertificateException, java.security.cert.CRLException,
          java.security.NoSuchProviderException 
    {
    InputStream inStream = null;
    X509CRL crl = null;

        try
        {
            inStream = new BufferedInputStream(new FileInputStream(crlFile));
            CertificateFactory factory =
                      CertificateFactory.getInstance("X509", provider);
            crl = (X509CRL) factory.generateCRL(inStream);
        }
        finally
        {
            if(inStream != null) 
                   inStream.close(); 

        }
    return crl;
    }


    /**
     * Builds a distribution point whose full name is one URI general name holding url, with no
     * reasons and no CRL issuer, the layout getCrlDistributionPoint reads back as a URL.
     */
    public static DistributionPoint createDistributionPoint(String url)
    {
     
      GeneralName crlUrl = new GeneralName(new DERIA5String(url), GeneralName.uniformResourceIdentifier);
      GeneralNames gns = new GeneralNames(new DERSequence(crlUrl));
      DistributionPointName dpn = new DistributionPointName(DistributionPointName.FULL_NAME, gns);
      return new DistributionPoint(dpn, null, null);
    }

   
 	private static String classname = "VeriCert";
 	private static String _pfix = classname + "-";
   
 	/** public logging definition to be used by VeriCert and/or any inner classes */   
   public static DSLogger _dscLog = MailagentSVC._dscLog;
}

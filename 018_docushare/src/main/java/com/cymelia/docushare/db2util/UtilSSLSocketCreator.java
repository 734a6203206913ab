package com.cymelia.docushare.db2util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Creates a secure socket given a Java socket.
 */
public class UtilSSLSocketCreator {
    private static String footprint =
        "$Revision:   1.2.3.0  $";

    /**
     * Returns a secure socket from a plain socket.
     *
     * @param serverName server that the connection is to.
     * @param portNumber port that the server is listening on.
     * @param socket socket that is connected (optional).
     * @param autoCloseWrappedSocket true if the given socket should
     * also be closed when this SSL socket is closed.
     * @param protocols array of protocols to enable (optional)
     * @param connectProps property list associated with the connection.
     */
    protected static final Socket getSocket(
        String serverName, int portNumber,
        Socket socket, boolean autoCloseWrappedSocket,
        String [] protocols, Properties connectProps)
        throws UtilException
    {
        Socket gSock = null;
        try {
            final String fServerName = serverName;
            final int fPortNumber = portNumber;
            final Socket fSocket = socket;
            final boolean fAutoCloseWrappedSocket = autoCloseWrappedSocket;
            final Properties fConnectProps = connectProps;
            // Only the text "false", in any case, turns certificate checking off; a missing or
            // other value keeps it on. The same flag picks the trust managers in createSocket and
            // gates the host name check after the handshake.
            String strValue = connectProps.getProperty("VALIDATESERVERCERTIFICATE");
            boolean fValidateServerCertificate = true;
            if ((strValue != null) && strValue.equalsIgnoreCase("false")) {
                fValidateServerCertificate = false;
            }
            final boolean fValidateServerCertificateFinal = fValidateServerCertificate;

            // wrap creating to socket to a doPrivileged
            gSock = (Socket)AccessController.doPrivileged(

                new PrivilegedExceptionAction() {

                    public Object run() throws UtilException {
                        return createSocket(
                            fServerName, fPortNumber, fSocket,
                            fAutoCloseWrappedSocket,
                            fValidateServerCertificateFinal,
                            fConnectProps);
                    }
                }
            );

            try {
                // createSocket always returns an SSLSocket, so this cast holds. Client mode and
                // the enabled protocols must be set before startHandshake to apply to this
                // session.
                SSLSocket s = (SSLSocket)gSock;
                s.setUseClientMode(true);
                if (protocols != null) {
                    s.setEnabledProtocols(protocols);
                } 
                // The handshake runs here so the peer certificate can be read for the name check;
                // an IOException from any of these steps becomes SSL_HANDSHAKE_FAILED.
                s.startHandshake();

                // Compare the DN in the certificate
                if (fValidateServerCertificate) {
                    // HOSTNAMEINCERTIFICATE unset or empty skips the name check; "#SERVERNAME#"
                    // compares against serverName; any other value is compared as given.
                    String serverNameSetting = connectProps.getProperty("HOSTNAMEINCERTIFICATE");
                    if (serverNameSetting != null) {
                            if (serverNameSetting.length() == 0) {
                                // user has requested no certificate hostname comparison
                                serverNameSetting = null;
                            } else if (serverNameSetting.equalsIgnoreCase("#SERVERNAME#")) {
                                // compare against the server name
                                // value that was passed into this method
                                serverNameSetting = serverName;
                            }
                    }

                    if (serverNameSetting != null) {
                        // The first peer certificate is the server's own; the entries after it are
                        // its issuers.
                        X509Certificate x509 = (X509Certificate)s.getSession().getPeerCertificates()[0];
                        String commonName = null;

                        // Use the subjectAltName common name if present
                        try {
                            // Each subjectAltName entry is a two-item list of a type number and a
                            // value, and type 2 is a DNS name. Only the first DNS entry is
                            // compared; later ones are never looked at.
                            Collection subjectAltName = x509.getSubjectAlternativeNames();
                            if (subjectAltName != null) {
                                for (Iterator i = subjectAltName.iterator(); i.hasNext();) {
                                    List a = (List)i.next();
                                    int idType = ((Integer)a.get(0)).intValue();
                                    if (idType == 2) { // 2 = DNS common name
                                        // use the first DNS common name in the list
                                        commonName = (String)a.get(1);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // getSubjectAlternativeNames may throw an exception.  Treat same as if tag not present.
                        }

                        // Get the CN value from the subject distinguished name if the subjectAltName CN was not present
                        if (commonName == null) {
                            Principal principal = x509.getSubjectX500Principal();
                            // Fallback to the subject name, taken from "CN=" up to the next comma
                            // or the end. Example: "CN=host1,O=Org" gives "host1".
                            String subject = principal.getName();
                            int i = subject.indexOf("CN=");
                            if (i == -1) {
                                i = subject.indexOf("cn=");
                            }
                            if (i == -1) {
                                String args[] = { subject };
                                throw new UtilException(UtilLocalMessages.CANNOT_DETERMINE_SERVNAME_IN_CERT);
                            } else {
                                int trailer = subject.indexOf(',', i);
                                if (trailer == -1) {
                                    trailer = subject.length();
                                }
                                commonName = subject.substring(i+3, trailer);// skip "cn="
                            }
                        }
                        // we must have a certtificate common name at this point or
                        // we can't compare anything when it came time to compare
                        // we would erroneously report "" is not equal to x
                        if (commonName == null) {
                            throw new UtilException(UtilLocalMessages.CANNOT_DETERMINE_SERVNAME_IN_CERT);
                        }

                        // The comparison ignores case and uses the whole name as given.
                        if (commonName.equalsIgnoreCase(serverNameSetting) == false) {    
                            String args[] = { commonName, serverNameSetting };
                            throw new UtilException(UtilLocalMessages.HOST_MISMATCH_FOR_SSL, args);
                        }
                    }
                }
            } catch (IOException ex) {
                throw new UtilException(UtilLocalMessages.SSL_HANDSHAKE_FAILED,
                                        ex.getMessage());
            }
            
            // See it "snoop" is enabled
            String snoop = (String)connectProps.get("DDTDBG.PROTOCOLTRACEENABLE");
            if (snoop != null) {
                if (snoop.equalsIgnoreCase("true")) {
                    gSock = UtilSnoopIndirection.createSocket(
                        gSock, connectProps);
                }
            }
            
        } catch (PrivilegedActionException pae) {
            // if UtilExceptions were thrown, make sure that
            // the true UtilException is rethrown.
            throw (UtilException)pae.getException();
        }

        // DISABLE TCP WRITE COALESCING
        try {
            // if the setter throws on some VM, catch and
            // ignore rather than disable the functionality
            gSock.setTcpNoDelay(true);
        } catch (Exception ignore) {}

        return gSock;
    } 

    static TrustManager[] trustAllCerts = new TrustManager[] {
        new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
            public void checkClientTrusted(
                java.security.cert.X509Certificate[] certs, String authType) {
                }
            public void checkServerTrusted(
                java.security.cert.X509Certificate[] certs, String authType) {
                }
        }
    };

    /**
     * Creates an SSL socket using the key and trust stores given in the
     * connection properties or, failing that, in the system properties.
     */
    protected static final Socket createSocket(
        String serverName, int portNumber,
        Socket socket, boolean autoCloseWrappedSocket,
        boolean validateServerCertificate,
        Properties connectProps)
        throws UtilException
    {
        SSLSocketFactory factory = null;
        SSLSocket sslSock = null;
        try {

            KeyManager[] keyManagers = null;

            // Each store setting uses the connection property first and the matching javax.net.ssl
            // system property only when the connection property is null or empty.
            String keyStoreSetting = connectProps.getProperty("KEYSTORE");
            if ((keyStoreSetting == null) || (keyStoreSetting.length() == 0)) {
                // try reading in the system property if not set by the data source object
                keyStoreSetting = java.lang.System.getProperty("javax.net.ssl.keyStore");
            }
            // With no key store named anywhere, keyManagers stays null when passed to
            // SSLContext.init.
            if (keyStoreSetting != null) {
                String keyStorePasswordSetting = connectProps.getProperty("KEYSTOREPASSWORD");
                if ((keyStorePasswordSetting == null) || (keyStorePasswordSetting.length() == 0)) {
                // try reading in the system property if not set by the data source object
                    keyStorePasswordSetting = java.lang.System.getProperty("javax.net.ssl.keyStorePassword");
                }
                char [] keyStorePasswordChars = keyStorePasswordSetting == null ? null : keyStorePasswordSetting.toCharArray();

                // javax.net.ssl.keyStoreType wins when set. Otherwise a file ending in ".pfx" or
                // ".p12", in any case, selects PKCS12, and anything else the JVM default type.
                String keyStoreType = java.lang.System.getProperty("javax.net.ssl.keyStoreType");
                if (keyStoreType == null) {
                    keyStoreType = java.security.KeyStore.getDefaultType();
                    String lowerKeyStoreSetting = keyStoreSetting.toLowerCase();
                    if (lowerKeyStoreSetting.endsWith(".pfx") | lowerKeyStoreSetting.endsWith(".p12")) {
                        keyStoreType = "PKCS12";
                    }
                }

                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                File keyStoreFile = new File(keyStoreSetting);
                // A null password still loads the store; KeyStore then skips its integrity check.
                keyStore.load(new FileInputStream(keyStoreFile),
                              keyStorePasswordChars);

                KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

                // KEYPASSWORD has no system property fallback; when unset or empty, the store
                // password is used for the private key as well.
                String keyPasswordSetting = connectProps.getProperty("KEYPASSWORD");
                char [] keyPassphrase = null;
                if ((keyPasswordSetting == null) || (keyPasswordSetting.length() == 0)) {
                    // reuse the keyStorePassword
                    keyPassphrase = keyStorePasswordChars;
                } else {
                    // use the password that was given in the data source object
                    keyPassphrase = keyPasswordSetting.toCharArray();
                }

                keyManagerFactory.init(keyStore, keyPassphrase);
                keyManagers = keyManagerFactory.getKeyManagers();
            }

            // Stays null when validation is on and no trust store is named, leaving the choice to
            // SSLContext.init.
            TrustManager[] trustManagers = null;
            String trustStoreSetting = connectProps.getProperty("TRUSTSTORE");
            if ((trustStoreSetting == null) || (trustStoreSetting.length() == 0)) {
                // try reading in the system property if not set by the data source object
                trustStoreSetting = java.lang.System.getProperty("javax.net.ssl.trustStore");
            }

            // A disabled check takes precedence over any trust store setting.
            if (validateServerCertificate == false) {
                // trust all certificates (essentially no SSL at all even if we have SSL sockets)
                trustManagers = trustAllCerts;
            } else if (trustStoreSetting != null) {
                String trustStorePasswordSetting = connectProps.getProperty("TRUSTSTOREPASSWORD");
                if ((trustStorePasswordSetting == null) || (trustStorePasswordSetting.length() == 0)) {
                    // try reading in the system property if not set by the data source object
                    trustStorePasswordSetting = java.lang.System.getProperty("javax.net.ssl.trustStorePassword");
                }

                char [] trustStorePasswordChars = trustStorePasswordSetting == null ? null : trustStorePasswordSetting.toCharArray();
                // The trust store type comes only from javax.net.ssl.trustStoreType or the JVM
                // default; unlike the key store, the file suffix is not looked at.
                String keyStoreType = java.lang.System.getProperty("javax.net.ssl.trustStoreType");
                if (keyStoreType == null) {
                    keyStoreType = KeyStore.getDefaultType();
                }
                KeyStore trustStore = KeyStore.getInstance(keyStoreType);
                File trustStoreFile = new File(trustStoreSetting);
                trustStore.load(new FileInputStream(trustStoreFile),
                                trustStorePasswordChars);

                TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

                trustManagerFactory.init(trustStore);

                trustManagers = trustManagerFactory.getTrustManagers();
            }

            // "TLS" leaves the version to the provider; getSocket narrows it through
            // setEnabledProtocols when protocols are given.
            SSLContext sslContext = SSLContext.getInstance("TLS");
                
            sslContext.init(keyManagers, // key
                            trustManagers,
                            null    // null secure random
                );

            // Create a socket factory
            factory = sslContext.getSocketFactory();

            //  create the socket or allocate an existing socket
            if (socket == null) {
                // With no socket given, the factory opens a new connection. Otherwise SSL is
                // layered over the connected socket, and autoCloseWrappedSocket decides whether
                // closing the SSL socket also closes it.
                sslSock = (SSLSocket)factory.createSocket(serverName, portNumber);
            } else {
                sslSock = (SSLSocket)factory.createSocket(
                    socket, serverName, portNumber, autoCloseWrappedSocket);
            }

        } catch (UnknownHostException ex) {
            // Caught before the general catch so an unknown host keeps its own message.
            String args[] =
            { serverName };

            throw new UtilException(UtilLocalMessages.UNKNOWN_HOST, args);
        }
        //  All other exceptions are converted to a connect failure
        catch (Exception ex) {
            // Every other failure, including store loading and wrong passwords, reports host, port
            // and cause.
            String args[] =
            { serverName, String.valueOf(portNumber), ex.getMessage() };
            throw new UtilException(UtilLocalMessages.CANNOT_ESTABLISH_SOCKET, args);
        }

        return sslSock;
    }
}

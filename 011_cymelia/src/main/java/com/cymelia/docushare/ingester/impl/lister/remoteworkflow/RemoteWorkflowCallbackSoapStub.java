/*
 * Sends a status report to the remote workflow callback service as a document style SOAP 1.1
 * request over an HTTP POST, and tells whether the service accepted it. reportStatus builds the
 * whole envelope with JDOM before it opens any connection, so a report that cannot be written
 * fails without touching the network. It then posts the envelope, adding basic authentication and
 * a session cookie when they are set, reads the body of the answer and searches it for a Fault or
 * a reportStatusResult element. The credentials, the session flag and the remembered cookie are
 * instance state that later calls share, so the setters take effect only from the next call on.
 * Every failure reaches the caller as a RemoteException.
 */
package com.cymelia.docushare.ingester.impl.lister.remoteworkflow;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Base64;

import org.apache.axis.message.MessageElement;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Calls the remote workflow callback service over HTTP: reportStatus goes as a document style
 * SOAP 1.1 request, and the service's reportStatusResult comes back as the answer.
 */
public class RemoteWorkflowCallbackSoapStub implements RemoteWorkflowCallbackSoap {

    /** The service's namespace, also the prefix of its SOAP actions. */
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The envelope namespace, under the soap prefix, is used only for Envelope and Body; every
     * element below Body goes in the service namespace.
     */
    private static final Namespace SOAP = Namespace.getNamespace("soap", "http://schemas.xmlsoap.org/soap/envelope/");
    /**
     * The service namespace, with no prefix, so each element that child() makes is written in it
     * without a prefix.
     */
    private static final Namespace SERVICE = Namespace.getNamespace(NAMESPACE);

    private final URL endpoint;
    private String username = null;
    private String password = null;
    private boolean maintainSession = false;
    /**
     * Holds only the name=value part of the last Set-Cookie header, and only while maintainSession
     * is on; it stays null until the service sends a cookie.
     */
    private String sessionCookie = null;

    public RemoteWorkflowCallbackSoapStub(URL endpoint) {
        this.endpoint = endpoint;
    }

    /** The credentials sent to the service with HTTP basic authentication. */
    public void setURLUsernamePassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /** Whether the session cookie the service sets is sent back with the next calls. */
    public void setMaintainSession(boolean maintainSession) {
        this.maintainSession = maintainSession;
    }

    /**
     * Makes a child in the service namespace, appends it to parent and returns it so that callers
     * can nest further elements under it; a null text leaves the element empty.
     */
    private static Element child(Element parent, String name, String text) {
        Element element = new Element(name, SERVICE);
        if (text != null) {
            element.setText(text);
        }
        parent.addContent(element);
        return element;
    }

    public boolean reportStatus(RemoteWorkflowResponseType response) throws RemoteException {
        Element envelope = new Element("Envelope", SOAP);
        Element soapBody = new Element("Body", SOAP);
        envelope.addContent(soapBody);
        Element request = child(soapBody, "reportStatus", null);
        Element body = child(request, "response", null);
        Element files = child(body, "Files", null);
        // getFiles is iterated directly, so the response must carry an array, empty when there are
        // no files; each file becomes a File element holding its content in Base64, with an id
        // attribute only when the file has an id.
        for (FileType file : response.getFiles()) {
            Element fileElement = child(files, "File", Base64.getEncoder().encodeToString(file.getContent()));
            if (file.getId() != null) {
                fileElement.setAttribute("id", file.getId().toString());
            }
        }
        try {
            // Each extra element is turned into a string, parsed again and its root detached, so
            // that it can be placed under the response element; any failure here becomes a
            // RemoteException before a connection is opened.
            if (response.get_any() != null) {
                for (MessageElement any : response.get_any()) {
                    body.addContent(JDOMUtil.jdomParse(any.getAsString()).detachRootElement());
                }
            }
        } catch (Exception e) {
            throw new RemoteException("reportStatus: an extra element could not be written", e);
        }
        // The scalar fields follow the files and the extra elements in this fixed order, and a
        // null string gives an empty element; getStatus must not be null, or getValue fails.
        child(body, "JobName", response.getJobName());
        child(body, "JobId", Long.toString(response.getJobId()));
        child(body, "ActivityId", response.getActivityId());
        child(body, "ItemCount", Long.toString(response.getItemCount()));
        child(body, "ItemsCompleted", Long.toString(response.getItemsCompleted()));
        child(body, "Status", response.getStatus().getValue());
        child(body, "StatusMessage", response.getStatusMessage());

        try {
            HttpURLConnection http = (HttpURLConnection) endpoint.openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // The SOAPAction header is the service namespace followed by reportStatus, inside
            // double quotes.
            http.setRequestProperty("SOAPAction", "\"" + NAMESPACE + "reportStatus\"");
            // Credentials are sent only for a non-empty username, and a null password counts as
            // empty: user "a" with no password is encoded as "a:".
            if (username != null && username.length() > 0) {
                String credentials = username + ":" + (password == null ? "" : password);
                http.setRequestProperty("Authorization",
                                        "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
            }
            if (maintainSession && sessionCookie != null) {
                http.setRequestProperty("Cookie", sessionCookie);
            }
            // The body is written and the stream closed before getResponseCode, which is the call
            // that waits for the service's reply.
            OutputStream out = http.getOutputStream();
            try {
                out.write(JDOMUtil.jdomToString(new Document(envelope)).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int status = http.getResponseCode();
            // Only the part before the first semicolon is kept, so "ID=42; Path=/" is sent back as
            // "ID=42".
            if (maintainSession && http.getHeaderField("Set-Cookie") != null) {
                sessionCookie = http.getHeaderField("Set-Cookie").split(";")[0];
            }
            // A status of 400 or more is read from the error stream, so a SOAP fault sent with an
            // error status is still parsed; a null stream leaves the answer empty.
            InputStream in = (status >= 400) ? http.getErrorStream() : http.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        answer.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            Document reply = JDOMUtil.jdomParse(answer.toString("UTF-8"));
            // With no document to search, only the HTTP status can be reported.
            if (reply == null) {
                throw new RemoteException("reportStatus: HTTP " + status + " with no answer");
            }
            // A Fault anywhere in the answer wins over any result; its faultstring, or empty text
            // when it has none, goes into the exception.
            Element fault = JDOMUtil.selectElement(reply, "//*[local-name()='Fault']");
            if (fault != null) {
                throw new RemoteException("reportStatus: the service answered with a fault: "
                                          + JDOMUtil.ref(fault, "*[local-name()='faultstring']", ""));
            }
            Element result = JDOMUtil.selectElement(reply, "//*[local-name()='reportStatusResult']");
            // A missing result counts as refused, and so does any text but "true" in any letter
            // case once trimmed.
            return result != null && Boolean.valueOf(result.getTextTrim()).booleanValue();
        } catch (RemoteException e) {
            // The RemoteExceptions made above pass through unchanged, so only I/O failures and
            // failures to read the answer get wrapped, each with its own message.
            throw e;
        } catch (IOException e) {
            throw new RemoteException("reportStatus failed", e);
        } catch (Exception e) {
            throw new RemoteException("reportStatus: the answer could not be read", e);
        }
    }
}

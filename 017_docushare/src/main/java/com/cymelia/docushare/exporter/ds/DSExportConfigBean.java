/*
 * Holds the settings for one export target (host, port, server root, SSL flag, domain, login) and
 * a list of ExportObjectBean entries, and converts them to and from a JDOM DSExportTarget element.
 * The Element constructor reads child elements by case-insensitive name and getElement writes the
 * same names back, so a bean can round-trip through XML. The password is decoded with
 * encodeUtility on read and encoded on write, so the field holds the decoded form. The equals
 * method compares every field and the object list in order.
 */
package com.cymelia.docushare.exporter.ds;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.exporter.ExportConfigBean;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DSExportConfigBean implements Serializable, ExportConfigBean {

    /**
     * Only these two values come out of setTransferProtocol; the Element constructor stores the
     * protocol text as given.
     */
    public static final String PROTOCOL_DOCUSHARE = "docushare";
    public static final String PROTOCOL_FALCON = "falcon";

    /**
     * Starting values kept when the XML omits an element: empty text, the docushare protocol, port
     * 8080 and SSL off.
     */
    private String targetName = "";
    private String transferProtocol = PROTOCOL_DOCUSHARE;
    private String targetHost = "";
    private String targetPort = "8080";
    private String targetServerRoot = "";
    private boolean isSSLEnabled = false;
    private String targetDomain = "";
    private String targetUserName = "";
    private String targetPassword = "";
    private ArrayList<ExportObjectBean> exportObjects = new ArrayList<ExportObjectBean>();

    public DSExportConfigBean() {
    }

    /**
     * Unknown child names are skipped, and a repeated child overwrites the earlier value, except
     * DSExportObjects, whose entries are appended.
     */
    public DSExportConfigBean(Element dsExportTarget) {
        List<Element> children = dsExportTarget.getChildren();
        for (Element child : children) {
            String name = child.getName();
            if (name.equalsIgnoreCase("DSTargetName")) {
                targetName = child.getText();
            } else if (name.equalsIgnoreCase("DSTransferProtocol")) {
                // Stored without the normalizing done by setTransferProtocol, so "FALCON" stays
                // "FALCON" and later compares unequal to "falcon" in equals.
                transferProtocol = child.getText();
            } else if (name.equalsIgnoreCase("DSTargetHost")) {
                targetHost = child.getText();
            } else if (name.equalsIgnoreCase("DSTargetPort")) {
                try {
                    // The port is kept as the raw text, for example "8443"; nothing is parsed
                    // here.
                    targetPort = child.getText();
                } catch (NumberFormatException nfe) {
                    targetPort = "8080";
                }
            } else if (name.equalsIgnoreCase("DSTargetServerRoot")) {
                if (child.getText() != null) {
                        targetServerRoot = child.getText();
                }
            } else if (name.equalsIgnoreCase("DSTargetEnableSSL")) {
                // Only the text true, in any case, turns SSL on; values such as yes or 1 give
                // false.
                isSSLEnabled = child.getText().equalsIgnoreCase("true");
            } else if (name.equalsIgnoreCase("DSTargetDomain")) {
                if (child.getText() != null) {
                    targetDomain = child.getText();
                }
            } else if (name.equalsIgnoreCase("DSLoginUser")) {
                targetUserName = child.getText();
            } else if (name.equalsIgnoreCase("DSPassword")) {
                try {
                    // If decoding fails, the error is printed and the password keeps its earlier
                    // value, the empty default unless a previous DSPassword was read.
                    targetPassword = new encodeUtility().decodeThis(child.getText());
                } catch (DSException e) {
                    System.out.println("DSEXPORTDEBUG:DSExportConfigBean constructor: met exception while decypting password " + e);
                }
            } else if (name.equalsIgnoreCase("DSExportObjects")) {
                // Each child becomes one ExportObjectBean in document order, and that order
                // matters to equals.
                List<Element> objects = child.getChildren();
                for (Element object : objects) {
                    ExportObjectBean objectBean = new ExportObjectBean(object);
                    exportObjects.add(objectBean);
                }
            }
        }
    }

    /**
     * Case-insensitive: "Falcon" becomes "falcon", and any other text, such as "ftp", becomes
     * "docushare".
     */
    public void setTransferProtocol(String protocal) {
        if (protocal.equalsIgnoreCase(PROTOCOL_FALCON))
            this.transferProtocol = PROTOCOL_FALCON;
        else
            this.transferProtocol = PROTOCOL_DOCUSHARE;
    }

    public String getTransferProtocol() {
        return transferProtocol;
    }

    /**
     * Returns the target host
     * @return string
     */
    public String getLocation() {
        // Returns only the host, without port or server root.
        return getTargetHost();
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetHost() {
        return targetHost;
    }

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public String getTargetPort() {
        return targetPort;
    }

    public void setTargetPort(String targetPort) {
        this.targetPort = targetPort;
    }

    public String getTargetServerRoot() {
        return targetServerRoot;
    }

    public void setTargetServerRoot(String targetServerRoot) {
        this.targetServerRoot = targetServerRoot;
    }

    public boolean isSSLEnabled() {
        return isSSLEnabled;
    }

    public void setSSLEnabled(boolean isSSLEnabled) {
        this.isSSLEnabled = isSSLEnabled;
    }

    public String getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getTargetPassword() {
        return targetPassword;
    }

    public void setTargetPassword(String targetPassword) {
        this.targetPassword = targetPassword;
    }

    public ArrayList<ExportObjectBean> getExportObjects() {
        return exportObjects;
    }

    public void setExportObjects(ArrayList<ExportObjectBean> exportObjects) {
        this.exportObjects = exportObjects;
    }

    /**
     * Returns the first entry whose source object matches className ignoring case, or null if none
     * does.
     */
    public ExportObjectBean getExportObject(String className) {
        for (ExportObjectBean objectBean : exportObjects) {
            if (objectBean.getSourceObject().equalsIgnoreCase(className)) {
                return objectBean;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Built from getElement, so the text holds the same elements, including the encoded
        // password.
        return JDOMUtil.jdomToString(getElement(), true);
    }

    public Element getElement() {

        // Children are written under the names the Element constructor reads, so this output can
        // be fed back to that constructor.
        Element root = new Element("DSExportTarget");
        root.addContent(new Element("DSTargetName").addContent(getTargetName()));
        root.addContent(new Element("DSTransferProtocol").addContent(getTransferProtocol()));
        root.addContent(new Element("DSTargetHost").addContent(getTargetHost()));
        root.addContent(new Element("DSTargetPort").addContent(getTargetPort()));
        root.addContent(new Element("DSTargetServerRoot").addContent(getTargetServerRoot()));
        root.addContent(new Element("DSTargetEnableSSL").addContent(String.valueOf(isSSLEnabled())));
        root.addContent(new Element("DSTargetDomain").addContent(getTargetDomain()));
        root.addContent(new Element("DSLoginUser").addContent(getTargetUserName()));
        try {
            // If encoding fails, no DSPassword element is added, so reading this element back
            // leaves the password empty.
            root.addContent(new Element("DSPassword").addContent(new encodeUtility().encodeThis(getTargetPassword())));
        } catch (DSException e) {
            System.out.println("DSEXPORTDEBUG:DSExportConfigBean.getElement: met exception while encypting password " + e);
        }

        // Written even when the list is empty, giving an empty DSExportObjects element.
        Element objects = new Element("DSExportObjects");
        for (ExportObjectBean objectBean : exportObjects) {
            Element object = objectBean.getElement();
            objects.addContent(object);
        }

        root.addContent(objects);
        return root;
    }

    /**
     * Outputs a JDOM document String
     */
    public String jdomToString(Document doc, boolean pretty, boolean omitXMLDeclaration) {

        // Pretty format indents the output while raw format keeps whitespace as is; the line
        // separator is fixed to a newline on every platform.
        Format format = pretty ? Format.getPrettyFormat() : Format.getRawFormat();
        format.setLineSeparator("\n");
        format.setOmitDeclaration(omitXMLDeclaration);
        XMLOutputter serializer = new XMLOutputter(format);
        return serializer.outputString(doc);
    }

    /**
     * Takes a DSExportConfigBean rather than Object, so it overloads Object.equals instead of
     * overriding it and is only chosen when the argument's static type is this class. Text fields
     * are compared exactly, case included, and the password in its decoded form.
     */
    public boolean equals(DSExportConfigBean ecb) {
        if (! targetName.equals(ecb.getTargetName()))
            return false;
        if (! transferProtocol.equals(ecb.getTransferProtocol()))
            return false;
        if (! targetHost.equals(ecb.getTargetHost()))
            return false;
        if (! targetPort.equals(ecb.getTargetPort()))
            return false;
        if (isSSLEnabled != (ecb.isSSLEnabled()))
            return false;
        if (! targetServerRoot.equals(ecb.getTargetServerRoot()))
            return false;
        if (! targetDomain.equals(ecb.getTargetDomain()))
            return false;
        if (! targetUserName.equals(ecb.getTargetUserName()))
            return false;
        if (! targetPassword.equals(ecb.getTargetPassword()))
            return false;
        
        // Lists must match in length and then position by position, so the same entries in another
        // order make the beans unequal.
        ArrayList<ExportObjectBean> alEob = ecb.getExportObjects();
        int l = exportObjects.size();
        if (alEob.size() != l)
            return false;

        for (int i = 0; i < l; i++) {
            if (! exportObjects.get(i).equals(alEob.get(i)))
                return false;
        }

        return true;
    }
}

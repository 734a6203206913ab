/*
 * Persists the Studio login choices, the last and known domains, hostnames and ports, in
 * studio.xml under the DocuShare install directory named by a system property. Each of the three
 * lists lives in its own element of that file, whose last attribute holds the most recent choice
 * and whose children hold the known values. Saving parses the existing file, replaces only these
 * parts and writes it back, so the file must already exist with all three elements; loading reads
 * the same parts into a new StudioLoginBean.
 */
package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class represents an XML Datastore for the StudioLoginBean.  Using this
 * as the back data store it is possible to store information about the
 * saved data stored in the StudioLoginBean.
 */
public class XMLStudioLoginDatastore implements IStudioLoginDatastore{

  public XMLStudioLoginDatastore () {
  }

  /**
   * Store the data of the StudioLoginBean in the studio.xml file.
   *
   * @param bean
   *
   * @throws Exception on error
   */
  public void setStudioLoginBean (StudioLoginBean bean) throws Exception {

    String lastDomain = bean.getLastDomain ();
    String lastHostname = bean.getLastHostname ();
    String lastPort = bean.getLastPort ();
    Vector<String> domainsV = bean.getDomains ();
    Vector<String> hostnamesV = bean.getHostnames ();
    Vector<String> portsV = bean.getPorts ();

    // need to get the following file: 
    // <ds-home>/drala/dwe/conf/studio.xml
    String configDirectory = System.getProperties ().getProperty ("com.cymelia.docushare.install");
    // Without the install property no path can be built, so both methods fail at once with this
    // exception.
    if (configDirectory == null) {
      throw new Exception ("Unable to find com.cymelia.docushare.install property.");
    }

    String filename = configDirectory +
                      File.separator +
                      "drala" +
                      File.separator +
                      "dwe" +
                      File.separator +
                      "conf" +
                      File.separator +
                      "studio.xml";
    // The file is parsed rather than created anew, so any other content of studio.xml survives the
    // rewrite.
    Document document = JDOMUtil.jdomParse (new File (filename));
    Element root = document.getRootElement ();
    Element domains = root.getChild ("domains");
    Element hostnames = root.getChild ("hostnames");
    Element ports = root.getChild ("ports");

    // Each last attribute takes the bean's current choice.
    domains.setAttribute ("last", lastDomain);
    hostnames.setAttribute ("last", lastHostname);
    ports.setAttribute ("last", lastPort);

    // Old entry children are removed before the bean's values are appended, so the entry children
    // end up matching the bean's list in order.
    domains.removeChildren ("entry");
    for (int x=0; x < domainsV.size(); x++) {
      domains.addContent (new Element ("entry").addContent (domainsV.elementAt (x)));
    }
    hostnames.removeChildren ("entry");
    for (int x=0; x < hostnamesV.size(); x++) {
      hostnames.addContent (new Element ("entry").addContent (hostnamesV.elementAt (x)));
    }
    ports.removeChildren ("entry");
    for (int x=0; x < portsV.size(); x++) {
      ports.addContent (new Element ("entry").addContent (portsV.elementAt (x)));
    }

    // Writes the updated tree back over the same file it was read from.
    JDOMUtil.jdomToFile (document, filename, true);
  }

  /**
   * Read the studio.xml file and return the StudioLoginBean object.
   *
   * @return StudioLoginBean
   *
   * @throws Exception on error
   */
  public StudioLoginBean getStudioLoginBean () throws Exception  {
    String lastDomain = null;
    String lastHostname = null;
    String lastPort = null;
    Vector<String> domainsV = new Vector<String> ();
    Vector<String> hostnamesV = new Vector<String> ();
    Vector<String> portsV = new Vector<String> ();

    // need to get the following file: 
    // <ds-home>/drala/dwe/conf/studio.xml
    String configDirectory = System.getProperties ().getProperty ("com.cymelia.docushare.install");
    if (configDirectory == null) {
      throw new Exception ("Unable to find com.cymelia.docushare.install property.");
    }

    String filename = configDirectory +
                      File.separator +
                      "drala" +
                      File.separator +
                      "dwe" +
                      File.separator +
                      "conf" +
                      File.separator +
                      "studio.xml";
    Document document = JDOMUtil.jdomParse (new File (filename));
    Element root = document.getRootElement ();
    Element domains = root.getChild ("domains");
    Element hostnames = root.getChild ("hostnames");
    Element ports = root.getChild ("ports");

    // A missing last attribute gives null for that field of the bean.
    lastDomain = domains.getAttributeValue ("last");
    lastHostname = hostnames.getAttributeValue ("last");
    lastPort = ports.getAttributeValue ("last");

    Element element;
    Iterator<Element> iter;
    // Every child element is read, whatever its name, and its trimmed text kept in document order;
    // an element with no children gives an empty list.
    iter = domains.getChildren ().iterator ();
    while (iter.hasNext ()) {
      element = iter.next ();
      domainsV.addElement (element.getTextTrim ());
    }
    iter = hostnames.getChildren ().iterator ();
    while (iter.hasNext ()) {
      element = iter.next ();
      hostnamesV.addElement (element.getTextTrim ());
    }
    iter = ports.getChildren ().iterator ();
    while (iter.hasNext ()) {
      element = iter.next ();
      portsV.addElement (element.getTextTrim ());
    }

    // The bean takes the three lists first, then the three last values in the same domain,
    // hostname, port order.
    return new StudioLoginBean (domainsV, hostnamesV, portsV, lastDomain, lastHostname, lastPort);
  }


}

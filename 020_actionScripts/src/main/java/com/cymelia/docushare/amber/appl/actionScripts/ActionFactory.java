/*
 * Finds the action jars under the install's lib/applications directory, registers every action
 * they declare, and serves that registry and jar-backed resources. The singleton is created lazily
 * by getInstance. Its constructor lists the jars, builds one JarClassLoader over all of them,
 * reads each jar's manifest for config file names, parses every config, and registers one Action
 * per cr:value. The registry, the loader and the jar list are static, so the static getXMLResource
 * helpers that Action uses find resources only after getInstance has succeeded.
 */
package com.cymelia.docushare.amber.appl.actionScripts;

import com.cymelia.docushare.amber.util.ApplicationMessageDB;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.common.ApplicationException;
import com.cymelia.docushare.impl.util.DSLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.beltelio.docushare.amber.JarClassLoader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ActionFactory {

  /**
   * Maps action name to Action; a later action with the same name replaces the earlier one.
   */
  private static HashMap actionRegistry;
  private static ActionFactory factory = null;
  private static DSLogger dsLogger = DSLogger.getInstance("Amber");
  private static JarClassLoader jarClassLoader;
  /**
   * Set by the constructor and read by getApplicationJarURLs.
   */
  private static File[] actionJarFiles;

  /**
   * Synchronized, so concurrent first calls build a single factory; if the constructor throws,
   * factory stays null and the next call tries again.
   */
  public static synchronized ActionFactory getInstance() throws ApplicationException {
    if (factory == null) {
      factory = new ActionFactory();
    }
    return factory;
  }

  /**
   * HashMap keys come back in no defined order.
   */
  public Iterator getActions() {
    return actionRegistry.keySet().iterator();
  }

  /**
   * Returns null for an unregistered name.
   */
  public Action getAction(String actionName) {
    return (Action)actionRegistry.get(actionName);
  }


  public URL[] getApplicationJarURLs() throws ApplicationException {
    try {
      URL[] jarURLs = new URL[actionJarFiles.length];
      for (int i = 0; i < actionJarFiles.length ; i++) {
         // Points at the jar root, for example "/x/lib/applications/mailaction.jar" becomes
         // "jar:file:/x/lib/applications/mailaction.jar!/".
         jarURLs[i] = new URL("jar:" + actionJarFiles[i].toURL().toExternalForm() + "!/");
      }
      return jarURLs;
    } catch (MalformedURLException m) {
      throw new ApplicationException(m);
    }
  }

  private ActionFactory() throws ApplicationException {
    try  {
      actionRegistry = new HashMap();
      // If the property is unset, string concatenation yields the path "null/lib/applications".
      String home =  System.getProperty("com.cymelia.docushare.install");
      String actionJarPath = home + "/lib/applications";

      File actionJarDir = new File(actionJarPath);
      class FindActionJars implements FilenameFilter {
        @Override
        public boolean accept (File dir, String name) {
          // Case-insensitive suffix test, so "MailAction.JAR" matches and so does
          // "transaction.jar".
          return (name.toLowerCase().endsWith("action.jar"));
        }
      }

      // listFiles returns null when the directory is missing or unreadable, which is reported as
      // an ApplicationException.
      actionJarFiles = actionJarDir.listFiles(new FindActionJars());
      if (actionJarFiles == null) {
        throw new IOException("Cannot list action jars in " + actionJarPath);
      }
      URL[] fileURLs = new URL[actionJarFiles.length];

      for(int i=0; i<actionJarFiles.length; i++) {
        fileURLs[i] = actionJarFiles[i].toURL();
      }
        // A single loader over all the jars, with this class's loader as parent, so a resource
        // name can resolve from any action jar.
        jarClassLoader = new JarClassLoader(fileURLs, getClass().getClassLoader());

      for(int i=0; i < actionJarFiles.length; i++) {
          Set form = new HashSet();
          fileURLs[i] = actionJarFiles[i].toURL();

          // Collects into form the config file names listed in the jar manifest under this key.
          form = GenericUtil.readManifest(actionJarFiles[i], "com-xerox-docushare-contentrules-config", form, false);

          addAction(
               form,
               actionJarFiles[i]
           );
      }
    return;
    }
    catch(IOException ioe) {
      throw new ApplicationException(ioe);
    }
  }

  /**
   * Each config is parsed once, and every action it names is registered along with
   * message-database entries from its jar.
   */
  private void addAction (Set actionForms, File jarFile) throws ApplicationException {
    try {
    Iterator iter = actionForms.iterator();
    ApplicationMessageDB appMessageDB = ApplicationMessageDB.getInstance();

    while(iter.hasNext()) {
       String filename = (String)iter.next();
       // Null locale and message database, so the config itself is not localized.
       Document config = getXMLResource(filename, null, null);

        // Each action named in the config file is registered under that name
        // and gets a message database of the same name.

        ArrayList actionNames = getActionNames(config);
        for (int i=0; i < actionNames.size(); i++) {

            String currActionName = (String)actionNames.get(i);

            String messageDBName = currActionName;
            appMessageDB.addApplicationEntries(jarFile, messageDBName);
            Action action = new Action(currActionName, filename, config, messageDBName);
            // Replaces any earlier action of the same name, even one from another jar.
            actionRegistry.put(currActionName, action);

        }
      }  // end while
      return;
    }
    catch(IOException ioe)
    {
      throw new ApplicationException(ioe);
    }

  } //end addAction

  /**
   * Returns the text of every cr:value under every cr:action in document order, keeping
   * duplicates.
   */
  private ArrayList getActionNames(Document config) throws ApplicationException {
      try {
          ArrayList actionNames = new ArrayList();

          String xpath = "/cr:actionConfig/cr:action/cr:value";
          XPath nameXPath = XPath.newInstance(xpath);
          nameXPath.addNamespace("cr", CreateActionScript.CONTENTRULE_NAMESPACE);
          List nList = nameXPath.selectNodes(config);
          for (int i=0; i< nList.size(); i++) {
              String valueString = ((Element)nList.get(i)).getValue();
              actionNames.add(valueString);
          }
          return actionNames;
      }
      catch (JDOMException j) {
          throw new ApplicationException(j);
      }

  }

  /**
   * These helpers read the static jarClassLoader, so they need a built factory; ActionXMLUtil
   * returns null when the resource is missing.
   */
  protected static Document getXMLResource(String resourceName, String messageDBName) throws ApplicationException {

      //just use a generic utility method, passing in the jarClassLoader
      return ActionXMLUtil.getDocument(resourceName, jarClassLoader, messageDBName);
  }

  protected static InputStream getXMLResourceAsInputStream(String resourceName) throws ApplicationException {
      return ActionXMLUtil.getInputStream(resourceName, jarClassLoader);
  }

  protected static Document getXMLResource(String resourceName, Locale locale, String messageDBName) throws ApplicationException {
      return ActionXMLUtil.getDocument(resourceName, jarClassLoader, locale, messageDBName);
  }

} /* end class ActionFactory */

package com.cymelia.docushare.amber.jmx.commands;

import com.cymelia.docushare.amber.util.XMLBaseDatastore;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class XMLClassCommandPropertyDatastoreImpl
    extends XMLBaseDatastore
    implements IClassCommandPropertyDatastore
{
  /**
   * Reads ClassCommands.xml from the config location and builds a fresh bean on every call;
   * nothing is cached.
   */
  public ClassCommandsBean getClassCommandsBean(Object args) throws Exception
  {
    String filename = DSUtil.getConfigLocation("ClassCommands.xml");
    ClassCommandsBean result = null;
    Document doc;
    // Names the Xerces SAX parser, so it must be on the classpath.
    SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
    //do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    // Turning off both external entity kinds stops the file from pulling in outside content
    // through entities.
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // The stream opened here is not closed in this method.
    doc  = builder.build(new FileInputStream(filename));
    Element root = doc.getRootElement();
    ArrayList entries = new ArrayList();

    // Every child of the root counts as a class entry, whatever its element name.
    List list = root.getChildren();
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      //get the class element
      Element classCommand = (Element)iter.next();
      //get the classname attribute
      String className = classCommand.getAttributeValue("name");
      //now get the list of command elements and build the commands
      List commandList = classCommand.getChildren();
      // Every child of a class entry counts as a command; a missing name, url or img attribute
      // becomes null.
      Iterator iter2 = commandList.iterator();
      //need to keep the commands so we can convert to an array
      ArrayList commands = new ArrayList();
      while (iter2.hasNext())
      {
        Element commandElement = (Element)iter2.next();
        commands.add(new Command(commandElement.getAttributeValue("name"),
                                    commandElement.getAttributeValue("url"),
                                    commandElement.getAttributeValue("img")));
      }
       //convert the command list to a Command array
      Command [] commandArray = (Command [])
          commands.toArray(
          new Command[commands.size()]);

      //now create a ClassCommand object
      ClassCommand cCommand = new ClassCommand(className,commandArray);
      //add the ClassCommand to our bean list, entries
      //this is an object representation of the ClassCommands.xml file
      entries.add(cCommand);
    }
    //convert the entries list to a ClassCommand array
    ClassCommand [] commandEntries =
        (ClassCommand [])entries.
        toArray(new ClassCommand[entries.size()]);

    // Entries with the same name collapse here, and the last one wins.
    result = new ClassCommandsBean(commandEntries);
    return result;
  }

  /**
   * Does nothing, so nothing is ever written back.
   */
  public void setClassCommandsBean(Object args) throws Exception
  {

  }
}

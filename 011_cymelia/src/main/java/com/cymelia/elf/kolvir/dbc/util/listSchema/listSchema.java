/*
 * Prints a readable listing of a schema, taken either from an XML file named on the command line
 * or from a database service started just to fetch it. main parses the options, picks the output
 * stream and hands the file name, or null, to runList. runList loads the schema document, then
 * fills maps keyed by name: loadMixins runs first, then loadClasses, which attaches each class's
 * per-mixin settings to the mixin descriptors that loadMixins stored. It then prints classes in
 * sorted order, each with its own properties and then its mixins and their properties, through
 * listProperty. Mostly non-default settings are printed, and the -d option prints the defaults.
 */
package com.cymelia.elf.kolvir.dbc.util.listSchema;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbC;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import com.cymelia.elf.kolvir.property.KVPropTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds only the output stream and the verbose flag, so each run of the listing works on its own.
 * Startup and error notices go to standard output, while the listing itself goes to pstream.
 */
public class listSchema {

  /**
   * Destination for the listing and for the verbose progress lines. It is set once by the
   * constructor and then used by every instance method that prints.
   */
  private PrintStream pstream = null;
  /**
   * When true, loadMixins and loadClasses print one line for each mixin and class as it is added.
   */
  private boolean     verbose = false;
  
  
  /**
   * The start notice goes to standard output whatever stream is chosen, so it never appears in a
   * log file.
   */
  public listSchema(PrintStream printstream, boolean verbose) {
    System.out.println("Starting listSchema");
    pstream = printstream;
    this.verbose = verbose;
  }
  
  /**
   * Parses the file at filepath into a JDOM document. On any failure it reports the exception
   * class and message, prints the stack trace and rethrows the same exception, so runList stops
   * before printing anything.
   */
  private Document getSchemaDocFromFile(String filepath) throws Exception {
    try {
      Document schemaDoc;
      schemaDoc =  JDOMUtil.jdomParse(new File(filepath));
      return(schemaDoc);
    } catch (Exception e) {
      System.out.println("Caught this exception doing the test: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace(); 
      throw e;
    }
  }
  
  /**
   * Builds a start request around the stored database configuration, starts the service, opens a
   * named connection and returns the schema document that the connection reports. The connection
   * is released in the finally block whether getSchema succeeds or not.
   */
  private Document getSchemaDocFromDB() throws Exception {
    // Both are declared outside the try so the finally block can see them. They stay null if a
    // failure comes before they are assigned, which the release check below relies on.
    DatabaseImpl db = null;
    DbC  myConnection = null;
    //
    // load the configuration XML document
    //
    try {
      //
      // read the config document so we can wrap the portions we want
      // in a valid startup envelope
      String configFileName =  System.getProperty("com.cymelia.docushare.install") + 
      File.separator + "config" + File.separator + "DatabaseProperties.xml";
      // The configuration file lives under the config directory of the install path read from a
      // system property. If that property is unset, the path starts with "null" and parsing fails.
      Document configDoc = JDOMUtil.jdomParse(new File(configFileName));
      Element rootElement = configDoc.getRootElement();
      // Serializing only the root element gives markup without an XML declaration, so it can be
      // nested inside the envelope built next.
      String configMinusOverhead = JDOMUtil.jdomToString(rootElement, false);
      // The envelope asks for a readWrite start, with the configuration nested inside config,
      // start and service in turn. db.process consumes it before any connection is requested.
      String startString = "<?xml version=\"1.0\" encoding=\"utf-8\"?><service><start mode=\"readWrite\"><config>"+
      configMinusOverhead+
      "</config></start></service>";
      Document startDoc = JDOMUtil.jdomParse(startString);
      db = new DatabaseImpl();
      db.process(startDoc);
      // The connection is requested under the name "listSchema". A connection of another
      // implementation type fails the cast, and that failure is reported and rethrown like any
      // other.
      myConnection = (DbCImpl) db.getConnection("listSchema");
      Document schemaDoc = myConnection.getSchema();
      return schemaDoc;
    } catch (Exception e) {
      System.out.println("Caught this exception doing the test: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace(); 
      throw e;
    } finally {
      // Release is attempted only when both the service and the connection exist. A failure to
      // release is reported and swallowed, so it cannot replace the schema being returned or the
      // exception being thrown.
      try {
        if (db !=null && myConnection != null) {
          db.releaseConnection(myConnection);
        }
      } catch (KVException e) {
        System.out.println("CONTINUING after this exception trying to release the connection: "+
            e.getClass().getName()+" with this message: "+e.getMessage());
      }
      // "Done" is printed on every exit path, including after a failure.
      System.out.println("Done");
    }
  }
  
  
  /**
   * Loads the schema from the chosen source, builds name-keyed maps from it and prints every
   * class. A failure while loading ends the run after a report. A failure while building or
   * printing stops the rest of the output but still returns normally to main.
   */
  private void runList(String schemaFilename) {
    Document schemaDoc = null;
    try {
      // A null file name selects the database. main leaves it null when no positional argument is
      // given.
      if (schemaFilename != null) {
        schemaDoc = getSchemaDocFromFile(schemaFilename);
      } else {
        schemaDoc = getSchemaDocFromDB();
      }
    } catch (Exception e) {
      System.out.println("Bailing out after this exception loading the schema: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace();
      return;
    }
    
    //
    // schema loaded successfully...
    // process it (load it into internal objects to do this)
    //
        
    Map<String, Map<String, KVPropDesc>> _propsetsMap = new HashMap<String, Map<String, KVPropDesc>>();
    Map<String, KVClass> _classMap = new HashMap<String, KVClass>();
    List<String> _mixinNames = new ArrayList<String>();
    
    try {
      
      // The order matters. loadClasses looks up each mixin's descriptors in _propsetsMap, so if
      // mixins were not loaded first, every lookup would return null and no class-specific mixin
      // settings would be attached.
      loadMixins(schemaDoc, _propsetsMap, _mixinNames);
      loadClasses(schemaDoc, _propsetsMap, _classMap);
      
      //
      // now process/print the contents of the classes and mixins
      //
      String[] classnamesScramble = _classMap.keySet().toArray(new String[_classMap.keySet().size()]);
      List<String> classnames = Arrays.asList(classnamesScramble);
      Collections.sort(classnames);
      for (String nextClassname: classnames) {
        KVClass nextClass = _classMap.get(nextClassname);
        pstream.println("");
        pstream.println("----------------------------------------------------");
        pstream.println("-- Class "+nextClassname);
        // The permanent line appears only when the class is permanent. The expunge line is printed
        // either way.
        if (nextClass.isSchemaPermanent())
          pstream.println("  permanent class");
        pstream.println("    "+(nextClass.isDirectExpungeEligible()? "directExpungeEligible" : "not directExpungeEligible"));
        String readRes = nextClass.getReadRestriction();
        // A restriction prints only when it differs from the default readProperties. A null
        // restriction counts as different and prints as "null". The delete check below works the
        // same way against deleteObject.
        if ((readRes == null) || !readRes.equals("readProperties"))
          pstream.println("    class readRestriction: "+readRes);
        String delRes = nextClass.getDeleteRestriction();
        if ((delRes == null) || !delRes.equals("deleteObject"))
          pstream.println("    class deleteRestriction: "+delRes);
        // The class's own properties are listed with a null mixin name, so listProperty prints
        // their headers without the mixin note.
        Map<String, KVPropDesc> classPropDescs = _propsetsMap.get(nextClassname);
        String[] namesScramble = classPropDescs.keySet().toArray(new String[classPropDescs.keySet().size()]);
        List<String> propnames = Arrays.asList(namesScramble);
        Collections.sort(propnames);
        for (String propname: propnames) {
          KVPropDesc nextPD = classPropDescs.get(propname);
          listProperty(nextPD, nextClassname, null);
        }
        // Mixin names are sorted so each class's mixins print alphabetically.
        List<String> classMixins = nextClass.getMixinNames();
        Collections.sort(classMixins);
        for (String mixinName: classMixins) {
          pstream.println("");
          pstream.println("-- Mixin "+mixinName+"  [on class "+nextClassname+"]");
          pstream.println("    "+(nextClass.isRequiredMixin(mixinName) ? "required" : "optional")+" mixin");
          // A mixin named by a class but not defined in the schema has no entry in the map, so a
          // placeholder line is printed instead of its properties.
          Map<String, KVPropDesc> mixinPropDescs = _propsetsMap.get(mixinName);
          if (mixinPropDescs != null) {
            String[] scrambledNames = mixinPropDescs.keySet().toArray(new String[mixinPropDescs.keySet().size()]);
            List<String> mpropnames = Arrays.asList(scrambledNames);
            Collections.sort(mpropnames);
            for (String propname: mpropnames) {
              KVPropDesc nextPD = mixinPropDescs.get(propname);
              listProperty(nextPD, nextClassname, mixinName);
            }
          } else {
            pstream.println("  (skipping undefined mixin)");
          }
        }
      }
      
    } catch (Exception e) {
      System.out.println("Caught this exception doing the test: "+e.getClass().getName()+" with this message: "+e.getMessage());
      e.printStackTrace(); 
    }
    
    return;
  }


  
  
  /**
   * Load all of the mixin defs of the schema
   * 
   * @param _schemaXML
   * @param _propsetsMap
   * @param _mixinNames
   * @throws KVException
   */
  private void loadMixins(Document _schemaXML,
      Map<String, Map<String, KVPropDesc>> _propsetsMap,
      List<String> _mixinNames)
      throws KVException {

    // Every mixin element under classes/mixin becomes a KVMixin. Its name is recorded, and its
    // descriptor map is stored under that name. Any KVException is reported and rethrown wrapped
    // with code 1021.
    try {
      List<Element> mixinElements = JDOMUtil.selectElements(_schemaXML, "classes/mixin");
      Iterator<Element> iter = mixinElements.iterator();
      while (iter.hasNext()) {
        Element mixinElt = iter.next();
        KVMixin nextMixin = new KVMixin(mixinElt);
        if (verbose)
          pstream.println("Adding mixin "+nextMixin.getName());
        _mixinNames.add(nextMixin.getName());
        _propsetsMap.put(nextMixin.getName(), nextMixin.getPropDescs());
      }
    } catch (KVException e) {
      pstream.println("loadClasses failed reading class info");
      e.printStackTrace();
      throw new KVException(
          1021,
          "loadClasses failed reading class info",
          e);
    }
  }
  

  /**
   * Load all of the class defs of the schema
   * 
   * @param _schemaXML
   * @param _propsetsMap
   * @param _classMap
   * @throws KVException
   */
  private void loadClasses(Document _schemaXML,
      Map<String, Map<String, KVPropDesc>> _propsetsMap,
      Map<String, KVClass> _classMap)
      throws KVException {
    if (_classMap == null) {
      _classMap = new HashMap<String, KVClass>();
    }
    try {
      // Each class element under classes/class becomes a KVClass. Its settings for each mixin it
      // uses are pushed onto that mixin's descriptors before the class itself is stored.
      List<Element> classElements = JDOMUtil.selectElements(_schemaXML, "classes/class");
      Iterator<Element> iter = classElements.iterator();
      while (iter.hasNext()) {
        Element classElt = iter.next();
        KVClass nextClass = new KVClass(classElt);
        //
        // look at the mixins this class uses...
        for (String mixinName: nextClass.getMixinNames() ) {
          //
          // look at the properties of this mixin (as used by this class)...
          Map<String, Element> mixinPropDefsMap = nextClass.getClassMixinPropDefs(mixinName);
          Map<String, KVPropDesc> mixinPropDescs = _propsetsMap.get(mixinName);
          if (mixinPropDefsMap != null && mixinPropDescs != null) {
            for (String propname: mixinPropDefsMap.keySet() ) {
              KVPropDesc pd = mixinPropDescs.get(propname);
              // The descriptor fetched here is the same object for every class using this mixin.
              // The class name passed with the definition is what lets listProperty later query it
              // per class with nextClassname.
              pd.setMixinPropertyDefs(mixinPropDefsMap.get(propname), nextClass.getName());
              //
              // is this the aclId property for the ACL conferring mixin?  
              // if so, then we know this is an ACL bearing class
              // since its instances all have an aclId property
              //
              if (pd.getName().equals("aclId") &&
                      pd.getDefinedIn().equals("com.cymelia.xcm.elf.AccessControlled") ) {
                nextClass.setIsACLBearing(true);
              }
              if (pd.isAclConferring()) {
                nextClass.setIsSubjectToACL(true);
              }
            }
          }
        }
        if (verbose)
          pstream.println("Adding class "+nextClass.getName()+", aclBearing: "+nextClass.isACLBearing());
        // The class's own descriptors go into the same map as the mixins, under the class name.
        // runList reads them back by that name.
        _propsetsMap.put(nextClass.getName(), nextClass.getPropDescs());    
        _classMap.put(nextClass.getName(),nextClass);
      }
    } catch (KVException e) {
      pstream.println("loadClasses failed reading class info");
      e.printStackTrace();
      throw new KVException(
          1021,
          "loadClasses failed reading class info",
          e);
    }
  }



  /**
   * Prints one property block. A non-null mixinName indents the header and names the mixin.
   * Boolean flags print only when true. Any exception is caught here, so one bad descriptor cuts
   * only its own block short and the other properties are still listed.
   */
  private void listProperty(KVPropDesc nextPD, String nextClassname, String mixinName) {
    try {
      
      pstream.println("");
      if (mixinName != null) {
        pstream.println(" --------");
        pstream.println(" Property "+nextPD.getName()+"  [from mixin "+mixinName+"]");
      } else {
        pstream.println("--------");
        pstream.println("Property "+nextPD.getName());
      }
      pstream.println("    type: "+KVPropTypes.propTypesToString(nextPD.getType()));
      if (nextPD.isMultiValued())
        pstream.println("    multiValued");
      if (nextPD.isSearchable())
        pstream.println("    searchable");
      if (nextPD.isSortable())
        pstream.println("    sortable");
      if (nextPD.wantDbIndex())
        pstream.println("    generate db index");
      if (nextPD.userDbSearchable())
        pstream.println("    userDbSearchable");
      if (nextPD.wantUserDbSearchableIndex())
        pstream.println("    generate db index - userDbSearchable");
      if (nextPD.isAclConferring())
        pstream.println("    acl conferring");
      if (nextPD.isGenerated())
        pstream.println("    generated");
      if (nextPD.isNonGeneratedModifyAllowed())
        pstream.println("    generated - nonGeneratedModifyAllowed");
      if (nextPD.skipModifiedDate())
        pstream.println("    skip modified_date");
      if (nextPD.isUnique())
        pstream.println("    unique");
      if (nextPD.isSchemaPermanent())
        pstream.println("    schemaPermanent");
      
      // For numeric types the bound strings are parsed and marked when they equal the type's
      // extreme. For example, an INTEGER max of "2147483647" prints as "2147483647
      // (Integer.MAX_VALUE)". A bound that cannot be parsed throws NumberFormatException, which
      // the catch at the end of the method reports.
      switch (nextPD.getType()) {
        case KVPropTypes.INTEGER:
          String minValInt = nextPD.getMinValue();
          if (minValInt != null && new Integer(minValInt).intValue() == Integer.MIN_VALUE) {
            minValInt = minValInt + " (Integer.MIN_VALUE)";
          }
          String maxValInt = nextPD.getMaxValue();
          if (maxValInt != null && new Integer(maxValInt).intValue() == Integer.MAX_VALUE) {
            maxValInt = maxValInt + " (Integer.MAX_VALUE)";
          }
          pstream.println("    min value "+(minValInt == null ? "null" : minValInt)+", max value "+(maxValInt == null ? "null" : maxValInt));
          break;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so the min
        // marker appears only for that exact tiny value.
        case KVPropTypes.FLOAT:
          String minValFl = nextPD.getMinValue();
          if (minValFl != null && new Float(minValFl).floatValue() == Float.MIN_VALUE) {
            minValFl = minValFl + " (Float.MIN_VALUE)";
          }
          String maxValFl = nextPD.getMaxValue();
          if (maxValFl != null && new Float(maxValFl).floatValue() == Float.MAX_VALUE) {
            maxValFl = maxValFl + " (Float.MAX_VALUE)";
          }
          pstream.println("    min value "+(minValFl == null ? "null" : minValFl)+", max value "+(maxValFl == null ? "null" : maxValFl));
          break;
        case KVPropTypes.LONG:
          String minValLong = nextPD.getMinValue();
          if (minValLong != null && new Long(minValLong).longValue() == Long.MIN_VALUE) {
            minValLong = minValLong + " (Long.MIN_VALUE)";
          }
          String maxValLong = nextPD.getMaxValue();
          if (maxValLong != null && new Long(maxValLong).longValue() == Long.MAX_VALUE) {
            maxValLong = maxValLong + " (Long.MAX_VALUE)";
          }
          pstream.println("    min value "+(minValLong == null ? "null" : minValLong)+", max value "+(maxValLong == null ? "null" : maxValLong));
          break;
        case KVPropTypes.BIGDECIMAL:
          pstream.println("    precision "+nextPD.getPrecision()+", scale "+nextPD.getScale());
          break;
        case KVPropTypes.STRING:
          // The descriptor's size is what is reported as the string's maximum length.
          pstream.println("    max length "+nextPD.size());
          break;
        case KVPropTypes.REFERENCE:
          String uniqueProp = nextPD.getUniquePropOnReferenceSharers();
          if (uniqueProp != null) {
            pstream.println("    objects with the same value for this property must have unique values for the following property: "+uniqueProp);
          }
          if (nextPD.isNoCycles())
            pstream.println("    no cycles");
          if (nextPD.isAncestor())
            pstream.println("    ancestor path");
          break;
        default:
          break;
      }
      // Action rule lists apply only to references. A null or empty list prints nothing, not even
      // its heading.
      if (nextPD.getType() == KVPropTypes.REFERENCE) {
        List<String> vetoRef = nextPD.getVetoWithoutWhatIReference();
        if (vetoRef != null && vetoRef.size() > 0) {
          pstream.println("    vetoWithoutRef (vetoed unless object(s) referenced by this property are included):");
          for (String action: vetoRef)
            pstream.println("      - "+action);
        }
        List<String> vetoRefMe = nextPD.getVetoWhileAnythingReferencesMe();
        if (vetoRefMe != null && vetoRefMe.size() > 0) {
          pstream.println("    vetoWhileReferenced (vetoed if references remain to this object via this property:");
          for (String action: vetoRefMe)
            pstream.println("      - "+action);
        }
        List<String> alsoInclude = nextPD.getAlsoIncludeReferenceTargets();
        if (alsoInclude != null && alsoInclude.size() > 0) {
          pstream.println("    alsoIncludeRefTarget (automatically include objects referenced by this property):");
          for (String action: alsoInclude )
            pstream.println("      - "+action);
        }
        List<String> alsoIncludeHolder = nextPD.getAlsoIncludeReferenceHolder();
        if (alsoIncludeHolder != null && alsoIncludeHolder.size() > 0) {
          pstream.println("    alsoIncludeRefHolder(automatically include this object with action on the object referenced by this property):");
          for (String action: alsoIncludeHolder )
            pstream.println("      - "+action);
        }
      }


      // legalTargets is filled only for references, so every other type takes the no-target branch
      // below.
      List<String> legalTargets = null;
      
      //
      // this property restrictions
      //
      List<String> readResList = nextPD.getReadRestrictionPermissions(nextClassname);
      // The read restriction is printed unless it is exactly the single default readProperties,
      // matched ignoring case. For example, [readProperties, admin] prints as "readProperties,
      // admin". The write check below uses editProperties the same way.
      if (readResList != null && readResList.size() > 0 &&
          !( readResList.size() == 1 && readResList.get(0).equalsIgnoreCase("readProperties") ) ) {
        pstream.println("    permission needed to read property (one or more): "+StringFromList(readResList));
      }
      List<String> writeResList = nextPD.getWriteRestrictionPermissions(nextClassname);
      if (writeResList != null && writeResList.size() > 0 &&
          !( writeResList.size() == 1 && writeResList.get(0).equalsIgnoreCase("editProperties") ) ) {
        pstream.println("    permission needed to write property (one or more): "+StringFromList(writeResList));
      }

      if (nextPD.getType() == KVPropTypes.REFERENCE) 
        legalTargets = nextPD.getLegalTargetClassOrMixin(nextClassname);

      
      // When targets are listed, each per-class rule is queried once for each target. Otherwise
      // the same rules are queried with a null target, meaning no particular target.
      if ( (legalTargets != null) && (legalTargets.size() != 0) ) {
        //
        // report rules as applied to targets or target classes
        for (String nextTarget: legalTargets) {
          pstream.println("");
          pstream.println("    Legal target "+nextTarget);
          
          //
          // this property restrictions
          //
          if (nextPD.getType() == KVPropTypes.REFERENCE) { 
            // The target-side write permission defaults to readProperties, so only other or longer
            // lists are printed.
            List<String> writeTargetList = nextPD.getWriteRestrictionTargetPermissions(nextClassname, nextTarget);
            if (writeTargetList != null && writeTargetList.size() > 0 &&
                !( writeTargetList.size() == 1 && writeTargetList.get(0).equalsIgnoreCase("readProperties") ) ) {
              pstream.println("      permission on target object needed to write property (one or more): "+StringFromList(writeTargetList));
            }
          }

          boolean ownerOnlyR = nextPD.isOwnerOnlyRead(nextClassname, nextTarget);
          if (ownerOnlyR) {
            pstream.println("      read is restricted to owner");
          }
          boolean ownerOnlyW = nextPD.isOwnerOnlyWrite(nextClassname, nextTarget);
          if (ownerOnlyW) {
            pstream.println("      write is restricted to owner");
          }
          boolean isRequired = nextPD.isRequired(null);
          if (isRequired) {
            pstream.println("      required on this class");
          }
          boolean isFinal = nextPD.isFinal(null);
          if (isFinal) {
            pstream.println("      final on this class");
          }
          // This query takes only the target, not the class name.
          boolean editLocked = nextPD.isEditableWhenLocked(nextTarget);
          if (editLocked) {
            pstream.println("      editable on locked object");
          }
          boolean isPathToFirst = nextPD.isPathToFirstClass(nextClassname, nextTarget);
          if (isPathToFirst) {
            pstream.println("      path to first class");
          }
          boolean isEventScope = nextPD.isEventScope(nextClassname, nextTarget);
          if (isEventScope) {
            pstream.println("      event scope");
          }
          boolean lockConferring = nextPD.isLockConferring(nextClassname, nextTarget);
          if (lockConferring) {
            pstream.println("      lock conferring");
          }
        }
      } else {
        //
        // report rules as applied simply to this class and property without target
        //
        if (nextPD.getType() == KVPropTypes.REFERENCE) {
          List<String> writeTargetList = nextPD.getWriteRestrictionTargetPermissions(nextClassname, null);
          if (writeTargetList != null && writeTargetList.size() > 0 &&
              !( writeTargetList.size() == 1 && writeTargetList.get(0).equalsIgnoreCase("readProperties") ) ) {
            pstream.println("    permission on target object needed to write property (one or more): "+StringFromList(writeTargetList));
          }
        }
        boolean ownerOnlyR = nextPD.isOwnerOnlyRead(nextClassname, null);
        if (ownerOnlyR) {
          pstream.println("    read is restricted to owner");
        }
        boolean ownerOnlyW = nextPD.isOwnerOnlyWrite(nextClassname, null);
        if (ownerOnlyW) {
          pstream.println("    write is restricted to owner");
        }
        boolean isRequired = nextPD.isRequired(null);
        if (isRequired) {
          pstream.println("    required property");
        }
        boolean isFinal = nextPD.isFinal(null);
        if (isFinal) {
          pstream.println("    final property");
        }
        boolean editLocked = nextPD.isEditableWhenLocked(null);
        if (editLocked) {
          pstream.println("    editable on locked object");
        }
        boolean isPathToFirst = nextPD.isPathToFirstClass(nextClassname, null);
        if (isPathToFirst) {
          pstream.println("    path to first class");
        }
        boolean isEventScope = nextPD.isEventScope(nextClassname, null);
        if (isEventScope) {
          pstream.println("    event scope");
        }
        boolean lockConferring = nextPD.isLockConferring(nextClassname, null);
        if (lockConferring) {
          pstream.println("    lock conferring");
        }
      }
      
    } catch (Exception e) {
      pstream.println("runList failed with this exception: "+e.toString());
      e.printStackTrace();
    }

    return;
  }
  
  
  
  /**
   * Joins the items with ", ", adding the separator only after the first item. For example, [a, b,
   * c] gives "a, b, c", and an empty list gives "".
   */
  private String StringFromList(List<String> theList) {
    StringBuilder listString = new StringBuilder();
    boolean didOne = false;
    for (String nextItem: theList) {
      if (didOne)
        listString.append(", ");
      listString.append(nextItem);
      didOne = true;
    }
    return listString.toString();
  }
  
  

  /**
   * Prints to standard output, never to the log, the defaults that the listing leaves out. The
   * strings here must match the default checks in runList and listProperty, such as
   * readProperties, editProperties and deleteObject.
   */
  private static void listDefaults() {
    
    System.out.println("Schema default settings");
    System.out.println("");
    System.out.println("The schema list prints non-default values.  This is what else applies.");
    System.out.println("");
    System.out.println("mixin");
    System.out.println("-----");
    System.out.println("schemaPermanent:   false");
    System.out.println("searchable:        false");
    System.out.println("generate db index: false");
    System.out.println("property list:     empty");
    System.out.println("");
    System.out.println("class");
    System.out.println("-----");
    System.out.println("schemaPermanent:         false");
    System.out.println("directExpungeEligible:   false");
    System.out.println("class read permission:   readProperties");
    System.out.println("class delete permission: deleteObject");
    System.out.println("");
    System.out.println("mixin on class");
    System.out.println("--------------");
    System.out.println("required: false");
    System.out.println("mixin property specs applied to specific class:");
    System.out.println("    final: false");
    System.out.println("    editable on locked object: false");
    System.out.println("    legal targets: none (empty means all)");
    System.out.println("    legal target specs just for this target on this class, or allTargets:");
    System.out.println("        pathToFirstClass: false");
    System.out.println("        eventScope: false");
    System.out.println("        lockConferring: false");
    System.out.println("        read permission: readProperties");
    System.out.println("        write permission: editProperties");
    System.out.println("        write permission on target: readProperties");
    System.out.println("        owner only: false");
    System.out.println("");
    System.out.println("property");
    System.out.println("--------");
    System.out.println("required:                             false");
    System.out.println("multiValued:                          false");
    System.out.println("searchable:                           false");
    System.out.println("sortable:                             false");
    System.out.println("generate db index:                    false");
    System.out.println("generage db index, userDbSearchable:  false");
    System.out.println("generated:                            false");
    System.out.println("generated, nonGeneratedModifyAllowed: false");
    System.out.println("skipModifiedDate:                     false");
    System.out.println("unique:                               false");
    System.out.println("editable on locked object:            false");
    System.out.println("final:                                false");
    System.out.println("schemaPermanent:                      false");
    System.out.println("read permission:                      readProperties");
    System.out.println("write permission:                     editProperties");
    System.out.println("write permission on target:           readProperties");
    System.out.println("owner write only:                     false");
    System.out.println("");
    System.out.println("type specific:");
    System.out.println("  numeric:");
    System.out.println("    min value: Java Iteger/Float/Long.MIN_VALUE");
    System.out.println("    max value: Java Iteger/Float/Long.MAX_VALUE");
    System.out.println("  big decimal:");
    System.out.println("    precision: 30");
    System.out.println("    scale:     2");
    System.out.println("  string:");
    System.out.println("    max length: 4000");
    System.out.println("  reference:");
    System.out.println("    legal targets:                        list, empty means all");
    System.out.println("    unique property on reference sharers: none");
    System.out.println("    no cycles:                            false");  
    System.out.println("    acl conferring:                       false");
    System.out.println("    lock conferring:                      false");
    System.out.println("    ancestor:                             false");
    System.out.println("    path to first class:                  false");
    System.out.println("    action rules:");
    System.out.println("        default = none apply");
    System.out.println("        actions (current placeholder values) = {delete, deepCopy, archive, export}");
    System.out.println("    1) vetoed unless object(s) referenced by this property are included");
    System.out.println("    2) vetoed while anything via this property still references this object");
    System.out.println("    3) automatically include objects referenced by this property");
    System.out.println("    4) automatically include this object with action on the object referenced by this property");
  }
  
  
  
  /**
   * Always exits with status 0, so a call from main never returns to the argument loop.
   */
  private static void usage() {
    System.out.println("Usage: listSchema [-h] [-d] [-l <logfile full path>] [<schema file full path>]");
    System.out.println(      "       -h (this message)");
    System.out.println(      "       -d List defaults for all rule settings");
    System.out.println(      "       -l Log file for output.  Default is stdout.");
    System.out.println(      "    If filename is supplied, schema is taken from the file.");
    System.out.println(      "    Otherwise, the database schema is used.");
    System.exit(0);
  }


  
  public static void main(String[] args) {
    
    String logfilename = null;
    String schemaFilename = null;
    boolean verbose = false;
    
    // Options are matched ignoring case. -h and -d end the program where they appear, so later
    // arguments are ignored. Any other dash option needs a following value that does not start
    // with a dash, and only -l is accepted. Each plain argument replaces the schema file name, so
    // the last one wins. For example, "-l out.txt s.xml" sets the log to out.txt and the schema
    // file to s.xml.
    for (int i=0; i<args.length; i++) {
      if (args[i].startsWith("-")) {
        if (args[i].equalsIgnoreCase("-h")) {
          usage();
        } else if (args[i].equalsIgnoreCase("-d")) {
          listDefaults();
          System.exit(0);
        } else {
          // For example, "-l" as the last argument, or "-l -d", reports "(empty)" and exits
          // through usage.
          if ( (i+1 >= args.length) || (args[i+1].startsWith("-")) ) {
            System.out.println("Unrecognized command option: "+args[i]+" (empty)");
            usage();
          }
          if (args[i].equalsIgnoreCase("-l")) {
            // The index is advanced past the value so the value is not read again as a schema file
            // name.
            i = i+1;
            logfilename = args[i];
          } else {
            System.out.println("Unrecognized command option: "+args[i]);
            usage();
          }
        }
      } else {
        schemaFilename = args[i];
      }
    }
    PrintStream pstream=null;
    // Without -l the listing goes to standard output.
    if (logfilename == null) {
      pstream = System.out;
    } else {
      try {
        // append false truncates any existing log file. autoFlush true pushes each println to the
        // file at once.
        boolean append = false; 
        boolean autoFlush = true;
        FileOutputStream log = new FileOutputStream(logfilename, append);
        System.out.println("Sending message output to "+logfilename);
        pstream = new PrintStream(log, autoFlush);
      } catch (Exception e) {
        System.out.println("Can't setup logfile "+logfilename+" because of this exception: "+e.getMessage());
      }
    }
    listSchema t = new listSchema(pstream, verbose);
    t.runList(schemaFilename);
    System.out.println("Done.");
    
    // Flush and close run after "Done." is printed. When no log was given, this closes System.out
    // itself.
    if (pstream != null) {
      try {
        pstream.flush();
        pstream.close();
      } catch (Exception e) {
        
      }
    }
    
    // The exit status is 0 whether or not the listing succeeded.
    System.exit(0);
  }
  

}

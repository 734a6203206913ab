package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVPropTypes;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class ModifySchemaImpl {

  DbCImpl parent = null;

  /**
   * Determines if a property of the proposed schema is compatible with the matching property of the target schema.
   * Components of the existing property must match the proposed property,
   *  - e.g. can't change type on an existing attribute
   * @return null if compatible, otherwise a Document describing the problem
  */
  private Document isCompatibleProperty (Element propElt, Element targetPropElt) {

    // The checks run in a fixed order and the first mismatch returns its problem doc. A null
    // return means every check passed. Any exception thrown during the checks becomes a problem
    // doc carrying its stack trace instead of propagating.
    try {
      String propName = propElt.getAttributeValue("name");

      Element sourceCaps = JDOMUtil.selectElement(propElt, "capabilities");
      Element targetCaps = JDOMUtil.selectElement(targetPropElt, "capabilities");
      if (!matchValue(sourceCaps, targetCaps, "multiValued")) {
        String msg = "isCompatibleSchema: mismatch for capability 'multiValued' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchValue(sourceCaps, targetCaps, "generated")) {
        String msg = "isCompatibleSchema: mismatch for capability 'generated' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchTrueTargetOrNone(sourceCaps, targetCaps, "required")) {
        String msg = "isCompatibleSchema: mismatch for capability 'required' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      if (!matchTrueTargetOrNone(sourceCaps, targetCaps, "unique")) {
        String msg = "isCompatibleSchema: mismatch for capability 'unique' on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      Element sourceReadRestr = JDOMUtil.selectElement(propElt, "readRestrictions");
      Element targetReadRestr = JDOMUtil.selectElement(targetPropElt, "readRestrictions");
      if (!matchPermissions(sourceReadRestr, targetReadRestr, true)) {
        String msg = "isCompatibleSchema: readRestrictions mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      Element sourceWriteRestr = JDOMUtil.selectElement(propElt, "writeRestrictions");
      Element targetWriteRestr = JDOMUtil.selectElement(targetPropElt, "writeRestrictions");
      if (!matchPermissions(sourceWriteRestr, targetWriteRestr, true)) {
        String msg = "isCompatibleSchema: writeRestrictions mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      // Both basetype and dstype on the type element must be equal. If neither side has a type
      // element, this check passes.
      if ((!matchAttribute(propElt, targetPropElt, "type", "basetype"))
        || (!matchAttribute(propElt, targetPropElt, "type", "dstype"))) {
        String msg = "isCompatibleSchema: type mismatch on property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }
      // menu values
      Element sourceMenuItems = JDOMUtil.selectElement(propElt, "menuItems");
      Element targetMenuItems = JDOMUtil.selectElement(targetPropElt, "menuItems");
      if (! matchMenuValues(sourceMenuItems, targetMenuItems)) {
        String msg = "isCompatibleSchema: menu values not in target schema for property " + propName;
        DbCImpl.logger.error(msg);
        return (makeProblemResultDoc(identifyElement(propElt), msg, null));
      }

      // now the "meaty" stuff: type-specific features
      Element typeElt = JDOMUtil.selectElement(propElt, "type");
      Element targetTypeElt = JDOMUtil.selectElement(targetPropElt, "type");
      // Which extra comparisons run depends on the numeric type code parsed from dstype. Types not
      // listed below get only the common checks above.
      int propType = KVPropTypes.stringToPropTypes(typeElt.getAttributeValue("dstype"));
      if (propType == 22) {
        if (!matchValue(typeElt, targetTypeElt, "precision")
          || !matchValue(typeElt, targetTypeElt, "scale")) {
          String msg = "isCompatibleSchema: mismatch for precision or scale on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if ((propType == 1) || (propType == 23) || (propType == 2)) {
        if (!matchValue(typeElt, targetTypeElt, "minValue")
          || !matchValue(typeElt, targetTypeElt, "maxValue")) {
          String msg = "isCompatibleSchema: mismatch for minValue or maxValue on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 24) {
        Element sourceLegalTargs = JDOMUtil.selectElement(typeElt, "legalTargetClassOrMixin");
        Element targetLegalTargs = JDOMUtil.selectElement(targetTypeElt, "legalTargetClassOrMixin");
        // check that all of the legal targets exist in the target schema
        if (JDOMUtil.getElementChildren(targetLegalTargs, "legalTarget").size() > 0) {
          List<Element> sourceTargets = JDOMUtil.getElementChildren(sourceLegalTargs, "legalTarget");
          for (Element nextTarget : sourceTargets) {
            // The name is inserted verbatim inside single quotes in the XPath predicate.
            if (JDOMUtil.selectElement(targetLegalTargs, "legalTarget[@name='" + nextTarget.getAttributeValue("name") + "']") == null) {
              String msg = "isCompatibleSchema: legalTarget " + nextTarget.getAttributeValue("name") + " not found in target schema for property " + propName;
              DbCImpl.logger.error(msg);
              return (makeProblemResultDoc(identifyElement(propElt), msg, null));
            }
          }
        }
        if (!matchValue(typeElt, targetTypeElt, "aclConferring")) {
          String msg = "isCompatibleSchema: mismatch for aclConferring on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "lockConferring")) {
          String msg = "isCompatibleSchema: mismatch for lockConferring on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        // compare the optional values
        if (!matchValue(typeElt, targetTypeElt, "noCycles")) {
          String msg = "isCompatibleSchema: mismatch for noCycles on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "ancestor")) {
          String msg = "isCompatibleSchema: mismatch for ancestor on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "pathToFirstClass")) {
          String msg = "isCompatibleSchema: mismatch for pathToFirstClass on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "eventScope")) {
          String msg = "isCompatibleSchema: mismatch for eventScope on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "uniquePropOnReferenceSharers")) {
          String msg = "isCompatibleSchema: mismatch for uniquePropOnReferenceSharers on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 10) {
        if (!matchValue(typeElt, targetTypeElt, "size")) {
          String msg = "isCompatibleSchema: mismatch for size on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
        if (!matchValue(typeElt, targetTypeElt, "regex")) {
          String msg = "isCompatibleSchema: mismatch for regex on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 11) {
        if (!matchValue(typeElt, targetTypeElt, "size")) {
          String msg = "isCompatibleSchema: mismatch for size " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      else if (propType == 21) {
        if (!matchValue(typeElt, targetTypeElt, "schema")) {
          String msg = "isCompatibleSchema: mismatch for schema rnc on property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      // The autoIncrement check is separate from the chain above, so for type code 1 or 23 it runs
      // in addition to the min/max check.
      if ((propType == 1)
        || (propType == 23)
        || (propType == 10)) {
        if (!matchAutoInc(JDOMUtil.selectElement(typeElt, "autoIncrement"),
          JDOMUtil.selectElement(targetTypeElt, "autoIncrement"))) {
          String msg = "isCompatibleSchema: autoIncrement mismatch for property " + propName;
          DbCImpl.logger.error(msg);
          return (makeProblemResultDoc(identifyElement(propElt), msg, null));
        }
      }
      return (null);
    } catch (Exception ex) {
      return (makeProblemResultDoc(identifyElement(propElt), "Failed with this exception: " + ex.toString(), ex));
    }
  }

  /**
   * Identifies an element by its name, followed by its "name" attribute if it has one.
   */
  private String identifyElement (Element e) {
    // For example, a "property" element named "title" gives "property title"; an element with no
    // name attribute gives just "property".
    return (e.getName() + (e.getAttributeValue("name")==null? "" : (" " + e.getAttributeValue("name"))));
  }

  /**
   * Creates the doc for "is compatible schema" results that indicate a problem.
   * @param identifyingElt text that identifies the xml element associated with the problem

   * <error name="FauxReference">
   *   <message>maxSize should not be 256; there is a [256] base 64 character limit on property DocumentSubscription.Conversation Root URL</message>
   *   <stackTrace/> <!-- a stack trace gets added if there is an exception -->
   * </error>

   * @param msg message describing the problem
   * @param t exception throwable, or null if this method is not called from a catch block
   * @return Document doc representing the problem
   */
  private Document makeProblemResultDoc(String identifyingElt, String msg, Throwable t) {
    // Shape: the root "error" element carries the identifying name, a "message" child, and a
    // "stackTrace" child only when t is not null.
    Element rootElt = new Element("error");
    rootElt.setAttribute("name", identifyingElt);
    Document result = new Document(rootElt);
    Element msgElt = new Element("message").addContent(msg);
    rootElt.addContent(msgElt);
    if (t != null) {
      Element stackTraceElt = new Element("stackTrace").addContent(getStackTrace(t));
      rootElt.addContent(stackTraceElt);
    }

    // Every problem doc is logged in full at info level before it is returned, in addition to the
    // error log at each check site.
    DbCImpl.logger.info("isCompatibleSchema: returning this problem doc: " + JDOMUtil.jdomToString(result, true));
    return (result);
  }

  /**
   * Converts the exception's stack trace to a String.
   */
  private String getStackTrace(Throwable t) {
    try {
      StringWriter output = new StringWriter();
      t.printStackTrace(new PrintWriter(output));
      return (output.toString());
    } catch (Throwable tr) {
      return ("Failed to get stack trace");
    }
  }

  /**
   * Determines if there is something important on the target.  If not, it doesn't matter what is on the source.
   */
  private boolean matchTrueTargetOrNone(Element sourceElt, Element targetElt, String selectPath) {
    // Outcomes: target absent or false gives true. Target true gives true only if the source is
    // also present and true. A source can therefore drop a false requirement but not a true one.
    if ((targetElt != null)
      && (JDOMUtil.selectElement(targetElt, selectPath) != null)) {
      // there is something important on the target
      if (!JDOMUtil.parseBoolean(JDOMUtil.selectElement(targetElt, selectPath).getTextTrim())) {
        // it doesn't matter what is on the source schema
        return (true);
      }
    }
    else {
      // there's nothing here
      return (true);
    }

    // A missing source element here counts as not true, so it fails against a true target.
    if ((sourceElt != null)
      && (JDOMUtil.selectElement(sourceElt, selectPath) != null)
      && (JDOMUtil.parseBoolean(JDOMUtil.selectElement(sourceElt, selectPath).getTextTrim()))) {
      return (true);
    }
    return (false); // the target has "true" but the source doesn't
  }

  /**
   * Compares the values at the specified location to see if they match.  If both are null, this returns true.
   * @param sourceElt ancestor element for this round of compares
   * @param targetElt ancestor element for this round of compares
   * @param selectPath path to the particular element you want to compare
   * @return true if the element(s) match on the source and target, otherwise false
   */
  private boolean matchValue(Element sourceElt, Element targetElt, String selectPath) {
    // Values are compared as trimmed text, so surrounding whitespace never causes a mismatch. Both
    // sides absent counts as a match; one side absent does not.
    Element one = JDOMUtil.selectElement(sourceElt, selectPath);
    Element other = JDOMUtil.selectElement(targetElt, selectPath);

    if ((one == null) && (other == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((one == null) || (other == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // at this point, both elements were found, so compare their values
    return (one.getTextTrim().equals(other.getTextTrim()));
  }

  /**
   * Compares the value of the attribute to see if they match.
   * If the element doesn't exist on both sides this returns true; if it exists on only one side, false.
   * @param sourceElt ancestor element for this round of compares
   * @param targetElt ancestor element for this round of compares
   * @param selectPath path to the particular element you want to compare the attribute on
   * @param attrName the name of the attribute
   * @return true if the attribute match on the source and target, otherwise false
   */
  private boolean matchAttribute (Element sourceElt, Element targetElt, String selectPath, String attrName) {
    Element one = JDOMUtil.selectElement(sourceElt, selectPath);
    Element other = JDOMUtil.selectElement(targetElt, selectPath);

    if ((one == null) && (other == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((one == null) || (other == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // at this point, both sides exist, so compare their attribute values
    return (one.getAttributeValue(attrName).equals(other.getAttributeValue(attrName)));
  }

  /**
   * Compares auto inc objects
   * @param sourceAutoInc element to hold autoincrement data from source schema
   * @param targetAutoInc corresponding element on target schema
   * @return true if they match (including if they are both null), otherwise return false
   */
  private boolean matchAutoInc(Element sourceAutoInc, Element targetAutoInc) {
    if ((sourceAutoInc == null) && (targetAutoInc == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((sourceAutoInc == null) || (targetAutoInc == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }
    // Enabled flags must agree first. The initial, increment and template values are compared only
    // when both sides are enabled, so they may differ freely when both are disabled.
    boolean isEnabled = JDOMUtil.parseBoolean(sourceAutoInc.getAttributeValue("enabled"));
    boolean isEnabledTarget = JDOMUtil.parseBoolean(targetAutoInc.getAttributeValue("enabled"));
    if (isEnabled != isEnabledTarget) {
      return (false);
    }

    if (isEnabled) {
      if ((!matchValue(sourceAutoInc, targetAutoInc, "initial"))
        || (!matchValue(sourceAutoInc, targetAutoInc, "increment"))
        || (!matchValue(sourceAutoInc, targetAutoInc, "template"))) {
        return (false);
      }
    }
    return (true); // they matched
  }


  /**
   * Compares the permissions of the two elements
   */
  private boolean matchPermissions(Element sourceRestr, Element targetRestr, boolean isProperty) {
    if ((sourceRestr == null) && (targetRestr == null)) {
      // they both don't exist.  This is cool.
      return (true);
    }
    // For properties, a source ownerOnly value must appear with the same trimmed text in the
    // target.
    if (isProperty) {
      Element sourceOwnerOnly = JDOMUtil.selectElement(sourceRestr, "ownerOnly");
      if (sourceOwnerOnly != null) {
        Element targetOwnerOnly = JDOMUtil.selectElement(targetRestr, "ownerOnly[.='" + sourceOwnerOnly.getTextTrim() + "']");
        if (targetOwnerOnly == null) {
          return (false);
        }
      }
    }
    // The comparison runs one way: every source permission must exist in the target, but extra
    // target permissions are allowed. For properties, a source onReferenceTarget attribute must
    // also match on the target entry.
    List<Element> perms = JDOMUtil.getElementChildren(sourceRestr, "permission");
    for (Element nextPerm : perms) {
      // The predicate is built in pieces; the closing bracket is added only after the optional
      // onReferenceTarget clause.
      String selectPath = "permission[.='" + nextPerm.getTextTrim() + "'";
      if (isProperty && (nextPerm.getAttributeValue("onReferenceTarget") != null)) {
        selectPath += " and @onReferenceTarget='" + nextPerm.getAttributeValue("onReferenceTarget") + "'";
      }
      selectPath += "]";
      Element targEl = JDOMUtil.selectElement(targetRestr, selectPath);
      if (targEl == null) {
        // it didn't match there
        return (false);
      }
    }
    return (true);
  }

  /**
   * Checks that every menu value of the source exists in the target
   */
  private boolean matchMenuValues(Element sourceMenuItems, Element targetMenuItems) {
    if ((sourceMenuItems == null) && (targetMenuItems == null)) {
      // they both don't exist.  This is cool.
      return (true);
    } else if ((sourceMenuItems == null) || (targetMenuItems == null)) {
      // one of them doesn't exist, so it's not the "real" match
      return (false);
    }

    // Each source item must find a target item with the same trimmed value text. Labels are not
    // compared, and extra target items are allowed.
    List<Element> menuItems = JDOMUtil.getElementChildren(sourceMenuItems, "item");
    for (Element nextMenuItem : menuItems) {
      Element targEl = JDOMUtil.selectElement(targetMenuItems, "item/value[.='" + JDOMUtil.selectElement(nextMenuItem, "value").getTextTrim() + "']");
      if (targEl == null) {
        // it didn't match there
        return (false);
      }
    }
    return (true);
  }


  /**
   * Determines if this modification requires the database to be in single-user mode.
   * @param doc Document holding the proposed schema changes
   * @param parent DbCImpl used to lookup the current schema
   *
   * @return true if in heavyweight mode, false if lightweight
   * @exception KVException thrown if it encounters problems processing the modifications
   */
  public boolean requiresSingleUserModifySchema(Document doc, DbCImpl parent) throws KVException {
    // This overwrites the shared parent field on each call.
    this.parent = parent;
    boolean heavyweight = false;

    // parse the incoming changes
    if (doc == null) {
      DbCImpl.logger.error("requiresSingleUserModifySchema: changes doc is null");
      throw new KVException(8,
        "changes doc is null");
    }
    Element changesRoot = JDOMUtil.selectElement(doc, "schemaChanges");
    if (changesRoot == null) {
      DbCImpl.logger.error("requiresSingleUserModifySchema: no schemaChanges root found: " + JDOMUtil.jdomToString(
        doc, true));
      throw new KVException(8,
        "no schemaChanges root found");
    }

    Element docVersionElt = JDOMUtil.selectElement(changesRoot, "upgradeSchemaDocVersion");
    // The presence of this element alone forces heavyweight mode; its content is not read.
    if (docVersionElt != null) {
      heavyweight = true;
    }

    // Only schemaChange children of the root are processed, in document order.
    List<Element> changes = JDOMUtil.getElementChildren(changesRoot, "schemaChange");

    Document existingSchema = parent.getSchema();

    // With no schema yet, an empty "classes" root still lets select paths rooted at /classes
    // resolve; anything deeper finds nothing and is rejected below.
    if (existingSchema == null) {  // no schema yet: start from an empty one
      existingSchema = new Document(new Element("classes"));
    } else {
      // Work on a deep copy of the current schema so that resolving select paths here never shares
      // nodes with the parent's schema document.
      existingSchema = (Document) existingSchema.clone();
    }

    DbCImpl.logger.info("Checking for required mode");
    // process the changes
    for (Element schemaChange : changes) {
      String changeCmd = schemaChange.getAttributeValue("change");
      String select = schemaChange.getAttributeValue("select");
      JDOMUtil.selectElement(existingSchema, "/classes");
      Element elementToChange = JDOMUtil.selectElement(existingSchema, select);
      // Every select must hit an existing element in the current schema. Otherwise the whole check
      // fails with code 8 before any later change is looked at.
      if (elementToChange == null) {
        DbCImpl.logger.error("modifySchema: no element found by this select: " + select);
        throw new KVException(8,
          "no element found by this select: " + select);
      }

      // Child element names are appended to this path and matched against fixed absolute paths.
      // For example, selecting a class and adding "mixin" gives "/classes/class/mixin".
      String changePathBase = getChangePath(elementToChange);
      if (changeCmd.equals("add")) { // add
        // Every child of an add change is checked separately, so one heavyweight child makes the
        // whole modification heavyweight.
        List<Element> newElements = schemaChange.getChildren();
        for (Element newThing : newElements) {
          String eltName = newThing.getName();
          String changePath = changePathBase + "/" + eltName;
          // Any addition outside the lightweight paths makes the whole modification heavyweight.

          if ((changePath.equals("/classes/class/classType"))
            || (changePath.equals("/classes/class/mixin"))
            || (changePath.equals("/classes/class/classType/mixin"))
            || (changePath.equals("/classes/class/classType/class"))) {
            // OR-ing false leaves the flag unchanged, so once any change has set heavyweight it
            // stays true for the rest of the loop.
            heavyweight |= false;
          }
          else if ((changePath.equals("/classes/class/property/type/menuItems/item"))
            || (changePath.equals("/classes/class/property/type/menuItems/item/label"))
            || (changePath.equals("/classes/class/property/type/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/class/property/type/alsoIncludeReferenceHolder/action"))
            || (changePath.equals("/classes/class/property/type/vetoWithoutWhatIReference/action"))
            || (changePath.equals("/classes/class/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item/label"))
            || (changePath.equals("/classes/mixin/property/type/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/mixin/property/type/alsoIncludeReferenceHolder/action"))
            || (changePath.equals("/classes/mixin/property/type/vetoWithoutWhatIReference/action"))
            || (changePath.equals("/classes/mixin/property/type/vetoWhileAnythingReferencesMe/action"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/label"))
            || (changePath.equals("/classes/class/classType/mixin/property/menuItems/item/labelPlural"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item/label"))
            || (changePath.equals("/classes/class/classType/class/property/menuItems/item/labelPlural"))
            || isPassThroughPath(changePath)) {
            heavyweight |= false;
          } else {
            // anything else needs heavyweight mode
            heavyweight |= true;
          }
        }
      } // remove
      else if (changeCmd.equals("delete")) {
        // Every delete forces heavyweight mode, whatever it removes.
        heavyweight |= true;
      } // replace
      else if (changeCmd.equals("replace")) {
        // Only replacing auditReportable on a class or mixin property requires heavyweight mode:
        //   /classes/class/property/auditReportable
        //   /classes/mixin/property/auditReportable
        List<Element> replaceElements = schemaChange.getChildren();
        // For replace, only the child element names decide the mode; their contents are not
        // inspected.
        for (Element replaceThing : replaceElements) {
          String eltName = replaceThing.getName();
          String changePath = changePathBase + "/" + eltName;
          // This is a prefix test, so any child path that begins with an auditReportable path also
          // counts as heavyweight.
          if (changePath.startsWith("/classes/class/property/auditReportable")
            || changePath.startsWith("/classes/mixin/property/auditReportable")) {
            heavyweight |= true;
          } else {
            heavyweight |= false;
          }
        }
      } else {
        // An unknown command aborts the whole check, even if heavyweight was already decided by
        // earlier changes.
        DbCImpl.logger.error("Unrecognized change command: " + changeCmd + ".  Quitting now.");
        throw new KVException(8,
          "Unrecognized change command: " + changeCmd);
      }
    }

    return (heavyweight);
  }

}

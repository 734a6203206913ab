package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.property.KVMixin;
import com.cymelia.elf.kolvir.property.KVPropDesc;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Compares a schema document against the site schema held by a DbCImpl and reports the first
 * incompatibility found as a problem document. The parent field is overwritten by every
 * isCompatibleSchema call, so one instance must not check two schemas at once.
 */
public class ModifySchemaImpl {

  DbCImpl parent = null;

  /**
   * Looks up the descriptor for a property element by its "name" attribute within the property set
   * named by definedIn. Returns null when that set is absent or holds no such name.
   */
  private KVPropDesc getPropDescForElement(Element propElement,String definedIn) throws KVException {
    Map<String,KVPropDesc> propHolder = parent.getPropertySet(definedIn);
    KVPropDesc propdesc = null;
    if (propHolder != null)
      propdesc = (propHolder.get(propElement.getAttributeValue("name")));
    return propdesc;
  }

  /**
   * Matches the table name without regard to case and returns the first mixin that matches in
   * iteration order of parent.getMixins(). Returns null when no mixin matches.
   */
  private KVMixin getMixinForTable(String tableName) {
    for(KVMixin nextMixin : parent.getMixins().values()) {
      if(tableName.equalsIgnoreCase(nextMixin.getTable()))
        return nextMixin;
    }
    return null;
  }


  /**
   * Checks whether each mixin, class and property in checkSchema is present in,
   * and compatible with, the parent's current site schema. The reason for any
   * failure is logged.
   *
   * @param checkSchema the schema to check
   * @param parent the DbC whose site schema is the target
   * @return a problem document describing the first incompatibility found;
   * null means no problems were found.
   * @throws KVException
   */
  public Document isCompatibleSchema(Document checkSchema, DbCImpl parent)
  throws KVException {

    // This is set first because the private helpers read the parent field instead of taking it as
    // an argument.
    this.parent = parent;
    Document resultDoc = null;

    try {

      if (DbCImpl.logger.isDebugEnabled())
        DbCImpl.logger.debug("isCompatibleSchema: here's the checkSchema doc: "
            + JDOMUtil.jdomToString(checkSchema, true));

      Document targetSiteSchema = parent.getSchema();

      // Only the direct mixin and class children of the "classes" element are checked. Mixins are
      // all checked before any class.
      Element checkSchemaRoot = JDOMUtil.selectElement(checkSchema, "classes");
      List<Element> mixins = JDOMUtil.getElementChildren(checkSchemaRoot, "mixin");
      for(Element nextMixinElt : mixins) {
        String mixinName = nextMixinElt.getAttributeValue("name");
        // The name is pasted into the XPath unescaped, so a name containing a single quote yields
        // an invalid expression. The exception that follows is turned into a problem document by
        // the catch below.
        Element targetMixinElt =
          JDOMUtil.selectElement(targetSiteSchema,"/classes/mixin[@name='"+mixinName+"']");
        if(targetMixinElt==null) {
          DbCImpl.logger.error("isCompatibleSchema: mixin not found in target schema: "+mixinName);
          return makeProblemResultDoc(identifyElement(nextMixinElt),
              "mixin not found in target schema: "+mixinName,null);
        }
        resultDoc = isCompatibleMixin(nextMixinElt,targetMixinElt);
        // A mixin-level mismatch stops the check before any of that mixin's properties are
        // examined.
        if (resultDoc != null) return resultDoc;
        List<Element> props = JDOMUtil.getElementChildren(nextMixinElt, "property");
        for(Element nextPropElt :  props) {
          String propName = nextPropElt.getAttributeValue("name");
          Element targetPropElt =
            JDOMUtil.selectElement(targetSiteSchema,"/classes/mixin[@name='"+mixinName+"']/property[@name='"+propName+"']");
          if(targetPropElt==null) {
            DbCImpl.logger.error("isCompatibleSchema: property not found in target schema: "+propName);
            return makeProblemResultDoc(identifyElement(nextPropElt),
                "property not found in target schema: "+propName,null);
          }
          resultDoc = isCompatibleProperty(nextPropElt,targetPropElt);
          // This break leaves only the property loop. The check after the loop then returns, so
          // checking stops at the first incompatible property.
          if (resultDoc != null) break;
        }
        if (resultDoc!=null)
          return resultDoc;
      }
      List<Element> classes = JDOMUtil.getElementChildren(checkSchemaRoot, "class");
      for(Element nextClassElt : classes) {
        String className = nextClassElt.getAttributeValue("name");
        Element targetClassElt =
          JDOMUtil.selectElement(targetSiteSchema,"/classes/class[@name='"+className+"']");
        if(targetClassElt==null) {
          DbCImpl.logger.error("isCompatibleSchema: class not found in target schema: "+className);
          return makeProblemResultDoc(identifyElement(nextClassElt),
              "class not found in target schema: "+className,null);
        }
        resultDoc = isCompatibleClass(nextClassElt,targetClassElt);
        if (resultDoc != null) return resultDoc;
        List<Element> props = JDOMUtil.getElementChildren(nextClassElt, "property");
        for(Element nextPropElt :  props) {
          String propName = nextPropElt.getAttributeValue("name");
          Element targetPropElt =
            JDOMUtil.selectElement(targetSiteSchema,"/classes/class[@name='"+className+"']/property[@name='"+propName+"']");
          if(targetPropElt==null) {
            DbCImpl.logger.error("isCompatibleSchema: property not found in target schema: "+propName);
            return makeProblemResultDoc(identifyElement(nextPropElt),
                "property not found in target schema: "+propName,null);
          }
          resultDoc = isCompatibleProperty(nextPropElt,targetPropElt);
          if (resultDoc != null) break;
        }
        if (resultDoc!=null)
          break;
      }
    } catch (Exception e) {
      // Any exception, including one thrown by the XPath lookups, becomes a problem document
      // rather than escaping to the caller. A KVException thrown inside the try is also caught
      // here.
      resultDoc = makeProblemResultDoc("isCompatibleSchema",
          "isCompatibleSchema failed with this exception: "+e.toString(),
          e);
    }

    return resultDoc;
  }

  private Document isCompatibleMixin(Element nextMixinElt, Element targetMixinElt) {
    return null;
  }

  /**
   * Returns null when the class is compatible. Otherwise it returns a problem document for the
   * first failing rule and logs the same message.
   */
  private Document isCompatibleClass(Element sourceClassElt, Element targetClassElt) {
    try {

      String className = sourceClassElt.getAttributeValue("name");
      // The false argument is passed for class-level restrictions, while legalTarget restrictions
      // below pass true. The meaning of that flag lives in matchPermissions.
      if(!matchPermissions(
          JDOMUtil.selectElement(sourceClassElt, "readRestrictions"),
          JDOMUtil.selectElement(targetClassElt, "readRestrictions"),
          false)) {
        String msg = "isCompatibleSchema: readRestrictions not found in target schema for class "+className;
        DbCImpl.logger.error(msg);
        return makeProblemResultDoc(identifyElement(sourceClassElt), msg,null);
      }
      if(!matchPermissions(
          JDOMUtil.selectElement(sourceClassElt, "deleteRestrictions"),
          JDOMUtil.selectElement(targetClassElt, "deleteRestrictions"),
          false)) {
        String msg = "isCompatibleSchema: deleteRestrictions not found in target schema for class "+className;
        DbCImpl.logger.error(msg);
        return makeProblemResultDoc(identifyElement(sourceClassElt), msg,null);
      }
      List<Element> mixins = JDOMUtil.getElementChildren(sourceClassElt, "mixin");
      for(Element nextMixin : mixins) {
        Element targetMixin =
          JDOMUtil.selectElement(targetClassElt,
              "mixin[@name='"+nextMixin.getAttributeValue("name")+"']");
        // A source mixin is accepted only if the target class has a mixin of the same name. If the
        // target marks it required, the source must mark it required too: a source that is
        // optional against a required target is a mismatch.
        if(targetMixin!=null &&
            (!JDOMUtil.parseBoolean(targetMixin.getAttributeValue("required")) ||
                JDOMUtil.parseBoolean(nextMixin.getAttributeValue("required")))) {
          // The loop walks the target's property overrides, not the source's. Source overrides
          // with no counterpart in the target are never checked.
          List<Element> propOverrides = JDOMUtil.getElementChildren(targetMixin,"property");
          for(Element targetProp : propOverrides) {
            Element sourceProp =
              JDOMUtil.selectElement(nextMixin,
                  "property[@name='"+targetProp.getAttributeValue("name")+"']");
            if(sourceProp!=null) {
              Element sourceCaps = JDOMUtil.selectElement(sourceProp, "capabilities");
              Element targetCaps = JDOMUtil.selectElement(targetProp,"capabilities");
              if(!matchTrueTargetOrNone(sourceCaps,targetCaps,"required")) {
                String msg = "isCompatibleSchema: mixin override must be required for "+className+"/"
                + nextMixin.getAttributeValue("name")+"/"+sourceProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp),msg,null);
              }
              if(!matchAutoInc(
                  JDOMUtil.selectElement(sourceProp,"autoIncrement"),
                  JDOMUtil.selectElement(targetProp,"autoIncrement"))) {
                String msg = "isCompatibleSchema: mixin override autoIncrement mismatch for "+className+"/"
                + nextMixin.getAttributeValue("name")+"/"+sourceProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp),msg,null);
              }
              Element sourceLegalTargs = JDOMUtil.selectElement(sourceProp, "legalTargetClassOrMixin");
              Element targetLegalTargs = JDOMUtil.selectElement(targetProp, "legalTargetClassOrMixin");
              // With no legalTargetClassOrMixin in the target override, the source's legal targets
              // go unchecked.
              if(targetLegalTargs!=null) {
                List<Element> sourceTargets = JDOMUtil.getElementChildren(sourceLegalTargs,"legalTarget");
                for(Element nextTarget : sourceTargets) {
                  String targetName = nextTarget.getAttributeValue("name");
                  Element deployNextTarget = null;
                  // Each legal target is matched by name, or by its allTargets attribute when it
                  // has no name.
                  if(targetName!=null) {
                    deployNextTarget =
                      JDOMUtil.selectElement(targetLegalTargs,
                          "legalTarget[@name='"+targetName+"']");
                  } else {
                    deployNextTarget =
                      JDOMUtil.selectElement(targetLegalTargs,
                          "legalTarget[@allTargets='"+nextTarget.getAttributeValue("allTargets")+"']");
                  }
                  if(deployNextTarget==null) {
                    String msg = "isCompatibleSchema: override legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" not found in target schema for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  // lockConferring, pathToFirstClass and eventScope must all agree between the
                  // source legal target and the target's legal target.
                  if(!matchValue(nextTarget,deployNextTarget,"lockConferring") ||
                      !matchValue(nextTarget,deployNextTarget,"pathToFirstClass") ||
                      !matchValue(nextTarget,deployNextTarget,"eventScope")) {
                    String msg = "isCompatibleSchema: override settings mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  if(!matchPermissions(JDOMUtil.selectElement(nextTarget,"readRestrictions"),
                      JDOMUtil.selectElement(deployNextTarget,"readRestrictions"),
                      true)) {
                    String msg = "isCompatibleSchema: override readRestrictions mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                  if(!matchPermissions(JDOMUtil.selectElement(nextTarget,"writeRestrictions"),
                      JDOMUtil.selectElement(deployNextTarget,"writeRestrictions"),
                      true)) {
                    String msg = "isCompatibleSchema: override writeRestrictions mismatch for legalTarget "
                      + (targetName!=null?targetName:"allTargets")+" for class "+className;
                    DbCImpl.logger.error(msg);
                    return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
                  }
                }
              }
            }
          }
        } else {
          String msg = "isCompatibleSchema: mixin mismatch for "
            + nextMixin.getAttributeValue("name")+" on class "+className;
          DbCImpl.logger.error(msg);
          return makeProblemResultDoc(identifyElement(nextMixin), msg,null);
        }
      }
      // Each classType on the source class must exist on the target class. Its mixins follow the
      // same required rule as the class mixins above.
      List<Element> classTypes = JDOMUtil.getElementChildren(sourceClassElt, "classType");
      for(Element nextClassType : classTypes) {
        String classTypeName = nextClassType.getAttributeValue("name");
        Element targetClassType =
          JDOMUtil.selectElement(targetClassElt,
              "classType[@name='"+classTypeName+"']");
        if(targetClassType==null) {
          String msg = "isCompatibleSchema: classType "+nextClassType.getAttributeValue("name")
          +" not found in target schema for class "+className;
          DbCImpl.logger.error(msg);
          return makeProblemResultDoc(identifyElement(nextClassType), msg,null);
        }
        List<Element> classTypeMixins = JDOMUtil.getElementChildren(nextClassType, "mixin");
        for(Element nextMixin : classTypeMixins) {
          Element targetMixin =
            JDOMUtil.selectElement(targetClassType,
                "mixin[@name='"+nextMixin.getAttributeValue("name")+"']");
          if(targetMixin!=null &&
              (!JDOMUtil.parseBoolean(targetMixin.getAttributeValue("required")) ||
                  JDOMUtil.parseBoolean(nextMixin.getAttributeValue("required")))) {
            List<Element> propOverrides = JDOMUtil.getElementChildren(targetMixin,"property");
            for(Element targetProp : propOverrides) {
              Element sourceProp =
                JDOMUtil.selectElement(nextMixin,
                    "property[@name='"+targetProp.getAttributeValue("name")+"']");
              // For classTypes only the menuItems of the overrides are compared. Capabilities,
              // autoIncrement and legal targets are not checked here.
              if(sourceProp!=null &&
                  !matchMenuValues(
                      JDOMUtil.selectElement(sourceProp, "menuItems"),
                      JDOMUtil.selectElement(targetProp, "menuItems"))) {
                String msg = "isCompatibleSchema: menu values not in target override for property "
                  +targetProp.getAttributeValue("name");
                DbCImpl.logger.error(msg);
                return makeProblemResultDoc(identifyElement(sourceProp), msg,null);
              }
            }
          } else {
            String msg = "isCompatibleSchema: mixin mismatch for "
              + nextMixin.getAttributeValue("name")+" on class/classType "+className+"/"+classTypeName;
            DbCImpl.logger.error(msg);
            return makeProblemResultDoc(identifyElement(nextMixin), msg,null);
          }
        }
      }
    } catch (Exception ex) {
      // The problem document is tagged with the class element itself, not the nested element that
      // was being checked when the exception occurred.
      return makeProblemResultDoc(identifyElement(sourceClassElt),
          "Failed with this exception: "+ex.toString(),ex);
    }
    return null;
  }

}

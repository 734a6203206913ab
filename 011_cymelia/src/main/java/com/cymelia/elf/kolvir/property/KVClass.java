package com.cymelia.elf.kolvir.property;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Java representation of a Kolvir class element (class definition)
 */
public class KVClass implements KVPropDescSet
{
   private Element classElement;
   private String name;
   private int classID;
   private boolean aclBearing;
   private boolean subjectToACL;
   private boolean schemaPermanent;
   private boolean directExpungeEligible;
   private String deleteRestriction;
   private String readRestriction;

   private Map<String, KVPropDesc> propDescMap;
   private Map<String, Boolean> mixinMap;
   private Map<String, Map<String, Boolean>> perClassTypeMixins;
   private Map<String, Map<String, Element>> perMixinPropDefs;
   private Map<String, Map<String, Map<String, Element>>> perClassTypeMixinPropDefs;
   
   /*
    * sample class element:
      <class name="falcon:VersionSeries" inherits="document:Document">
		<label>Falcon VS</label>
		<help>help for ElfClass</help>
		<readRestrictions>
			<permission>readProperties</permission>
		</readRestrictions>
		<deleteRestrictions>
			<permission>deleteObject</permission>
		</deleteRestrictions>
		<classType name="falcon.doc.doctype1">
			<label>Document Type 1</label>
			<help>help for Doc Type 1</help>
			<readRestrictions>
				<permission>readContent</permission>
			</readRestrictions>
			<writeRestrictions>
				<permission>writeContent</permission>
			</writeRestrictions>
		</classType>
		<property name="created">
			<label>Creation Date</label>
			<help>help for ElfClass created property</help>
			<readRestrictions>
				<permission>readProperties</permission>
			</readRestrictions>
			<type>long</type>
			<cardinality>single</cardinality>
		</property>
		<property name="currentVersion">
			<label>Current Version</label>
			<help>help for ElfClass currentVersion property</help>
			<readRestrictions>
				<permission>readUnlockedContent</permission>
			</readRestrictions>
			<writeRestrictions>
				<permission>unlockObject</permission>
			</writeRestrictions>
			<type reference="true">falcon:DocumentVersion</type>
			<cardinality>single</cardinality>
			<constraints>
				<protectedProperty>true</protectedProperty>
			</constraints>
		</property>
		<property name="nextMajorVersion">
			<label>Major Version Next</label>
			<help>help for ElfClass currentVersion property</help>
			<readRestrictions>
				<permission>readUnlockedContent</permission>
			</readRestrictions>
			<writeRestrictions>
				<permission>unlockObject</permission>
			</writeRestrictions>
			<type>long</type>
			<cardinality>single</cardinality>
			<constraints>
				<protectedProperty>true</protectedProperty>
				<defaultValue>1</defaultValue>
			</constraints>
		</property>
		<property name="nextMinorVersion">
			<label>Minor Version Next</label>
			<help>help for ElfClass currentVersion property</help>
			<readRestrictions>
				<permission>readUnlockedContent</permission>
			</readRestrictions>
			<writeRestrictions>
				<permission>unlockObject</permission>
			</writeRestrictions>
			<type>long</type>
			<cardinality>single</cardinality>
			<constraints>
				<protectedProperty>true</protectedProperty>
				<defaultValue>0</defaultValue>
			</constraints>
		</property>
	</class>
    */

   /**
    * Construct a KVClass from a class Element.
    * @param classElement JDOM element representing the class.
    */
   public KVClass(Element classElement)
   {
      if (classElement == null)
         throw new IllegalArgumentException("Empty class Element");
      this.classElement = classElement;
      this.name = classElement.getAttributeValue("name");
      // -1 means no ID has been set yet; the real ID comes later through setClassID.
      this.classID = -1;
      this.aclBearing = false;
      this.subjectToACL = false;
      this.schemaPermanent = false;
      this.directExpungeEligible = false;
      this.readRestriction = null;
      this.deleteRestriction = null;

      // select individual elements and build cache
      // label and help elements are required - other stuff is not
      Element labelElement = JDOMUtil.selectElement(classElement, "label");
      if (labelElement == null)
         throw new IllegalArgumentException(
            "Missing label element for class " + this.name);
      Element helpElement = JDOMUtil.selectElement(classElement, "help");
      if (helpElement == null)
         throw new IllegalArgumentException(
            "Missing help element for class " + this.name);
      
      Element capElement = JDOMUtil.selectElement(classElement, "capabilities");
      if (capElement != null)
      {
    	  List<Element> capabilities = JDOMUtil.getElementChildren(capElement);
    	  for (Element thisBool : capabilities)
    	  {
    		  String capName = thisBool.getName();
    		  if (capName.equals("schemaPermanent"))
    		  {
    			  // Only schemaPermanent and directExpungeEligible are read from the capabilities
    			  // element; other child elements are skipped without error.
    			  this.schemaPermanent = JDOMUtil.parseBoolean(thisBool.getTextTrim());
    		  }
    		  else if (capName.equals("directExpungeEligible"))
    		  {
    			  this.directExpungeEligible = JDOMUtil.parseBoolean(thisBool.getTextTrim());
    		  }
    	  }
      }
      
      Element readResElement = JDOMUtil.selectElement(classElement, "readRestrictions");
      if (readResElement != null)
      {
         List<Element> permissionElements = JDOMUtil.selectElements(readResElement, "permission");
         if (permissionElements != null && permissionElements.size() > 0)
         {
        	 for (Element permElement : permissionElements)
        	 {
        		 // Only one permission is allowed; a second permission element throws instead of
        		 // being ignored or added to a list.
        		 if (this.readRestriction != null)
                 {
                    throw new IllegalArgumentException(
                       "Class " + this.name + " has illegal multiple class readRestriction permissions");
                 }
               this.readRestriction = permElement.getTextTrim();
        	 }
         }
      }
      // When no readRestrictions permission is given, the default is readProperties; the delete
      // restriction below defaults to deleteObject in the same way.
      if (this.readRestriction == null) this.readRestriction = "readProperties";

      Element deleteResElement = JDOMUtil.selectElement(classElement, "deleteRestrictions");
      if (deleteResElement != null)
      {
	      List<Element> permissionElements = JDOMUtil.selectElements(deleteResElement, "permission");
	      if (permissionElements != null && permissionElements.size() > 0)
	      {
	    	  for (Element permElement : permissionElements)
	    	  {
	    		  if (this.deleteRestriction != null)
	              {
	                 throw new IllegalArgumentException(
	                    "Class " + this.name + " has illegal multiple class deleteRestriction permissions");
	              }
	           this.deleteRestriction = permElement.getTextTrim();
	    	  }
	      }
      }
      if (this.deleteRestriction == null) this.deleteRestriction = "deleteObject";

      this.propDescMap = new HashMap<String, KVPropDesc>();
      List<Element> props = JDOMUtil.selectElements(classElement, "property");
      int aclPropertyCount = 0;
      for (Element prop : props)
      {
         // The third argument false marks these as the class's own properties, as opposed to mixin
         // property elements, which are kept only as raw Elements.
         KVPropDesc pd = new KVPropDesc(this.name, prop, false);
         // A single ACL-conferring property is enough to make the whole class subject to ACLs;
         // aclPropertyCount is never incremented.
         if (pd.isAclConferring())
         {
            this.subjectToACL = true;
         }
         // If two properties have the same name, the later one replaces the earlier one without
         // any error.
         this.propDescMap.put(pd.getName(), pd);
      }
      
      List<Element> classTypeElements = JDOMUtil.selectElements(classElement, "classType");
      for (Element classTypeElement : classTypeElements)
      {
    	  String classTypeName = classTypeElement.getAttributeValue("name");
    	  List<Element> mixinElements = JDOMUtil.selectElements(classTypeElement, "mixin");
    	  if (this.perClassTypeMixins == null)
          {
              this.perClassTypeMixins = new HashMap<String, Map<String, Boolean>>();
          }
    	  Map<String, Boolean> classTypeMixins = null;
    	  // A classType with no mixins is still recorded, with a null map value; getClassTypes
    	  // lists it, and getMixinNamesForClassType returns an empty list for it.
    	  if (mixinElements != null && mixinElements.size() > 0)
        {
    		  classTypeMixins = new HashMap<String, Boolean>();
        	  for (Element mixinElement : mixinElements)
        	  {
        		  String mixinName = mixinElement.getAttributeValue("name");
        		  String reqString = mixinElement.getAttributeValue("required");
		          if (reqString == null || reqString.length() == 0) reqString = "false";
		          // Only the text "true", in any case, counts as required; any other value,
		          // including "yes", becomes false.
		          classTypeMixins.put (mixinName, new Boolean (reqString));
		          List<Element> propElements = JDOMUtil.selectElements(mixinElement, "property");
		          if (propElements != null && propElements.size() > 0)
		          {
		              if (this.perClassTypeMixinPropDefs == null)
		              {
		                  this.perClassTypeMixinPropDefs = new HashMap<String, Map<String, Map<String, Element>>>();
		              }
		              // Property definitions are grouped by classType and then by mixin, so the
		              // same mixin name can have different property sets in different classTypes.
		              Map <String, Map<String, Element>> classTypeMap = this.perClassTypeMixinPropDefs.get(classTypeName);
		              if (classTypeMap == null)
		              {
		            	  classTypeMap = new HashMap<String, Map<String, Element>>();
		            	  this.perClassTypeMixinPropDefs.put (classTypeName, classTypeMap);
		              }
		              Map<String, Element> propPropDefsMap = new HashMap<String, Element>();
		              for (Element propElement : propElements)
		              {
		                  propPropDefsMap.put (propElement.getAttributeValue("name"), propElement);
		              }
		              classTypeMap.put(mixinName, propPropDefsMap);
		            }
        	  }
        }
    	  // A repeated classType name replaces the earlier mixin map, but its property definitions
    	  // are merged into the existing map.
    	  this.perClassTypeMixins.put (classTypeName, classTypeMixins);
      }

      // Class-level mixins must be parsed before the check below, because that check compares
      // every classType mixin against mixinMap.
      List<Element> mixinElements = JDOMUtil.selectElements(classElement, "mixin");
      this.mixinMap = new HashMap<String, Boolean>();
      for (Element mixinElement : mixinElements)
      {
          String mixinName = mixinElement.getAttributeValue("name");
          String reqString = mixinElement.getAttributeValue("required");
          if (reqString == null || reqString.length() == 0) reqString = "false";
          this.mixinMap.put (mixinName, new Boolean (reqString));
          List<Element> propElements = JDOMUtil.selectElements(mixinElement, "property");
          if (propElements != null && propElements.size() > 0)
          {
              if (this.perMixinPropDefs == null)
              {
                  this.perMixinPropDefs = new HashMap<String, Map<String, Element>>();
              }
              Map<String, Element> propPropDefsMap = new HashMap<String, Element>();
              for (Element propElement : propElements)
              {
                  propPropDefsMap.put (propElement.getAttributeValue("name"), propElement);
              }
              this.perMixinPropDefs.put(mixinName, propPropDefsMap);
            }
      }
      // let's make sure any classtype mixins are being correctly used and declared 
      // from the class definition itself
      if (this.perClassTypeMixins != null)
      {
          // Every classType mixin must also be declared at class level, and a mixin the class
          // marks as required must also be required in each classType that lists it; otherwise
          // construction fails.
          for (String nextClassType : this.perClassTypeMixins.keySet())
          {
              Map<String, Boolean> thisTypeMixins = this.perClassTypeMixins.get(nextClassType);
              // A classType that declared no mixins has a null map value and has nothing to check.
              if (thisTypeMixins == null) continue;
              for (String nextMixinName : thisTypeMixins.keySet())
              {
                  if (!this.mixinMap.containsKey(nextMixinName))
                  {
                      throw new IllegalArgumentException(
                              "Class " + this.name + ", classType " + nextClassType +
                              " has mixin not in class mixins: " + nextMixinName);
                  }
                  if (isRequiredMixin(nextMixinName))
                  {
                      // Here perClassTypeMixins and the classType name are both non-null, so this
                      // reads the classType's own flag and does not fall back to the class-wide
                      // setting.
                      if (!isRequiredMixin(nextClassType, nextMixinName))
                      {
                          throw new IllegalArgumentException(
                                  "Class " + this.name + ", classType " + nextClassType + ", mixin " + nextMixinName +
                                  " is required in class but not in classType");
                      }
                  }
              }
          }
      }
   }
   
   /**
    * Get the name of the class.
    * @return The name of the class.
    * @throws KVException when class name is not retrievable.
    */
   public String getName() throws KVException
   {
      return this.name;
   }
   
   /**
    * Get the id number assigned to the class.
    * @return The Kolvir class ID or -1 if none has been set.
    * @throws KVException when the class ID is not retrievable.
    */
   public long getClassID() throws KVException
   {
      return this.classID;
   }
 
   /**
    * Get a list of names of mixins of a class.
    * This will be an empty list if there are no mixins
    * for the class.
    * @return List of mixin names.
    * @throws KVException when mixin names are not retrievable.
    */
   public List<String> getMixinNames() throws KVException
   {
      return (this.mixinMap == null) ? new ArrayList<String>() : new ArrayList<String>(this.mixinMap.keySet());
   }

   /**
    * Get a list of names of classtypes for a class.
    * This will be an empty list if the class has no classtypes.
    * @return List of class type names.
    * @throws KVException when class type names are not retrievable.
    */
   public List<String> getClassTypes() throws KVException
   {
      return (this.perClassTypeMixins == null) ? new ArrayList<String>() : new ArrayList<String>(this.perClassTypeMixins.keySet());
   }

   /**
    * Return whether a mixin is required for a given class.
    * @param mixinName The name of the mixin to check.
    * @return True if the mixin is required.
    * @throws KVException if the required status of the mixin is not available.
    */
   public boolean isRequiredMixin(String mixinName) throws KVException
   {
      Boolean val = this.mixinMap.get(mixinName);
      return (val == null) ? false : val.booleanValue();
   }

   /**
    * Return whether a mixin is required for a given classtype rather than the class as a whole.
    * Falls back to the class-wide setting when there are no classtypes or no classtype is given.
    * @param classType The name of the classtype to check for the mixin.
    * @param mixinName The name of the mixin to check.
    * @return True if the mixin is required for the classtype.
    * @throws KVException if the required status of the mixin is not available.
    */
   public boolean isRequiredMixin(String classType, String mixinName) throws KVException
   {
       if ((this.perClassTypeMixins == null) || (classType == null))
       {
           return isRequiredMixin(mixinName);
       }
       Map<String, Boolean> mixinsForThisClassType = this.perClassTypeMixins.get(classType);
       // A classType this class does not define counts as requiring no mixins, even when the class
       // itself requires them.
       if (mixinsForThisClassType == null) return false;
       return (mixinsForThisClassType.get(mixinName) == null) ? false : mixinsForThisClassType.get(mixinName).booleanValue();
   }

  /**
    * Get a list of names of mixins of a class declared by a classtype.
    * This will be an empty list if there are no mixins
    * for the classtype.
    * @param classType The name of the classtype to check for the mixin.
    * @return List of mixin names.
    * @throws KVException when mixin names are not retrievable.
    */
   public List<String> getMixinNamesForClassType(String classType) throws KVException
   {
       if ((this.perClassTypeMixins == null) || (classType == null))
       {
           return new ArrayList<String>();
       }
       Map<String, Boolean> mixinsForThisClassType = this.perClassTypeMixins.get(classType);
       return (mixinsForThisClassType == null) ? new ArrayList<String>() : new ArrayList<String>(mixinsForThisClassType.keySet());
   }

   /**
    * Get the JDOM Elements corresponding to the propdefs for the mixin.
    * This will be a map of <code>property</code> elements keyed by name,
    * each of which corresponds to a KVPropDef.
    * @param mixinName Name of mixin for which properties are retrieved.
    * @return A Map of JDOM Elements defining the properties of the mixin, or null if there are none.
    */
   public Map<String, Element> getClassMixinPropDefs(String mixinName)
   {
       if (this.perMixinPropDefs == null) return null;
       return (this.perMixinPropDefs.get(mixinName));
   }

   /**
    * Get the JDOM Elements corresponding to the propdefs for the classtype's mixins.
    * The map is keyed by mixin name; each value maps property names
    * to <code>property</code> elements.
    * @param classDef Name of classtype whose properties are retrieved.
    * @return A Map of JDOM Elements defining the properties of the classtype's mixins, or null if there are none.
    */
   public Map<String, Map<String, Element>> getClassTypeMixinPropDefs(String classDef)
   {
       if (this.perClassTypeMixinPropDefs == null) return null;
       return (this.perClassTypeMixinPropDefs.get(classDef));
   }

   /**
    * Return whether an object instance having the class is acl-bearing.
    * Default is false.
    * @return True if class is ACL-bearing.
    * @throws KVException if ACL-bearing status is not available.
    */
   public boolean isACLBearing() throws KVException
   {
      return this.aclBearing;
   }

   /**
    * Return whether an object instance having the class is subject to ACLs.
    * This is set when the class is ACL-bearing or has an ACL-conferring property.
    * Default is false.
    * @return True if object instances of this class are subject to ACLs.
    * @throws KVException if subject-to-ACL status is not available.
    */
   public boolean isSubjectToACL() throws KVException
   {
      return this.subjectToACL;
   }

   /**
    * Return whether the class is permanent, i.e. cannot be modified or removed from an existing schema.
    * Default is false.
    * @return True if class is permanent.
    * @throws KVException if permanence status is not available.
    */
   public boolean isSchemaPermanent() throws KVException
   {
      return this.schemaPermanent;
   }

   /**
    * Return whether the delete operation on an instance is eligible for direct expunge.
    * Default is false.
    * @return True if class delete operation is eligible for direct expunge.
    * @throws KVException if delete operation status is not available.
    */
   public boolean isDirectExpungeEligible() throws KVException
   {
      return this.directExpungeEligible;
   }

   /**
    * Return the Kolvir system action for the Kolvir core to check before deleting an instance.
    * Default is the deleteObject action.
    * @return The delete restriction currently in effect.
    * @throws KVException when the delete restriction is not known.
    */
   public String getDeleteRestriction() throws KVException
   {
      return this.deleteRestriction;
   }

   /**
    * Return the Kolvir system action for the Kolvir core to check before reading an instance.
    * Default is the readProperties action.
    * @return The read restriction currently in effect.
    * @throws KVException when the read restriction is not known.
    */
   public String getReadRestriction() throws KVException
   {
      return this.readRestriction;
   }

   /**
    * Turning ACL bearing off leaves subjectToACL as it was, since a property may still confer
    * ACLs.
    */
   public void setIsACLBearing(boolean toThis)
   {
      this.aclBearing = toThis;
      if (toThis)
      {
		  // an ACL-bearing class is always subject to ACLs
		  setIsSubjectToACL(true);
      }
   }

   public void setIsSubjectToACL(boolean toThis)
   {
      this.subjectToACL = toThis;
   }

   public void setClassID(int id)
   {
      this.classID = id;
   }

   /**
    * Get a list of names of all property definitions
    * for the class.  This list will correspond directly to
    * the number of propdefs in the KVPropDescSet.
    * @return List of property names.
    * @throws KVException when property names are not available.
    */
   @Override
   public List<String> getPropNames() throws KVException
   {
      return (this.propDescMap == null) ? new ArrayList<String>() : new ArrayList<String>(this.propDescMap.keySet());
   }

   /**
    * Get the Map of all property descriptors for the class.
    * The map key is the property name.
    * @return A Map whose key is property name and value is KVPropDesc.
    * @throws KVException when property description Map is not available.
    */
   @Override
   public Map<String, KVPropDesc> getPropDescs() throws KVException
   {
      // The live internal map is returned, so a caller's changes to it change this class.
      return (this.propDescMap == null) ? new HashMap<String, KVPropDesc>() : this.propDescMap;
   }

   /**
    * Get an individual property descriptor by name.
    * @param propName A propname from the list obtained from
    * <code>getPropNames()</code>.
    * @return KVPropDesc for the named property.
    * @throws KVException when a property description is not available.
    */
   @Override
   public KVPropDesc getPropDesc(String propName) throws KVException
   {
      return this.propDescMap.get(propName);
   }

// object-based methods ///////

   @Override
   public String toString()
   {
      return this.name;
   }

   /**
    * Equality and hashing use only the name, so two classes with the same name but different
    * definitions are equal; a null name throws here.
    */
   @Override
   public int hashCode()
   {
      int hashValue = this.name.hashCode();
      return hashValue;
   }

   @Override
   public boolean equals(Object o)
   {
      if (o instanceof KVClass) return this.name.equals(((KVClass)o).name);
      return false;
   }
}

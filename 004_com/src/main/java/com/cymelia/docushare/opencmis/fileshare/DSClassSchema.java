/*
 * Holds the schema of one repository class: its name, base and original class names, label,
 * language, flags for containable, instantiable and URL classes, the property schemas keyed by
 * property name, and the class names allowed as children. A schema is built through create and
 * then filled by the setters, addPropSchema and addLegalChild. The getters return the live
 * collections rather than copies, so a caller that changes the returned list or key set changes
 * the schema itself.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DSClassSchema
{
   private static final Logger log = LoggerFactory.getLogger(DSClassSchema.class);

   // class name
   private DSClassName _className;
   /**
    * Equal to _className when the class is its own base, which is the case isBaseClass tests for.
    */
   private DSClassName _baseClassName;
   private String _classLabel;
   private boolean _classIsContainable;
   private boolean _classIsInstantiable;
   private boolean _classIsURL = false;
   private DSClassName _originalClassName;

   // property schemas for this class, keyed by property name
   private HashMap<DSPropertyName,DSPropSchema> _propSchemaMap;

   // child class names for this class
   private ArrayList<DSClassName> _legalChildren;

   // schema is associated with a repository model 
   private RepositoryModel _repositoryModel;

   private String _language;


   /**
    * Private so that instances come only from create, which rejects a null class name; the
    * property map and child list start empty.
    */
   private DSClassSchema(DSClassName className, RepositoryModel repositoryModel)
   {
      _className = className;
      _propSchemaMap = new HashMap<DSPropertyName,DSPropSchema>();
      _legalChildren = new ArrayList<DSClassName>();
      _repositoryModel = repositoryModel;
   }


   /**
    * Returns null instead of throwing when className is null, so callers must check the result;
    * repositoryModel is not checked and may be null.
    */
   public static DSClassSchema create(DSClassName className, RepositoryModel repositoryModel)
   {
      if (className == null)
         return null;

      return new DSClassSchema(className, repositoryModel);
   }

   /**
    * The list is not checked first, so the same name can be added more than once; getLegalChildren
    * returns names in the order they were added.
    */
   public void addLegalChild(DSClassName className)
   {
      _legalChildren.add(className);
   }

   public void addPropSchema(DSPropSchema propSchema)
   {
      // a schema with the same property name replaces the previous one
      _propSchemaMap.put(propSchema.getPropertyName(), propSchema);
   }

   public void discardAllLegalChildren()
   {
      _legalChildren.clear();
   }

   public DSClassName getBaseClassName()
   {
      return _baseClassName;
   }

   public DSClassName getClassName()
   {
      return _className;
   }

   public String getLanguage()
   {
      return _language;
   }
 
   /**
    * Returns the backing list itself, so edits made by the caller change this schema.
    */
   public List<DSClassName> getLegalChildren()
   {
      return _legalChildren;
   }

   /**
    * Returns null when no schema was added for propName.
    */
   public DSPropSchema getPropSchema(DSPropertyName propName)
   {
      DSPropSchema pSchema = _propSchemaMap.get(propName);
      return pSchema;
   }

   public String getLabel()
   {
      return _classLabel;
   }

   public DSClassName getOriginalClassName()
   {
      return _originalClassName;
   }

   /**
    * The key set is a live view of the map: later addPropSchema calls show up in it, and removing
    * a name from it drops that property schema.
    */
   public Set<DSPropertyName> getPropNames()
   {
      return _propSchemaMap.keySet();
   }

   public RepositoryModel getRepositoryModel()
   {
      return _repositoryModel;
   }

   /**
    * True only when the base name was set to a value equal to this class name; before
    * setBaseClassName is called the base is null and the result is false.
    */
   public boolean isBaseClass()
   {
      return _className.equals(_baseClassName);
   }

   public boolean isContainable()
   {
      return _classIsContainable;
   }

   public boolean isInstantiable()
   {
      return _classIsInstantiable;
   }

   public boolean isURLClass()
   {
      return _classIsURL;
   }

   public void setBaseClassName(DSClassName baseClassName)
   {
      _baseClassName = baseClassName;
   }

   public void setIsContainable(boolean isContainable)
   {
      _classIsContainable = isContainable;
   }

   public void setIsInstantiable(boolean isInstantiable)
   {
      _classIsInstantiable = isInstantiable;
   }

   public void setIsURLClass(boolean isURLClass)
   {
      _classIsURL = isURLClass;
   }

   public void setLabel(String classLabel)
   {
      _classLabel = classLabel;
   }

   public void setLanguage(String language)
   {
      _language = language;
   }

   public void setOriginalClassName(DSClassName originalClassName)
   {
      _originalClassName = originalClassName;
   }

}

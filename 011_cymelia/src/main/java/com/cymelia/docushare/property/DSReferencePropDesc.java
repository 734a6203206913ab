/*
 * Describes a property whose value is a single DSHandle, limited to a list of allowed class names
 * and carrying a list of roles. The constructors forward the shared flags to DSPropDesc, reject
 * multi-valued setups and turn null lists into empty ones. isValidValue checks a candidate value
 * against those lists, and equals adds both lists to the base comparison.
 */
package com.cymelia.docushare.property;

import com.cymelia.docushare.DSHandle;

import java.util.Arrays;

/**
 * This class represents the definition of a reference property, whose
 * value is a DSHandle.<p>
 * It extends an abstract base class called DSPropDesc.
*/
public final class DSReferencePropDesc extends DSPropDesc
{
  /**
   * An empty list here means no handle passes isValidValue.
   */
  private String[] legalBaseClassNames = {};
  /**
   * Compared in equals but not consulted by isValidValue.
   */
  private DSHandle[] legalRoles = {};

  public DSReferencePropDesc(String newName,
                             String newClassName,
                             boolean newIsSystem,
                             boolean newIsReadOnly,
                             boolean newIsMultiValued,
                             boolean newIsRequired,
                             boolean newIsSearchable,
                             boolean isBasicIdentifier,
                             boolean isVisible,
                             boolean newIsExternal,
                             boolean newIsExternalReadonly,
                             String[] newLegalBaseClassNames,
                             DSHandle[] newLegalRoles,
                             DSHandle defaultValue,
                             boolean copyOnChangeClass,
                             boolean newUseDefinedOrder)
  {
    // Delegates with database index, sortable and special setter all forced to false; isVisible
    // and copyOnChangeClass are not passed on.
    this(newName,
         newClassName,
         newIsSystem,
         newIsReadOnly,
         newIsMultiValued,
         newIsRequired,
         newIsSearchable,
         false,                    // wantDbIndex
         false,                    // sortable
         isBasicIdentifier,
         newIsExternal,
         newIsExternalReadonly,
         false,
         newLegalBaseClassNames,
         newLegalRoles,
         defaultValue,
         newUseDefinedOrder);
  }
  
  public DSReferencePropDesc(String newName,
                             String newClassName,
                             boolean newIsSystem,
                             boolean newIsReadOnly,
                             boolean newIsMultiValued,
                             boolean newIsRequired,
                             boolean newIsSearchable,
                             boolean newWantDbIndex,
                             boolean newIsSortable,
                             boolean isBasicIdentifier,
                             boolean newIsExternal,
                             boolean newIsExternalReadonly,
                             boolean newHasSpecialSetter,
                             String[] newLegalBaseClassNames,
                             DSHandle[] newLegalRoles,
                             DSHandle defaultValue,
                             boolean newUseDefinedOrder)
  {
    // Multi-valued is always sent to the base as false, so isMultiValued stays false for this
    // class.
    super(24,
          newName,
          newClassName,
          newIsSystem,
          newIsReadOnly,
          false,                  // no reference props are multi-valued
          newIsRequired,
          newIsSearchable,
          newWantDbIndex,
          newIsSortable,
          isBasicIdentifier,
          newIsExternal,
          newIsExternalReadonly,
          newHasSpecialSetter,
          null,
          newUseDefinedOrder);
    // Runs after the base constructor, so asking for a multi-valued reference property fails with
    // an exception instead of being quietly downgraded.
    if (newIsMultiValued) {
      throw new IllegalArgumentException("Reference properties cannot be Multi-valued ");
    }
    legalBaseClassNames = newLegalBaseClassNames;
    legalRoles = newLegalRoles;
    // Replacing null with an empty array lets isValidValue and Arrays.equals loop without null
    // checks.
    if (legalBaseClassNames == null) {
      legalBaseClassNames = new String[0];
    }
    if (legalRoles == null) {
      legalRoles = new DSHandle[0];
    }
    // A null default is skipped, so the base default stays as it was.
    if (defaultValue != null) {
      setDefaultValue(defaultValue);
    }
  }
  
  /**
   * Get the array of legal referenced base class names.
   */
  public String[] getLegalReferencedClassNames()
  {
    // Hands back the field itself, not a copy.
    return legalBaseClassNames;
  }
  
  /**
   * Get the array of legal roles.
   */
  public DSHandle[] getLegalRoles()
  {
    return legalRoles;
  }
  
  public boolean isValidValue(Object obj)
  {
    // A null value is valid only when the property is optional.
    if (obj == null) { 
      if (isRequired()) {
        return false;
      } else {
        return true;
      }
    }

    if (isMultiValued()) { 
      return false;
    }

    if (obj instanceof DSHandle) { 
      DSHandle theValue = (DSHandle)obj;
      // Matches on exact class name equality; for example, with legal names {"Document"}, a handle
      // whose class name is "Collection" fails even if related.
      for (String nextLegalClassName : legalBaseClassNames) {
        if (theValue.getClassName().equals(nextLegalClassName)) {
          return true;
        }
      }
    } 
    
    // unknown type 
    return false;
  } 

  /**
   * Defaults follow the same rules as ordinary values, so a null default is accepted for a
   * property that is not required.
   */
  public boolean isValidDefaultValue(Object value) {
    return isValidValue(value);
  }

  public boolean equals(Object o) {
    if (super.equals(o)) { 
      if (o instanceof DSReferencePropDesc) { 
        DSReferencePropDesc d = (DSReferencePropDesc)o;

        // Arrays.equals compares element by element in order, so the same names listed in a
        // different order make two descriptors unequal.
        if (Arrays.equals(d.getLegalReferencedClassNames(), legalBaseClassNames) &&
            Arrays.equals(d.getLegalRoles(), legalRoles)
            ) { 
          return  true;
        }

        return false;
      }
    }
    return false;
  }
}

/*
 * Collects class names into a set, so adding the same name twice keeps one copy.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashSet;
import java.util.Set;

public class DSClassScope
{
   private HashSet<DSClassName> _classNames;
   
   public DSClassScope()
   {
      _classNames = new HashSet<DSClassName>();
   }
   
   public DSClassScope(DSClassName[] classes)
   {
      _classNames = new HashSet<DSClassName>();
      // A null array throws NullPointerException here; null entries are added as they are.
      for (int i = 0; i < classes.length; i++) {
         _classNames.add(classes[i]);
      }
   }

   public void add(ObjectTypeId objectTypeId)
   {
      // Type ids that map to no class name are skipped, so size can stay the same after add.
      DSClassName className = objectTypeId.getDSClassName();
      if (className != null)
         _classNames.add(className);
   }

   public Set<DSClassName> getClassNames()
   {
      // Returns the live set, not a copy.
      return _classNames;
   }

   public int size()
   {
      return (_classNames == null) ? 0 : _classNames.size();
   }

   public String toString()
   {
      return "File;URL;Collection;Workspace";
   }
}

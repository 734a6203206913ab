/*
 * Extends the hash-set result iterator with the parameters of a query over one class's instances:
 * class name, selection list, permission mask, an optional property name and value filter, a
 * highest handle, the class's next ID and a chunk size. All fields are public and mutable, so
 * callers read and change them directly.
 */
package com.cymelia.docushare.db;

import com.cymelia.docushare.DSSelectSet;

import java.io.Serializable;

public class DbInstancesIterator extends DbResultIterator implements Serializable
{
   static final long serialVersionUID = 7773663260165724571L;
   public long highestHandle;
   public String classname;
   public DSSelectSet selectList;
   public int permissions;
   public String filterPropname;
   public Object filterValue;
   public long classNextID;
   public int instancesChunkSize;
   
   /**
    * Stores every argument unchanged with no checks; a null filterPropname or filterValue is kept
    * as null.
    */
   public DbInstancesIterator(String classname,DSSelectSet selectList,int permissions,long highestHandle,String filterPropname,Object filterValue,long classNextID,int instancesChunkSize)
   {
       this.highestHandle = 0L;
       this.classname = null;
       this.selectList = null;
       this.permissions = 0;
       this.filterPropname = null;
       this.filterValue = null;
       this.classNextID = 0L;
       this.instancesChunkSize = 0;
       this.classname = classname;
       this.selectList = selectList;
       this.permissions = permissions;
       this.highestHandle = highestHandle;
       this.filterPropname = filterPropname;
       this.filterValue = filterValue;
       this.classNextID = classNextID;
       this.instancesChunkSize = instancesChunkSize;
   }
}

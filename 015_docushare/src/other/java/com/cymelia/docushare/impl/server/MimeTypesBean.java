package com.cymelia.docushare.impl.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * MimeTypesBean is the manager bean for managing mimetype objects, allowing
 * mimetypes to be added, removed, and edited.  It also will manage an
 * extension map which will be used to quickly look up extensions and get the
 * corresponding mimetype.
 */
public class MimeTypesBean implements DynamicConfigBean, Serializable {

    // Map/Extension maps
    private HashMap mMap        = null;
    private HashMap mExtMap     = null;
    private MimeType[] mMimeTypes = null;

    /**
     * Create and add MimeType objects.
     */
    public MimeTypesBean(MimeType[] mimeTypes) {
        // A null array leaves both maps empty; a later type with the same name replaces an earlier
        // one in mMap, and a later claim on an extension wins in mExtMap.
        mMimeTypes = mimeTypes;
        mMap = new HashMap();
        mExtMap = new HashMap();

        if(mimeTypes != null) {
            for (int x=0; x < mMimeTypes.length; x++) {
                mMap.put(mMimeTypes[x].getType(), mMimeTypes[x]);
    
                // Adds extensions
                addExtensions(mMimeTypes[x]);
            }
        }
    }

    /*
     * Adds mime type extension mappings
     */
    private void addExtensions(MimeType mimeType) {
        String ext[] = mimeType.getExtensions();
        if(ext != null) {
            for (int i=0; i < ext.length; i++) {
                // Each extension maps to a type name, not the MimeType, and a repeated extension
                // points at the last type added.
                mExtMap.put(ext[i], mimeType.getType());
            }
        }
    }

    /*
     * Removes mime type extension mappings
     */
    private void removeExtensions(MimeType mimeType) {
        String ext[] = mimeType.getExtensions();
        if(ext != null) {
            for (int i=0; i < ext.length; i++) {
                // Extensions are removed by key alone, so one claimed by another type is dropped
                // from the map too.
                mExtMap.remove(ext[i]);
            }
        }
    }
    
    /**
     * Add a mimetype object.
     */
    public boolean addMimeType(MimeType mimeType) {

        // A type name already present is rejected and nothing changes, including the extension
        // map.
        if (mMap.containsKey(mimeType.getType())) {
            return false;
        }
    
        mMap.put(mimeType.getType(), mimeType);
    
        // Adds extensions
        addExtensions(mimeType);

        return true;
    }

    /**
     * Remove an existing mimetype object.
     */
    public boolean removeMimeType(MimeType mimeType) {
        boolean found = mMap.containsKey(mimeType.getType());
    
        if(found) {
            mMap.remove(mimeType.getType());
            removeExtensions(mimeType);
        }
    
        return found;
    }

    /**
     * Edit an existing mimetype object.
     */
    public boolean editMimeType(MimeType mimeType) {
        if(!mMap.containsKey(mimeType.getType())) {
            return false;
        }

        // The old extensions are removed before the new ones are added, so extensions kept across
        // the edit stay mapped.
        MimeType oldMimeType = (MimeType)mMap.get(mimeType.getType());
        mMap.put(mimeType.getType(), mimeType);
        removeExtensions(oldMimeType);
        addExtensions(mimeType);
        return true;
    }

    /**
     * Returns a map of extension/mimetype map objects.
     */
    public HashMap getExtensionMap() {
        return mExtMap;
    }

    /**
     * Returns a MimeType object matching the given mime type
     */
    public MimeType getMimeType (String type){
       return (MimeType)mMap.get(type);
    }
    /**
     * Get array of all mime types.
     */
    public MimeType[] getMimeTypes() {
        // Order follows the HashMap, not the construction array.
        return (MimeType[])mMap.values().toArray(new MimeType[mMap.size()]);
    }

    /**
     * DynamicConfigBean interface methods
     * Lists system types first, then custom types, each ordered by type.
     */
    public Attribute[] getAttributes() {

        
      Iterator iter = mMap.keySet().iterator();
      ArrayList list = new ArrayList();

      // collect the mime type names
      while(iter.hasNext()) {
        list.add(iter.next());
      }
      // Names are sorted first so that both the system and the custom groups come out in name
      // order.
      Collections.sort(list);
      ArrayList finalList = new ArrayList();
      ArrayList customList=new ArrayList();


      // split into system and custom types
      for(int x = 0; x < list.size(); x++) {
        String key  = (String)list.get(x);
        MimeType mime = (MimeType)mMap.get(key);
        if (mime.isSystem()) {
          finalList.add(new Attribute(key , mime));
        }
        else {
          customList.add(new Attribute(key ,mime));
          
        }
      }  

      // Custom types are appended after all system types.
      for( int x = 0 ; x < customList.size(); x++) {
        finalList.add(customList.get(x));
      }

      Attribute[] attributes = (Attribute[])finalList.toArray(new Attribute[finalList.size()]);
      return attributes;
    }
}

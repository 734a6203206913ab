/*
 * Maps each class name to its class schema and carries an optional schema version. Adding a schema
 * whose name is already present replaces the old one. Iteration uses an inner iterator that walks
 * the map's keys and looks up each schema, in the map's unspecified key order.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.HashMap;
import java.util.Iterator;

/** Holds class schemas keyed by class name. */
public class DSSchema implements Iterable<DSClassSchema>
{
    private HashMap<DSClassName, DSClassSchema> _classSchemas;
    
    /**
     * Stays null until setVersion is called.
     */
    private Long _version = null;

    public DSSchema()
    {
        _classSchemas = new HashMap<DSClassName, DSClassSchema>();
    }

    /**
     * Receives an iterator for this DSSchema.
     * Supports using this class in a "for (foo : dsschema)" statement
     */
    public Iterator<DSClassSchema> iterator() 
    {
        return   new DSClassSchemaIterator(_classSchemas) ;
    }

    public void addClassSchema(DSClassSchema classSchema)
    {
        _classSchemas.put(classSchema.getClassName(), classSchema);
    }

    public DSClassSchema getClassSchema(DSClassName className)
    {
        return _classSchemas.get(className);
    }

    public Long getVersion()
    {
        return _version;
    }

    public void setVersion(long version)
    {
        // Boxing the primitive is what allows the version to be null before any call.
        _version = new Long(version);
    }
    
    /**
     * Backed by the live map, so adding a schema while iterating makes the key iterator fail.
     * remove() is not supported.
     */
    public class  DSClassSchemaIterator implements Iterator<DSClassSchema>
    {
        private    Iterator<DSClassName>     _iter = null ;
        private    HashMap<DSClassName, DSClassSchema>   _map = null ;
        
        public DSClassSchemaIterator( HashMap<DSClassName, DSClassSchema> map )
        {
            if ( map == null )
            {
                throw new IllegalArgumentException();
            }
            
            _map = map ;
            _iter = _map.keySet().iterator() ;
        }
        
        public boolean hasNext()
        {
            return _iter.hasNext() ;
        }
        
        public DSClassSchema next()
        {
            DSClassName    key = _iter.next() ;
            return _map.get(key) ;
        }
        
        public void remove()
        {
            throw new UnsupportedOperationException() ;
        }
    }
}

/*
 * Read-only lookup of property descriptors by name, as a list of names or as the full map.
 */
package com.cymelia.elf.kolvir.property;

import com.cymelia.elf.kolvir.KVException;

import java.util.List;
import java.util.Map;

public interface KVPropDescSet 
{
    public List<String> getPropNames() throws KVException;
    public Map<String,KVPropDesc> getPropDescs() throws KVException;
    public KVPropDesc getPropDesc( String name ) throws KVException;
}

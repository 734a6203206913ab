/*
 * Holds an object identifier, accepted only if a hyphen follows at least one character.
 */
package com.cymelia.elf.kolvir;

import java.io.Serializable;

/**
 * Object handle.
 */
public class KVHandle implements Serializable {

  final private String handle;
  public KVHandle(String id) throws KVException {
    // indexOf gives -1 without a hyphen, 0 for a leading one; "Foo-123" gives 3.
    if ( id.indexOf("-") < 1 ) {
      throw new KVException( KVException.ILLEGAL_VALUE, "expected format Foo-123 but got this: "+id);
    }
    handle = id;
  }
}

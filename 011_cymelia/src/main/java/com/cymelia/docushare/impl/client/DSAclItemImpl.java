package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAclItem;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.ArrayList;

/**
 * ACL entries for one handle, kept as a list of DSAclEntry objects.
 */
public class DSAclItemImpl implements DSAclItem 
{
  private DSHandle handle;
  private ArrayList entries;
  private DSSessionImpl session;

  public DSAclItemImpl( DSSessionImpl session,
                        DSHandle handle,
                        ArrayList entries 
  ) 
  {
      this.session = session;
      this.handle = handle;
      this.entries = entries;
  }


  /**
   * Return the handle associated with this item.
   * @return The handle.
   */
  public DSHandle getHandle() throws DSException
  {
    return handle;
  }

  /**
   * Return the ACL for the handle associated with this item.
   * @return An array of ACL_entries.
   */
  public DSAclEntry[] getAclEntries()  throws DSException
  {
    // Returns an empty array for a null or empty list, never null.
    if ((entries == null) || (entries.size() == 0))
      return new DSAclEntry[0];

    DSAclEntry aclarray[] = new DSAclEntry[entries.size()];
    for (int j = 0; j < (entries.size()); j++) 
    {
        aclarray[j] = (DSAclEntry) (entries.get(j));
    }   

    return aclarray;
  }
}

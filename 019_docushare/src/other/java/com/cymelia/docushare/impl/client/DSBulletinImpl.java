package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.object.DSBulletin;

import java.rmi.RemoteException;

/**
 * Represents a Bulletin object in a DocuShare Server.
 */
public class DSBulletinImpl extends DSObjectImpl implements DSBulletin {

  public DSBulletinImpl(DSSessionImpl session, DSHandle handle) throws DSException {
    super(session, handle);
  }

  public DSBulletinImpl(DSSessionImpl session, DbResultItem dbobj) throws DSException {
    super(session, dbobj);
  }

  /**
   * Returns the number of bulletin boards in which this bulletin is discovered.
   */
  public int getBulletinBoardCount() throws DSException, DSAuthorizationException {

    // Both the class lookup and the source query run inside this try, so a RemoteException from
    // either becomes DSException 28.
    try {
      //get the container link types
      String[] linkTypes =
          session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();

      //get sources
      DbResultIterator it =
          session.getbsession().getSources(linkTypes, handle, true, DSSelectSet.NO_PROPERTIES);

      //pull BB collections out of the list
      int retcnt = 0;
      // A null iterator is treated as having no sources, giving a count of 0.
      if (null != it) {
        while (it.hasNext()) {
          DbResultItem curitem = (DbResultItem) (it.next());
          // Sources are matched on the exact class name "BulletinBoard", so a class with any other
          // name is not counted.
          if (curitem.getHandle().getClassName().equals("BulletinBoard")) {
            retcnt++;
          }
        }
      }
      return retcnt;
    }
    catch (RemoteException e) {
      throw new DSException(28, e);
    }

  }

  /**
   * Returns an DSObjectIterator of DSBulletinBoard objects that contain this bulletin
   */
  @Override
  public DSObjectIterator getBulletinBoards(DSSelectSet selectList) throws DSException,
      DSAuthorizationException {

    try {

      //get the container link types
      String[] linkTypes =
          session.server.getDSClass(handle.getClassName()).getContainerDestinationFor();

      //get sources
      DbResultIterator it =
          session.getbsession().getSources(linkTypes, handle, true, DSSelectSet.NO_PROPERTIES);

      //pull BB collections out of the list
      DbResultIterator retVal = new DbResultIterator();
      // A null iterator yields an empty iterator rather than null.
      if (null != it) {
        while (it.hasNext()) {
          DbResultItem curitem = (DbResultItem) (it.next());
          if (curitem.getHandle().getClassName().equals("BulletinBoard")) {
            // The filter matches getBulletinBoardCount, so the count equals the length of this
            // iterator for the same data.
            retVal.add(curitem);
          }
        }
      }
      return new DSObjectIteratorImpl(session, retVal);

    }
    catch (RemoteException e) {
      throw new DSException(28, e);
    }

  }

}

/*
 * Models a bulletin that can count and list the DSBulletinBoard objects holding it; posting and
 * removal are declared on DSBulletinBoard, not here.
 */
package com.cymelia.docushare.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

public interface DSBulletin extends DSObject {

    public static final String classname = "Bulletin";

    public int getBulletinBoardCount ( )
                        throws DSException,
                        DSAuthorizationException;

    public DSObjectIterator getBulletinBoards ( DSSelectSet ss )
                        throws DSException,
                        DSAuthorizationException;

}

package com.cymelia.docushare.jdbcx.db2;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataReader;
import com.cymelia.docushare.jdbc.db2.drda.DRDAByteOrderedDataWriter;
import com.cymelia.docushare.jdbc.db2.drda.DRDASyncRequest;
import com.cymelia.docushare.jdbc.db2base.BaseConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;
import com.cymelia.docushare.jdbcx.db2base.BaseImplXAResource;

import java.sql.SQLException;
import java.util.Arrays;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * DB2's implementation of a javax.transaction.xa.XAResource.
 */
public class DB2ImplXAResource extends BaseImplXAResource
{
    private static String footprint = "$Revision:   3.15.2.0  $";

    //---------------------------------------------------------------------
    //        M e m b e r   V a r i a b l e s
    //---------------------------------------------------------------------

    /** The originatingConnection of type BaseConnection */
    BaseConnection        connection;
    /** The implConn of type DB2ImplConnection */
    DB2ImplConnection             implConn;

    //
    // State attributes:
    //
    int timeout; 

    private UtilVectorUnsynced suspendedXids;


    /** The request used to communicate with the database */
    DRDASyncRequest       request;

    /** The reader used to communicate with the database */
    public DRDAByteOrderedDataReader        reader;

    /** The writer used to communicate with the database */
    public DRDAByteOrderedDataWriter        writer;

    /** The warnings class for this database */
    private BaseWarnings  warnings;

    //---------------------------------------------------------------------
    //            M e t h o d s
    //---------------------------------------------------------------------

    /**
     * Construct an DB2ImplXAResource for a DB2ImplConnection object.
     *
     * @param connection The connection that caused this to be created.
     *
     */
    public DB2ImplXAResource (BaseConnection connection)
    {
        this.connection = connection;
        // The connection's implConnection must be a DB2ImplConnection, or this cast throws
        // ClassCastException.
        this.implConn = (DB2ImplConnection)connection.implConnection;
        suspendedXids = new UtilVectorUnsynced();
        // This resource gets its own reader but shares the connection's writer and warnings. All
        // XA calls therefore lock the connection.
        reader = implConn.comm.createReader();
        // XA replies are read big-endian whatever the reader's default is.
        reader.interpretAsBigEndian = true;
        writer = implConn.dataWriter;
        warnings = implConn.warnings;
        request = new DRDASyncRequest (implConn,
                implConn.comm,
                reader,
                writer);
    }

    /**
    * Does nothing.
    */
    protected void open () throws SQLException 
    {
    }

    /**
     * Start work on behalf of a transaction branch specified in xid.
     * If TMRESUME is specified, the xid is no longer treated as suspended.
     *
     * @param xid A global transaction identifier to be associated with
     *            the resource.
     * @param flags One of TMNOFLAGS, TMJOIN, or TMRESUME.
     *
     * @exception XAException An error has occurred.
     */
    protected void start (Xid xid, int flags) throws XAException
    {
	// The request, writer and suspendedXids are shared with the connection. Every method that
	// sends a request holds this lock so that frames from different threads are not interleaved.
	synchronized( connection )
	{
        try
        {
            if ( flags == XAResource.TMRESUME )
            {
                for ( int i=0; i < suspendedXids.size(); i++)
                {
                    if ( sameXid( (Xid) suspendedXids.elementAt( i ), xid ) )
                    {
                        suspendedXids.remove( i );
                    }
                }
            }
            // This is cleared before the request is sent, so it stays false even if the start then
            // fails.
            implConn.inLocalTransaction = false;
            // The Xid is wrapped in a DB2Xid so that its 12-byte header form can be written by the
            // request.
            request.start (new DB2Xid (xid), flags);
            request.submitRequest ();
            request.processReply (warnings);
            checkXAStatus ();
        }
        catch (SQLException se)
        {
            // Only the message from exception 7100 is kept. The SQLException and its error code
            // are dropped, so the XAException has no XA error code.
            throw new XAException (implConn.exceptions.getException (7100).getMessage ());
        }
		}
    }

    /**
     * Inform the resource manager to roll back work done on behalf
     * of xid.
     *
     * @param xid              A global transaction identifier.
     *
     * @exception XAException An error has occurred.
     */
    protected void rollback (Xid xid) throws XAException
    {
	synchronized( connection )
	{
        try
        {
            request.rollBack (new DB2Xid (xid));
            request.submitRequest ();
            request.processReply (warnings);
            checkXAStatus ();
            // This is set only after checkXAStatus has passed, so a failed rollback leaves the
            // flag unchanged.
            implConn.inLocalTransaction= true;
        }
        catch (SQLException se)
        {
            throw new XAException (implConn.exceptions.getException (7101).getMessage ());
        }
		}
    }

    /**
     * Tell the resource manager to commit the work associated with xid.
     *
     * @param xid              A global transaction identifier.
     * @param onePhase         If true, the resource manager should use a one-phase
     *                         commit protocol to commit the work done on behalf of xid.
     *
     * @exception XAException An error has occurred.
     */
    protected void commit (Xid xid, boolean onePhase) throws XAException
    {
	synchronized( connection )
	{
        try
        {
            request.commit (new DB2Xid (xid), onePhase);
            request.submitRequest ();
            request.processReply (warnings);
            checkXAStatus ();
            // As with rollback, the connection goes back to local transaction mode only after a
            // successful commit.
            implConn.inLocalTransaction = true;
        }
        catch (SQLException se)
        {
            throw new XAException (implConn.exceptions.getException (7102).getMessage ());
        }
		}
    }

    /**
     * Obtain a list of prepared transaction branches from a resource
     * manager. The transaction manager calls this method during recovery
     * to obtain the list of transaction branches that are currently in
     * prepared or heuristically completed states.
     *
     * @param flags            One of TMSTARTRSCAN, TMENDRSCAN, TMNOFLAGS.
     *
     * @return Array of Xids.
     *
     * @exception XAException An error has occurred.
     */
    protected Xid[] recover (int flags) throws XAException
    {
	// The flags are not sent. Each call runs a full scan and returns whatever recoveredXids the
	// last reply filled in.
	synchronized( connection )
	{
        try
        {
            request.recover ();
            request.submitRequest ();
            request.processReply (warnings);
        }
        catch (SQLException se)
        {
            throw new XAException (implConn.exceptions.getException (7099).getMessage ());
        }
        return request.recoveredXids;
		}
    }

    /**
     * Ask the resource manager to prepare for a transaction commit
     * of the transaction specified in xid.
     *
     * @param xid              A global transaction identifier.
     *
     * @return The XA status returned by the server.
     *
     * @exception XAException An error has occurred.
     */
    protected int prepare (Xid xid) throws XAException
    {
	synchronized( connection )
	{
        try
        {
            request.prepareToCommit (new DB2Xid (xid));
            request.submitRequest ();
            request.processReply (warnings);
        }
        catch (SQLException se)
        {
            // Unlike the other methods, prepare passes the server's own message on.
            throw new XAException (se.getMessage ());
        }
        // The raw XA status is returned without checkXAStatus, so the caller sees non-OK codes
        // such as read-only as values rather than exceptions.
        return request.xaStatus;
		}
    }

    /**
     * Not supported; does nothing.
     *
     * @param xid              A global transaction identifier to be forgotten.
     */
    protected void forget (Xid xid) throws XAException
    {
    }


    /**
     * Returns the transaction timeout stored by setTransactionTimeout.
     * @return int      The transaction timeout.
     */
    protected int getTransactionTimeout() throws XAException
    {
        return timeout;
    }

    /**
     * Store the transaction timeout for the XAResource object.
     * @param seconds          The value of the transaction timeout in seconds.
     *
     * @return false Always.
     */
    protected boolean setTransactionTimeout (int seconds) throws XAException
    {
        // Negative values are rejected with XAER_INVAL. Zero is stored like any other value.
        if (seconds < 0) throw new XAException (XAException.XAER_INVAL);
        timeout = seconds;
        // Returning false tells the transaction manager that the timeout was not applied on the
        // server. The value is only stored here.
        return false;
    }

    /**
     * Identifies the resource manager by host, port and database name.
     */
    protected String getRmIdentification() throws XAException
    {
        // The result has the form host_port_database, for example "dbhost_50000_SAMPLE".
        StringBuffer buff = new StringBuffer();
        buff.append(implConn.host);
        buff.append("_");
        buff.append(implConn.port);
        buff.append("_");
        buff.append(implConn.databaseName);
        return buff.toString();
    }

    /**
     * Is xid suspended?
     *
     * @param xid              A global transaction identifier to check.
     */
    private final boolean isXidSuspended(Xid xid)
    {
        boolean flag = false;
        for (int i = 0; i < suspendedXids.size(); i++)
        if (sameXid((Xid)suspendedXids.elementAt(i), xid))
            flag = true;
        return flag;
    }

    /**
     * Do both Xids name the same transaction branch?
     */
    private static boolean sameXid(Xid a, Xid b)
    {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.getFormatId() == b.getFormatId()
            && Arrays.equals(a.getGlobalTransactionId(), b.getGlobalTransactionId())
            && Arrays.equals(a.getBranchQualifier(), b.getBranchQualifier());
    }

    /**
     * End the work on behalf a transaction branch.
     *
     * <P>If TMSUSPEND is specified in the flags, the xid is remembered as
     * suspended. Ending an already suspended xid with TMFAIL or TMSUCCESS
     * only forgets the suspension.
     *
     * @param xid              A global transaction identifier that is the same as what was used previously in the start method.
     * @param flags            One of TMSUSPEND, TMFAIL, or TMSUCCESS.
     *
     * @exception XAException An error has occurred.
     */
    protected void end (Xid xid, int flags) throws XAException
    {
	synchronized( connection )
	{
        try
        {
            // A suspended xid is not sent to the server again. Only the local suspension record is
            // updated.
            if (!isXidSuspended(xid))
            {
                // The xid is recorded as suspended before the request goes out, so it stays
                // recorded even if the end request fails.
                if ( flags == XAResource.TMSUSPEND ) suspendedXids.add( xid );
				implConn.inLocalTransaction= true;
                request.end (new DB2Xid (xid), flags);
                request.submitRequest ();
                request.processReply (warnings);
                checkXAStatus ();
            }
            else
            {
                // Flags other than TMFAIL and TMSUCCESS on a suspended xid, such as a second
                // TMSUSPEND, do nothing.
                if (flags == XAResource.TMFAIL || flags == XAResource.TMSUCCESS)
                {
                    for (int i = 0; i < suspendedXids.size(); i++)
                    if (sameXid((Xid)suspendedXids.elementAt(i), xid))
                    suspendedXids.remove(i);
                }
            }
        }
        catch (SQLException se)
        {
            throw new XAException (implConn.exceptions.getException (7103).getMessage ());
        }
		}
    }

    /**
     * XA_OK passes silently. Status 99 only adds warning 7111. Any other status is thrown as an
     * XAException carrying that code.
     */
    private final void checkXAStatus() throws XAException
    {
        switch ( request.xaStatus )
        {
            case XAResource.XA_OK:
                break;
            case 99:
                warnings.add(7111);
                break;
            default:
                // Throw the status without a message.
                throw new XAException( request.xaStatus  );
        }
    }
}

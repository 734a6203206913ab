package com.cymelia.docushare.jdbc.oracle;

import com.cymelia.docushare.jdbc.oracle.net8.OracleNet8NSPTDAPacket;
import com.cymelia.docushare.jdbc.oracle.net8.TTIFUN_DIRECTPATHFINISH;
import com.cymelia.docushare.jdbc.oracle.net8.TTIFUN_DIRECTPATHLOAD;
import com.cymelia.docushare.jdbc.oracle.net8.TTIFUN_DIRECTPATHPREPARE;
import com.cymelia.docushare.jdbc.oracle.net8.TTIOERDataPacket;
import com.cymelia.docushare.jdbc.db2base.BaseBulkReader;
import com.cymelia.docushare.jdbc.db2base.BaseExceptions;
import com.cymelia.docushare.jdbc.db2base.BaseImplDDBulkLoad;
import com.cymelia.docushare.db2util.UtilDebug;
import com.cymelia.docushare.db2util.UtilException;

import java.sql.SQLException;

/**
 * Oracle direct-path bulk loader: prepares a load on the server, streams batches of rows from the
 * bulk reader into a load buffer, and finishes each load to commit, reset or abort it.
 */
public class OracleImplDDBulkLoad extends BaseImplDDBulkLoad
{

	private static String footprint = "$Revision:   1.10.1.0  $";

	private	OracleImplConnection			m_implConn;
	private	BaseExceptions					m_exceptions; 
	private OracleNet8NSPTDAPacket			m_NSPTDAPacket;
	private TTIOERDataPacket				m_gTTIoer;
	private	OracleImplStatement				m_implStmt;

	private	OracleColumn					m_bulkLoadColumns[];
	private OracleColumn					m_mappedColumns[];
	private int								m_mappings[];

	private	OracleDataBuffer				m_loadBuffer;

	private	short							m_directPathStreamVersion	= 300;
	private	boolean							m_prepared					= false;
	private TTIFUN_DIRECTPATHPREPARE		m_directPathPrepare;
	private TTIFUN_DIRECTPATHLOAD			m_directPathLoad;
	private TTIFUN_DIRECTPATHFINISH			m_directPathFinish;

	private short							m_cursorID;

    boolean isForParamBatch;


	/**
	 * Connection-level loader; row errors are counted against the error tolerance rather than
	 * reported per batch entry.
	 */
	public OracleImplDDBulkLoad( OracleImplConnection implConn )
	{
		super( implConn.connection );
		m_implConn		= implConn;
		m_implStmt		= null;
		m_NSPTDAPacket	= new OracleNet8NSPTDAPacket( m_implConn.comm );
		m_gTTIoer		= m_implConn.gTTIoer;
		m_exceptions	= m_implConn.exceptions;
        isForParamBatch	= false;
	}


	/**
	 * Statement-level loader used for parameter batches; row errors go to the statement's batch
	 * update exception and the commit is sent once, after all batches.
	 */
	public OracleImplDDBulkLoad( OracleImplStatement implStmt )
	{
		super( implStmt.implConn.connection );
		m_implStmt		= implStmt;
		m_implConn		= m_implStmt.implConn;
		m_NSPTDAPacket	= new OracleNet8NSPTDAPacket( m_implConn.comm );
		m_gTTIoer		= m_implStmt.gTTIoer;
		m_exceptions	= m_implConn.comm.exceptions;
        isForParamBatch	= true;
	}


	/**
	 * Setting null makes doBulkLoad fetch descriptions for the whole table; reset() does the same.
	 */
	public void setColumnDescriptions( OracleColumn cols[] )
	{
		m_bulkLoadColumns = cols;
	}


	//
	//
	//	generateMapping(): Algorithm description
	//
	//	1. Examine the columns recorded by setColumnDescriptions().
	//	2. Generate two arrays:
	//		a) OracleColumn[]; contains the initial descriptions for the
	//			columns we are trying to load
	//		b) int[]; a mapping of internal column positions in array a
	//			to external column positions (from 0 to param#-1)
	//
	//	In both of these arrays, the order is:
	//		other columns first, then LOBs, then the LONG column last
	//

	private void generateMapping()
	{
		// Builds m_mappedColumns in the order other columns, then LOB types 112/113, then LONG
		// type 8/24; m_mappings[k] holds the original position of mapped column k. Example: types
		// {8, 1, 112, 2} give mappings {1, 3, 2, 0}.
		m_mappings				= new int[ m_bulkLoadColumns.length ];
		m_mappedColumns			= new OracleColumn[ m_bulkLoadColumns.length ];
		int		index			= 0;
		// Only one LONG slot is kept; if several columns have type 8 or 24, the last one wins and
		// the earlier ones are left out of the mapping.
		int		index_longs		= -1;
		int		index_lobs[]	= new int[ m_bulkLoadColumns.length ];
		int		count_lobs		= -1;

		for (int i = 0; i < m_bulkLoadColumns.length; i++)
		{
			OracleColumn tempColumn = m_bulkLoadColumns[i];

			if ( tempColumn.OCINativeType == 8 || tempColumn.OCINativeType == 24 )
				index_longs			= i;
			else if ( tempColumn.OCINativeType == 112 || tempColumn.OCINativeType == 113 )
			{
				count_lobs++;
				index_lobs[ count_lobs ]	= i;
			}
			else
			{
				m_mappedColumns[ index ]	= tempColumn;
				m_mappings[ index ]			= i;
				index++;
			}
		}

		if ( count_lobs != -1 )
			for (int i = 0; i <= count_lobs; i++)
			{
				m_mappedColumns[ index ]	= m_bulkLoadColumns[ index_lobs[ i ] ];
				m_mappings[ index ]			= index_lobs[ i ];
				index++;
			}

		if ( index_longs != -1 )
		{
			m_mappedColumns[ index ]	= m_bulkLoadColumns[ index_longs ];
			m_mappings[ index ]			= index_longs;
		}
	}


	/**
	 * Sends the prepare request and reads back the cursor ID and stream version that later load
	 * and finish requests must carry.
	 */
	private void directPathPrepare()
		throws SQLException
	{
		m_directPathPrepare.setMappedColumns( m_mappedColumns );

		m_NSPTDAPacket.appendTTISubPacket( m_directPathPrepare );
		m_implConn.bulkLoadObject = m_directPathPrepare;

		m_NSPTDAPacket.sendRequest();
		m_NSPTDAPacket.receiveReply();

		//	if there is an exception, m_gTTIoer might not get reset
		//	but we want to start from a clean slate
		m_gTTIoer.retCode	= 0;
		
		m_implConn.processReply( m_directPathPrepare, m_gTTIoer );

		// The cursor ID is taken before the return code is checked, so it is set even when the
		// prepare then throws.
		m_cursorID			= m_directPathPrepare.getCursorID();

		UtilDebug.ElleFen_assert( "cursor IDs don't match", (m_cursorID ==
			m_gTTIoer.getCursorID()) );
		
		// Replaces the default of 300; commitLoadedRows checks this value for 200.
		m_directPathStreamVersion	=
			m_directPathPrepare.getDirectPathStreamVersion();

		if ( m_gTTIoer.retCode != 0 )
		{
			String	args[] = { m_gTTIoer.errMsg };
			throw m_exceptions.getException( 6001, args,
				m_gTTIoer.getSQLState(), m_gTTIoer.retCode );
		}

		m_prepared	= true;
	}


	/**
	 * Sends one filled load buffer on the prepared cursor; on success m_gTTIoer.curRowNumber holds
	 * the row count the caller adds to its total.
	 */
	private void directPathLoad()
		throws SQLException
	{
		m_directPathLoad.setCursorID( m_cursorID );
		m_directPathLoad.setLoadBuffer( m_loadBuffer );
		m_directPathLoad.setDirectPathStreamVersion( m_directPathStreamVersion );

		m_NSPTDAPacket.appendTTISubPacket( m_directPathLoad );
		m_implConn.bulkLoadObject = m_directPathLoad;

		m_NSPTDAPacket.sendRequest();
		m_NSPTDAPacket.receiveReply();

		m_gTTIoer.retCode	= 0;
		
		m_implConn.processReply( m_directPathLoad, m_gTTIoer );

		if ( m_gTTIoer.retCode != 0 )
		{
			String	args[] = { m_gTTIoer.errMsg };
			throw m_exceptions.getException( 6001, args,
				m_gTTIoer.getSQLState(), m_gTTIoer.retCode );
		}
	}


	/**
	 * Does nothing when no prepare is outstanding. The action is 4 to commit and keep the load
	 * open, 2 to commit and close it, and 1 to abort after an error.
	 */
	private void directPathFinish( byte action )
		throws SQLException
	{
		if ( ! m_prepared )
			return;

		m_directPathFinish.setCursorID( m_cursorID );
		m_directPathFinish.setAction( action ); 
		m_NSPTDAPacket.appendTTISubPacket( m_directPathFinish );
		m_implConn.bulkLoadObject = m_directPathFinish;

		m_NSPTDAPacket.sendRequest();
		m_NSPTDAPacket.receiveReply();

		m_gTTIoer.retCode	= 0;
		
		m_implConn.processReply( m_directPathFinish, m_gTTIoer );

		if ( m_gTTIoer.retCode != 0 )
		{
			String	args[] = { m_gTTIoer.errMsg };
			throw m_exceptions.getException( 6001, args,
				m_gTTIoer.getSQLState(), m_gTTIoer.retCode );
		}
	}


    /**
     * Fills and sends buffers until count rows have been accepted or the reader is exhausted;
     * count 0 means no limit. Returns whether the reader still has a row, and adds the server's
     * per-load count to loaded[0].
     */
    private boolean writeBatchToServer(BaseBulkReader reader,
                                       int             count,
                                       long[]          loaded)
	    		   throws SQLException
	{
        boolean more = true;
		int  batchRows = 0;

        if (count == 0)
            count = Integer.MAX_VALUE;

		while (batchRows < count && more)
		{
	
            //
            //
            //	We will keep iterating through the user data until the buffer
            //	gets full; once ready, it will be sent to the server.
            //

    		try
	    	{
		    	m_loadBuffer.clear();

                while (m_loadBuffer.getRoomForAnotherRow() && more && batchRows < count )
                {
				    // Counts every attempted row, rejected ones included, so the row limit in
				    // doBulkLoad also counts failures.
				    rows++;
                    try
                    {
    	    			m_loadBuffer.addRow();
                        m_loadBuffer.acceptRow();
                        batchRows++;
                    }
                    catch (SQLException sqlex)
                    {
                        if (isForParamBatch)
                            m_implStmt.generateBatchUpdateException(sqlex);
                        else
                        {
                            if (reader.getReaderType() == 1)
                                discardList.add(new Long(reader.getCurrentRowNum()));
                            logExceptions(sqlex);
                            // A tolerance of -1 means unlimited; otherwise the load stops on the
                            // first error beyond the tolerance.
                            if (++errorCount > errorTolerance && errorTolerance != -1)
                            {
                                logExceptions("Error tolerance limit exceeded.\n",
                                                                            null);
                                throw new SQLException("Bulk load operation " +
                                                            "terminated with errors.","HY000");
                            }
                        }
                    }
				    // The reader is advanced after the row is handled, so the first row must
				    // already be read before the first call.
				    more = reader.read();
			    }



		    }
		    catch ( Exception ex )
		    {
			    // Any failure while filling the buffer, including the tolerance abort, is wrapped
			    // before the buffer is sent, so a partly filled buffer is dropped.
			    throw m_exceptions.getException( ex );
		    }


            // An empty buffer, for example when every row was rejected, sends no load request.
            if ( m_loadBuffer.getRowsInBuffer() > 0 )
		    {
			    //	Batch ready; load to server 

			    directPathLoad();

			    loaded[ 0 ]	+= ( long ) m_gTTIoer.curRowNumber;
		    }


		}
			
		return more;
	}


	/**
	 * After the final batch, with a paged buffer, or with stream version 200, the load is closed
	 * and m_prepared is cleared so the next pass prepares again.
	 */
	protected void commitLoadedRows( boolean more )
		throws SQLException
	{
		//	if more rows are coming, the buffer is not paged and the stream
		//	version is not 200, we just reset and continue along; otherwise
		//	we send a finish request in attempt to commit
		if ( more && ! ( m_loadBuffer instanceof OracleDataBufferPaged )
			&& m_directPathStreamVersion != 200 )
			directPathFinish( (byte) 4 );
		else
		{
			directPathFinish( (byte) 2 );
			m_prepared = false;
		}
	}


	protected long doBulkLoad()
		throws SQLException
	{
		long	loaded[]	= new long[ 1 ];
		String	schemaName	= null;

		// The timeout is in seconds and is cleared to 0 in finally; failures to set it are
		// ignored.
		if ( timeout > 0 )
			try { m_implConn.comm.socket.setSoTimeout(
				(int) timeout * 1000 ); } catch ( Exception e ) {}

		try
		{
			String tempName = getTableName();
			
			// Only the first dot is used as a schema separator: "s.t" gives schema "s" and table
			// "t".
			int dotPosition = tempName.indexOf('.',0);
			
			if (dotPosition != -1)
			{
				schemaName = tempName.substring(0, dotPosition).trim();
				tempName = tempName.substring(dotPosition+1).trim();
			}
			else
				tempName = tempName.trim();

			if ( m_bulkLoadColumns == null )
			{
				m_bulkLoadColumns =
					m_implConn.getColumnDescriptionsForTable( tempName, "*" ); 

				if ( m_bulkLoadColumns == null )
					throw connection.getExceptions().getException( 6167 );

				//	If the server is older than 9.2 and we have LONG/LOBs, we
				//	fall back to the base implementation
				if ( m_implConn.oracleServerVersion < 902000000 &&
					OracleImplConnection.containsLongsOrLOBs( m_bulkLoadColumns ) )
					return super.doBulkLoad();
			}

			generateMapping();

			// Reads the first row before preparing, so an empty source returns 0 without any
			// server work.
			if ( ! bulkReader.read() )
				return 0;

			if ( m_directPathPrepare == null )
				m_directPathPrepare = new TTIFUN_DIRECTPATHPREPARE( m_implConn );
			m_directPathPrepare.setTableName( schemaName, tempName );

			//	send direct path prepare; the reply from the server contains
			//	the actual loadColumns
			directPathPrepare();

			//	The m_directPathPrepare has been sent; on error or on commit
			//	an m_directPathFinish will be sent
			m_prepared = true;

			BaseBulkReader rdr = getBulkReader();
			// The buffer is sized from the columns the server reported in the prepare reply, not
			// from the local descriptions.
			m_loadBuffer = OracleDataBuffer.createDataBuffer(
				m_implConn, m_directPathPrepare.getLoadColumns(),
				m_exceptions, rdr, m_mappings, (int) getBatchSize(),
				m_directPathPrepare.getDirectPathStreamVersion() );

			//	Instantiate m_directPathLoad & m_directPathFinish; these
			//	will be reused
			if ( m_directPathLoad == null )
				m_directPathLoad	= new TTIFUN_DIRECTPATHLOAD();
			if ( m_directPathFinish == null )
				m_directPathFinish	= new TTIFUN_DIRECTPATHFINISH();

			boolean		more		= true;

			//  Now begin the process of sending out the datastream.
            //
            rows = 0;

			while ( more )
			{
				// re-prepare after a commit finished the previous load
				if ( ! m_prepared )
				{
					directPathPrepare();
					m_prepared = true;
				}

				//	compute the maximum # of rows to be sent on this pass

	            int maxRow	= m_loadBuffer.m_maxRows;
	            if ( rowLimit > 0 )
					maxRow	= Math.min( m_loadBuffer.m_maxRows,
						(int) ( rowLimit - rows ) );
 
				more = writeBatchToServer(rdr, maxRow, loaded);
				boolean limitReached = rowLimit > 0 && (rowLimit - rows) <= 0;
 
				if ( ! isForParamBatch )
				{
					//	commit or reset after each batch
					commitLoadedRows( more && ! limitReached );
				}

				//	stop once the row limit has been reached
				if (more && limitReached)
				{
					//  Add a warning to indicate that the limit has been hit
					//  and we are done.
					SQLException exc =
						connection.getExceptions().getException( 6173 );
					logExceptions(exc);
					publicWarnings.addExceptionAsWarning(exc);
System.out.println(publicWarnings.getLast().getMessage());
System.err.println(publicWarnings.getLast().getMessage());
					break;
				}

			}

			if ( isForParamBatch )
	            commitLoadedRows( false );

			return loaded[ 0 ];
		}
		catch ( SQLException se )
		{
	        //Timeout error occured...
			if ( se.getMessage().indexOf( "SOCKETTIMEOUT" ) != -1 )
			{
				try { m_NSPTDAPacket.SendBreakMarkerPacket(); }
				catch ( UtilException ue ) {}

				// Let the connection know that the bulk load has been cancelled.
				m_implConn.bulkLoadCancelled = true;
				throw connection.getExceptions().getException( 6161, "HTY00" );
			}

			//	need to finish the direct path load if we tried to prepare
			if ( m_prepared )
				try { directPathFinish( (byte) 1 ); }
				catch ( Exception e ) {}

			throw se;
		}
		finally
		{
            // Reports the rows the server accepted, even when the load fails.
            rowsInserted = loaded[ 0 ];

			if ( timeout > 0 )
				try { m_implConn.comm.socket.setSoTimeout( 0 ); } catch ( Exception e ) {}
		}
	}


	public void reset()
	{
		super.reset();

		// Throw the column descriptions away
		m_bulkLoadColumns = null;
	}

}

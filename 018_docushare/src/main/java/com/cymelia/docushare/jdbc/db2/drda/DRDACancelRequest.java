/*
 * Builds and sends a request that interrupts work on the server: writeCancelRequest first writes
 * an EXCSAT through the inherited login-request code and then an INTRDBRQS carrying the caller's
 * interrupt token. submitRequest clears the reply channel, sends the buffered packets and receives
 * the reply, which processCodePoint reads. On any failure, each public method empties the writer's
 * buffer and rethrows the error as an SQLException.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.db2util.UtilException;
import com.cymelia.docushare.jdbc.db2.DB2ImplConnection;
import com.cymelia.docushare.jdbc.db2base.BaseWarnings;

import java.sql.SQLException;

public class DRDACancelRequest extends DRDALoginRequest
{
     private static String footprint = "$Revision:   3.5.3.0  $";
  
    public DRDACancelRequest(DB2ImplConnection        implConn, 
                             DRDACommunication        comm, 
                             DRDAByteOrderedDataReader reader,
                             DRDAByteOrderedDataWriter writer) throws SQLException
     {
       super(implConn,
             comm,  
             reader,     
             writer);
     }


    public void writeCancelRequest(byte[] intrpt_tok) throws SQLException
     {
          try {
                // The true argument is passed to the inherited EXCSAT writer; if that write fails,
                // the method throws and the interrupt command is not written.
                writeEXCSAT(true);   
            }
          catch(Exception error)
           { try{writer.empty();}catch (UtilException e){}
             if (error instanceof UtilException)
                  throw comm.exceptions.getException(error);
             else throw (SQLException)error;
           }
          writeINTRDBRQS(intrpt_tok);
     }


    public void writeINTRDBRQS(byte[] intrpt_tok) throws SQLException
     {
       try {
        int savelen, nextlen;

        // The value returned here is used by writePacketLength below to patch the packet length
        // once the token is in place.
        savelen = writer.writePacketHeader((short)1,(short)0,2);

        nextlen = writer.writeCodePoint((short)8195);

        // The length covers the 2-byte length, the 2-byte code point and the token, so an 8-byte
        // token gives 12.
        writer.writeInt16(4 + intrpt_tok.length);
        writer.writeInt16(8451);
        writer.writeBytes(intrpt_tok);

        writer.writeCodePointLength(nextlen);

        /* For chaining make sure to write the updated length*/
        writer.writePacketLength(savelen);
       }
       catch(Exception error)
         { try{writer.empty();}catch (UtilException e){}
           if (error instanceof UtilException)
                throw comm.exceptions.getException(error);
           else throw (SQLException)error;
         }
     }


     public void submitRequest() throws SQLException
     {
       // The steps run in the order clear, send, then receive; a failure at any step empties the
       // writer buffer.
       try{clearReplyChannel();
           writer.send();
           reader.receive(); }
       catch(Exception error)
         { try{writer.empty();}catch (UtilException e){}
           if (error instanceof UtilException)
                throw comm.exceptions.getException(error);
           else throw (SQLException)error;
         }
     }  



    /**  Process the INTRDBRQS reply
      */
    public boolean processCodePoint(int codepointlen, 
                                    int codepoint, 
                                    BaseWarnings warnings)
                                    throws SQLException
       {
       try {
        switch (codepoint)    {

          case 8720:
            comm.exceptions.getException(7090);                    

            // The payload of this reply is discarded so that reading can go on with the next code
            // point.
            reader.readAndDiscardBytes(codepointlen);
            return true;

          default:  return super.processCodePoint(codepointlen,codepoint,warnings);  
          }
        }
       catch (UtilException error) { throw comm.exceptions.getException(error); }
    }


}
